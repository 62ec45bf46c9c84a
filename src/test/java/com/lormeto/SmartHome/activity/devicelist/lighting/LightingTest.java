/*
 * Light list and adjusting-screen tests, plus static helpers that the other screen tests import.
 * home builds a connected gateway whose paired accessories are entered in the app's static lists
 * and database. start, open and close imitate Android's activity stack: controllers and parents,
 * two static maps keyed by activity, record how each screen was started, so a child can later be
 * destroyed and its result returned to its parent. touch, pixel and slide act on views the way a
 * user would. setUp clears the maps before each test here, and disconnect shuts IOTC down after
 * it.
 */
package com.lormeto.SmartHome.activity.devicelist.lighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.tutk.IOTC.standin.Devices;
import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.TUTK_Gateway;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lights: the list and the adjusting screen, on a stand-in gateway with two lights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightingTest {
	@After
	public void disconnect() {
		IOTCHomeAutomationCtrl.deinitIOTC(); // no reply of this test's devices reaches the next test's screens
	}

	/**
	 * Maps a child screen to {the screen that started it, the starting intent, the child's
	 * controller, the parent's controller or null}; close reads these entries by index.
	 */
	private static final Map<Activity, Object[]> parents = new HashMap<>();
	/**
	 * Filled by start, so open can pause the current screen and close can restart it.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	/** A connected gateway that has paired accessories of the types, known to the app's lists and database. */
	public static Gateway home(String uid, AccessoryType... types) {
		// Clearing both static lists keeps gateways from earlier calls from showing up in screens
		// started afterwards.
		AllDeviceList.mDeviceList.clear();
		AllDeviceList.mAccessoryList.clear();
		Gateway dev = (Gateway) Devices.add(uid, 244, "888888");
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.addSmartDevBase(uid, ClassCode.TUTKGateway, "GW", "Home", "888888", 1, null);
		for (AccessoryType type : types) {
			// The gateway assigns the AID, and that same AID goes into the database and the
			// accessory list so all three agree.
			int aid = dev.pair(type.getTypeID()).aid;
			db.addAccessory(uid, aid, type, null);
			AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(uid, aid, type, 0));
		}
		TUTK_Gateway gw = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev(uid, ClassCode.TUTKGateway, "888888", "GW", "Home", 1, null);
		AllDeviceList.mDeviceList.add(gw);
		// Screens started after home see a gateway that is already connected.
		Waits.until(() -> gw.mConnStatus == DevConnStatus.DevConnected);
		return dev;
	}

	/** Starts the screen the given one started, stopping the given one as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Activity from) throws Exception {
		// The intent the screen last started; the assertion fails the test if nothing was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		ActivityController<?> p = controllers.get(from);
		// Pauses and stops the covered screen as Android would; a screen not made by start has no
		// controller and is left alone.
		if (p != null) p.pause().stop();
		// Runs the new screen through setup, as start does, so it too gets a controller record.
		Activity a = start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
		parents.put(a, new Object[] {from, i, controllers.get(a), p});
		return a;
	}

	/** Ends a finished screen and hands its result back to the one that started it. */
	public static void close(Activity child) {
		Object[] p = parents.get(child);
		((ActivityController<?>) p[2]).pause().stop().destroy();
		if (p[3] != null) ((ActivityController<?>) p[3]).restart();
		// The result is delivered between restart and resume, the order Android uses for
		// onActivityResult.
		shadowOf((Activity) p[0]).receiveResult((Intent) p[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		if (p[3] != null) ((ActivityController<?>) p[3]).resume();
		// Runs work the screens posted to the main looper while handling the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() takes the activity through create, start, resume and visible.
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		controllers.put(ac.get(), ac);
		return ac.get();
	}

	public static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap at view coordinates, with no
		// movement in between to read as a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The colour a view draws at a point. */
	public static int pixel(View v, float x, float y) {
		// Needs a laid-out view, since createBitmap throws for zero width or height; NATIVE
		// graphics mode makes draw produce real pixels. The coordinates are truncated to ints.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel((int) x, (int) y);
	}

	static void slide(View v, int progress) {
		SeekBar s = (SeekBar) v;
		s.setProgress(progress);
		// Fires the release callback by hand, so listeners that act only when the thumb is let go
		// send the value.
		shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
	}

	@Before
	public void setUp() {
		parents.clear();
		controllers.clear();
	}

	private static _Light_Item row(ListView l, int pos) {
		// Builds the list's child views so that getChildAt returns the row at that position.
		shadowOf(l).populateItems();
		return (_Light_Item) l.getChildAt(pos);
	}

	private Gateway dev;
	private Activity list;

	/** The light list of a gateway with two lights, its rows ready. */
	private ListView lights() {
		dev = home("LIGHTGW0000000000001", AccessoryType.LIGHT, AccessoryType.LIGHT);
		list = start(Activity_Lighting_List.class, new Intent());
		ListView l = list.findViewById(R.id.lstLightingList);
		// The second row's power button getting a listener shows that the rows are bound.
		Waits.until(() -> l.getCount() == 2 && row(l, 1).findViewById(R.id.power_button_list).hasOnClickListeners());
		return l;
	}

	@Test
	public void listSwitchesALightOff() {
		ListView l = lights();
		Tap.on(row(l, 1).findViewById(R.id.power_button_list));
		Waits.until(() -> dev.acc(2).fn.get(0x01)[0] == 0);
		// The row's icon must follow the new state, ending on the power-off drawable.
		Waits.until(() -> shadowOf(row(l, 1).findViewById(R.id.power_button_list).getBackground()).getCreatedFromResId() == R.drawable.btn_poweroff_n);
	}

	@Test
	public void listDimsALight() {
		slide(row(lights(), 0).findViewById(R.id.seekbar), 30);
		// The slider's 30 reaches the first light under key 0x03.
		Waits.until(() -> dev.acc(1).fn.get(0x03)[0] == 30);
	}

	@Test
	public void adjustingScreenSwitchesOnAndSetsBrightnessTemperatureAndColour() throws Exception {
		ListView l = lights();
		// Switches the second light off before its screen opens, so the screen starts with the
		// picker masked.
		dev.acc(2).fn.put(0x01, new int[] {0});
		Tap.on(row(l, 1).findViewById(R.id.itemInfoBody));
		Activity adj = open(list);
		Waits.until(() -> adj.findViewById(R.id.pickerMask).getVisibility() == View.VISIBLE);
		Tap.on(adj, R.id.power_button);
		// Turning it on must reach the gateway and also remove the mask.
		Waits.until(() -> dev.acc(2).fn.get(0x01)[0] == 1 && adj.findViewById(R.id.pickerMask).getVisibility() == View.GONE);
		// The first light stays at its own value of 1.
		assertEquals(1, dev.acc(1).fn.get(0x01)[0]);
		slide(adj.findViewById(R.id.seekBarBrightness), 40);
		slide(adj.findViewById(R.id.seekBarTemperature), 70);
		View picker = adj.findViewById(R.id.picker), sat = adj.findViewById(R.id.saturationbar);
		// 120 degrees: up and to the right of the wheel's centre
		float r = picker.getWidth() / 3f;
		// Offsets of −0.5r and −0.866r are cos and sin of 120°; y is subtracted because screen y
		// grows downward. With a 300 px wide picker, r is 100 and the touch lands 50 px left of
		// and 86.6 px above the centre.
		touch(picker, picker.getWidth() / 2f - r * 0.5f, picker.getHeight() / 2f - r * 0.866f);
		// A touch at a quarter of the bar's width is expected to arrive as 25 under key 0x0B.
		touch(sat, sat.getWidth() * 0.25f, sat.getHeight() / 2f);
		Waits.until(() -> dev.acc(2).fn.get(0x03)[0] == 40 && dev.acc(2).fn.get(0x0D)[0] == 70
				&& dev.acc(2).fn.containsKey(0x09) && dev.acc(2).fn.get(0x0B)[0] == 25);
		assertEquals(33, dev.acc(2).fn.get(0x09)[0]);
		// The untouched first light keeps 100 under 0x0B.
		assertEquals(100, dev.acc(1).fn.get(0x0B)[0]);
	}

	@Test
	public void adjustingScreenShowsWhatTheGatewayReports() throws Exception {
		ListView l = lights();
		// Presets brightness, temperature, wheel and saturation values for the second light before
		// its screen opens.
		for (int[] f : new int[][] {{0x03, 40}, {0x0D, 70}, {0x09, 33}, {0x0B, 25}}) dev.acc(2).fn.put(f[0], new int[] {f[1]});
		Tap.on(row(l, 1).findViewById(R.id.itemInfoBody));
		Activity adj = open(list);
		View picker = adj.findViewById(R.id.picker), sat = adj.findViewById(R.id.saturationbar);
		// r is 0.4 of the width, which is 0.8 of the wheel's radius.
		float r = picker.getWidth() * 0.4f, t = (float) Math.toRadians(118); // the wheel's pointer runs at 0.8 of its radius
		// The screen loads asynchronously, so the test waits until both the brightness bar and the
		// white pointer at 118° are showing.
		Waits.until(() -> ((SeekBar) adj.findViewById(R.id.seekBarBrightness)).getProgress() == 40
				&& pixel(picker, picker.getWidth() / 2f + r * (float) Math.cos(t), picker.getHeight() / 2f - r * (float) Math.sin(t)) == Color.WHITE);
		assertEquals(Color.DKGRAY, pixel(sat, sat.getWidth() * 0.25f, sat.getHeight() / 2f)); // the saturation pointer at 25 %
		assertEquals(70, ((SeekBar) adj.findViewById(R.id.seekBarTemperature)).getProgress());
	}

	@Test
	public void lightDeletedBehindItsScreenLeavesTheList() throws Exception {
		ListView l = lights();
		Tap.on(row(l, 1).findViewById(R.id.itemInfoBody));
		Activity adj = open(list);
		// Removes the light from the static list directly, as its settings screen would.
		AllDeviceList.deleAccItem("LIGHTGW0000000000001", 2); // its settings deleted it
		// the list stayed visible (as beside it in split screen), so it is not restarted first
		shadowOf(list).receiveResult((Intent) parents.get(adj)[1], Activity.RESULT_OK, new Intent().putExtra("delete", true));
		shadowOf(l).populateItems();
		// Only one light row remains.
		assertEquals(1, l.getChildCount());
	}

	@Test
	public void lightsWithTheSameAidOnTwoGatewaysKeepTheirOwnEntries() {
		home("LIGHTGW0000000000003", AccessoryType.LIGHT);
		// Takes a snapshot of the first gateway's entries, because the second call to home clears
		// both lists.
		List<Object> first = new ArrayList<>(AllDeviceList.mAccessoryList), gw = new ArrayList<>(AllDeviceList.mDeviceList);
		home("LIGHTGW0000000000004", AccessoryType.LIGHT);
		first.forEach(a -> AllDeviceList.mAccessoryList.add((com.tutk.SmartHome.dev.Accessory.Accessory) a));
		// Puts the first gateway and its light back, so two lights with AID 1 sit under different
		// UIDs.
		gw.forEach(g -> AllDeviceList.mDeviceList.add((com.tutk.SmartHome.dev.SmartDevBase) g));
		Robolectric.buildActivity(Activity_Lighting_List.class).setup().destroy();
		assertNotNull(AllDeviceList.getAccByUIDAID("LIGHTGW0000000000003", 1));
		// After the list screen has run, each light can still be looked up by its own UID and AID.
		assertNotNull(AllDeviceList.getAccByUIDAID("LIGHTGW0000000000004", 1));
	}
}
