/*
 * Registers the application's connectivity receiver and adds a listener that collects each value
 * it is told. Robolectric's ConnectivityManager shadow is emptied and a CONNECTIVITY_ACTION
 * broadcast is sent; the test expects exactly one false.
 */
package com.tutk.SmartHome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lormeto.SmartHome.base.KalayHomeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app's connectivity receiver and the listeners it tells. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {
    @Test
    public void lostNetworkIsToldAsDown() {
        KalayHomeApplication app = (KalayHomeApplication) RuntimeEnvironment.getApplication();
        List<Boolean> told = new ArrayList<>();
        app.addMyListener(told::add);
        app.registerReceiver();
        // With every network removed from the shadow, the receiver finds no connection when it
        // handles the broadcast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so idle runs the receiver before the
        // result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        app.unregisterReceiver(); // sets the app-wide flag back
        // A single false is required, so a second notification or a true would fail the test.
        assertEquals(Collections.singletonList(false), told);
    }
}
