package com.lormeto.SmartHome.activity.devicelist.radiator;

import static com.lormeto.SmartHome.activity.devicelist.GatewayScreensTest.ok;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.close;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.home;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.open;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.start;
import static com.lormeto.SmartHome.activity.devicelist.lighting.LightingTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Waits;
import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;

import org.junit.After;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Radiators: the list, the set point, low/heat/offset pickers, key lock, window detection and delete, on a stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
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
		setting.findViewById(row).performClick();
		Activity p = open(setting);
		NumberPicker n = p.findViewById(R.id.numberPicker);
		assertEquals(from, n.getValue());
		n.setValue(index);
		p.findViewById(R.id.bar_right_text_btn).performClick();
		close(p);
	}

	@Test
	public void setsARadiatorFromItsScreensThenDeletesIt() throws Exception {
		String uid = "RADGW00000000000001";
		Gateway dev = home(uid, AccessoryType.Radiator_ZhongHan);
		Activity list = start(Activity_Radiator_List.class, new Intent().putExtra("dev_classcode", (short) 226));
		ListView l = list.findViewById(R.id.lstGatewayList);
		Waits.until(() -> {
			shadowOf(l).populateItems();
			return l.getChildCount() == 1 && l.getChildAt(0).findViewById(R.id.itemRoot).hasOnClickListeners();
		});
		l.getChildAt(0).findViewById(R.id.itemRoot).performClick();
		Activity s = open(list);

		View bar = s.findViewById(R.id.bubble_seekbar);
		touch(bar, 27f * bar.getWidth() / 42, 5);
		Waits.until(() -> dev.acc(1).fn.containsKey(0x17));
		assertArrayEquals(new int[] {21, 0}, dev.acc(1).fn.get(0x17));

		pick(s, R.id.low_setting, 0, 17); // OFF
		pick(s, R.id.Heat_setting, 0, 30);
		pick(s, R.id.Offset_setting, 10, 13); // 0.0
		((CompoundButton) s.findViewById(R.id.Keyswitch_setting)).performClick();
		s.findViewById(R.id.Window_detection).performClick();
		Activity w = open(s);
		w.findViewById(R.id.high).performClick();
		w.findViewById(R.id.timer_30).performClick();
		w.findViewById(R.id.bar_right_text_btn).performClick();
		close(w);
		assertArrayEquals(new int[] {16, 0}, dev.acc(1).fn.get(0x0D));
		assertArrayEquals(new int[] {22, 5}, dev.acc(1).fn.get(0x0F));
		assertArrayEquals(new int[] {0, 1, 5}, dev.acc(1).fn.get(0x11));
		Waits.until(() -> dev.acc(1).fn.containsKey(0x13) && dev.acc(1).fn.containsKey(0x1B));
		assertEquals(1, dev.acc(1).fn.get(0x13)[0]);
		assertEquals(2, dev.acc(1).fn.get(0x19)[0]);
		assertEquals(30, dev.acc(1).fn.get(0x1B)[0]);

		// Three seconds after it is back, the screen asks the radiator again and shows its report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Waits.until(() -> text(s, R.id.text_low).equals("16.0\u2103"));
		assertEquals("22.5\u2103", text(s, R.id.text_heat));
		assertEquals("-1.5", text(s, R.id.text_offset));
		assertEquals(27, (int) ReflectionHelpers.getField(s.findViewById(R.id.bubble_seekbar), "progress"));
		assertTrue(((CompoundButton) s.findViewById(R.id.Keyswitch_setting)).isChecked());
		s.findViewById(R.id.Window_detection).performClick();
		Activity w2 = open(s);
		assertEquals(View.VISIBLE, w2.findViewById(R.id.high_img).getVisibility());
		assertEquals(View.VISIBLE, w2.findViewById(R.id.third_img).getVisibility());
		w2.finish();
		close(w2);

		// Back on the list, the radiator's new name comes in from the gateway.
		dev.acc(1).fn.put(0xFD, "Bedroom".chars().toArray());
		s.finish();
		close(s);
		Waits.until(() -> {
			shadowOf(l).populateItems();
			return ((TextView) l.getChildAt(0).findViewById(R.id.title)).getText().toString().equals("Bedroom");
		});

		// Deleting from the settings screen closes the radiator's screen and the emptied list.
		l.getChildAt(0).findViewById(R.id.itemRoot).performClick();
		Activity s2;
		synchronized (dev) { // the radiator does not answer yet: the screen opens on its stored values
			s2 = open(list);
			assertEquals("16.0\u2103", text(s2, R.id.text_low));
		}
		s2.findViewById(R.id.btn_first).performClick();
		Activity set = open(s2);
		set.findViewById(R.id.btnDeleteDevice).performClick();
		ok();
		close(set);
		assertTrue(s2.isFinishing());
		close(s2);
		assertTrue(list.isFinishing());
		Waits.until(() -> dev.acc(1) == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(dev.acc(1));
	}
}
