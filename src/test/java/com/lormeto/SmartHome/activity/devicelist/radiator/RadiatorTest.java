/*
 * Radiator tests. Each one reaches the radiator's screen from the list through radiator(), which
 * creates the gateway and the list only once per test, so a test may preset values first or open
 * the screen again. Values travel both ways through the accessory's function map: entries stored
 * before opening check what the screen shows, and entries read after UI actions check what it
 * sent. Screens are moved between with LightingTest's open and close, and pickers are driven by
 * pick.
 */
package com.lormeto.SmartHome.activity.devicelist.radiator;

import static com.lormeto.SmartHome.activity.devicelist.GatewayScreensTest.ok;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.close;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.home;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.open;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.pixel;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.start;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;

import org.junit.After;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Radiators: the list, the set point, low/heat/offset pickers, key lock, window detection and delete, on a stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadiatorTest {
	@After
	public void disconnect() {
		IOTCHomeAutomationCtrl.deinitIOTC(); // no reply of this test's devices reaches the next test's screens
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a picker row, checks where it starts, picks the value at the index and confirms. */
	private static void pick(Activity setting, int row, int from, int index) throws Exception {
		Tap.on(setting, row);
		Activity p = open(setting);
		NumberPicker n = p.findViewById(R.id.numberPicker);
		assertEquals(from, n.getValue());
		n.setValue(index);
		Tap.on(p, R.id.bar_right_text_btn);
		close(p);
	}

	/**
	 * dev and list are created lazily and kept for later calls, while l is looked up again on each
	 * call.
	 */
	private Gateway dev;
	private Activity list;
	private ListView l;

	/** The radiator's screen, opened from the list of a gateway with one radiator. */
	private Activity radiator() throws Exception {
		if (dev == null) dev = home("RADGW00000000000001", AccessoryType.Radiator_ZhongHan);
		// The class-code extra is passed as a short.
		if (list == null) list = start(Activity_Radiator_List.class, new Intent().putExtra("dev_classcode", (short) 226));
		l = list.findViewById(R.id.lstGatewayList);
		Waits.until(() -> {
			// Rows are rebuilt on every poll, because they exist only once the adapter has loaded
			// the radiator.
			shadowOf(l).populateItems();
			return l.getChildCount() == 1 && l.getChildAt(0).findViewById(R.id.itemRoot).hasOnClickListeners();
		});
		Tap.on(l.getChildAt(0).findViewById(R.id.itemRoot));
		return open(list);
	}

	@Test
	public void screenShowsWhatTheRadiatorReports() throws Exception {
		dev = home("RADGW00000000000001", AccessoryType.Radiator_ZhongHan);
		// Each array holds a function key followed by its payload; for example {0x0F, 22, 5}
		// stores [22, 5], which the screen shows as "22.5℃", and the payload [0, 1, 5] shows as
		// "-1.5".
		int[][] values = {{0x0D, 16, 0}, {0x0F, 22, 5}, {0x11, 0, 1, 5}, {0x17, 21, 0}, {0x13, 1}, {0x19, 2}, {0x1B, 30}};
		for (int[] v : values) dev.acc(1).fn.put(v[0], java.util.Arrays.copyOfRange(v, 1, v.length));
		Activity s = radiator();
		Waits.until(() -> text(s, R.id.text_low).equals("16.0\u2103"));
		assertEquals("22.5\u2103", text(s, R.id.text_heat));
		assertEquals("-1.5", text(s, R.id.text_offset));
		assertTrue(((CompoundButton) s.findViewById(R.id.Keyswitch_setting)).isChecked());
		View bar = s.findViewById(R.id.bubble_seekbar); // filled up to 21.0, the 27th of 42 steps
		// At 3/4 of the bar's height, the point at 26/42 of its width must be filled and the point
		// at 28.5/42 must still be the light-grey track.
		assertNotEquals(Color.LTGRAY, pixel(bar, 26f * bar.getWidth() / 42, bar.getHeight() * .75f));
		assertEquals(Color.LTGRAY, pixel(bar, 28.5f * bar.getWidth() / 42, bar.getHeight() * .75f));
		Tap.on(s, R.id.Window_detection);
		Activity w = open(s);
		// The window-detection screen opens on the preset 0x19 and 0x1B values, the same ones
		// windowDetectionIsSent produces with high and timer_30.
		assertEquals(View.VISIBLE, w.findViewById(R.id.high_img).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.third_img).getVisibility());
	}

	@Test
	public void setPointIsSentFromTheBubbleBar() throws Exception {
		View bar = radiator().findViewById(R.id.bubble_seekbar);
		// A touch at the 27th of 42 steps sends [21, 0], the same step the display test reads as
		// 21.0.
		touch(bar, 27f * bar.getWidth() / 42, 5);
		Waits.until(() -> dev.acc(1).fn.containsKey(0x17));
		assertArrayEquals(new int[] {21, 0}, dev.acc(1).fn.get(0x17));
	}

	@Test
	public void lowHeatAndOffsetArePickedAndSent() throws Exception {
		Activity s = radiator();
		pick(s, R.id.low_setting, 0, 17); // OFF
		pick(s, R.id.Heat_setting, 0, 30);
		pick(s, R.id.Offset_setting, 10, 13); // 0.0
		// Waits for the offset's key, the last one picked, before checking all three.
		Waits.until(() -> dev.acc(1).fn.containsKey(0x11));
		assertArrayEquals(new int[] {16, 0}, dev.acc(1).fn.get(0x0D));
		assertArrayEquals(new int[] {22, 5}, dev.acc(1).fn.get(0x0F));
		assertArrayEquals(new int[] {0, 1, 5}, dev.acc(1).fn.get(0x11));
	}

	@Test
	public void keyLockIsSent() throws Exception {
		Tap.on(radiator(), R.id.Keyswitch_setting);
		Waits.until(() -> dev.acc(1).fn.containsKey(0x13));
		assertEquals(1, dev.acc(1).fn.get(0x13)[0]);
	}

	@Test
	public void windowDetectionIsSent() throws Exception {
		Activity s = radiator();
		Tap.on(s, R.id.Window_detection);
		Activity w = open(s);
		Tap.on(w, R.id.high);
		Tap.on(w, R.id.timer_30);
		Tap.on(w, R.id.bar_right_text_btn);
		close(w);
		Waits.until(() -> dev.acc(1).fn.containsKey(0x1B));
		assertEquals(2, dev.acc(1).fn.get(0x19)[0]);
		assertEquals(30, dev.acc(1).fn.get(0x1B)[0]);
	}

	@Test
	public void listShowsTheNameTheRadiatorReportsAfterItsScreen() throws Exception {
		Activity s = radiator();
		// The radiator reports its name as character codes under 0xFD.
		dev.acc(1).fn.put(0xFD, "Bedroom".chars().toArray());
		s.finish();
		// Closing the screen resumes the list, which must then show the reported name.
		close(s);
		Waits.until(() -> {
			shadowOf(l).populateItems();
			return ((TextView) l.getChildAt(0).findViewById(R.id.title)).getText().toString().equals("Bedroom");
		});
	}

	@Test
	public void screenOpensOnTheStoredValuesWhileTheRadiatorIsSilent() throws Exception {
		dev = home("RADGW00000000000001", AccessoryType.Radiator_ZhongHan);
		dev.acc(1).fn.put(0x0D, new int[] {16, 0});
		Activity s = radiator();
		Waits.until(() -> text(s, R.id.text_low).equals("16.0\u2103"));
		s.finish();
		close(s);
		synchronized (dev) { // the radiator does not answer yet
			// The second opening is read at once, without waiting, so it must show the value kept
			// from the first opening.
			assertEquals("16.0\u2103", text(radiator(), R.id.text_low));
		}
	}

	@Test
	public void deleteFromSettingsClosesTheScreenAndTheEmptiedList() throws Exception {
		Activity s = radiator();
		Tap.on(s, R.id.btn_first);
		Activity set = open(s);
		Tap.on(set, R.id.btnDeleteDevice);
		ok();
		close(set);
		// The delete result from settings ends the radiator screen, and closing it in turn ends
		// the now-empty list.
		assertTrue(s.isFinishing());
		close(s);
		assertTrue(list.isFinishing());
		Waits.until(() -> dev.acc(1) == null);
		// Four seconds of main-looper time pass, and the accessory must still be gone afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(dev.acc(1));
	}
}
