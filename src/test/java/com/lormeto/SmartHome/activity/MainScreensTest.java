/*
 * Robolectric tests that drive the arm panel (MainActivity), the device overview
 * (ActivityDevicesMain_Gi) and AboutActivity against gateways registered in-process with
 * Devices.add and saved through DatabaseManager. AllDeviceList, the overview's camera list and
 * SmartDevBase.isConnectNet are static and outlive a test, so reset clears them before each test
 * and disconnect shuts IOTC down after it. Devices answer on their own threads, so most checks go
 * through until, which keeps running the main looper until the screen matches. fn reads back the
 * values the gateway holds for a function code, so a test can assert what the screen shows and
 * also what the gateway was told.
 */
package com.lormeto.SmartHome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.Activity_Pir_List;
import com.lormeto.SmartHome.activity.devicelist.Activity_SmartPlug_List;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.Custom_Pwd_Dialog;
import com.tutk.IOTC.standin.Devices;
import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.SmartDevBase;

import org.junit.After;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The launcher, the arm panel and the device overview on stand-in gateways. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @After
    public void disconnect() {
        IOTCHomeAutomationCtrl.deinitIOTC(); // no reply of this test's devices reaches the next test's screens
    }

    @Before
    public void reset() {
        // The lists are cleared so that gateways loaded by an earlier test cannot add to counts or
        // menus; isConnectNet goes back to true because noNetworkOffersARetry sets it to false.
        AllDeviceList.mDeviceList.clear();
        AllDeviceList.mAccessoryList.clear();
        ActivityDevicesMain_Gi.mCameraList.clear();
        SmartDevBase.isConnectNet = true;
    }

    /** A stand-in gateway with these accessories, stored as if the user had added it. */
    static Gateway stored(String uid, String pwd, int... types) {
        // The device always takes the password "888888", whatever pwd says; pwd is only what the
        // app stores, so a different value, such as "111111" in wrongPasswordIsAskedForAgain,
        // makes the app log in with a wrong password.
        Gateway g = (Gateway) Devices.add(uid, 244, "888888");
        // Each type becomes one paired accessory, so types 5, 5, 8, 3 give the overview two of
        // type 5 and one each of types 8 and 3.
        for (int t : types) g.pair(t);
        // The row is stored with the gateway class code, so MainActivity and the overview load it
        // at startup just as they would a gateway the user had added.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addSmartDevBase(uid, ClassCode.TUTKGateway, "GW", "Home", pwd, 0, null);
        return g;
    }

    /** Runs the main looper, moving its clock on, until the condition holds (devices answer on their threads). */
    static void until(BooleanSupplier c) {
        Waits.ticking(c, 10000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        Tap.on(a, id);
    }

    static int[] fn(Gateway g, int code) {
        // Accessory 0 holds the functions these tests read: for 0x03 the first value is the armed
        // flag and the second the mode, for 0x07 the SOS flag, for 0x0F the panic flag, and 0x05
        // sets the alarm.
        return g.acc(0).fn.get(code);
    }

    static void slide(View v, boolean toEnd) {
        // h is half the height, so the press starts where a thumb as tall as the view sits; for a
        // 200×40 view the slide goes from 20 to 200 toward the end, or from 180 to 0 back.
        float h = v.getHeight() / 2f, w = v.getWidth();
        float from = toEnd ? h : w - h, to = toEnd ? w : 0;
        // A down, move and up sequence at mid-height is enough for the slider to register a full
        // swipe; every event has down and event time 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, h, 0));
    }

    MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen dims the label that does not apply, so one label at full alpha means the
        // first arm state has arrived from the gateway.
        until(() -> a.findViewById(R.id.text_disarm).getAlpha() == 1f || a.findViewById(R.id.text_undisarm).getAlpha() == 1f);
        return a;
    }

    @Test
    public void noGatewayOpensTheOverview() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no gateway stored, MainActivity finishes at once and hands over to the overview.
        assertTrue(a.isFinishing());
        assertEquals(ActivityDevicesMain_Gi.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startConnectsAndShowsTheArmState() {
        Gateway g = stored("GWARMED0000000000000001", "888888");
        // The gateway starts armed in mode 2, so the screen must show "Armed" without any tap.
        g.acc(0).fn.put(0x03, new int[] {1, 2});
        MainActivity a = main();
        until(() -> "Armed".equals(text(a, R.id.text_disarm)));
        assertTrue(a.findViewById(R.id.text_undisarm).isEnabled());
    }

    @Test
    public void armInEachModeThenDisarm() {
        Gateway g = stored("GWMODES0000000000000001", "888888");
        MainActivity a = main();
        assertEquals("Disarmed", text(a, R.id.text_undisarm));
        // Each row pairs a mode button in the panel with the mode value the gateway must then
        // hold; the second and third buttons map to 2 and 1, not in button order.
        int[][] modes = {{R.id.ll_disarm1, 0}, {R.id.ll_disarm2, 2}, {R.id.ll_disarm3, 1}};
        for (int[] m : modes) {
            click(a, R.id.text_disarm);
            assertEquals(View.VISIBLE, a.findViewById(R.id.rl_disarm).getVisibility());
            click(a, m[0]);
            // Each pass waits for the gateway's flag and mode and also for the label, so the next
            // pass opens the panel only after the previous mode has been applied.
            until(() -> fn(g, 0x03)[0] == 1 && fn(g, 0x03)[1] == m[1] && "Armed".equals(text(a, R.id.text_disarm)));
        }
        click(a, R.id.text_undisarm);
        until(() -> fn(g, 0x03)[0] == 0 && "Disarmed".equals(text(a, R.id.text_undisarm)));
        // Disarming clears only the flag, so the gateway keeps mode 1, left by the last button
        // (ll_disarm3).
        assertEquals(1, fn(g, 0x03)[1]);
    }

    @Test
    public void sosAndPanicLeaveTheArmStateShown() {
        Gateway g = stored("GWSOS000000000000000001", "888888");
        g.acc(0).fn.put(0x03, new int[] {1, 2});
        MainActivity a = main();
        until(() -> "Armed".equals(text(a, R.id.text_disarm)));
        // the clock stands from here, so no later query of the gateway shows the arm state again
        slide(a.findViewById(R.id.sosLock), true);
        // Waits.until does not move the clock, so only the slide's own command can change the
        // gateway.
        Waits.until(() -> fn(g, 0x07)[0] == 1);
        slide(a.findViewById(R.id.panicAlarmLock), true);
        Waits.until(() -> fn(g, 0x0F)[0] == 1);
        slide(a.findViewById(R.id.sosLock), false);
        // Releasing SOS must not touch the arm label, which still reads "Armed".
        Waits.until(() -> fn(g, 0x07)[0] == 0 && "Armed".equals(text(a, R.id.text_disarm)));
        click(a, R.id.text_undisarm);
        until(() -> fn(g, 0x03)[0] == 0 && "Disarmed".equals(text(a, R.id.text_undisarm)));
    }

    @Test
    public void modesTappedWhileTheGatewayStillConnects() {
        Gateway g = stored("GWSLOW00000000000000001", "888888");
        g.hang = 1; // no answer yet
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().onBackPressed(); // the loading dialog, closed
        // These taps happen before the gateway has answered; the asserts below show that none of
        // them reached it, because both the arm flag and the SOS flag stay 0.
        click(a, R.id.text_disarm);
        click(a, R.id.ll_disarm1);
        click(a, R.id.text_undisarm);
        slide(a.findViewById(R.id.sosLock), true);
        g.hang = 0;
        until(() -> "Disarmed".equals(text(a, R.id.text_undisarm)));
        assertEquals(0, fn(g, 0x03)[0]);
        assertEquals(0, fn(g, 0x07)[0]);
    }

    @Test
    public void topRightMenuSwitchesTheGateway() {
        // Only the first gateway starts armed, so the labels reading "Arm" and "Disarmed" after
        // the switch prove that the second gateway's state is shown.
        stored("GWFIRST0000000000000001", "888888").acc(0).fn.put(0x03, new int[] {1, 0});
        stored("GWSECOND000000000000001", "888888");
        MainActivity a = main();
        until(() -> "Armed".equals(text(a, R.id.text_disarm)));
        click(a, R.id.bar_right_btn);
        // The top-right button opens a popup whose content is a ListView with one row per stored
        // gateway, here 2.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, menu.getAdapter().getCount());
        shadowOf(menu).populateItems();
        // Row 1 is the second stored gateway; populateItems makes sure the row views exist before
        // the tap.
        Tap.item(menu, 1);
        until(() -> "Arm".equals(text(a, R.id.text_disarm)) && "Disarmed".equals(text(a, R.id.text_undisarm)));
    }

    @Test
    public void wrongPasswordIsAskedForAgain() {
        Gateway g = stored("GWPWD000000000000000001", "111111");
        g.acc(0).fn.put(0x03, new int[] {1, 1});
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored password is wrong, so the app asks for a password; the wait ends only once
        // the shown dialog has the password field.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_pwd) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dlg_pwd)).setText("000000");
        synchronized (g) { // the gateway answers once the dialog is closed
            Tap.on(d.findViewById(R.id.dlg_ok));
            assertFalse(d.isShowing());
        }
        until(d::isShowing);
        Tap.on(d.findViewById(R.id.dlg_cancel));
        // The static listener is replaced with one that fails the test, so the password entered
        // next must be handled by this screen's own listener.
        Custom_Pwd_Dialog.SetDialogListener(p -> fail("another screen's listener"));
        click(a, R.id.text_disarm);
        // After cancel, tapping arm brings back the same dialog, since the gateway is still not
        // logged in.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.dlg_pwd)).setText("888888");
        Tap.on(d.findViewById(R.id.dlg_ok));
        until(() -> "Armed".equals(text(a, R.id.text_disarm)));
        // The accepted password replaces the stored "111111" in the database.
        assertEquals("888888", new DatabaseManager(a).getDevicePasswordByDeviceUID(g.uid));
    }

    @Test
    public void noNetworkOffersARetry() {
        stored("GWRETRY0000000000000001", "888888");
        SmartDevBase.isConnectNet = false;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With isConnectNet false, startup shows an alert with the no-connection text rather than
        // connecting.
        AlertDialog retry = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.text_no_connection), shadowOf(retry).getMessage().toString());
        // The connectivity broadcast is what sets isConnectNet back to true; retrying before that
        // would hit the same alert.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> SmartDevBase.isConnectNet);
        Tap.on(retry.getButton(AlertDialog.BUTTON_POSITIVE));
        until(() -> "Disarmed".equals(text(a, R.id.text_undisarm)));
    }
    static Intent next(Activity a) {
        // Each call takes the oldest started intent off the shadow's queue, so repeated calls walk
        // through starts in order and give null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    static ActivityDevicesMain_Gi overview() {
        return Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get();
    }

    @Test
    public void overviewCountsTypesAndTilesOpenTheirLists() {
        stored("GWTILES0000000000000001", "888888", 5, 5, 8, 3);
        ActivityDevicesMain_Gi a = overview();
        // Types 5, 5, 8, 3 give 2 door sensors plus one PIR and one smart plug, while the smoke
        // count, having no device, is hidden.
        until(() -> "2".equals(text(a, R.id.textView_doorsensor_count)));
        assertEquals("1", text(a, R.id.textView_pir_count));
        assertEquals("1", text(a, R.id.textView_smartplug_count));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textView_smoke_count).getVisibility());
        // This drops whatever the overview started on opening, so the next call returns the intent
        // from the tile tap.
        next(a);
        click(a, R.id.button_doorsensor);
        Intent i = next(a);
        // Door sensors share the list screen of PIR sensors and are told apart by the
        // dev_classcode extra.
        assertEquals(Activity_Pir_List.class.getName(), i.getComponent().getClassName());
        assertEquals(ClassCode.TUTK_Door.getValue(), i.getShortExtra("dev_classcode", (short) 0));
        click(a, R.id.button_smartplug);
        assertEquals(Activity_SmartPlug_List.class.getName(), next(a).getComponent().getClassName());
        click(a, R.id.button_smoke);
        // A tile whose type has no devices starts nothing.
        assertEquals(null, next(a));
    }

    @Test
    public void slideMenuEntries() {
        ActivityDevicesMain_Gi a = overview();
        next(a);
        // Each entry gives a slide-menu button's tag and the activity class it must start, below
        // the activity package; null means a browser view intent, and "" means nothing is started.
        String[][] entries = {{"btnGroups", "devicelist.group.Activity_GroupList"}, {"btnschedule", "slidingmenu.SlidingmenuScheduleActivity"},
                {"btneventlist", "slidingmenu.Activity_Event_GatewayList"}, {"btnAddGateway", "addDevices.QrCodeActivity"},
                {"btnAddCamera", "addDevices.Activity_AddDevice_Gi_16"}, {"btnAddDoorbell", "addDevices.Activity_AddDevice_Gi_16"},
                {"btnIfttt", "devicelist.gateway.Activity_Ifttt_Gateway_List"}, {"btnInfo", "AboutActivity"},
                {"btnHelp", null}, {"btnInformation", null}, {"btnAllDevices", ""}};
        for (String[] e : entries) {
            // The menu is opened again on each pass because tapping an entry closes it, as the
            // isShown check confirms.
            click(a, R.id.bar_left_btn);
            View b = a.getWindow().getDecorView().findViewWithTag(e[0]);
            Tap.on(b);
            assertFalse(b.isShown());
            Intent i = next(a);
            if ("".equals(e[1])) assertEquals(null, i);
            else if (e[1] == null) assertEquals(Intent.ACTION_VIEW, i.getAction());
            else assertEquals(e[0], "com.lormeto.SmartHome.activity." + e[1], i.getComponent().getClassName());
            if (e[0].equals("btnAddDoorbell")) assertTrue(i.getBooleanExtra("is_add_doorbell", false));
        }
    }

    @Test
    public void newsletterPopupUntilOk() {
        // On the first run the popup is cancelled and comes back on the next launch; on the second
        // it is confirmed with OK, after which the third launch shows none.
        for (int run = 0; run < 3; run++) {
            overview();
            // 300 ms covers the delay before the newsletter dialog appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Dialog d = ShadowDialog.getLatestDialog();
            if (run == 2) {
                assertFalse(d.isShowing());
                break;
            }
            assertTrue(d.isShowing());
            Tap.on(d.findViewById(run == 0 ? R.id.llayout_cancle : R.id.llayout_ok));
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void aboutShowsVersionsAndLinks() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0.62", text(a, R.id.tvVersion));
        for (int id : new int[] {R.id.tv_imprint, R.id.tv_conditions, R.id.tv_privacy_policy}) {
            click(a, id);
            Intent i = next(a);
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertTrue(i.getDataString().startsWith("https://"));
        }
        click(a, R.id.bar_left_back);
        assertTrue(a.isFinishing());
    }

    static void back(Activity a) {
        // Only the key-down event is sent, which is enough for both screens to act on back.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesThePanelThenQuits() {
        stored("GWQUIT00000000000000001", "888888");
        MainActivity a = main();
        ActivityDevicesMain_Gi o = overview();
        back(o);
        assertTrue(o.isFinishing());
        // Back on the overview returns to the arm panel rather than just closing.
        assertEquals(MainActivity.class.getName(), next(o).getComponent().getClassName());
        click(a, R.id.text_disarm);
        // The first back only hides the open mode panel; the second quits and marks the gateway
        // offline.
        back(a);
        assertEquals(View.GONE, a.findViewById(R.id.rl_disarm).getVisibility());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
        assertFalse(AllDeviceList.mDeviceList.get(0).mIsOnline);
    }
    @Test
    public void storedOutletIsSkippedByTheMainScreens() {
        stored("GWWITHOUTLET00000000001", "888888");
        // The outlet is stored next to the gateway, but neither screen loads it, so the device
        // list holds only the gateway.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addSmartDevBase("STANDINOUTLET0000000001", ClassCode.SmartOutlet_STT_TypeA, "Plug", "Plug", "888888", 0, null);
        main();
        assertEquals(1, AllDeviceList.mDeviceList.size());
        overview();
        assertEquals(1, AllDeviceList.mDeviceList.size());
    }
    @Test
    public void noArmingWhileTheAlarmSounds() {
        Gateway g = stored("GWALARM0000000000000001", "888888");
        // Function 0x05 set to 1 makes the gateway report that its alarm is sounding.
        g.acc(0).fn.put(0x05, new int[] {1});
        MainActivity a = main();
        until(() -> {
            // The accessory may not be loaded yet, and then the lookup throws, so an exception
            // counts as not yet.
            try { return AllDeviceList.getAccByUIDAID(g.uid, 0).getAlarming_Status() == 1; } catch (Exception e) { return false; }
        });
        click(a, R.id.text_disarm);
        click(a, R.id.ll_disarm1);
        // Arming is refused with a tip toast, and the gateway's arm flag stays 0.
        assertEquals(a.getString(R.string.tips_plz_unlock), ShadowToast.getTextOfLatestToast());
        assertEquals(0, fn(g, 0x03)[0]);
    }
    @Test
    public void failedConnectionIsRetried() {
        String uid = "GWLATE00000000000000001";
        // The UID is only stored and no device answers to it, so the first connection fails and
        // the retry alert appears.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addSmartDevBase(uid, ClassCode.TUTKGateway, "GW", "Home", "888888", 0, null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.text_no_connection), shadowOf(retry).getMessage().toString());
        // Registering the device before the retry tap is what lets the second attempt reach
        // "Disarmed".
        Devices.add(uid, 244, "888888");
        Tap.on(retry.getButton(AlertDialog.BUTTON_POSITIVE));
        until(() -> "Disarmed".equals(text(a, R.id.text_undisarm)));
    }
}
