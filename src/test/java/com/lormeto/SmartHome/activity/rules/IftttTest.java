package com.lormeto.SmartHome.activity.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Ifttt_Gateway_List;
import com.lormeto.SmartHome.activity.devicelist.ifttt.Activity_Ifttt_List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IftttTest extends ScreenTest {
    static final int PIR = 8, SIREN = 11, PLUG = 3;
    final ScreenTest s = this;

    @Before
    public void setUp() {
        s.gateway("IFTTTSTANDINGW000001", PIR, SIREN, PLUG); // AIDs 1, 2, 3
    }

    /**
     * Lays out a rule as a slot holds it: byte 3 the slot, byte 4 the switch state (1 shows on, 2
     * off), bytes 6 and 7 the PIR and siren types, bytes 8 and 40 their AIDs 1 and 2, and the name
     * from byte 72 in UTF-16LE. A name over 14 characters overruns the 100 bytes and arraycopy
     * throws.
     */
    static byte[] rule(int slot, int enable, String name) {
        byte[] r = new byte[100];
        r[3] = (byte) slot;
        r[4] = (byte) enable;
        r[6] = PIR;
        r[7] = SIREN;
        r[8] = 1;
        r[40] = 2;
        byte[] n = name.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(n, 0, r, 72, n.length);
        return r;
    }

    static String name(byte[] r) {
        // Steps two bytes at a time until a zero code unit or 24 bytes, so at most 12 characters
        // are read; for "Hall", bytes 72..79 hold the text and 80..81 are zero, giving n = 8.
        int n = 0;
        while (n < 24 && (r[72 + n] != 0 || r[73 + n] != 0)) n += 2;
        return new String(r, 72, n, StandardCharsets.UTF_16LE);
    }

    RecyclerView rows(Activity list, int n) {
        RecyclerView rv = list.findViewById(R.id.iftttList);
        Waits.until(() -> rv.getAdapter().getItemCount() == n);
        // RecyclerView has no child views until it is measured and laid out; the 2000 px height
        // fits every row used here, so getChildAt(i) is adapter position i.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    static View row(RecyclerView rv, int i, int id) {
        return rv.getChildAt(i).findViewById(id);
    }

    /** Opens the rule list of the gateway picked on the gateway list. */
    Activity openList() throws Exception {
        Activity gl = Robolectric.buildActivity(Activity_Ifttt_Gateway_List.class).setup().get();
        ListView lv = gl.findViewById(R.id.lstGatewayList);
        // The gateway row may not exist on the first pass, so populating and tapping sit inside
        // the wait, which ends once the tap has started a screen.
        Waits.until(() -> {
            shadowOf(lv).populateItems();
            if (lv.getChildCount() > 0) Tap.on(lv.getChildAt(0).findViewById(R.id.itemInfoBody));
            return shadowOf(gl).peekNextStartedActivity() != null;
        });
        return s.open(gl);
    }

    @Test
    public void pickAGatewayListItsRulesAndSwitchOneOff() throws Exception {
        s.dev.ifttt[0] = rule(1, 1, "Hall");
        s.dev.ifttt[1] = rule(2, 2, "Night");
        Activity list = openList();
        RecyclerView rv = rows(list, 2);
        assertEquals("Hall", ((TextView) row(rv, 0, R.id.label)).getText().toString());
        CompoundButton on = (CompoundButton) row(rv, 0, R.id.mSwitchButton), off = (CompoundButton) row(rv, 1, R.id.mSwitchButton);
        assertTrue(on.isChecked());
        assertEquals(false, off.isChecked());
        // Switching the first rule off must write 2 to byte 4 of slot 0 only, keeping its name and
        // slot 1's state.
        Tap.on(on);
        Waits.until(() -> s.dev.ifttt[0][4] == 2);
        assertEquals("Hall", name(s.dev.ifttt[0]));
        assertEquals(2, s.dev.ifttt[1][4]);
    }

    @Test
    public void rulesInScatteredSlotsAreListedAndSwitched() throws Exception {
        // Slot 1 stays empty, so row 1 is the rule in slot 2, and its switch must change slot 2
        // rather than the slot at the row's position.
        s.dev.ifttt[0] = rule(1, 1, "Hall");
        s.dev.ifttt[2] = rule(3, 1, "Garage");
        Activity list = openList();
        RecyclerView rv = rows(list, 2);
        assertEquals("Hall", ((TextView) row(rv, 0, R.id.label)).getText().toString());
        assertEquals("Garage", ((TextView) row(rv, 1, R.id.label)).getText().toString());
        Tap.on(row(rv, 1, R.id.mSwitchButton));
        Waits.until(() -> s.dev.ifttt[2][4] == 2);
        assertEquals("Garage", name(s.dev.ifttt[2]));
        assertNull(s.dev.ifttt[1]);
    }

    @Test
    public void aPlugDeletedOnThePickerIsNotPutInTheRule() throws Exception {
        // A second plug, so the plug list offers AID 3 and AID 4.
        s.dev.pair(PLUG); // AID 4
        Activity list = openList();
        rows(list, 0);
        ScreenTest.click(list, R.id.btnAdd);
        Activity entry = s.open(list);
        ScreenTest.click(entry, R.id.button3);
        pick(entry, R.id.button_pir, R.id.lstGatewayList);
        ScreenTest.click(entry, R.id.button3);
        Activity kinds = s.open(entry);
        Waits.until(() -> kinds.findViewById(R.id.button_smartplug).hasOnClickListeners());
        ScreenTest.click(kinds, R.id.button_smartplug);
        Activity plugs = s.open(kinds);
        check(plugs, R.id.lstSmartplugList, 0); // AID 3
        ScreenTest.click(plugs, R.id.btnDeleteAccessory);
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // A count of 1 shows the deletion of AID 3 has finished, so the check below lands on the
        // remaining plug.
        Waits.until(() -> ((ListView) plugs.findViewById(R.id.lstSmartplugList)).getAdapter().getCount() == 1);
        check(plugs, R.id.lstSmartplugList, 0); // AID 4
        ScreenTest.click(plugs, R.id.btnContinue);
        byte[] r = shadowOf(plugs).getResultIntent().getByteArrayExtra("IFTTT");
        // The result holds the plug type at byte 7 and AID 4 at byte 40, not the AID 3 that was
        // checked and then deleted.
        assertArrayEquals(new byte[] {PLUG, 4, 0}, new byte[] {r[7], r[40], r[44]});
    }

    /** Taps the box of a device row. */
    static void check(Activity a, int list, int pos) {
        ListView lv = a.findViewById(list);
        Waits.until(() -> lv.getAdapter().getCount() > pos);
        // populateItems builds rows from the adapter, so it runs only once the adapter holds
        // position pos.
        shadowOf(lv).populateItems();
        Tap.on(lv.getChildAt(pos).findViewById(R.id.cbx));
    }

    /** Picks the devices of one kind (button on the device-kind screen) on the list it opens. */
    void pick(Activity entry, int kind, int list) throws Exception {
        Activity kinds = s.open(entry);
        Waits.until(() -> kinds.findViewById(kind).hasOnClickListeners());
        ScreenTest.click(kinds, kind);
        Activity devs = s.open(kinds);
        check(devs, list, 0);
        ScreenTest.click(devs, R.id.btnContinue);
        // Closing the device list, then the kind screen, hands each result back in turn, so entry
        // receives the pick.
        s.close(devs);
        s.close(kinds);
    }

    @Test
    public void createARuleWithATriggerASirenASettingAndAName() throws Exception {
        // Slot 0 is taken, so the new rule must land in slot 1.
        s.dev.ifttt[0] = rule(1, 1, "Hall");
        Activity list = openList();
        rows(list, 1);
        ScreenTest.click(list, R.id.btnAdd);
        Activity entry = s.open(list);
        ScreenTest.click(entry, R.id.button3);
        pick(entry, R.id.button_pir, R.id.lstGatewayList);
        ScreenTest.click(entry, R.id.button3);
        pick(entry, R.id.button_siren, R.id.lstGatewayList);
        ScreenTest.click(entry, R.id.imgBtnTriggerSetting);
        Activity picker = s.open(entry);
        ScreenTest.click(picker, R.id.button2);
        ScreenTest.click(picker, R.id.btnConfirm);
        s.close(picker);
        // After the second of these taps, with no name typed, the latest toast must be the
        // invalid-name text.
        ScreenTest.click(entry, R.id.button3);
        ScreenTest.click(entry, R.id.button3);
        assertEquals(entry.getString(R.string.txt_ifttt_invalid_name), ShadowToast.getTextOfLatestToast());
        // A non-ASCII name checks that the saved bytes are the UTF-16LE that name() reads.
        ScreenTest.type(entry, R.id.editName, "Küche");
        ScreenTest.click(entry, R.id.button3);
        Waits.until(() -> s.dev.ifttt[1] != null);
        byte[] r = s.dev.ifttt[1];
        // Byte 4 switched on, 6 and 7 the types, 8 and 40 their AIDs, and 9 the value picked with
        // button2 above.
        assertArrayEquals(new byte[] {1, PIR, SIREN, 1, 2, 2}, new byte[] {r[4], r[6], r[7], r[8], r[9], r[40]});
        assertEquals("Küche", name(r));
        RecyclerView rv = rows(s.open(entry), 2);
        assertEquals("Küche", ((TextView) row(rv, 1, R.id.label)).getText().toString());
    }

    /** The list's gear, then the edit button of the first rule. */
    Activity editFirst() throws Exception {
        Activity list = openList();
        rows(list, s.dev.ifttt[1] == null ? 1 : 2);
        ScreenTest.click(list, R.id.bar_right_imgBtn);
        // rows() runs again after the gear, so the tapped edit button belongs to the current row
        // views.
        Tap.on(row(rows(list, s.dev.ifttt[1] == null ? 1 : 2), 0, R.id.imgBtnSwitch));
        return s.open(list);
    }

    @Test
    public void editARulesNameActionAndSettingSwitchesItOn() throws Exception {
        s.dev.ifttt[0] = rule(1, 2, "Hall");
        Activity entry = editFirst();
        ScreenTest.click(entry, R.id.button3);
        pick(entry, R.id.button_smartplug, R.id.lstSmartplugList);
        ScreenTest.click(entry, R.id.imgBtnActionSetting);
        Activity picker = s.open(entry);
        ScreenTest.click(picker, R.id.button1);
        ScreenTest.click(picker, R.id.btnConfirm);
        s.close(picker);
        // The new action and setting reach slot 0 before any save, so these bytes are written as
        // each choice is made.
        Waits.until(() -> s.dev.ifttt[0][7] == PLUG && s.dev.ifttt[0][41] == 1);
        assertEquals(3, s.dev.ifttt[0][40]);
        ScreenTest.type(entry, R.id.editName, "Hallway");
        ScreenTest.click(entry, R.id.txt_bar_right);
        Waits.until(() -> "Hallway".equals(name(s.dev.ifttt[0])));
        assertEquals(1, s.dev.ifttt[0][4]);
    }

    @Test
    public void deleteARule() throws Exception {
        s.dev.ifttt[0] = rule(1, 1, "Hall");
        s.dev.ifttt[1] = rule(2, 1, "Night");
        Activity entry = editFirst();
        ScreenTest.click(entry, R.id.button1);
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The wait requires only that no slot still holds a rule named Hall.
        Waits.until(() -> Arrays.stream(s.dev.ifttt).noneMatch(r -> r != null && name(r).equals("Hall")));
        RecyclerView rv = rows(s.open(entry), 1);
        assertEquals("Night", ((TextView) row(rv, 0, R.id.label)).getText().toString());
    }
}
