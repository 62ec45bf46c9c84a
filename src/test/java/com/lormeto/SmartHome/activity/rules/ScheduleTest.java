package com.lormeto.SmartHome.activity.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.activity.slidingmenu.SlidingmenuScheduleActivity;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends ScreenTest {
    static final String UID = "SCHEDSTANDINGW000001";
    final ScreenTest s = this;

    /** The accessory (AID 1) as the main screen keeps it, then its schedule screen from the slide menu. */
    Activity schedule(int type, int button) throws Exception {
        // Tests that create the gateway first, to pair plugs of their own, skip this; otherwise
        // one accessory of the given type is paired.
        if (s.dev == null) s.gateway(UID, type);
        // The accessory list is cleared before each test, so AID 1 is added here as the main
        // screen would keep it.
        AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(UID, 1, AccessoryType.map(type), 0));
        Activity menu = Robolectric.buildActivity(SlidingmenuScheduleActivity.class).setup().get();
        ScreenTest.click(menu, button);
        Activity list = s.open(menu);
        ListView lv = list.findViewById(R.id.lstSmartplugList);
        Waits.until(() -> {
            shadowOf(lv).populateItems();
            if (lv.getChildCount() > 0) Tap.on(lv.getChildAt(0).findViewById(R.id.itemRoot));
            return shadowOf(list).peekNextStartedActivity() != null;
        });
        return s.open(list);
    }

    static void time(Activity a, int picker, int h, int m) {
        TimePicker tp = a.findViewById(picker);
        tp.setHour(h);
        tp.setMinute(m);
    }

    /** Adds a period on the week list: days (view ids), start and end (minute picker values). */
    void period(Activity sched, int sh, int sm, int eh, int em, int... days) throws Exception {
        ScreenTest.click(sched, R.id.txt_bar_right);
        Activity list = s.open(sched);
        ScreenTest.click(list, R.id.add_time_layout);
        Activity edit = s.open(list);
        // Day views are tapped before the times are set; the minute value is a picker index that
        // the accessory receives times ten, as the radiator test shows.
        for (int d : days) ScreenTest.click(edit, d);
        time(edit, R.id.stat_time, sh, sm);
        time(edit, R.id.end_time, eh, em);
        ScreenTest.click(edit, R.id.txt_bar_right);
        // Closing the editor, then the week list, passes each result up to the schedule screen.
        s.close(edit);
        s.close(list);
    }

    /** The schedule's date list, then the editor that switching on its second slot opens. */
    Activity dateSlotEditor(Activity sched) throws Exception {
        ScreenTest.click(sched, R.id.bar_btn_Date);
        RecyclerView rows = sched.findViewById(R.id.activity_schedule_List);
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // Measuring and laying out creates the rows, so getChildAt(1) is the second slot.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        Tap.on(rows.getChildAt(1).findViewById(R.id.schedule_switch));
        return s.open(sched);
    }

    @Test
    public void weeklyRadiatorScheduleOfTwoPeriodsIsSentAndDrawn() throws Exception {
        Activity sched = schedule(25, R.id.button_radiator);
        period(sched, 8, 3, 10, 0, R.id.monday, R.id.wednesday);
        period(sched, 18, 0, 20, 5, R.id.saturday);
        // Two periods give twelve values, six per period, so waiting for length 12 ensures both
        // were sent.
        Waits.until(() -> s.dev.acc(1).fn.get(0x97) != null && s.dev.acc(1).fn.get(0x97).length == 12);
        // Start 8:03 and end 20:05 arrive with minutes 30 and 50; each period's last four values
        // are start hour, start minutes, end hour and end minutes.
        assertArrayEquals(new int[] {1, 10, 8, 30, 10, 0, 2, 64, 18, 0, 20, 50}, s.dev.acc(1).fn.get(0x97));
        RelativeLayout bars = sched.findViewById(R.id.schedule_relative);
        Waits.until(() -> bars.getChildCount() == 3);
        // a bar's editor shows minutes in tens; leaving it with back keeps the period as it was
        Tap.on(bars.getChildAt(0).findViewById(R.id.img_schedule));
        Activity edit = s.open(sched);
        TimePicker tp = edit.findViewById(R.id.stat_time);
        NumberPicker min = tp.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        // Picker value 3 is displayed as "30", matching the 8:30 start sent above.
        assertEquals("30", min.getDisplayedValues()[min.getValue()]);
        tp.setHour(5);
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.close(edit);
        period(sched, 21, 0, 22, 0, R.id.sunday);
        Waits.until(() -> s.dev.acc(1).fn.get(0x97).length == 18);
        // With a third period sent, index 2 still holds 8, so the hour set to 5 before back was
        // not kept.
        assertEquals(8, s.dev.acc(1).fn.get(0x97)[2]);
    }

    @Test
    public void dateScheduleForAPlugPicksDaysOnTheCalendarForTheRowTapped() throws Exception {
        s.gateway(UID, 3); // a paired plug reports its date slots, all unused
        Activity sched = schedule(3, R.id.button_smartplug);
        Activity edit = dateSlotEditor(sched);
        ScreenTest.click(edit, R.id.ll_date);
        Activity cal = s.open(edit);
        GridView days = cal.findViewById(R.id.gridview);
        // Grid positions 20 and 16 are tapped in that order; the checks below expect the values at
        // indexes 18 and 24 to differ by four, with the larger at 24.
        Tap.item(days, 20);
        Tap.item(days, 16);
        ScreenTest.click(cal, R.id.txt_bar_right);
        s.close(cal);
        time(edit, R.id.stat_time, 7, 0);
        time(edit, R.id.end_time, 9, 0);
        ScreenTest.click(edit, R.id.Plugswitch_setting);
        ScreenTest.click(edit, R.id.txt_bar_right);
        s.close(edit);
        Waits.until(() -> s.dev.acc(1).fn.get(0x99)[14] == 1);
        int[] d = s.dev.acc(1).fn.get(0x99);
        assertEquals(0, d[0]);
        assertArrayEquals(new int[] {7, 0, 9, 0, 1}, new int[] {d[19], d[20], d[25], d[26], d[27]});
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, d[16]);
        assertEquals(4, d[24] - d[18]);
        RecyclerView rows = sched.findViewById(R.id.activity_schedule_List);
        rows.layout(0, 0, 480, 800);
        // Hours are shown without a leading zero.
        assertEquals("7:00 - 9:00", ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.txt_schedule_time)).getText().toString());
    }

    @Test
    public void plugGoneWhileItsScheduleWasOpenLeavesTheList() throws Exception {
        s.gateway(UID, 3, 3);
        AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(UID, 2, AccessoryType.PLUG, 0));
        Activity sched = schedule(3, R.id.button_smartplug);
        // open() recorded the plug list as the schedule screen's parent, with the request intent
        // at index 1.
        Activity list = (Activity) s.parents.get(sched)[0];
        ListView lv = list.findViewById(R.id.lstSmartplugList);
        // Two plugs: AID 2 added above, then AID 1 by schedule().
        assertEquals(2, lv.getCount());
        AllDeviceList.deleAccItem(UID, 2); // deleted meanwhile
        sched.finish(); // the list stayed visible (as beside it in split screen), so it is not restarted first
        shadowOf(list).receiveResult((Intent) s.parents.get(sched)[1], Activity.RESULT_CANCELED, null);
        shadowOf(lv).populateItems(); // the next layout pass, before any gateway reply
        // One row after only a cancelled result and a populate pass: the list drops AID 2 without
        // waiting for the gateway.
        assertEquals(1, lv.getChildCount());
    }

    @Test
    public void weekPeriodSwitchedOffNoLongerOpensItsEditor() throws Exception {
        Activity sched = schedule(25, R.id.button_radiator);
        period(sched, 8, 0, 10, 0, R.id.monday);
        ScreenTest.click(sched, R.id.txt_bar_right);
        Activity list = s.open(sched);
        ListView lv = list.findViewById(R.id.activity_schedule_List);
        shadowOf(lv).populateItems();
        // Switches the period off; repopulating makes row 0 reflect it.
        Tap.on(lv.getChildAt(0).findViewById(R.id.week_switch));
        shadowOf(lv).populateItems();
        while (shadowOf(list).getNextStartedActivity() != null) ; // only what the tap below starts counts
        Tap.on(lv.getChildAt(0));
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void dateEditLeftWithBackIsNotSentWithTheNextSave() throws Exception {
        s.gateway(UID, 3);
        Activity sched = schedule(3, R.id.button_smartplug);
        Activity edit = dateSlotEditor(sched);
        time(edit, R.id.stat_time, 7, 0);
        time(edit, R.id.end_time, 9, 0);
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.close(edit);
        ScreenTest.click(sched, R.id.txt_bar_right); // save: the first slot is off, so the slots are sent
        Waits.until(() -> s.dev.acc(1).fn.get(0x99)[14] == 1);
        int[] d = s.dev.acc(1).fn.get(0x99);
        // The 7:00 and 9:00 set before back are absent, so those fields stay 0.
        assertArrayEquals(new int[] {0, 0, 0, 0}, new int[] {d[19], d[20], d[25], d[26]});
    }
}
