/*
 * Drives the camera screens end to end under Robolectric. Each test stores cameras in the app
 * database, pairs each with a device object from Devices, and opens screens as a user would. open
 * builds whatever the previous screen started, and returnTo hands a result back, while Tap and
 * Waits run the main looper until device threads have answered. Checks read list rows, the static
 * ActivityDevicesMain_Gi.mCameraList and the device objects' fields. tearDown disconnects and
 * clears that shared list after every test.
 */
package com.lormeto.SmartHome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.activity.photo.GridViewGalleryActivity;
import com.lormeto.SmartHome.activity.photo.LocalPlaybackActivity;
import com.lormeto.SmartHome.activity.photo.PhotoViewerActivity;
import com.lormeto.SmartHome.activity.playback.EventListActivity;
import com.lormeto.SmartHome.activity.settings.EditDeviceActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.utils.StoragePathUtils;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.standin.CameraDevice;
import com.tutk.IOTC.standin.Devices;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.ClassCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamerasTest {
	/**
	 * UID has a device from setUp; UID2 is used only by tests that add a second camera.
	 */
	private static final String UID = "CAMTEST0000000000001", UID2 = "CAMTEST0000000000002";
	private Application app;
	/**
	 * Tests steer what the app sees by changing online and sdFormatted and by calling event, and
	 * they read password on this object.
	 */
	private CameraDevice front;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every test starts with one stored camera, "Front" with password "pw1", and its device.
		front = camera(UID, "Front", "pw1");
	}

	@After
	public void tearDown() {
		// mCameraList is static, so sessions are closed and the list emptied here to keep one
		// test's cameras out of the next.
		for (HomeAutomationCamera c : ActivityDevicesMain_Gi.mCameraList)
			c.disconnectCamera();
		ActivityDevicesMain_Gi.mCameraList.clear();
	}

	/** A camera as the add flow stores it, and its stand-in. */
	private CameraDevice camera(String uid, String name, String pwd) {
		// Writes the rows the app reads: the device base under ClassCode.IP_Camera and the
		// accessory at AID 0. Then a device is registered under the same uid and password.
		DatabaseManager db = new DatabaseManager(app);
		db.addSmartDevBase(uid, ClassCode.IP_Camera, "", name, pwd, 0, null);
		db.addAccessory(uid, 0, AccessoryType.map(4), null);
		return (CameraDevice) Devices.add(uid, Devices.IP_CAMERA, pwd);
	}

	/** The main screen loads the cameras; its camera button opens the list, which connects them. */
	private DeviceListActivity openList() {
		// setup() takes the main screen through create, start and resume, so it has loaded the
		// stored cameras before the tap.
		Activity main = Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get();
		Tap.on(main, R.id.button_ipcam);
		return (DeviceListActivity) open(main);
	}

	/**
	 * Takes the next intent the screen started and builds that class with it through setup(). It
	 * fails if nothing was started, and each call consumes one started intent.
	 */
	private Activity open(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started by " + from, i);
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Delivers the child's result code and intent to the parent's onActivityResult;
		// Robolectric finds the request by the child's starting intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static View row(Activity list, int i) {
		ListView lv = list.findViewById(R.id.lstCameraList);
		// populateItems makes the ListView create its rows from the adapter, so callers fetch rows
		// afresh each time to see updated texts.
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private MyCamera cam(int i) {
		return ActivityDevicesMain_Gi.mCameraList.get(i).getCamera();
	}

	private void menu(Activity list, int row, int button) {
		// The row's settings button opens a dialog, and the given button is then tapped inside the
		// latest dialog shown.
		Tap.on(row(list, row).findViewById(R.id.btnSettings));
		Tap.on(ShadowDialog.getLatestDialog().findViewById(button));
	}

	private static void ok() {
		// Presses the positive button of the latest dialog, which must be an AlertDialog.
		Tap.on(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private DeviceListActivity openOnline() {
		DeviceListActivity list = openList();
		// Waits up to 10 s of real time for the first camera to report online.
		Waits.until(() -> cam(0).online);
		return list;
	}

	@Test
	public void listsCamerasWithStatusAndLastSnapshot() throws Exception {
		// The test reads rows in this order: 0 Front (online), 1 Back (offline), 2 Gone (stored,
		// but no device has its uid).
		camera(UID2, "Back", "pw2").online = false;
		new DatabaseManager(app).addSmartDevBase("CAMTEST0000000000003", ClassCode.IP_Camera, "", "Gone", "pw3", 0, null); // no such device
		// A JPEG at UID's channel 0 live-view path lets row 0 show a picture with CENTER_CROP; row
		// 1 has none and stays CENTER.
		File shot = new File(StoragePathUtils.getPrivateLiveviewShowPath(UID, 0));
		shot.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(shot)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		DeviceListActivity list = openList();
		// Statuses come from connection threads, so rows are re-read until each shows its final
		// text.
		Waits.until(() -> text(row(list, 0), R.id.status).equals("Connected")
				&& text(row(list, 1), R.id.status).equals(app.getString(R.string.connstus_connection_failed)));
		assertEquals("Front", text(row(list, 0), R.id.title));
		assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) row(list, 0).findViewById(R.id.img)).getScaleType());
		assertEquals(ImageView.ScaleType.CENTER, ((ImageView) row(list, 1).findViewById(R.id.img)).getScaleType());
		// The status button is hidden for a connected camera and shown for the unknown one, which
		// is checked below.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btnStatus).getVisibility());
		String unknown = app.getString(R.string.connstus_unknown_device);
		Waits.until(() -> text(row(list, 2), R.id.status).equals(unknown));
		Thread.sleep(300); // the failed channel reports after the session
		shadowOf(Looper.getMainLooper()).idle();
		// Checked again after the delay, so a late channel report has not replaced the
		// unknown-device status.
		assertEquals(unknown, text(row(list, 2), R.id.status));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.btnStatus).getVisibility());
	}

	@Test
	public void restartKeepsAConnectedCameraOrRebuildsAfterTrim() {
		// On the first restart, a camera whose session is connected stays as the same object.
		ActivityController<ActivityDevicesMain_Gi> main = Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup();
		HomeAutomationCamera c = ActivityDevicesMain_Gi.mCameraList.get(0);
		c.connect();
		Waits.until(() -> c.getCamera().isSessionConnected());
		main.pause().stop().restart().resume();
		assertSame(c, ActivityDevicesMain_Gi.mCameraList.get(0));
		// With onTrimMemory set in default preferences, the next restart rebuilds the list: a new
		// object replaces c, and c's session is closed.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("onTrimMemory", true).commit();
		main.pause().stop().restart().resume();
		Waits.until(() -> ActivityDevicesMain_Gi.mCameraList.size() == 1 && ActivityDevicesMain_Gi.mCameraList.get(0) != c);
		assertFalse(c.getCamera().isSessionConnected());
	}

	@Test
	public void reconnectsAnOfflineCamera() {
		front.online = false;
		DeviceListActivity list = openList();
		// The first connection fails; the wait ends once status is set and no longer reads
		// Connecting.
		Waits.until(() -> cam(0).status != null && !cam(0).status.isEmpty() && !cam(0).status.equals("Connecting"));
		assertFalse(cam(0).online);
		// With the device back online, the row's status button retries, and the row turns
		// Connected.
		front.online = true;
		Tap.on(row(list, 0).findViewById(R.id.btnStatus));
		Waits.until(() -> text(row(list, 0), R.id.status).equals("Connected"));
	}

	@Test
	public void deletesCheckedCameras() {
		camera(UID2, "Back", "pw2");
		DeviceListActivity list = openList();
		// After bar_txt, tapping rows marks them, and btnRemove with confirm deletes the marked
		// cameras.
		Tap.on(list, R.id.bar_txt);
		ListView lv = list.findViewById(R.id.lstCameraList);
		shadowOf(lv).populateItems();
		Tap.item(lv, 0);
		Tap.item(lv, 1);
		// Kept before removal, because mCameraList is emptied, so the test can check that its
		// session was closed.
		MyCamera first = cam(0);
		Tap.on(list, R.id.btnRemove);
		ok();
		assertTrue(ActivityDevicesMain_Gi.mCameraList.isEmpty());
		assertFalse(first.isSessionConnected());
		assertFalse(new DatabaseManager(app).haveSmartDevBase(UID2));
		// With no camera left, the list screen finishes.
		assertTrue(list.isFinishing());
	}

	/** Live view of the list's first camera, opened by a tap on its row, once its first frame shows. */
	private LiveViewActivity live(DeviceListActivity list) {
		ListView lv = list.findViewById(R.id.lstCameraList);
		shadowOf(lv).populateItems();
		Tap.item(lv, 0);
		LiveViewActivity live = (LiveViewActivity) open(list);
		// Live view counts as ready once the Monitor holds a drawable, that is, once the first
		// frame has been drawn.
		Waits.until(() -> ((Monitor) live.findViewById(R.id.monitor)).getDrawable() != null);
		return live;
	}

	@Test
	public void watchesLiveVideoAndReturnsTheChannel() {
		DeviceListActivity list = openOnline();
		LiveViewActivity live = live(list);
		// Back returns RESULT_OK with the uid and channel; the -1 default would expose a missing
		// camera_channel extra.
		live.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
		assertEquals(UID, shadowOf(live).getResultIntent().getStringExtra("dev_uid"));
		assertEquals(0, shadowOf(live).getResultIntent().getIntExtra("camera_channel", -1));
		returnTo(list, live);
		// Back on the list, row 0 shows a picture, scaled CENTER_CROP.
		assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) row(list, 0).findViewById(R.id.img)).getScaleType());
	}

	@Test
	public void opensLiveViewFromTheLink() {
		// The main screen is built first, so the stored cameras are loaded before the link
		// arrives.
		Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("p2pcamlive://com.tutk.p2pcamlive?liveView:" + UID));
		// The manifest routes this ACTION_VIEW link to DeviceListActivity.
		assertEquals(DeviceListActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, link).setup().get();
		// Moves the looper clock on 1 s, so the list's delayed start of live view for the linked
		// uid runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent live = shadowOf(list).getNextStartedActivity();
		assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(UID, live.getStringExtra("dev_uid"));
	}

	@Test
	public void menuListsTheCamerasEvents() {
		// The event is on the device before the list opens, so the event list finds exactly one
		// entry.
		front.event(1);
		DeviceListActivity list = openOnline();
		menu(list, 0, R.id.btn_event);
		EventListActivity events = (EventListActivity) open(list);
		ListView lv = events.findViewById(R.id.lstEvents);
		// Entries arrive asynchronously, so the count is polled.
		Waits.until(() -> lv.getCount() == 1);
		assertTrue(lv.getAdapter().getItem(0).toString().endsWith("Motion detected"));
	}

	@Test
	public void settingsRenameAndChangePassword() {
		DeviceListActivity list = openOnline();
		menu(list, 0, R.id.btn_setting);
		EditDeviceActivity edit = (EditDeviceActivity) open(list);
		((TextView) edit.findViewById(R.id.edtNickName)).setText("Garden");
		((TextView) edit.findViewById(R.id.edtOldPwd)).setText("pw1");
		((TextView) edit.findViewById(R.id.edtNewPwd)).setText("pw9");
		Tap.on(edit, R.id.btnOK);
		// The screen finishes asynchronously after OK, hence the wait before its result is handed
		// back.
		Waits.until(edit::isFinishing);
		returnTo(list, edit);
		DatabaseManager db = new DatabaseManager(app);
		assertEquals("Garden", text(row(list, 0), R.id.title));
		// The new password reaches both the device and the database, and the new name reaches the
		// row and the database.
		assertEquals("pw9", front.password);
		assertEquals("pw9", db.getDevicePasswordByDeviceUID(UID));
		assertEquals("Garden", db.getDeviceNameByDeviceUID(UID));
	}

	@Test
	public void settingsDeleteTheCamera() {
		DeviceListActivity list = openOnline();
		menu(list, 0, R.id.btn_setting);
		EditDeviceActivity edit = (EditDeviceActivity) open(list);
		// Delete and its confirm remove the camera from the shared list and the database.
		Tap.on(edit, R.id.btnDelete);
		ok();
		returnTo(list, edit);
		assertTrue(ActivityDevicesMain_Gi.mCameraList.isEmpty());
		assertFalse(new DatabaseManager(app).haveSmartDevBase(UID));
	}

	@Test
	public void galleryShowsAndOpensWhatLiveViewTook() throws Exception {
		DeviceListActivity list = openOnline();
		LiveViewActivity live = live(list);
		// Takes two snapshots and one recording of about 400 ms, which the gallery counts as 2
		// photos and 1 video.
		Tap.on(live, R.id.btnSnapshot);
		Thread.sleep(5);
		Tap.on(live, R.id.btnSnapshot);
		Tap.on(live, R.id.btnRecord);
		Thread.sleep(400);
		Tap.on(live, R.id.btnRecord);
		live.onBackPressed();
		returnTo(list, live);

		menu(list, 0, R.id.btn_photo);
		GridViewGalleryActivity gallery = (GridViewGalleryActivity) open(list);
		RecyclerView photos = gallery.findViewById(R.id.imageRecyclerView);
		assertEquals(2, photos.getAdapter().getItemCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the second photo opens the viewer at "2/2", so its index is 1-based.
		Tap.on(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_image));
		PhotoViewerActivity viewer = (PhotoViewerActivity) open(gallery);
		assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.txtIndex));

		// The video tab switches to its own list, and a tapped video opens LocalPlaybackActivity.
		Tap.on(gallery, R.id.bar_btn_video);
		RecyclerView videos = gallery.findViewById(R.id.videoRecyclerView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, videos.getAdapter().getItemCount());
		Tap.on(videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_image));
		assertEquals(LocalPlaybackActivity.class.getName(), open(gallery).getClass().getName());
	}

	@Test
	public void galleryDeletesSeveralOrOne() throws Exception {
		// Creates three empty files in UID's snapshot folder; the gallery is opened on that folder
		// directly, not from the list.
		File dir = new File(StoragePathUtils.getPrivateSnapshotRootPath(UID));
		dir.mkdirs();
		for (String n : new String[] {"a.jpg", "b.jpg", "c.jpg"})
			new File(dir, n).createNewFile();
		Intent i = new Intent(app, GridViewGalleryActivity.class).putExtra("images_path", dir.getPath())
				.putExtra("videos_path", StoragePathUtils.getPrivateRecordRootPath(UID));
		GridViewGalleryActivity gallery = Robolectric.buildActivity(GridViewGalleryActivity.class, i).setup().get();
		RecyclerView photos = gallery.findViewById(R.id.imageRecyclerView);
		shadowOf(Looper.getMainLooper()).idle();
		// A long press and confirm delete one photo, leaving 2 files.
		Tap.hold(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_image));
		ok();
		assertEquals(2, dir.list().length);
		assertTrue(gallery.findViewById(R.id.bar_right_btn).getLeft() >= gallery.findViewById(R.id.bar_left_btn).getRight()); // Edit clear of back
		// In edit mode, taps mark two photos, and delete with confirm removes both; the
		// empty-state layoutNull then shows.
		Tap.on(gallery, R.id.bar_right_btn);
		Tap.on(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_image));
		Tap.on(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_image));
		Tap.on(gallery, R.id.gridview_btn_delete);
		ok();
		assertEquals(0, dir.list().length);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.layoutNull).getVisibility());
	}

	@Test
	public void cameraEventShowsNotificationUnlessMutedOrAnEnd() {
		openOnline();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// After two events, notification 1 carries the camera name and the last event, Motion
		// detected.
		front.event(4);
		front.event(1);
		Waits.until(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Event from Front", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Last event: Motion detected", n.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens the event list for this uid.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(EventListActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(UID, tap.getStringExtra("dev_uid"));

		nm.cancelAll();
		// With an Interval entry stored for UID, the next event gives no notification within 500
		// ms of looper time.
		app.getSharedPreferences("Interval", Context.MODE_PRIVATE).edit().putInt(UID, 6).commit();
		front.event(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void asksToFormatAnUninitialisedSdCard() {
		// An unformatted card makes the list ask in a dialog; its format button formats the
		// device's card and shows a success toast.
		front.sdFormatted = false;
		openList();
		Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnFormatSDCard) != null);
		Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.btnFormatSDCard));
		Waits.until(() -> "Format SD card success".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(front.sdFormatted);
	}
}
