/*
 * Calls two DatabaseManager writes directly on the Robolectric application's database. A
 * search-history insert must return a positive value. An update keyed by the id that
 * addSmartDevBase returned must change the name and password read back by UID.
 */
package com.lormeto.SmartHome.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.dev.ClassCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device database's writes that no screen reaches yet. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

    @Test
    public void searchHistoryIsAdded() {
        assertTrue(db.addSearchHistory("CAMDB000000000000001", 1, 1000L, 2000L) > 0);
    }

    @Test
    public void deviceInfoIsUpdatedByDatabaseId() {
        long id = db.addSmartDevBase("CAMDB000000000000001", ClassCode.IP_Camera, "", "Camera", "admin", 0, null);
        db.updateSmartHomeDeviceInfoByDBID(id, "CAMDB000000000000001", "Hall", "Hall", "abc12345", "admin", "abc12345", 1, 0, 0, "");
        assertEquals("Hall", db.getDeviceNameByDeviceUID("CAMDB000000000000001"));
        assertEquals("abc12345", db.getDevicePasswordByDeviceUID("CAMDB000000000000001"));
    }
}
