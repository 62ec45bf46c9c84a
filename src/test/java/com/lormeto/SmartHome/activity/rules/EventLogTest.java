/*
 * Tests the event log in the slide menu, going from the gateway list to the sensor kinds of one
 * gateway, the sensors of that kind, and one sensor's events, which are filtered by time and
 * deleted. kinds() and list() wait for each screen's adapter to reach an expected count before
 * building its rows, so taps find real children.
 */
package com.lormeto.SmartHome.activity.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.activity.slidingmenu.Activity_Event_GatewayList;
import com.lormeto.SmartHome.view.wheel.WheelView;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.TUTK_Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest extends ScreenTest {
    static final String UID = "EVENTSTANDINGW000001";
    /**
     * An alias of the test itself, used for the inherited setup and screen helpers.
     */
    final ScreenTest s = this;

    /** The slide menu's event log: the gateway list, then the sensor-kind list of the gateway in that row. */
    Activity kinds(int row) throws Exception {
        // The gateway list is built directly rather than through a shared start helper.
        Activity gws = Robolectric.buildActivity(Activity_Event_GatewayList.class).setup().get();
        RecyclerView rv = gws.findViewById(R.id.list);
        // Waits until the adapter has one row for every gateway in mDeviceList.
        Waits.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == AllDeviceList.mDeviceList.size());
        rv.measure(0, 0);
        // RecyclerView has no children until it is measured and laid out; a 480×800 box gives it
        // room for its rows.
        rv.layout(0, 0, 480, 800);
        Tap.on(rv.getChildAt(row));
        return s.open(gws);
    }

    static ListView list(Activity a, int id, int n) {
        ListView lv = a.findViewById(id);
        // Rows are built only after the adapter reaches n items, so the indexes used later exist.
        Waits.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
        shadowOf(lv).populateItems();
        return lv;
    }

    @Test
    public void eventsOfOneSensorForATimeRangeAreListedAndDeleted() throws Exception {
        s.gateway("EVENTSTANDINGW000002", 8); // another gateway with a PIR, listed first
        TUTK_Gateway other = s.gw;
        s.gateway(UID, 8, 5); // a PIR (AID 1) and a door sensor (AID 2), whose events must not show
        // Moves the first gateway to the front, so it is row 0 and this gateway is row 1.
        AllDeviceList.mDeviceList.add(0, other);
        s.dev.trigger(1, 3);
        s.dev.trigger(1, 0);
        s.dev.trigger(2, 6);
        // An extra entry stamped 7200 seconds before now, so the hour filter below must leave it
        // out.
        s.dev.events.add(new int[] {99, 1, 8, 3, (int) (System.currentTimeMillis() / 1000) - 7200});
        // The other gateway shows two kinds; opening it first checks that its state does not leak
        // into the next gateway's screens.
        list(kinds(0), R.id.lstGatewayList, 2); // the other gateway's kinds, opened first
        Activity kinds = kinds(1);
        ListView lv = list(kinds, R.id.lstGatewayList, 3);
        // Starts at row 1 because row 0 is the All row, as
        // aGatewayWithoutSensorsStillListsItsAllRow shows.
        for (int i = 1; i < 3; i++) { // the PIR kind
            android.view.View row = lv.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.info_text)).getText().toString().equals(kinds.getString(R.string.lb_pir)))
                Tap.on(row);
        }
        Activity pirs = s.open(kinds);
        ListView items = list(pirs, R.id.list, 2); // All and this gateway's PIR only
        Tap.on(items.getChildAt(1));
        Activity log = s.open(pirs);
        // Three events are listed before filtering.
        ListView events = list(log, R.id.lstGatewayList, 3);
        ScreenTest.click(log, R.id.btnSearch);
        ((WheelView) log.findViewById(R.id.wheelSearch)).setCurrentItem(1); // within an hour
        ScreenTest.click(log, R.id.btnSearchOK);
        // Two of the three remain within the hour.
        Waits.until(() -> events.getAdapter().getCount() == 2);
        ScreenTest.click(log, R.id.bar_right_text_btn);
        shadowOf(events).populateItems();
        // Checks the first remaining event for deletion.
        Tap.on(events.getChildAt(0).findViewById(R.id.imgCheck));
        ScreenTest.click(log, R.id.deleteGatewaySensor);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The gateway is left with three entries after one is deleted, and the screen then lists
        // the one remaining recent event.
        Waits.until(() -> s.dev.events.size() == 3);
        Waits.until(() -> events.getAdapter().getCount() == 1);
    }

    @Test
    public void aGatewayWithoutSensorsStillListsItsAllRow() throws Exception {
        s.gateway(UID);
        Activity kinds = kinds(0);
        ListView lv = list(kinds, R.id.lstGatewayList, 1);
        // With no sensors, the only row is the All row.
        assertEquals(kinds.getString(R.string.lb_all_), ((android.widget.TextView) lv.getChildAt(0).findViewById(R.id.info_text)).getText().toString());
    }
}
