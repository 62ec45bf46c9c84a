/*
 * Tests under Robolectric that gateway and outlet objects connect to devices registered with
 * Devices.add, authenticate, and exchange accessory, switch and version commands. Each listener is
 * a dynamic proxy that appends every callback to one shared list as {method name, args...}. The
 * tests poll that list with until and then read arguments by position. Each test uses its own UID,
 * and tearDown calls deinitIOTC so that the static connection table in IOTCHomeAutomationCtrl
 * starts empty for the next test.
 */
package com.tutk.SmartHome;

import static com.lormeto.SmartHome.Waits.until;
import static org.junit.Assert.*;

import com.lormeto.SmartHome.device.Outlet_STT_PL;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.tutk.IOTC.standin.Device;
import com.tutk.IOTC.standin.Devices;
import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.dev.*;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.Accessory.SmartPlugAccessory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A gateway and an outlet made by SmartDevFactory, talking to the device stand-in through IOTCHomeAutomationCtrl. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLinkTest {
    /**
     * Callbacks arrive on connection threads while the test thread iterates in last and count;
     * CopyOnWriteArrayList iterates over a snapshot, so a concurrent add never throws during a
     * scan.
     */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    /** A listener that records each callback as {name, args...}. */
    @SuppressWarnings("unchecked")
    private <T> T rec(Class<T> c) {
        // Every listener method returns null here, so it only suits interfaces whose methods
        // return void or an object type; a primitive return type would fail on unboxing null.
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class[] {c}, (p, m, a) -> {
            // equals, hashCode and toString are answered by the list itself, so these calls are
            // not recorded as callbacks.
            if (m.getDeclaringClass() == Object.class) return m.invoke(calls, a);
            // A callback f(x, y) is stored as {"f", x, y}, so argument i sits at index i + 1; for
            // example, [2] of receive_7_CheckPasswordReport is its second argument.
            Object[] r = new Object[1 + (a == null ? 0 : a.length)];
            r[0] = m.getName();
            if (a != null) System.arraycopy(a, 0, r, 1, a.length);
            calls.add(r);
            return null;
        });
    }

    /**
     * Scans the whole list and keeps overwriting the match, so it returns the newest record with
     * that name, or null if there is none.
     */
    private Object[] last(String name) {
        Object[] found = null;
        for (Object[] c : calls) if (c[0].equals(name)) found = c;
        return found;
    }

    /**
     * Counts the matches before waiting, so it returns only once a record newer than every record
     * present at entry has arrived.
     */
    private Object[] next(String name) {
        int n = count(name);
        until(() -> count(name) > n);
        return last(name);
    }

    private int count(String name) {
        int n = 0;
        for (Object[] c : calls) if (c[0].equals(name)) n++;
        return n;
    }

    /**
     * The tests wait for a connection right after this call without calling connect, so the
     * factory call itself starts the link. The sensor delegate is set only after the factory
     * returns, so sensor callbacks made before that are not recorded.
     */
    private TUTK_Gateway gateway(String uid, String pwd) {
        TUTK_Gateway gw = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev(uid, ClassCode.TUTKGateway, pwd, "Home", "mac", 0,
                rec(IRegisterSmartDevListener.class));
        gw.delegate_Gateway_Sensor = rec(IRegisterGatewaySensorListener.class);
        return gw;
    }

    /**
     * deinitIOTC runs after every test so that sessions left in the static mConnectDict do not
     * leak into the next test.
     */
    @After
    public void tearDown() {
        IOTCHomeAutomationCtrl.deinitIOTC();
    }

    @Test
    public void gatewayConnectsAndAuthenticatesWithItsPassword() {
        Devices.add("GWAUTH", 244, "s3cret");
        TUTK_Gateway gw = gateway("GWAUTH", "s3cret");
        until(() -> last("receive_7_CheckPasswordReport") != null);
        // The second argument is 1 when the password matches, and gw.checkPassword must hold the
        // same value.
        assertEquals(1, last("receive_7_CheckPasswordReport")[2]);
        assertEquals(DevConnStatus.DevConnected, gw.mConnStatus);
        assertEquals(1, gw.checkPassword);
    }

    @Test
    public void wrongPasswordIsRefusedByTheAuthReply() {
        Devices.add("GWWRONG", 244, "s3cret");
        TUTK_Gateway gw = gateway("GWWRONG", "guess");
        until(() -> last("receive_7_CheckPasswordReport") != null);
        // A mismatched password gives 0, both in the report and in checkPassword.
        assertEquals(0, last("receive_7_CheckPasswordReport")[2]);
        assertEquals(0, gw.checkPassword);
    }

    @Test
    public void unknownUidFailsToConnect() {
        TUTK_Gateway gw = gateway("NOSUCHUID", "x");
        // With no device registered under this UID, the status ends as DevConntError and the IOTC
        // error code is kept on the gateway.
        until(() -> gw.mConnStatus == DevConnStatus.DevConntError);
        assertEquals(-10, gw.mLastIotcErrCode);
    }

    @Test
    public void pairListSwitchAndDeleteAPlug() throws Exception {
        Gateway dev = (Gateway) Devices.add("GWACC", 244, "pw");
        // pairType is set before connecting, so the later add-accessory command pairs a plug.
        dev.pairType = AccessoryType.PLUG.getTypeID();
        TUTK_Gateway gw = gateway("GWACC", "pw");
        until(() -> gw.mConnStatus == DevConnStatus.DevConnected);

        gw.cmdAddAccessoryItems();
        // The accessory array is the fourth argument of receiveAccessoryAll, at index 4.
        Accessory[] paired = (Accessory[]) next("receiveAccessoryAll")[4];
        assertEquals(1, paired.length);
        SmartPlugAccessory plug = (SmartPlugAccessory) paired[0];
        assertEquals(1, plug.getSmartPlugOpenStatus());

        gw.cmd24GetAllAccessory(AccessoryType.PLUG);
        Accessory[] listed = (Accessory[]) next("receiveAccessoryAll")[4];
        assertEquals(plug.getAID(), listed[0].getAID());

        // Accessories taken from a callback are not bound to the gateway's control object, so this
        // binding must happen before any send.
        plug.setIotcHACtrl(gw.mIotcHACtrl);
        plug.sendChangeSmartPlugOpenStatus(0);
        // For receive_27_28_AccessoryUpdate, the array is the third argument, at index 3.
        Accessory[] updated = (Accessory[]) next("receive_27_28_AccessoryUpdate")[3];
        assertEquals(0, ((SmartPlugAccessory) updated[0]).getSmartPlugOpenStatus());
        // Switching to 0 must reach the device, which keeps it as the first value under function
        // key 1.
        assertEquals(0, dev.acc(plug.getAID()).fn.get(1)[0]);
        plug.setAccessoryName("Lamp");
        next("receive_27_28_AccessoryUpdate");
        // The name is stored on the device under key 0xFD as one int per character, so "Lamp"
        // becomes {'L','a','m','p'}.
        assertArrayEquals(new int[] {'L', 'a', 'm', 'p'}, dev.acc(plug.getAID()).fn.get(0xFD));

        // The count 1 matches the one AID in the array. The callback echoes the deleted AIDs, and
        // the device then no longer has the accessory.
        gw.cmd20DeleteAccessoryItems(1, new int[] {plug.getAID()});
        assertArrayEquals(new int[] {plug.getAID()}, (int[]) next("receiveDeleteAccessory")[3]);
        assertNull(dev.acc(plug.getAID()));
    }

    @Test
    public void outletSwitchesAndReportsItsPower() {
        Gateway dev = (Gateway) Devices.add("OUTLET1", 253, "pw");
        Outlet_STT_PL outlet = (Outlet_STT_PL) SmartDevFactory.onStart_NewSmartDev("OUTLET1", ClassCode.SmartOutlet_STT_TypeA, "pw",
                "Plug", "mac", 0, rec(IRegisterSmartDevListener.class));
        outlet.delegate_STT_PLOutlet = rec(Outlet_STT_PL.IRegisterSTT_PLOutletListener.class);
        until(() -> outlet.mConnStatus == DevConnStatus.DevConnected);
        // The third argument of didResponse_Y carries the new on state, and the device's relay
        // must follow it.
        outlet.cmdSetOnOff((byte) 7, true);
        assertEquals(true, next("didResponse_Y")[3]);
        assertTrue(dev.relayOn);
        outlet.cmdQueryPowerInWatt((byte) 7, (byte) 0);
        // The test only checks that a power reply arrives; it does not check the value.
        next("didResponse_W");
    }

    @Test
    public void reconnectsAfterTheChannelTimedOut() {
        // While hang is 2, the device keeps the first connect(300) from completing, so the status
        // ends as DevConntTimeOut.
        Device dev = Devices.add("GWSLOW", 244, "pw");
        dev.hang = 2;
        // Built directly rather than through the factory, so no listeners are attached and each
        // connect is called explicitly.
        TUTK_Gateway gw = new TUTK_Gateway();
        gw.initWithDb("GWSLOW", ClassCode.TUTKGateway, "", "Home", "pw", 0);
        gw.connect(300);
        until(() -> gw.mConnStatus == DevConnStatus.DevConntTimeOut);
        dev.hang = 0;
        // With hang cleared, a second connect on the same object must succeed and pass the
        // password check.
        gw.connect(3000);
        until(() -> gw.mConnStatus == DevConnStatus.DevConnected && gw.checkPassword == 1);

        // the link drops: the session check reports -23 and the gateway reconnects on a new session
        int sid = IOTCHomeAutomationCtrl.mConnectDict.get("GWSLOW").nSessionID;
        dev.drop();
        // Reconnection shows as a session ID in mConnectDict that differs from the one read before
        // the drop, together with a connected status.
        until(() -> IOTCHomeAutomationCtrl.mConnectDict.get("GWSLOW").nSessionID != sid && gw.mConnStatus == DevConnStatus.DevConnected);
        gw.cmd29QueryDeviceVersionFunction();
        // A command sent after the reconnect must still be answered; devVer being filled shows the
        // reply was parsed.
        until(() -> gw.mIotcHACtrl.devVer != null);
    }
}
