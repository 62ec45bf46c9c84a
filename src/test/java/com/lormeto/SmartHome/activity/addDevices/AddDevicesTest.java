/*
 * Robolectric tests that step through the add-device wizards screen by screen: QR code, manual UID
 * entry, LAN search for a doorbell, the check, success and failed screens, and password changes
 * for gateways and cameras. Robolectric does not start the screens an activity asks for, so open
 * builds the next one from the oldest intent started for a result and records its parent and
 * intent in parents. close later hands the finished child's result code and intent back to that
 * parent, which is why tests close screens from the innermost outward. setUp grants the
 * permissions, puts the phone on the "GW-AP" network, gives every media source a fixed length and
 * clears static lists, while disconnect shuts IOTC down after each test.
 */
package com.lormeto.SmartHome.activity.addDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_List;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.IOTC.standin.Device;
import com.tutk.IOTC.standin.Devices;
import com.tutk.IOTC.standin.Gateway;

import org.junit.After;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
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
	@After
	public void disconnect() {
		IOTCHomeAutomationCtrl.deinitIOTC(); // no reply of this test's devices reaches the next test's screens
	}

	/**
	 * Maps each screen built by open to its parent activity and to the intent that started it,
	 * which close needs in order to replay the result.
	 */
	private final Map<Activity, Object[]> parents = new HashMap<>();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The permissions are granted up front so that camera, location and Wi-Fi screens go on
		// without permission prompts.
		shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION", "android.permission.CHANGE_WIFI_STATE");
		// The phone starts on "GW-AP", the access point named in the QR content and typed in the
		// manual flow.
		joinWifi("GW-AP");
		// Every media source is reported as 200 ms long with no preparation delay, so playback on
		// the wizard screens completes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// The property is cleared so that a QR image written by an earlier test cannot be scanned
		// in this one.
		System.clearProperty("qrcode.image");
		AllDeviceList.mDeviceList.clear();
		AllDeviceList.mAccessoryList.clear();
		ActivityDevicesMain_Gi.mCameraList.clear();
	}

	/** The overview's newsletter pop-up, shown 0.2 s after it opened, closed as a user would. */
	private static void closeNewsletter() {
		// 200 ms is the pop-up's delay; cancelling it, rather than pressing OK, is enough to clear
		// it from the overview.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.llayout_cancle));
	}

	/** The overview's add button, twice, then OK on the reset hint: the QR screen opens. */
	private Activity addFromOverview(Activity main) throws Exception {
		closeNewsletter();
		click(main, R.id.button1);
		click(main, R.id.button1);
		// The reset hint is a plain AlertDialog, and its positive button leads to the QR screen.
		Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		return open(main);
	}

	private void joinWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Opens the screen the given one started, as Android would. */
	@SuppressWarnings("unchecked")
	private Activity open(Activity from) throws Exception {
		IntentForResult[] f = new IntentForResult[1];
		// The one-element array carries the intent out of the lambda; the polling moves the clock
		// because some screens start their successor only after a delay.
		Waits.ticking(() -> (f[0] = shadowOf(from).getNextStartedActivityForResult()) != null, 10000);
		IntentForResult r = f[0];
		// The class comes from the intent's component, and the same intent is passed in so that
		// the new screen gets the extras its parent set.
		Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(r.intent.getComponent().getClassName()), r.intent).setup().get();
		parents.put(a, new Object[] {from, r.intent});
		return a;
	}

	/** Hands a finished screen's result to the screen that started it. */
	private void close(Activity child) {
		// A child must have finished first, since otherwise no result code or data has been set.
		assertTrue(child.isFinishing());
		Object[] p = parents.get(child);
		// This replays onActivityResult on the parent with the child's request intent, code and
		// data, just as a returning screen would.
		shadowOf((Activity) p[0]).receiveResult((Intent) p[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void click(Activity a, int id) {
		Tap.on(a, id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void idleFor(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no alert has been shown yet; String.valueOf turns a null message into
		// "null" instead of throwing.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private String text(int id) {
		return app.getString(id);
	}

	private void qrImage(String content) throws Exception {
		// ZXing encodes the text as a 300×300 module matrix, one module per pixel here.
		BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		File f = File.createTempFile("qrcode", ".png");
		ImageIO.write(img, "png", f);
		// The screen under test finds the image through this system property, which setUp clears
		// again.
		System.setProperty("qrcode.image", f.getPath());
	}

	@Test
	public void qrCodeGatewayGoesThroughWifiAndPasswordToTheSuccessScreen() throws Exception {
		String uid = "GWQRCODE000000000001";
		Gateway gw = (Gateway) Devices.add(uid, 244, "888888");
		// The QR text joins fields with "/", starting with the UID and the device password and
		// then the AP name "GW-AP", which setUp joined.
		qrImage(uid + "/888888/GW-AP/appw");
		Activity main = Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get();
		Activity qr = addFromOverview(main);
		Activity gi = open(qr);
		assertEquals(uid, ((EditText) gi.findViewById(R.id.edtUID)).getText().toString());
		click(gi, R.id.button1);
		Activity gi5 = open(gi);
		click(gi5, R.id.button1);
		Activity wifi = open(gi5);
		ListView list = wifi.findViewById(R.id.lstEventList);
		// The list fills in asynchronously; row 1 is the network whose name the gateway must later
		// hold, as checked below.
		Waits.until(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		Tap.item(list, 1);
		Activity gi7 = open(wifi);
		type(gi7, R.id.edittext_new_password, "routerpw");
		click(gi7, R.id.button1);
		Activity gi8 = open(gi7);
		type(gi8, R.id.edtNewPwd, "abc12345");
		type(gi8, R.id.edtConfirmPwd, "abc12345");
		click(gi8, R.id.button1);
		// The new gateway password arrives on the device before the screen finishes, so both are
		// waited for.
		Waits.until(() -> "abc12345".equals(gw.password));
		Waits.ticking(gi8::isFinishing, 10000);
		assertEquals("standin-ap-2", gw.wifiSsid);
		assertEquals("routerpw", gw.wifiPwd);
		close(gi8);
		close(gi7);
		close(wifi);
		close(gi5);
		close(gi);
		close(qr);
		assertEquals("abc12345", new DatabaseManager(app).getDevicePasswordByDeviceUID(uid));
		// Once the QR screen's result comes back, the overview goes on to the check screen
		// (Activity_AddDevice_Gi_9); peek leaves that intent in the queue.
		assertEquals(Activity_AddDevice_Gi_9.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
	}

	/** The check screen that the QR flow (see above) ends on, for a stored gateway. */
	private Activity check(Activity main, String uid) throws Exception {
		// Storing the gateway first puts it in the database the check screen reads.
		new DatabaseManager(app).addSmartDevBase(uid, ClassCode.TUTKGateway, "Gateway", "Gateway", "888888", 0, null);
		Activity qr = addFromOverview(main);
		// Result code 118 with extra "new" set to the UID stands for the QR flow having ended, and
		// in response the overview starts the check screen.
		shadowOf(main).receiveResult(qr.getIntent(), 118, new Intent().putExtra("new", uid));
		Activity gi9 = open(main);
		// The main looper moves 31 seconds on before the check screen is handed back.
		idleFor(31);
		return gi9;
	}

	@Test
	public void checkedGatewayIsAddedAndTheOverviewOpensTheGatewayList() throws Exception {
		String uid = "GWCHECKED00000000001";
		Devices.add(uid, 244, "888888");
		ActivityController<ActivityDevicesMain_Gi> mc = Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup();
		Activity main = mc.get(), gi9 = check(main, uid);
		// button2 on the check screen leads the overview to screen Gi_12, while button1 in
		// failedCheckLeadsToTheAddFailedScreen leads to the failed screen.
		click(gi9, R.id.button2);
		close(gi9);
		Activity gi12 = open(main);
		click(gi12, R.id.button1);
		close(gi12);
		assertEquals(text(R.string.adddev_ok), ShadowToast.getTextOfLatestToast());
		// After a full pause, stop, restart and resume, the overview opens the gateway list.
		mc.pause().stop().restart().resume();
		assertTrue(open(main) instanceof Activity_Gateway_List);
	}

	@Test
	public void checkWithNoRouterStoredLeavesThePhonesWifiAlone() throws Exception {
		String uid = "GWNOROUTER0000000001";
		Devices.add(uid, 244, "888888");
		check(Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get(), uid);
		// With no router stored for the gateway, the check adds no Wi-Fi configuration to the
		// phone.
		assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().isEmpty());
	}

	@Test
	public void manualUidIsCheckedThenLeadsToTheWifiSetUp() throws Exception {
		String uid = "GWMANUAL000000000001";
		((Gateway) Devices.add(uid, 242, "888888")).acc(0).fn.put(0xFD, "Plug".chars().toArray()); // a device of another class and name
		Activity qr = addFromOverview(Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get());
		click(qr, R.id.button_manual);
		Activity gi4a = open(qr);
		click(gi4a, R.id.button1);
		Activity gi4b = open(gi4a);
		type(gi4b, R.id.edtUID, "SHORTUID");
		type(gi4b, R.id.edittext_new_password, "888888");
		type(gi4b, R.id.edtSSID, "GW-AP");
		click(gi4b, R.id.button1);
		// A UID that short is refused with the length alert, and no screen opens.
		assertEquals(text(R.string.adddev_tips_dev_uid_character), alert());
		type(gi4b, R.id.edtUID, uid);
		click(gi4b, R.id.button1);
		Activity gi5 = open(gi4b);
		joinWifi("OTHER");
		click(gi5, R.id.button1);
		// With the phone on another network, the alert names the AP the user must join.
		assertTrue(alert().contains("GW-AP"));
		joinWifi("GW-AP");
		click(gi5, R.id.button1);
		Activity wifiList = open(gi5);
		assertTrue(wifiList instanceof Activity_AddDevice_WifiList);
		Intent wifi = wifiList.getIntent();
		assertEquals(uid, wifi.getStringExtra("dev_uid"));
		// Class code 242 and the name "Plug" come from the device itself, the name from function
		// 0xFD read as character codes.
		assertEquals(242, wifi.getShortExtra("DEVICE_CLASS_CODE", (short) 0));
		assertEquals("Plug", wifi.getStringExtra("dev_prodName"));
	}

	@Test
	public void onlineGatewayIsRefusedWithAWrongPasswordThenAddedToTheSuccessScreen() throws Exception {
		String uid = "GWONLINE000000000001";
		Devices.add(uid, 244, "888888");
		Activity qr = addFromOverview(Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get());
		click(qr, R.id.button_manual);
		Activity gi4a = open(qr);
		Activity gi15 = gi15(gi4a, uid, "wrong1");
		// A wrong password is refused with an alert, and nothing is stored.
		Waits.until(() -> text(R.string.adddev_tips_failed_pwd_error).equals(alert()));
		assertTrue(!new DatabaseManager(app).haveSmartDevBase(uid));
		type(gi15, R.id.edittext_new_password, "888888");
		click(gi15, R.id.button1);
		Activity ok = open(gi15);
		assertTrue(ok instanceof Activity_AddDeviceSuccess);
		assertTrue(new DatabaseManager(app).haveSmartDevBase(uid));
		// close needs a finishing screen, so the success screen is finished by hand.
		ok.finish();
		close(ok);
		close(gi15);
		close(gi4a);
		close(qr);
		assertEquals(text(R.string.adddev_ok), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the UID-and-password screen from screen Gi_4a through button2 and submits it; it
	 * returns without waiting for the device's answer.
	 */
	private Activity gi15(Activity gi4a, String uid, String pwd) throws Exception {
		click(gi4a, R.id.button2);
		Activity gi15 = open(gi4a);
		type(gi15, R.id.edtUID, uid);
		type(gi15, R.id.edittext_new_password, pwd);
		click(gi15, R.id.button1);
		return gi15;
	}

	@Test
	public void successScreenChangesThePasswordThenPairsASensor() throws Exception {
		String uid = "GWSUCCESS00000000001";
		Gateway gw = (Gateway) Devices.add(uid, 244, "888888");
		Activity ok = open(gi15(Robolectric.buildActivity(Activity_AddDevice_Gi_4a.class).setup().get(), uid, "888888"));
		click(ok, R.id.btn_password);
		Activity pwd = open(ok);
		type(pwd, R.id.edittext_new_password, "new12345");
		type(pwd, R.id.edittext_confirm_password, "new12345");
		click(pwd, R.id.btn_password);
		Waits.until(() -> "new12345".equals(gw.password));
		Waits.until(pwd::isFinishing);
		close(pwd);
		// The success screen receives the changed password in the result's "newPassword" extra.
		assertEquals("new12345", shadowOf(ok).getResultIntent().getStringExtra("newPassword"));
		// back on the success screen later (same extras, new password): next goes to pairing
		Activity ok2 = Robolectric.buildActivity(Activity_AddDeviceSuccess.class, ok.getIntent().putExtra("PASSWORD", "new12345")).setup().get();
		click(ok2, R.id.btn_next);
		Activity pairing = open(ok2);
		click(pairing, R.id.view_device_abocom_outlet_0_imageView);
		// Tapping the outlet tile makes the gateway pair a second accessory, after which the
		// pairing screen finishes with the success toast.
		Waits.until(() -> gw.accs.size() == 2);
		Waits.until(pairing::isFinishing);
		assertEquals(text(R.string.txt_add_device_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doorbellIsFoundOnTheLanAndAdded() throws Exception {
		String uid = "CAMDOORBELL000000001";
		Devices.add(uid, 1023, "admin");
		// An active connected Wi-Fi network is reported, so the LAN search runs.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity main = Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get();
		closeNewsletter();
		click(main, R.id.bar_left_btn); // the slide menu
		click(main, R.id.btnAddDoorbell);
		Activity gi16 = open(main);
		click(gi16, R.id.button1);
		Activity lan = open(gi16);
		click(lan, R.id.button2);
		// button2 starts a screen with is_add_doorbell set, which carries the doorbell flow on.
		assertTrue(shadowOf(lan).getNextStartedActivity().getBooleanExtra("is_add_doorbell", false));
		ListView list = lan.findViewById(R.id.lv);
		int[] row = {-1};
		Waits.until(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (uid.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.uid)).getText().toString())) row[0] = i;
			return row[0] >= 0;
		});
		shadowOf(list).populateItems();
		Tap.item(list, row[0]);
		Activity gi18 = open(lan);
		type(gi18, R.id.edittext_new_password, "admin");
		click(gi18, R.id.button1);
		Waits.ticking(gi18::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(gi18).getResultCode());
		// A doorbell is stored under the doorbell name string, not a name typed by the user.
		assertEquals(text(R.string.txt_doorbell), new DatabaseManager(app).getDeviceNameByDeviceUID(uid));
		close(gi18);
		close(lan);
		close(gi16);
		assertEquals(text(R.string.adddev_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedCheckLeadsToTheAddFailedScreen() throws Exception {
		String uid = "GWFAILED000000000001";
		Activity main = Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get();
		Activity gi9 = check(main, uid);
		click(gi9, R.id.button1);
		close(gi9);
		assertTrue(!new DatabaseManager(app).haveSmartDevBase(uid));
		Activity gi11 = open(main);
		click(gi11, R.id.button1);
		// On button1 the failed screen finishes with result code 121.
		assertEquals(121, shadowOf(gi11).getResultCode());
	}

	@Test
	public void onlineCameraMustTakeANewPasswordFirst() throws Exception {
		String uid = "CAMONLINE00000000001";
		Device cam = Devices.add(uid, 1023, "admin");
		Activity gi4a = Robolectric.buildActivity(Activity_AddDevice_Gi_4a.class).setup().get();
		click(gi4a, R.id.button2);
		Activity gi15 = open(gi4a);
		type(gi15, R.id.edtUID, uid);
		type(gi15, R.id.edittext_new_password, "admin");
		click(gi15, R.id.button1);
		Activity forced = open(gi15);
		type(forced, R.id.edtNewPwd, "abc12345");
		type(forced, R.id.edtConfirmPwd, "abc12345");
		shadowOf(forced).setCurrentFocus(forced.findViewById(R.id.edtNewPwd));
		// refused while the camera's password was changed elsewhere: OK is offered again
		cam.password = "other1";
		// While the camera's password differs, the change is refused with a toast, and the screen
		// stays so that OK can be pressed again.
		click(forced, R.id.bar_right_imgBtn);
		Waits.until(() -> text(R.string.tips_change_pwd_failed).equals(ShadowToast.getTextOfLatestToast()));
		cam.password = "admin";
		click(forced, R.id.bar_right_imgBtn);
		Waits.ticking(forced::isFinishing, 10000);
		assertEquals("abc12345", cam.password);
		// The new password goes both to the camera and back to the caller in the "new" extra.
		assertEquals("abc12345", shadowOf(forced).getResultIntent().getStringExtra("new"));
		close(forced);
	}

	@Test
	public void cameraRefusingTheNewPasswordKeepsTheStoredOne() throws Exception {
		String uid = "CAMREFUSE00000000001";
		Device cam = Devices.add(uid, 1023, "admin");
		new DatabaseManager(app).addSmartDevBase(uid, ClassCode.IP_Camera, "", "Camera", "admin", 0, null);
		Activity pwd = Robolectric.buildActivity(Activity_AddDeviceChangePassword.class, new Intent(app, Activity_AddDeviceChangePassword.class)
				.putExtra("DEVICE_CLASS_CODE", (short) 1023).putExtra("UID", uid).putExtra("PASSWORD", "admin")).setup().get();
		// The change button is enabled only once the screen is ready, so the tap waits for it.
		Waits.until(() -> pwd.findViewById(R.id.btn_password).isEnabled());
		cam.password = "other1"; // changed elsewhere meanwhile
		type(pwd, R.id.edittext_new_password, "new12345");
		type(pwd, R.id.edittext_confirm_password, "new12345");
		click(pwd, R.id.btn_password);
		Waits.until(() -> text(R.string.tips_change_pwd_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The refused change leaves the stored password "admin" and keeps the screen open.
		assertEquals("admin", new DatabaseManager(app).getDevicePasswordByDeviceUID(uid));
		assertTrue(!pwd.isFinishing());
	}

	@Test
	public void cameraCheckErrors() throws Exception {
		Devices.add("CAMERRORS00000000001", 1023, "admin");
		Devices.add("CAMOFFLINE0000000001", 1023, "admin").online = false;
		Activity gi18 = Robolectric.buildActivity(Activity_AddDevice_Gi_18.class).setup().get();
		type(gi18, R.id.edtUID, "CAMERRORS00000000001");
		type(gi18, R.id.edittext_new_password, "wrong1");
		click(gi18, R.id.button1);
		// An online camera with a wrong password gives the password alert.
		Waits.until(() -> text(R.string.adddev_tips_pws_not_correct).equals(alert()));
		// an unreachable device is tried twice, then the add fails
		type(gi18, R.id.edtUID, "CAMOFFLINE0000000001");
		click(gi18, R.id.button1);
		Waits.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// For the offline camera the failure is in the alert title, not in its message.
			return text(R.string.adddev_tips_add_camera_failed).equals(String.valueOf(shadowOf(d).getTitle()));
		});
		assertTrue(!new DatabaseManager(app).haveSmartDevBase("CAMOFFLINE0000000001"));
	}
}
