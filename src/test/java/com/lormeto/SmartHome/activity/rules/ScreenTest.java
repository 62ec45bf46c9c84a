package com.lormeto.SmartHome.activity.rules;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.lormeto.SmartHome.Tap;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.tutk.IOTC.standin.Devices;
import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.TUTK_Gateway;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;
import java.util.Map;

/** Shared steps: a stand-in gateway added as the app keeps it, and moving between screens as Android would. */
abstract class ScreenTest {
    final Map<Activity, Object[]> parents = new HashMap<>();
    Gateway dev;
    TUTK_Gateway gw;

    @Before
    public void clearAccessories() {
        AllDeviceList.mAccessoryList.clear();
    }

    @After
    public void disconnect() {
        IOTCHomeAutomationCtrl.deinitIOTC(); // no reply of this test's devices reaches the next test's screens
    }

    /** A stand-in gateway with accessories of the given types, stored, connected and asked its version as the app does. */
    Gateway gateway(String uid, int... types) {
        dev = (Gateway) Devices.add(uid, 244, "888888");
        for (int t : types) dev.pair(t);
        new DatabaseManager(RuntimeEnvironment.getApplication()).addSmartDevBase(uid, ClassCode.TUTKGateway, "GW", "Home", "888888", 0, null);
        gw = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev(uid, ClassCode.TUTKGateway, "888888", "GW", "Home", 0, null);
        AllDeviceList.mDeviceList.clear();
        AllDeviceList.mDeviceList.add(gw);
        Waits.until(() -> gw.mConnStatus == DevConnStatus.DevConnected);
        gw.cmd29QueryDeviceVersionFunction(); // as the main screen does once connected
        Waits.until(() -> gw.mIotcHACtrl.devVer != null);
        return dev;
    }

    @SuppressWarnings("unchecked")
    Activity open(Activity from) throws Exception {
        Intent i = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started by " + from, i);
        IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
        parents.put(c.get(), new Object[] {from, r == null ? null : r.intent, c});
        return c.get();
    }

    /** Hands a finished screen's result to the screen that started it for a result, and ends it as Android would. */
    void close(Activity child) {
        Object[] p = parents.get(child);
        if (p[1] != null)
            shadowOf((Activity) p[0]).receiveResult((Intent) p[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ((ActivityController<?>) p[2]).pause().stop().destroy();
        idle();
    }

    /** Taps a view as a user can: only one that is shown, enabled and clickable. */
    static void click(Activity a, int id) {
        Tap.on(a, id);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
