/*
 * Connects a gateway built by SmartDevFactory to a gateway device registered with Devices.add
 * before each test. Listener proxies keep the latest arguments of each callback by method name,
 * and setup waits for the password report. Tests pair an accessory on the device, ask the gateway
 * to list that type, and check the parsed first entry. A separate test feeds raw record bytes
 * straight to AccessoryFactory's merge.
 */
package com.tutk.SmartHome.dev.Accessory;

import static com.lormeto.SmartHome.Waits.until;
import static org.junit.Assert.assertEquals;

import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.tutk.IOTC.standin.Devices;
import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Accessory records between the accessory classes and a gateway stand-in: what is sent comes back parsed. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryRecordsTest {
    /**
     * Keyed by method name, so each callback keeps only its most recent arguments. The map is
     * concurrent because callbacks arrive on connection threads.
     */
    private final Map<String, Object[]> got = new ConcurrentHashMap<>();
    private Gateway dev;
    private TUTK_Gateway gw;

    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> c) {
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class[] {c}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.invoke(got, a);
            // ConcurrentHashMap rejects null values, so a callback with no arguments is stored as
            // an empty array.
            got.put(m.getName(), a == null ? new Object[0] : a);
            return null;
        });
    }

    /**
     * The old entry is removed first, so the wait ends only on a callback that arrives after this
     * call.
     */
    private Object[] next(String name) {
        got.remove(name);
        until(() -> got.containsKey(name));
        return got.get(name);
    }

    @Before
    public void connect() {
        dev = (Gateway) Devices.add("ACCGW", 244, "pw");
        gw = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev("ACCGW", ClassCode.TUTKGateway, "pw", "Home", "mac", 0,
                listener(IRegisterSmartDevListener.class));
        gw.delegate_Gateway_Sensor = listener(IRegisterGatewaySensorListener.class);
        until(() -> got.containsKey("receive_7_CheckPasswordReport"));
    }

    @After
    public void tearDown() {
        IOTCHomeAutomationCtrl.deinitIOTC();
    }

    private Accessory listed(AccessoryType type) {
        got.remove("receiveAccessoryAll");
        gw.cmdGetAccessoryItems(type);
        // The accessory array is the third argument here. Its first entry is returned after being
        // bound to the gateway's control object so that it can send commands.
        Accessory a = ((Accessory[]) next("receiveAccessoryAll")[3])[0];
        a.setIotcHACtrl(gw.mIotcHACtrl);
        return a;
    }

    @Test
    public void airConditionerIsListed() throws Exception {
        dev.pair(AccessoryType.AIR_CONDITIONER.getTypeID());
        assertEquals(1, listed(AccessoryType.AIR_CONDITIONER).getTriggeredTypeOpenStatus());
    }

    @Test
    public void mergeSkipsRecordsOfAccessoriesNotInTheList() throws Exception {
        List<Accessory> list = new ArrayList<>();
        list.add(AccessoryFactory.newAccessory("U", 1, AccessoryType.DOOR_SENSOR, 0));
        // Two records of nine bytes each, and the first belongs to an AID the list does not hold.
        // The merge must skip that record and still apply the second one to the listed door
        // sensor, which must end up with open status 1.
        byte[] two = {9, 5, 0, 0, 0, 2, 1, 0, 0, /* aid 9 unknown */ 1, 5, 0, 0, 0, 2, 1, 1, 0};
        AccessoryFactory._N_27_28_DataInfoMergerAcc("U", list, 2, two);
        assertEquals(1, list.get(0).getTriggeredTypeOpenStatus());
    }
}
