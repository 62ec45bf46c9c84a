package com.lormeto.SmartHome.activity.addDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.tutk.IOTC.standin.Devices;
import com.tutk.IOTC.standin.Gateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDevicesTest {
	private final Map<Activity, Object[]> parents = new HashMap<>();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION", "android.permission.CHANGE_WIFI_STATE");
		joinWifi("GW-AP");
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	private void joinWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Opens the screen the given one started, as Android would. */
	@SuppressWarnings("unchecked")
	private Activity open(Activity from) throws Exception {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		if (r == null) for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) System.out.println("DBG started " + i + " " + i.getExtras());
		assertNotNull("nothing started by " + from, r);
		Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(r.intent.getComponent().getClassName()), r.intent).setup().get();
		parents.put(a, new Object[] {from, r.intent});
		return a;
	}

	/** Hands a finished screen's result to the screen that started it. */
	private void close(Activity child) {
		assertTrue(child.isFinishing());
		Object[] p = parents.get(child);
		shadowOf((Activity) p[0]).receiveResult((Intent) p[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void idleFor(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private String text(int id) {
		return app.getString(id);
	}

	private void qrImage(String content) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		File f = File.createTempFile("qrcode", ".png");
		ImageIO.write(img, "png", f);
		System.setProperty("qrcode.image", f.getPath());
	}

	@Test
	public void qrCodeGatewayGoesThroughWifiAndPasswordToTheSuccessScreen() throws Exception {
		String uid = "GWQRCODE000000000001";
		Gateway gw = (Gateway) Devices.add(uid, 244, "888888");
		qrImage(uid + "/888888/GW-AP/appw");
		Activity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
		Waits.until(() -> shadowOf(qr).peekNextStartedActivity() != null);
		Activity gi = open(qr);
		assertEquals(uid, ((EditText) gi.findViewById(R.id.edtUID)).getText().toString());
		click(gi, R.id.button1);
		Activity gi5 = open(gi);
		click(gi5, R.id.button1);
		Waits.until(() -> shadowOf(gi5).peekNextStartedActivity() != null);
		Activity wifi = open(gi5);
		ListView list = wifi.findViewById(R.id.lstEventList);
		Waits.until(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(1);
		Activity gi7 = open(wifi);
		type(gi7, R.id.edittext_new_password, "routerpw");
		click(gi7, R.id.button1);
		Activity gi8 = open(gi7);
		type(gi8, R.id.edtNewPwd, "abc12345");
		type(gi8, R.id.edtConfirmPwd, "abc12345");
		click(gi8, R.id.button1);
		Waits.until(() -> "abc12345".equals(gw.password));
		Waits.until(() -> {
			idleFor(2);
			return gi8.isFinishing();
		});
		assertEquals("standin-ap-2", gw.wifiSsid);
		assertEquals("routerpw", gw.wifiPwd);
		close(gi8);
		close(gi7);
		close(wifi);
		close(gi5);
		close(gi);
		assertEquals(118, shadowOf(qr).getResultCode());
		assertEquals(uid, shadowOf(qr).getResultIntent().getStringExtra("new"));
		assertTrue(new DatabaseManager(app).haveSmartDevBase(uid));
		// the main screen goes on with the check (Gi_9), then the success screen (Gi_12)
		Activity gi9 = Robolectric.buildActivity(Activity_AddDevice_Gi_9.class, new Intent().putExtras(shadowOf(qr).getResultIntent())).setup().get();
		idleFor(31);
		click(gi9, R.id.button2);
		assertEquals("ok", shadowOf(gi9).getResultIntent().getStringExtra("result"));
		Activity gi12 = Robolectric.buildActivity(Activity_AddDevice_Gi_12.class).setup().get();
		click(gi12, R.id.button1);
		assertEquals(120, shadowOf(gi12).getResultCode());
	}

	@Test
	public void manualUidIsCheckedThenLeadsToTheWifiSetUp() throws Exception {
		String uid = "GWMANUAL000000000001";
		Devices.add(uid, 244, "888888");
		System.clearProperty("qrcode.image");
		Activity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
		click(qr, R.id.button_manual);
		Activity gi4a = open(qr);
		click(gi4a, R.id.button1);
		Activity gi4b = open(gi4a);
		type(gi4b, R.id.edtUID, "SHORTUID");
		type(gi4b, R.id.edittext_new_password, "888888");
		type(gi4b, R.id.edtSSID, "GW-AP");
		click(gi4b, R.id.button1);
		assertEquals(text(R.string.adddev_tips_dev_uid_character), alert());
		type(gi4b, R.id.edtUID, uid);
		click(gi4b, R.id.button1);
		Activity gi5 = open(gi4b);
		joinWifi("OTHER");
		click(gi5, R.id.button1);
		assertTrue(alert().contains("GW-AP"));
		joinWifi("GW-AP");
		click(gi5, R.id.button1);
		Waits.until(() -> shadowOf(gi5).peekNextStartedActivity() != null);
		Intent wifi = shadowOf(gi5).getNextStartedActivity();
		assertEquals(Activity_AddDevice_WifiList.class.getName(), wifi.getComponent().getClassName());
		assertEquals(uid, wifi.getStringExtra("dev_uid"));
		assertEquals(244, wifi.getShortExtra("DEVICE_CLASS_CODE", (short) 0));
	}

	@Test
	public void onlineGatewayIsRefusedWithAWrongPasswordThenAddedToTheSuccessScreen() throws Exception {
		String uid = "GWONLINE000000000001";
		Devices.add(uid, 244, "888888");
		Activity gi4a = Robolectric.buildActivity(Activity_AddDevice_Gi_4a.class).setup().get();
		click(gi4a, R.id.button2);
		Activity gi15 = open(gi4a);
		type(gi15, R.id.edtUID, uid);
		type(gi15, R.id.edittext_new_password, "wrong1");
		click(gi15, R.id.button1);
		Waits.until(() -> text(R.string.adddev_tips_failed_pwd_error).equals(alert()));
		assertTrue(!new DatabaseManager(app).haveSmartDevBase(uid));
		type(gi15, R.id.edittext_new_password, "888888");
		click(gi15, R.id.button1);
		Waits.until(() -> {
			idleFor(1);
			return shadowOf(gi15).peekNextStartedActivity() != null;
		});
		Activity ok = open(gi15);
		assertTrue(ok instanceof Activity_AddDeviceSuccess);
		assertTrue(new DatabaseManager(app).haveSmartDevBase(uid));
		ok.finish();
		close(ok);
		close(gi15);
		assertEquals(uid, shadowOf(gi4a).getResultIntent().getStringExtra("old"));
	}

	@Test
	public void successScreenChangesThePasswordThenPairsASensor() throws Exception {
		String uid = "GWSUCCESS00000000001";
		Gateway gw = (Gateway) Devices.add(uid, 244, "888888");
		Intent it = new Intent(app, Activity_AddDeviceSuccess.class).putExtra("DEVICE_CLASS_CODE", (short) 244).putExtra("UID", uid)
				.putExtra("PASSWORD", "888888").putExtra("DEVICEVERSION", new int[] {1, 2, 0});
		Activity ok = Robolectric.buildActivity(Activity_AddDeviceSuccess.class, it).setup().get();
		click(ok, R.id.btn_password);
		Activity pwd = open(ok);
		type(pwd, R.id.edittext_new_password, "new12345");
		type(pwd, R.id.edittext_confirm_password, "new12345");
		Waits.until(() -> {
			click(pwd, R.id.btn_password);
			return "new12345".equals(gw.password);
		});
		Waits.until(pwd::isFinishing);
		close(pwd);
		assertEquals("new12345", shadowOf(ok).getResultIntent().getStringExtra("newPassword"));
		Activity ok2 = Robolectric.buildActivity(Activity_AddDeviceSuccess.class, it.putExtra("PASSWORD", "new12345")).setup().get();
		click(ok2, R.id.btn_next);
		Activity pairing = open(ok2);
		Waits.until(() -> {
			click(pairing, R.id.view_device_abocom_outlet_0_imageView);
			return gw.accs.size() == 2;
		});
	}

	@Test
	public void doorbellIsFoundOnTheLanAndAdded() throws Exception {
		String uid = "STANDINCAMERA0000000001".substring(0, 20);
		Activity gi16 = Robolectric.buildActivity(Activity_AddDevice_Gi_16.class, new Intent().putExtra("is_add_doorbell", true)).setup().get();
		click(gi16, R.id.button1);
		Activity lan = open(gi16);
		click(lan, R.id.button2);
		assertTrue(shadowOf(lan).getNextStartedActivity().getBooleanExtra("is_add_doorbell", false));
		ListView list = lan.findViewById(R.id.lv);
		Waits.until(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		Activity gi18 = open(lan);
		type(gi18, R.id.edittext_new_password, "admin");
		click(gi18, R.id.button1);
		Waits.until(() -> {
			idleFor(2);
			return gi18.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(gi18).getResultCode());
		close(gi18);
		close(lan);
		assertEquals(Activity.RESULT_OK, shadowOf(gi16).getResultCode());
	}

	@Test
	public void failedCheckLeadsToTheAddFailedScreen() throws Exception {
		String uid = "GWFAILED000000000001";
		new DatabaseManager(app).addSmartDevBase(uid, com.tutk.SmartHome.dev.ClassCode.TUTKGateway, "Gateway", "Gateway", "888888", 0, null);
		Activity gi9 = Robolectric.buildActivity(Activity_AddDevice_Gi_9.class, new Intent().putExtra("new", uid)).setup().get();
		idleFor(31);
		click(gi9, R.id.button1);
		assertEquals("fail", shadowOf(gi9).getResultIntent().getStringExtra("result"));
		assertTrue(!new DatabaseManager(app).haveSmartDevBase(uid));
		Activity gi11 = Robolectric.buildActivity(Activity_AddDevice_Gi_11.class).setup().get();
		click(gi11, R.id.button1);
		assertEquals(121, shadowOf(gi11).getResultCode());
	}
}
