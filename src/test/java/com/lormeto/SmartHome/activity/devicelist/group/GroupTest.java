/*
 * Robolectric tests that drive the group screens end to end. groups() and homeGroup() build a
 * connected gateway with LightingTest.home, store a group in the database and start the group list
 * or a group's detail screen. The tests then move between screens with LightingTest's open and
 * close: open pauses the current screen and starts the one it launched, and close ends the child
 * and hands its result back. Assertions read visible views, the database, or the per-accessory
 * function maps of the Gateway returned by home. After each test, tearDown drops camera
 * connections and the IOTC layer.
 */
package com.lormeto.SmartHome.activity.devicelist.group;

import static com.lormeto.SmartHome.activity.devicelist.GatewayScreensTest.ok;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.close;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.home;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.open;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.activity.LiveViewActivity;
import com.lormeto.SmartHome.activity.devicelist.gateway.view_device_all_sensor;
import com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Lighting_Adjusting;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.tutk.IOTC.standin.Devices;
import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.ClassCode;

import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Groups: the list with its slide menu, creating, editing and deleting a group, and operating its members. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	/**
	 * Seeds and reads the app database through the Robolectric application; JUnit builds a new
	 * test object per method, so every test gets a fresh instance.
	 */
	private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		// Cameras are disconnected before the static list is cleared, because once it is cleared
		// there is nothing left to disconnect the next test's connections from.
		for (HomeAutomationCamera c : ActivityDevicesMain_Gi.mCameraList) c.disconnectCamera();
		ActivityDevicesMain_Gi.mCameraList.clear();
		IOTCHomeAutomationCtrl.deinitIOTC();
	}

	/**
	 * Returns the group names in view-tree order, so an assertion can check the order of tiles as
	 * well as which ones exist, e.g. [Upstairs, Kitchen] after a create.
	 */
	private List<String> tiles(Activity list) {
		List<String> names = new ArrayList<>();
		collect(list.findViewById(R.id.groupList), names);
		return names;
	}

	/**
	 * Depth-first walk that visits a view before its children; only attached child views are seen,
	 * so only rows the list has actually built are counted.
	 */
	private static void collect(View v, List<String> names) {
		if (v.getId() == R.id.groupName) names.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), names);
	}

	/**
	 * Returns the parent of the first view whose text contains the name, ignoring case
	 * (View.FIND_VIEWS_WITH_TEXT), as the tappable tile; it throws IndexOutOfBoundsException when
	 * nothing matches. The raw cast is needed because findViewsWithText takes an ArrayList<View>.
	 */
	private static View tile(Activity list, String name) {
		List<View> out = new ArrayList<>();
		list.findViewById(R.id.groupList).findViewsWithText((ArrayList<View>) (List) out, name, View.FIND_VIEWS_WITH_TEXT);
		return (View) out.get(0).getParent();
	}

	/** The group list, with a group "Upstairs" of one light, on a gateway with a light and a plug. */
	private Activity groups() {
		home("GROUPGW000000000001", AccessoryType.LIGHT, AccessoryType.PLUG);
		// The light was paired first, so it has AID 1; groups store database primary keys rather
		// than AIDs.
		int light = (int) db.getAccessoryByUIDAID("GROUPGW000000000001", 1).getDatabasePrimaryKey();
		db.addGroup("Upstairs", null, Arrays.asList(light));
		Activity list = start(Activity_GroupList.class, new Intent());
		// Checking the seeded list here means later tile assertions start from a known single
		// tile.
		assertEquals(Arrays.asList("Upstairs"), tiles(list));
		return list;
	}

	@Test
	public void createsAGroupWithAPictureAndTwoMembers() throws Exception {
		Activity list = groups();
		Tap.on(list, R.id.btnAddGroup);
		// btnAddGroup started the group-settings screen; open brings it up and records it so close
		// can return its result.
		Activity set = open(list);
		// a picture from the phone's gallery
		Tap.on(set, R.id.groupPic);
		// Takes the intent the picture tap started for a result, so the reply below matches its
		// request.
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a real 8×8 PNG so the app has image bytes it can decode and store.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/1");
		// When the app opens this content URI, it now reads the PNG bytes instead of failing.
		shadowOf(set.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// members
		Tap.on(set, R.id.addDeviceSection);
		Activity devices = open(set);
		ListView dl = devices.findViewById(R.id.accessoryList);
		// Both paired accessories must be loaded before populateItems builds their rows as
		// children 0 and 1.
		Waits.until(() -> dl.getCount() == 2);
		shadowOf(dl).populateItems();
		Tap.on(dl.getChildAt(0).findViewById(R.id.cbx));
		Tap.on(dl.getChildAt(1).findViewById(R.id.cbx));
		// Confirms the selection; close then returns the chosen members to the settings screen,
		// whose count shows 2.
		Tap.on(devices, R.id.bar_right_text_btn);
		close(devices);
		assertEquals("2", ((TextView) set.findViewById(R.id.txtCount)).getText().toString());
		Tap.on(set, R.id.bar_right_text_btn);
		assertFalse(set.isFinishing()); // no name yet
		((EditText) set.findViewById(R.id.editTextGroupName)).setText("Kitchen");
		Tap.on(set, R.id.bar_right_text_btn);
		close(set);
		// The new group is appended after the existing one.
		assertEquals(Arrays.asList("Upstairs", "Kitchen"), tiles(list));
		// Index 1 assumes getAllGroups returns groups in creation order, as the tile order above
		// shows.
		GroupDB kitchen = db.getAllGroups().get(1);
		assertTrue(new java.io.File(kitchen.getPicFilePath()).length() > 0);
		assertEquals(2, db.getAccessoryIDByGroupID(kitchen.getGroupID()).size());
	}

	@Test
	public void renamesAGroupFromItsScreen() throws Exception {
		Activity list = groups();
		Tap.on(tile(list, "Upstairs"));
		Activity detail = open(list);
		Tap.on(detail, R.id.bar_right_text_btn);
		Activity edit = open(detail);
		EditText name = edit.findViewById(R.id.editTextGroupName);
		// The edit screen fills in the name asynchronously; waiting for it keeps that load from
		// overwriting "Pantry".
		Waits.until(() -> name.getText().toString().equals("Upstairs"));
		name.setText("Pantry");
		Tap.on(edit, R.id.bar_right_text_btn);
		close(edit);
		// The detail screen's title changes only after close hands the edit result back to it.
		assertEquals("Pantry", ((TextView) detail.findViewById(R.id.bar_text)).getText().toString());
	}

	@Test
	public void savesANewPictureAloneForAGroup() throws Exception {
		Activity list = groups();
		Tap.on(tile(list, "Upstairs"));
		Activity detail = open(list);
		Tap.on(detail, R.id.bar_right_text_btn);
		Activity edit = open(detail);
		Waits.until(() -> ((EditText) edit.findViewById(R.id.editTextGroupName)).getText().toString().equals("Upstairs"));
		Tap.on(edit, R.id.groupPic);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/2");
		shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Tap.on(edit, R.id.bar_right_text_btn); // name and members unchanged
		// Saving with only the picture changed still finishes the edit screen.
		assertTrue(edit.isFinishing());
		close(edit);
		assertTrue(new java.io.File(db.getAllGroups().get(0).getPicFilePath()).length() > 0);
	}

	@Test
	public void deletesAGroupFromItsScreen() throws Exception {
		Activity list = groups();
		Tap.on(tile(list, "Upstairs"));
		Activity detail = open(list);
		Tap.on(detail, R.id.bar_right_text_btn);
		Activity del = open(detail);
		// The delete button becomes visible only once the edit screen has loaded the group.
		Waits.until(() -> del.findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE);
		Tap.on(del, R.id.btnDelete);
		// Confirms the delete dialog.
		ok();
		close(del);
		// The delete result passed back by close also ends the detail screen, which is then closed
		// back to the emptied list.
		assertTrue(detail.isFinishing());
		close(detail);
		assertEquals(Arrays.asList(), tiles(list));
	}

	@Test
	public void slideMenuOpensFromTheTitleBarAndHandsItsChoiceBack() {
		Activity list = groups();
		Tap.on(list, R.id.bar_left_btn);
		Tap.on(list, R.id.btnschedule); // shown only with the menu open
		assertTrue(list.isFinishing());
		// The list finishes, and its result names the menu button that was tapped through the
		// "tag" extra.
		assertEquals("btnschedule", shadowOf(list).getResultIntent().getStringExtra("tag"));
	}

	/**
	 * Set by homeGroup so tests can check what reached the gateway's accessories.
	 */
	private Gateway dev;
	private final String cam = "GROUPCAM00000000001";

	/** A group's screen, with a light, a plug, an online PIR sensor and a camera as members. */
	private Activity homeGroup() {
		String uid = "GROUPGW000000000002";
		// Paired in this order, the light, plug and sensor get AIDs 1, 2 and 3 and appear in the
		// group as rows 0, 1 and 2.
		dev = home(uid, AccessoryType.LIGHT, AccessoryType.PLUG, AccessoryType.PIR_SENSOR);
		dev.acc(3).fn.put(0x03, new int[] {1}); // the sensor is online
		Devices.add(cam, Devices.IP_CAMERA, "campw");
		// The camera is stored as its own device with one accessory at AID 0, so it can join the
		// group by primary key like the other members.
		db.addSmartDevBase(cam, ClassCode.IP_Camera, "", "Porch", "campw", 0, null);
		db.addAccessory(cam, 0, AccessoryType.IPCAM, null);
		HomeAutomationCamera h = new HomeAutomationCamera("Porch", cam, "admin", "campw");
		h.connect();
		// The camera is connected and listed here; tearDown disconnects it.
		ActivityDevicesMain_Gi.mCameraList.add(h);
		List<Integer> ids = new ArrayList<>();
		// Collects the members' database keys: the three gateway accessories, then the camera.
		for (int aid = 1; aid <= 3; aid++) ids.add((int) db.getAccessoryByUIDAID(uid, aid).getDatabasePrimaryKey());
		ids.add((int) db.getAccessoryByUIDAID(cam, 0).getDatabasePrimaryKey());
		db.addGroup("Home", null, ids);
		Intent in = new Intent().putExtra("groupID", db.getAllGroups().get(0).getGroupID());
		Activity detail = start(Activity_GroupDetail.class, in);
		RecyclerView rv = detail.findViewById(R.id.accessoryListView);
		// The camera gets no row, leaving three. Waiting for the third row's click listener and
		// the first row's power icon means the rows are bound to live state before any tap.
		Waits.until(() -> rv.getChildCount() == 3 && rv.getChildAt(2).hasOnClickListeners()
				&& rv.getChildAt(0).findViewById(R.id.power_button_list).getBackground() != null);
		return detail;
	}

	/**
	 * A child index equals the adapter position only while every row is attached, which is why the
	 * tests using this run with a tall h800dp screen.
	 */
	private static View member(Activity detail, int i) {
		return ((RecyclerView) detail.findViewById(R.id.accessoryListView)).getChildAt(i);
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void switchesTheMembersOfAGroup() throws Exception {
		Activity detail = homeGroup();
		Tap.on(member(detail, 1).findViewById(R.id.power_button_list));
		Tap.on(member(detail, 0).findViewById(R.id.power_button_list));
		// The plug (AID 2) and the light (AID 1) must both reach 0 under key 0x01.
		Waits.until(() -> dev.acc(2).fn.get(0x01)[0] == 0 && dev.acc(1).fn.get(0x01)[0] == 0);
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void opensTheMembersOfAGroup() throws Exception {
		Activity detail = homeGroup();
		Tap.on(member(detail, 0));
		Activity light = open(detail);
		assertTrue(light instanceof Activity_Lighting_Adjusting);
		light.finish();
		// Finishing and closing the light screen resumes the detail screen before the next row is
		// tapped.
		close(light);
		Tap.on(member(detail, 2));
		// The sensor row (AID 3) opens the all-sensor screen.
		assertTrue(open(detail) instanceof view_device_all_sensor);
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void showsTheCameraOfAGroupAndOpensItsLiveView() throws Exception {
		Activity detail = homeGroup();
		View live = detail.findViewById(R.id.groupLiveViewPart);
		ImageView monitor = detail.findViewById(R.id.softMonitor);
		// The live-view section must be shown and its monitor must hold a snapshot before it is
		// tapped.
		Waits.until(() -> live.getVisibility() == View.VISIBLE && monitor.getDrawable() != null);
		assertEquals("Porch", ((TextView) detail.findViewById(R.id.camNameText)).getText().toString());
		Tap.on(monitor);
		Intent watch = shadowOf(detail).getNextStartedActivity();
		assertNotNull(watch);
		assertEquals(LiveViewActivity.class.getName(), watch.getComponent().getClassName());
		// The live view is started for this camera's UID.
		assertEquals(cam, watch.getStringExtra("dev_uid"));
	}
}
