/*
 * Exercises the app's gateway screens end to end under Robolectric: the gateway list, a gateway's
 * sensor list and settings, pairing, Wi-Fi and time-zone choice, firmware offers, and the door and
 * plug lists. Each test creates device-side gateways with Devices, stores them in the database and
 * in AllDeviceList as the launcher would, then drives the real activities with Tap and checks both
 * the screens and the state the gateway ends up holding. The helpers build on each other:
 * gateway() declares a gateway, online() connects it and learns its version, and loaded(),
 * sensors() and settings() start from there. The static UID, the device list and the IOTC
 * connection are shared by all tests, so clear() and disconnect() reset them around each test.
 */
package com.lormeto.SmartHome.activity.devicelist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.gateway.*;
import com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Lighting_Change_Password;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.view.FloatingSwipeListView;
import com.tutk.IOTC.standin.Devices;
import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.TUTK_Gateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Gateways, their sensors, settings, per-type lists and plugs on stand-in gateways. */
@RunWith(RobolectricTestRunner.class)
public class GatewayScreensTest {
    /**
     * Gateway uid of the current test. It is renewed before every test, and helpers that build
     * several gateways append an index to it.
     */
    static String UID;
    /**
     * Counts the tests run so far, so each test gets a uid no earlier test used.
     */
    static int n;

    /**
     * Runs before each test. Besides renewing UID it empties both static lists, so no gateway or
     * accessory from an earlier test is found by uid or by type.
     */
    @Before
    public void clear() {
        // For example, the third test gets "GWTEST00000000000003", and its gateways from list(5,
        // ...) become "GWTEST000000000000031" to "GWTEST000000000000035".
        UID = "GWTEST0000000000000" + (++n); // a screen left polling by an earlier test finds no gateway of its uid
        AllDeviceList.mDeviceList.clear();
        AllDeviceList.mAccessoryList.clear();
    }

    @After
    public void disconnect() {
        // Runs after every test, whether it passed or failed.
        IOTCHomeAutomationCtrl.deinitIOTC(); // no reply of this test's gateways reaches the next one's screens
    }

    /** Runs the main looper (clock included) until the condition holds; device threads answer meanwhile. */
    static void until(BooleanSupplier c) {
        // The 15 s budget covers the 10 s command timeouts some tests wait out, as well as
        // connects of up to 20 s that usually finish sooner.
        Waits.ticking(c, 15000);
    }

    /** A stand-in gateway declared in the database and the device list, as the launcher loads it. */
    static Gateway gateway(String uid, String storedPwd) {
        // 244 is the class code passed to Devices.add, the same value the tests later send as
        // "dev_classcode". The returned Gateway is the device side, whose accessories and password
        // the tests read and change directly.
        Gateway g = (Gateway) Devices.add(uid, 244, "888888");
        // The stored password can differ from the gateway's own "888888", which is how the
        // wrong-password test gets a connect that fails its password check.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addSmartDevBase(uid, ClassCode.TUTKGateway, "GW", "GW", storedPwd, 0, null);
        // Also needed in memory, because the screens look gateways up in AllDeviceList by uid, not
        // in the database.
        AllDeviceList.mDeviceList.add(SmartDevFactory.onStart_NewSmartDev(uid, ClassCode.TUTKGateway, storedPwd, "GW", "GW", 0, null));
        return g;
    }

    /**
     * Returns the app-side gateway object, or null once it has been deleted from the device list.
     */
    static TUTK_Gateway gw(String uid) {
        return AllDeviceList.getGatewayByUID(uid);
    }

    /**
     * Starts an activity with extras given as alternating key and value. A String, a short or an
     * int[] value is put with its own type; any other value is cast to Integer, so a long or an
     * odd-length list throws. For example, (short) 244 arrives as a short extra, not an int.
     */
    static <T extends Activity> T start(Class<T> c, Object... extras) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof String) it.putExtra((String) extras[i], (String) v);
            else if (v instanceof Short) it.putExtra((String) extras[i], (short) (Short) v);
            else if (v instanceof int[]) it.putExtra((String) extras[i], (int[]) v);
            else it.putExtra((String) extras[i], (int) (Integer) v);
        }
        // setup() runs the activity through create, start and resume, so its views are laid out
        // and its first requests are already sent.
        return Robolectric.buildActivity(c, it).setup().get();
    }

    /** Starts the activity the screen just asked for, returning its controller. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
        // Robolectric does not start the next activity on its own, so the test builds it from the
        // Intent the screen recorded, after checking it names the expected class.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(c, it).setup();
    }

    /**
     * Waits until the app's gateway is connected and its password check has passed; a connection
     * whose password was refused does not count.
     */
    static void connected(String uid) {
        // The uid is looked up again on every poll because gw() can return a different object
        // after the list is reloaded.
        until(() -> gw(uid).mConnStatus == DevConnStatus.DevConnected && gw(uid).checkPassword == 1);
    }

    /** Connected, and the version known (as the launcher asks it), so sensor lists load with command 31. */
    static void online() {
        // The gateway is connected before the version is queried, since the query goes over that
        // connection.
        gw(UID).connect(20000);
        connected(UID);
        gw(UID).cmd29QueryDeviceVersionFunction();
        // devVer stays null until the gateway's reply has been handled, so the wait ends only once
        // that reply is in.
        until(() -> gw(UID).mIotcHACtrl.devVer != null);
    }

    /** Online, with the gateway's accessories loaded into the app's list by its sensor screen, as after a user opened it. */
    static void loaded(BooleanSupplier c) {
        // The sensor list is used as a loader: it is finished once the condition holds, but the
        // accessories it put into AllDeviceList stay there for the screens the test opens next.
        online();
        Activity sl = start(Activity_Gateway_Sensor_List.class, "dev_uid", UID);
        until(c);
        sl.finish();
    }

    /**
     * Taps the positive button of the most recently shown AlertDialog. It fails with a
     * NullPointerException if no dialog has been shown.
     */
    public static void ok() {
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The shown row of a list on the screen. */
    static View row(ListView list, int i) {
        // populateItems lays out the adapter's rows, because a ListView under Robolectric has no
        // children until it is measured. The index counts from the first row on screen, not from
        // the start of the adapter.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /** The gateway list of n stand-in gateways, UID1 to UIDn, stored with this password. */
    static Activity_Gateway_List list(int n, String pwd) {
        // All n gateways share one stored password, so for example list(1, "wrong") makes the
        // single gateway fail its password check.
        for (int i = 1; i <= n; i++) gateway(UID + i, pwd);
        return start(Activity_Gateway_List.class);
    }

    static int res(View v) {
        // Returns the drawable resource id the view's background was loaded from, so a test can
        // compare it with R.drawable ids such as the arm or power icons.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void gatewayListShowsTheFifthGatewaysStateAndArmsIt() {
        // Five gateways make the list longer than a short adapter would hold, and row 4 is the
        // fifth gateway.
        ListView list = list(5, "888888").findViewById(R.id.lstGatewayList);
        for (int i = 1; i <= 5; i++) connected(UID + i);
        // The row is only read after all five gateways are connected, so the status text is no
        // longer a connecting state.
        assertEquals(list.getContext().getString(R.string.connConnected), ((TextView) row(list, 4).findViewById(R.id.status)).getText().toString());
        assertEquals(R.drawable.btn_gateway_disarm, res(row(list, 4).findViewById(R.id.img_alarm)));
        // arm the fifth gateway (fwReady had 4 slots): the report clears its spinner and shows it armed
        Tap.on(row(list, 4).findViewById(R.id.img_alarm));
        // The device-side gateway is fetched to check that the arm command reached it, not just
        // that the icon changed.
        Gateway g5 = Devices.gateway(UID + 5);
        until(() -> g5.acc(0).fn.get(0x03)[0] == 1);
        Waits.ticking(() -> {
            View r = row(list, 4);
            return r.findViewById(R.id.tvLoading).getVisibility() == View.GONE && res(r.findViewById(R.id.img_alarm)) == R.drawable.btn_gateway_arm;
        }, 5000); // the report clears it, not the 10 s fallback
    }

    @Test
    public void armedGatewaySwitchesToAlarmAndPhoneModeOnTheList() {
        // Setting entry 0x03 of AID 0 to {1, 1} before the list starts means the gateway is
        // already armed when the list first reads it.
        gateway(UID + 1, "888888").acc(0).fn.put(0x03, new int[]{1, 1});
        ListView list = start(Activity_Gateway_List.class).findViewById(R.id.lstGatewayList);
        // The phone-mode button is only tapped once the row shows armed, because before that the
        // row still shows its disarmed state.
        until(() -> res(row(list, 0).findViewById(R.id.img_alarm)) == R.drawable.btn_gateway_arm);
        Tap.on(row(list, 0).findViewById(R.id.img_arm_alarmphone));
        // The tap sends a command that sets the second value of entry 0x03 to 2 on the gateway.
        until(() -> Devices.gateway(UID + 1).acc(0).fn.get(0x03)[1] == 2);
    }

    @Test
    public void gatewayRowOpensItsSensorList() {
        Activity_Gateway_List a = list(1, "888888");
        connected(UID + 1);
        // The tap goes on itemInfoBody, the row's text area, and not on the arm or reconnect
        // buttons.
        Tap.on(row(a.findViewById(R.id.lstGatewayList), 0).findViewById(R.id.itemInfoBody));
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Gateway_Sensor_List.class.getName(), it.getComponent().getClassName());
        assertEquals(UID + 1, it.getStringExtra("dev_uid"));
    }

    @Test
    public void sensorReportDoesNotOverwriteGatewayArmState() throws Exception {
        Gateway g = gateway(UID, "888888");
        // pair returns the new accessory, and its aid is used to build the door below. The gateway
        // itself stays at AID 0.
        int aid = g.pair(5).aid;
        g.acc(0).fn.put(0x03, new int[]{1, 1});
        Activity_Gateway_List a = start(Activity_Gateway_List.class);
        connected(UID);
        until(() -> armOf0() == 1);
        // a report about the door sensor reaches the list while it is the gateway's delegate
        com.tutk.SmartHome.dev.Accessory.Accessory door = com.tutk.SmartHome.dev.Accessory.AccessoryFactory.newAccessory(UID, aid, com.tutk.SmartHome.dev.Accessory.AccessoryType.DOOR_SENSOR, 0);
        door.setIotcHACtrl(gw(UID).mIotcHACtrl);
        door.sendCMD27QueryFunction();
        // Advancing the clock by 2 s, sleeping so the device thread can reply, and idling again
        // delivers the reply to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, armOf0());
        ListView list = a.findViewById(R.id.lstGatewayList);
        // getView with a null convertView builds a fresh row from the adapter's current data,
        // rather than reading a row laid out earlier.
        assertEquals(R.drawable.btn_gateway_arm, res(list.getAdapter().getView(0, null, list).findViewById(R.id.img_alarm)));
    }

    /**
     * Arm state of AID 0 as held in the app's accessory list.
     */
    static int armOf0() {
        // getArm declares NoSuchMethodException; turning it into an AssertionError lets
        // BooleanSupplier lambdas call it, since they cannot throw checked exceptions.
        try {
            return AllDeviceList.getAccByUIDAID(UID, 0).getArm();
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes an Object because adapter items come back as Object; the value is cast to Accessory
     * and its trigger state is returned.
     */
    static int trigger(Object acc) {
        try {
            return ((com.tutk.SmartHome.dev.Accessory.Accessory) acc).getTrigger();
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void wrongPasswordIsAskedForOnTheGatewayList() {
        // The gateway is stored with "wrong" while it expects "888888", so the connect gets
        // through but the password check gives 0.
        ListView list = list(1, "wrong").findViewById(R.id.lstGatewayList);
        until(() -> gw(UID + 1).checkPassword == 0);
        // The reconnect button of a gateway with a wrong password opens a dialog asking for the
        // password, which is filled in below.
        Tap.on(row(list, 0).findViewById(R.id.reconnect));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dlg_pwd)).setText("888888");
        Tap.on(d.findViewById(R.id.dlg_ok));
        until(() -> gw(UID + 1).checkPassword == 1);
        // The new password is stored only once the gateway has accepted it.
        assertEquals("888888", new DatabaseManager(list.getContext()).getDevicePasswordByDeviceUID(UID + 1));
    }

    @Test
    public void reconnectOnTheGatewayListConnectsAGatewayThatWasOffline() {
        Gateway g = gateway(UID + 1, "888888");
        // The gateway is offline while the list loads, so the row ends up offering reconnect. It
        // is only brought back before the tap.
        g.online = false;
        ListView list = start(Activity_Gateway_List.class).findViewById(R.id.lstGatewayList);
        until(() -> row(list, 0).findViewById(R.id.reconnect).isShown());
        g.online = true;
        Tap.on(row(list, 0).findViewById(R.id.reconnect));
        connected(UID + 1);
    }

    @Test
    public void reconnectThatFailsStopsTheSpinnerAtItsTimeout() {
        Gateway g = gateway(UID + 1, "888888");
        // The gateway stays offline for the whole test, so the reconnect started by the tap has to
        // fail.
        g.online = false;
        ListView list = start(Activity_Gateway_List.class).findViewById(R.id.lstGatewayList);
        until(() -> row(list, 0).findViewById(R.id.reconnect).isShown());
        Tap.on(row(list, 0).findViewById(R.id.reconnect));
        // Right after the tap the row shows its spinner.
        assertTrue(row(list, 0).findViewById(R.id.tvLoading).isShown());
        // the gateway stays offline: once the attempt has failed, the spinner goes at the command's 10 s timeout
        until(() -> gw(UID + 1).mConnStatus != DevConnStatus.DevConnecting
                && list.getAdapter().getView(0, null, list).findViewById(R.id.tvLoading).getVisibility() != View.VISIBLE);
    }

    @Test
    public void deleteAGatewayInEditMode() {
        // Only one gateway, so once it is deleted the list closes.
        Activity_Gateway_List a = list(1, "888888");
        connected(UID + 1);
        // The right button of the title bar switches the list to edit mode, which shows the
        // checkboxes.
        Tap.on(a, R.id.bar_right_text_btn);
        Tap.on(row(a.findViewById(R.id.lstGatewayList), 0).findViewById(R.id.cbx));
        Tap.on(a, R.id.bottom_bar_btn_delete);
        ok();
        assertNull(gw(UID + 1));
        assertFalse(new DatabaseManager(a).haveSmartDevBase(UID + 1));
        // With no gateway left, the list finishes and reports the delete to its caller with the
        // "delete" extra.
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("delete", false));
    }

    /** The sensor list of an online gateway with an online door sensor and a plug, loaded. */
    static Activity_Gateway_Sensor_List sensors(Gateway g) {
        // Pairs type 5 with entry 0x03 set to {1}, so the door shows as connected; the plug paired
        // next is left at its defaults.
        g.pair(5).fn.put(0x03, new int[]{1});
        // Gets AID 2, after the door at AID 1.
        g.pair(3);
        // The gateway only comes online after both accessories are paired, so the first load
        // already sees them.
        online();
        Activity_Gateway_Sensor_List a = start(Activity_Gateway_Sensor_List.class, "dev_uid", UID);
        ListView list = a.findViewById(R.id.lstGatewayList);
        until(() -> list.getAdapter().getCount() == 3); // the gateway itself (AID 0), door, plug
        return a;
    }

    @Test
    public void sensorListShowsTheSensorsAndRefreshes() {
        Gateway g = gateway(UID, "888888");
        Activity_Gateway_Sensor_List a = sensors(g);
        // The screen must have registered itself as the gateway's listener to get its reports.
        assertSame(a, gw(UID).listener);
        // The list is looked up inside the swipe list view, which confirms it belongs to that
        // view.
        ListView list = ((FloatingSwipeListView) a.findViewById(R.id.floatingSwipeListView)).findViewById(R.id.lstGatewayList);
        // Row 0 is the gateway, so row 1 is the first paired accessory.
        assertEquals("Accessory 1", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
        assertEquals(a.getString(R.string.connConnected), ((TextView) row(list, 1).findViewById(R.id.status)).getText().toString());
        // pull to refresh picks up what the gateway now holds
        g.pair(8);
        // refresh() does what a pull to refresh does, without a swipe gesture.
        a.refresh();
        // Three rows plus the accessory paired just before the refresh.
        until(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void sensorListPairsANewSensor() {
        Gateway g = gateway(UID, "888888");
        Activity_Gateway_Sensor_List a = sensors(g);
        // The fourth bottom button opens the pairing screen.
        Tap.on(a, R.id.btn_fourth);
        ActivityController<Activity_Add_Sensor_Pairing> p = next(a, Activity_Add_Sensor_Pairing.class);
        // The next accessory the gateway pairs will have type 7.
        g.pairType = 7;
        // The tap on the outlet image starts pairing, and the pairing screen finishes once the
        // gateway has reported the new accessory.
        Tap.on(p.get(), R.id.view_device_abocom_outlet_0_imageView);
        until(() -> p.get().isFinishing());
        // AIDs 1 and 2 are taken by sensors(), so the new accessory gets AID 3.
        assertEquals(7, g.acc(3).type);
        // The pairing screen's result is handed back by hand, since Robolectric does not pass
        // results between activities built separately.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(p.get()).getResultIntent());
        ListView list = a.findViewById(R.id.lstGatewayList);
        // The list reloads on the result and shows the new accessory as a fourth row.
        until(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void pairingReportOfAStoredSensorKeepsPairingForTheNextOne() {
        Gateway g = gateway(UID, "888888");
        Activity_Gateway_Sensor_List a = sensors(g);
        Tap.on(a, R.id.btn_fourth);
        ActivityController<Activity_Add_Sensor_Pairing> p = next(a, Activity_Add_Sensor_Pairing.class);
        g.pairType = 7;
        // the sensor paired first (AID 3) is in the database already, so pairing goes on for another
        new DatabaseManager(p.get()).addAccessory(UID, 3, AccessoryType.map(7), null);
        Tap.on(p.get(), R.id.view_device_abocom_outlet_0_imageView);
        until(() -> p.get().isFinishing());
        // Pairing went on and the next accessory landed on AID 4.
        assertEquals(7, g.acc(4).type);
        assertEquals(p.get().getString(R.string.txt_add_device_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sensorListOpensASensor() {
        Activity_Gateway_Sensor_List a = sensors(gateway(UID, "888888"));
        // Row 1 is the door at AID 1, so the started screen must get accessoryAID 1.
        Tap.on(row(a.findViewById(R.id.lstGatewayList), 1).findViewById(R.id.itemInfoBody));
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(view_device_all_sensor.class.getName(), it.getComponent().getClassName());
        assertEquals(1, it.getIntExtra("accessoryAID", -1));
    }

    @Test
    public void sensorListDeletesASensor() {
        Gateway g = gateway(UID, "888888");
        Activity_Gateway_Sensor_List a = sensors(g);
        ListView list = a.findViewById(R.id.lstGatewayList);
        // "Select" sits at the right, clear of the back button
        View select = a.findViewById(R.id.bar_right_text_btn), back = a.findViewById(R.id.bar_left_back);
        // Checks the layout: Select starts at or right of where the back button ends.
        assertTrue(back.isShown() && select.getLeft() >= back.getRight());
        Tap.on(select);
        Tap.on(row(list, 1).findViewById(R.id.cbx));
        // Deletes the checked door, AID 1, once confirmed below.
        Tap.on(a, R.id.deleteGatewaySensor);
        ok();
        until(() -> g.acc(1) == null);
        // The gateway and the plug remain.
        assertEquals(2, list.getAdapter().getCount());
    }

    /** The gateway's settings screen, for an online stand-in gateway. */
    static Activity_Gateway_Sensor_Setting settings() {
        online();
        // Puts an accessory for AID 0 into the app's list before the screen starts, as the sensor
        // list would have done. 244 is sent as a short, the type start() gives a Short.
        AllDeviceList.mAccessoryList.add(com.tutk.SmartHome.dev.Accessory.AccessoryFactory.newAccessory(UID, 0, com.tutk.SmartHome.dev.Accessory.AccessoryType.GATEWAY, 0));
        return start(Activity_Gateway_Sensor_Setting.class, "dev_uid", UID, "dev_classcode", (short) 244);
    }

    @Test
    public void settingsRenameTheGateway() {
        Gateway g = gateway(UID, "888888");
        Activity_Gateway_Sensor_Setting s = settings();
        EditText name = s.findViewById(R.id.editTextName);
        // The screen first fills in the name read from the gateway, so the test waits for it
        // before typing; otherwise the loaded name could overwrite the new one.
        until(() -> name.getText().toString().equals("Gateway"));
        name.setText("Hall");
        Tap.on(s, R.id.bar_right_text_btn);
        until(() -> "Hall".equals(new DatabaseManager(s).getDeviceNameByDeviceUID(UID)));
        // The gateway keeps the name in entry 0xFD as one int per character; chars() turns it back
        // into a String.
        assertEquals("Hall", new String(chars(g.acc(0).fn.get(0xFD))));
    }

    /** Opens the settings' password screen, fills it in and taps its OK. */
    private Activity_Lighting_Change_Password changePassword(String newPassword, String confirm) {
        Activity_Gateway_Sensor_Setting s = settings();
        Tap.on(s, R.id.changePasswordSection);
        // The gateway settings open the lighting module's password screen.
        Activity_Lighting_Change_Password c = next(s, Activity_Lighting_Change_Password.class).get();
        ((EditText) c.findViewById(R.id.editText_old_password)).setText("888888");
        ((EditText) c.findViewById(R.id.editText_new_password)).setText(newPassword);
        ((EditText) c.findViewById(R.id.editText_confirm_password)).setText(confirm);
        // The right button of the title bar submits the form.
        Tap.on(c, R.id.txt_bar_right);
        return c;
    }

    @Test
    public void settingsChangePasswordWithMismatchRefused() {
        Gateway g = gateway(UID, "888888");
        // The two new passwords differ only in their last character.
        Activity_Lighting_Change_Password c = changePassword("abc123", "abc124");
        assertEquals(c.getString(R.string.tips_new_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.editText_confirm_password)).setText("abc123");
        Tap.on(c, R.id.txt_bar_right);
        // After the correction, both the gateway and the database hold the new password.
        until(() -> "abc123".equals(g.password) && "abc123".equals(new DatabaseManager(c).getDevicePasswordByDeviceUID(UID)));
    }

    @Test
    public void settingsChangePasswordRefusesAConfirmationInOtherCase() {
        Gateway g = gateway(UID, "888888");
        // The two new passwords differ only in letter case, so they are compared case by case.
        Activity_Lighting_Change_Password c = changePassword("Abc123", "abc123");
        assertEquals(c.getString(R.string.tips_new_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals("888888", g.password);
        // The screen stays open, so the user can correct the confirmation.
        assertFalse(c.isFinishing());
    }

    @Test
    public void settingsSetWifiFromTheGatewaysList() {
        Gateway g = gateway(UID, "888888");
        Activity_Gateway_Sensor_Setting s = settings();
        // Opens the list of networks the gateway can see, which the test waits on below.
        Tap.on(s, R.id.wifiNetworkSection);
        Activity w = next(s, com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Device_WifiList.class).get();
        ListView aps = w.findViewById(R.id.lstEventList);
        // Waits for the gateway's two networks to be listed.
        until(() -> aps.getAdapter().getCount() == 2);
        shadowOf(aps).populateItems();
        // Tapping a network opens a dialog whose view is the password field.
        Tap.item(aps, 1);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("secret");
        ok();
        // The gateway must get both the network name of row 1 and the password typed in.
        until(() -> "standin-ap-2".equals(g.wifiSsid) && "secret".equals(g.wifiPwd));
    }

    @Test
    public void settingsWifiListShowsAndSetsANonAsciiNetworkName() {
        Gateway g = gateway(UID, "888888");
        // Renames the gateway's second network, which row 1 shows, to a name with accented
        // letters.
        g.airWifi.set(1, "Café-Büro");
        Activity_Gateway_Sensor_Setting s = settings();
        Tap.on(s, R.id.wifiNetworkSection);
        Activity w = next(s, com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Device_WifiList.class).get();
        ListView aps = w.findViewById(R.id.lstEventList);
        until(() -> aps.getAdapter().getCount() == 2);
        // The name must arrive unchanged, so it has to be decoded with the accents intact.
        assertEquals("Café-Büro", ((TextView) row(aps, 1).findViewById(R.id.event)).getText().toString());
        Tap.item(aps, 1);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("secret");
        ok();
        // The same name must go back to the gateway without being changed.
        until(() -> "Café-Büro".equals(g.wifiSsid));
    }

    @Test
    public void sensorListKeepsTheGroupOfASensorOnTheAidOfARemovedOne() {
        Gateway g = gateway(UID, "888888");
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Two database rows share AID 1; the PIR sensor row is no longer on the gateway.
        db.addAccessory(UID, 1, AccessoryType.PIR_SENSOR, null); // removed from the gateway meanwhile
        db.addAccessory(UID, 1, AccessoryType.DOOR_SENSOR, null); // paired on its AID since, and grouped
        // The group holds the door row by its database primary key, not by its AID.
        db.addGroup("Hall", null, java.util.Collections.singletonList((int) db.getAccessoriesByType(AccessoryType.DOOR_SENSOR).get(0).getDatabasePrimaryKey()));
        int group = db.getAllGroups().get(0).getGroupID();
        assertEquals(AccessoryType.DOOR_SENSOR, db.getAccessoriesByGroupID(group).get(0).getType());
        sensors(g); // the gateway holds the door sensor (AID 1) and a plug
        // The sensor list prunes the PIR row, since the gateway holds only a door at AID 1.
        until(() -> !db.haveAccessory(UID, 1, AccessoryType.PIR_SENSOR));
        // The group still has its door after the PIR row on the same AID was removed.
        assertEquals(1, db.getAccessoriesByGroupID(group).size());
    }

    @Test
    public void settingsSetTheTimeZone() {
        Gateway g = gateway(UID, "888888");
        Activity_Gateway_Sensor_Setting s = settings();
        Tap.on(s, R.id.timezone_setting);
        // The time-zone screen is started for a result, so its Intent is reused below to deliver
        // that result.
        Intent tzIntent = shadowOf(s).getNextStartedActivityForResult().intent;
        Activity tz = Robolectric.buildActivity(com.lormeto.SmartHome.activity.settings.TimeZoneActivity.class, tzIntent).setup().get();
        ListView zones = tz.findViewById(R.id.lvTimeZone);
        int tokyo = 0;
        while (!"Asia/Tokyo".equals(zones.getAdapter().getItem(tokyo))) tokyo++;
        // setSelection scrolls the list so that populateItems lays out the Tokyo row and Tap.item
        // can reach it.
        zones.setSelection(tokyo); // scrolled to it
        shadowOf(zones).populateItems();
        Tap.item(zones, tokyo);
        Tap.on(tz, R.id.txt_bar_right);
        until(tz::isFinishing);
        // Tokyo is UTC+9, which is 9 × 60 = 540 minutes.
        assertEquals(540, g.acc(0).fn.get(0x9B)[0]);
        // Once the result is delivered, the settings screen shows the chosen zone's name.
        shadowOf(s).receiveResult(tzIntent, Activity.RESULT_OK, shadowOf(tz).getResultIntent());
        assertEquals("Asia/Tokyo", ((TextView) s.findViewById(R.id.text_low)).getText().toString());
    }

    @Test
    public void firmwareCheckOffersUpdateFromOtaServerAndGatewayIsTold() throws Exception {
        // Starts a local OTA server and lists version 1.0.1 for "GWX_OTA", newer than the 1.0.0
        // the gateway reports.
        ota.OtaServer.start();
        ota.OtaServer.put("GWX_OTA", "1.0.1", "http://fw.example/GWX/ota.bin", "fixes");
        Gateway g = gateway(UID, "888888");
        // the gateway reports firmware 1.0.0 of model GWX; the list stores them
        Activity_Gateway_List a = start(Activity_Gateway_List.class);
        // The wait ends once the list has stored the gateway's reported firmware and model in the
        // "OtaHelper" preferences under its uid.
        until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("OtaHelper", 0).getString(UID, "").endsWith("/1.0.0/0/0/0/GWX"));
        ListView list = a.findViewById(R.id.lstGatewayList);
        Tap.on(row(list, 0).findViewById(R.id.itemInfoBody));
        ActivityController<Activity_Gateway_Sensor_List> c = next(a, Activity_Gateway_Sensor_List.class);
        // The update dialog is only there once it has been built with its button1.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button1) != null);
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button1));
        // Accepting the update makes the sensor list finish with result code 1000, and that result
        // is then handed to the gateway list.
        assertEquals(1000, shadowOf(c.get()).getResultCode());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1000, shadowOf(c.get()).getResultIntent());
        // The gateway gets the firmware URL from the server entry in entry 0xF9, one int per
        // character.
        until(() -> "http://fw.example/GWX/ota.bin".equals(new String(chars(g.acc(0).fn.get(0xF9)))));
    }

    @Test
    public void firmwareCheckComparesTheVersionPartByPart() throws Exception {
        ota.OtaServer.start();
        ota.OtaServer.put("GWX_OTA", "2.0.0", "http://fw.example/GWX/ota.bin", "fixes");
        Gateway g = gateway(UID, "888888");
        // Entry 0xF9 is set to "1.10.0", which the gateway then reports as its version.
        g.acc(0).fn.put(0xF9, new int[]{'1', '.', '1', '0', '.', '0'});
        Activity_Gateway_List a = start(Activity_Gateway_List.class);
        until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("OtaHelper", 0).getString(UID, "").endsWith("/1.10.0/0/0/0/GWX"));
        Tap.on(row(a.findViewById(R.id.lstGatewayList), 0).findViewById(R.id.itemInfoBody));
        next(a, Activity_Gateway_Sensor_List.class);
        // 2.0.0 is newer than 1.10.0
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button1) != null);
    }

    @Test
    public void gatewayPasswordRefusedByTheGatewayIsNotStored() {
        Gateway g = gateway(UID, "888888");
        // Waits until the gateway's own accessory, AID 0, is in the app's list, which the password
        // screen relies on.
        loaded(() -> AllDeviceList.getAccByUIDAID(UID, 0) != null);
        // The old password the user types, "888888", no longer matches the gateway's.
        g.password = "999999"; // changed on the gateway meanwhile
        Activity_Gateway_Change_Password c = start(Activity_Gateway_Change_Password.class, "dev_uid", UID, "dev_password", "888888", "accessoryAID", 0);
        ((EditText) c.findViewById(R.id.editText_old_password)).setText("888888");
        ((EditText) c.findViewById(R.id.editText_new_password)).setText("abc123");
        ((EditText) c.findViewById(R.id.editText_confirm_password)).setText("abc123");
        Tap.on(c, R.id.txt_bar_right);
        // The gateway refuses the change, and the screen shows the failure toast.
        until(() -> c.getString(R.string.tips_change_pwd_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Neither the database nor the in-memory password may take the refused value.
        assertEquals("888888", new DatabaseManager(c).getDevicePasswordByDeviceUID(UID));
        assertEquals("888888", gw(UID).mstrPwd);
        assertFalse(c.isFinishing());
    }

    @Test
    public void wifiListReturnsTheTappedNetworkAndItsPassword() {
        // The scan result comes from the shadow WifiManager, not from a gateway; the screen lists
        // the phone's scan.
        android.net.wifi.ScanResult home = new android.net.wifi.ScanResult();
        home.SSID = "Home";
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(java.util.Collections.singletonList(home));
        Activity_Gateway_WifiList w = start(Activity_Gateway_WifiList.class);
        ListView list = w.findViewById(R.id.lstEventList);
        shadowOf(list).populateItems();
        Tap.item(list, 0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("secret1");
        ok();
        // The screen returns the tapped network and the typed password to its caller instead of
        // sending them anywhere.
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertEquals("Home", shadowOf(w).getResultIntent().getStringExtra("SSID"));
        assertEquals("secret1", shadowOf(w).getResultIntent().getStringExtra("PASSWORD"));
    }

    @Test
    public void sensorListReloadsAfterSettingsReturn() {
        Gateway g = gateway(UID, "888888");
        online();
        Activity_Gateway_Sensor_List a = start(Activity_Gateway_Sensor_List.class, "dev_uid", UID);
        ListView list = a.findViewById(R.id.lstGatewayList);
        // At first only the gateway's own row is there.
        until(() -> list.getAdapter().getCount() == 1);
        Tap.on(a, R.id.btn_first);
        // The settings screen is opened and closed again without changes.
        next(a, Activity_Gateway_Sensor_Setting.class).get().finish();
        // Pairs a door while settings are open, so only a reload brings it in.
        g.pair(5);
        // A cancelled result with no data is enough to make the list reload.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        until(() -> list.getAdapter().getCount() == 2);
        // The list has to take back the gateway's delegate, which settings held while it was open.
        assertSame(a, gw(UID).delegate_Gateway_Sensor);
    }

    @Test
    public void doorListKeepsPollingAfterADelete() {
        Gateway g = gateway(UID, "888888");
        Activity_Pir_List a = twoDoors(g);
        ListView list = a.findViewById(R.id.lstGatewayList);
        // The door list must be the delegate before the delete, or the check after the delete
        // would not tell anything.
        until(() -> gw(UID).delegate_Gateway_Sensor == a);
        Tap.on(a, R.id.txt_bar_right);
        Tap.on(row(list, 0).findViewById(R.id.cbx));
        Tap.on(a, R.id.btnDeleteAccessory);
        ok();
        // Waits until the gateway no longer holds the deleted door at AID 1.
        until(() -> g.acc(1) == null);
        // the door left on the gateway goes off without a push: only the list's polling brings it in
        g.acc(2).fn.put(0x05, new int[]{1});
        // After the delete, the remaining door is the first item in the adapter.
        until(() -> trigger(list.getAdapter().getItem(0)) == 1);
    }

    @Test
    public void doorListRowsFollowADeleteFromTheSensorScreen() {
        Activity_Pir_List a = twoDoors(gateway(UID, "888888"));
        ListView list = a.findViewById(R.id.lstGatewayList);
        // getCount counts adapter items, so it does not depend on rows being laid out.
        until(() -> list.getCount() == 2);
        // Opens the first door's sensor screen, whose Intent is reused below to return its result.
        Tap.on(row(list, 0).findViewById(R.id.itemRoot));
        // the sensor's settings screen deleted it and hands "delete" back through the sensor screen
        AllDeviceList.deleAccItem(UID, 1);
        // The result carries "delete" true, as the sensor screen hands it back.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("delete", true));
        // The list drops the row without waiting for any reply from the gateway.
        assertEquals(1, list.getCount());
    }

    /** The door list of a gateway with two paired doors, loaded. */
    static Activity_Pir_List twoDoors(Gateway g) {
        // The two doors get AIDs 1 and 2.
        g.pair(5);
        g.pair(5);
        loaded(() -> AllDeviceList.getAcclist(com.tutk.SmartHome.dev.Accessory.AccessoryType.DOOR_SENSOR).size() == 2);
        // The door list's class code is sent as a short, the type start() gives a Short.
        return start(Activity_Pir_List.class, "dev_classcode", (short) ClassCode.TUTK_Door.getValue());
    }

    /**
     * Turns an int array holding one character code per element back into chars. Each int is
     * narrowed to 16 bits, so codes above 0xFFFF are not kept as they are.
     */
    static char[] chars(int[] v) {
        char[] c = new char[v.length];
        for (int i = 0; i < v.length; i++) c[i] = (char) v[i];
        return c;
    }

    @Test
    public void doorListShowsStatesAndAlarm() {
        Gateway g = gateway(UID, "888888");
        g.pair(5);
        g.pair(5);
        // A type 8 accessory is paired too, so the list has to filter by type and show only the
        // two doors.
        g.pair(8);
        loaded(() -> AllDeviceList.getAcclist(com.tutk.SmartHome.dev.Accessory.AccessoryType.DOOR_SENSOR).size() == 2);
        Activity_Pir_List a = start(Activity_Pir_List.class, "dev_classcode", (short) ClassCode.TUTK_Door.getValue());
        ListView list = a.findViewById(R.id.lstGatewayList);
        assertEquals(2, list.getAdapter().getCount());
        // the overview's reload of the app's accessories lands after the list read its rows (tile tapped right after coming back)
        start(com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi.class);
        // The door at AID 2 goes off, and it is shown in row 1.
        g.trigger(2, 1);
        // The banner and the alarm icon can each be the one visible at the moment of polling, so
        // either one counts.
        until(() -> { // the banner, and once it has blinked, the row's alarm icon
            View row = list.getAdapter().getView(1, null, list);
            return row.findViewById(R.id.triggeredBanner).getVisibility() == View.VISIBLE || row.findViewById(R.id.img_status).getVisibility() == View.VISIBLE;
        });
        // The door that did not go off shows no banner.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.triggeredBanner).getVisibility());
    }

    @Test
    public void sensorScreenKeepsReportsAfterSettingsAndShowsTemperatureOnline() {
        Gateway g = gateway(UID, "888888");
        // Type 5 is the door, type 26 the temperature sensor.
        int door = g.pair(5).aid, temp = g.pair(26).aid;
        g.acc(temp).fn.put(0x03, new int[]{1}); // the temperature sensor is online
        loaded(() -> AllDeviceList.getAccByUIDAID(UID, temp) != null);
        // The type and AID are sent as ints, matching how start() passes Integer values.
        view_device_all_sensor t = start(view_device_all_sensor.class, "dev_classcode", (short) 244, "dev_uid", UID, "accessoryType", 26, "accessoryAID", temp);
        // The status text is checked right after start, so the online state must come from what is
        // already loaded.
        assertEquals("Online", ((TextView) t.findViewById(R.id.txt_sensor_status)).getText().toString());
        view_device_all_sensor s = start(view_device_all_sensor.class, "dev_classcode", (short) 244, "dev_uid", UID, "accessoryType", 5, "accessoryAID", door);
        // rename the door from its settings
        Tap.on(s, R.id.btn_first);
        Activity_Gateway_Sensor_Setting set = next(s, Activity_Gateway_Sensor_Setting.class).get();
        ((EditText) set.findViewById(R.id.editTextName)).setText("Front door");
        Tap.on(set, R.id.bar_right_text_btn);
        // The new name reaches the door's entry 0xFD on the gateway.
        until(() -> "Front door".equals(new String(chars(g.acc(door).fn.get(0xFD)))));
        set.finish();
        // Returns from settings with a cancelled result, as a back press would.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A door report after coming back from settings must still reach the sensor screen.
        g.trigger(door, 1);
        until(() -> s.findViewById(R.id.lin_triggered).getVisibility() == View.VISIBLE);
    }

    @Test
    public void smartPlugSwitchesAndOutletShowsPower() {
        Gateway g = gateway(UID, "888888");
        int aid = g.pair(3).aid;
        loaded(() -> AllDeviceList.getAccByUIDAID(UID, aid) != null);
        // Entry 0x01 at 0 means the plug is off, which the power button must show.
        g.acc(aid).fn.put(0x01, new int[]{0});
        Activity_SmartPlug_List a = start(Activity_SmartPlug_List.class);
        ListView list = a.findViewById(R.id.lstSmartplugList);
        until(() -> res(list.getAdapter().getView(0, null, list).findViewById(R.id.power_button_list)) == R.drawable.btn_poweroff_n);
        Tap.on(row(list, 0).findViewById(R.id.power_button_list));
        // The tap on the power button turns the gateway's entry 0x01 to 1.
        until(() -> g.acc(aid).fn.get(0x01)[0] == 1);
        until(() -> res(list.getAdapter().getView(0, null, list).findViewById(R.id.power_button_list)) == R.drawable.btn_poweron_n);
        // the outlet screen shows the plug's readings and switches it off again
        g.acc(aid).fn.put(0x03, new int[]{25});
        g.acc(aid).fn.put(0x07, new int[]{230});
        Tap.on(row(list, 0).findViewById(R.id.itemRoot));
        view_device_abocom_outlet o = next(a, view_device_abocom_outlet.class).get();
        // The values are checked with startsWith because a unit follows the number.
        until(() -> ((TextView) o.findViewById(R.id.view_device_abocom_outlet_watt_quantity)).getText().toString().startsWith("25"));
        assertTrue(((TextView) o.findViewById(R.id.view_device_abocom_outlet_txtVoltage_quantity)).getText().toString().startsWith("230"));
        Tap.on(o, R.id.view_device_abocom_outlet_0_imageView);
        until(() -> g.acc(aid).fn.get(0x01)[0] == 0);
        // The tap on the outlet screen switches the plug off again, and its icon shows off.
        until(() -> res(o.findViewById(R.id.view_device_abocom_outlet_0_imageView)) == R.drawable.btn_lightcontrol_off);
    }

    @Test
    public void plugTappedWhileItsGatewayIsOfflineKeepsItsState() {
        Gateway g = gateway(UID, "888888");
        int aid = g.pair(3).aid;
        loaded(() -> AllDeviceList.getAccByUIDAID(UID, aid) != null);
        g.acc(aid).fn.put(0x01, new int[]{0});
        Activity_SmartPlug_List a = start(Activity_SmartPlug_List.class);
        ListView list = a.findViewById(R.id.lstSmartplugList);
        until(() -> res(list.getAdapter().getView(0, null, list).findViewById(R.id.power_button_list)) == R.drawable.btn_poweroff_n);
        // the connection drops, and the plug is tapped before it is back: nothing is sent, so it stays off
        gw(UID).disconnect();
        Tap.on(row(list, 0).findViewById(R.id.power_button_list));
        gw(UID).connect(20000);
        connected(UID);
        // Runs any UI work pending after the reconnect before the icon is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The icon must still show off, so the tap made while offline did not toggle it.
        assertEquals(R.drawable.btn_poweroff_n, res(list.getAdapter().getView(0, null, list).findViewById(R.id.power_button_list)));
        assertEquals(0, g.acc(aid).fn.get(0x01)[0]);
        // the next tap switches it on
        Tap.on(row(list, 0).findViewById(R.id.power_button_list));
        until(() -> g.acc(aid).fn.get(0x01)[0] == 1);
    }
}
