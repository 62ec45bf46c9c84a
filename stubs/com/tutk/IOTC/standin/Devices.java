/* Stand-in registry of the devices on the P2P network: read from the settings file standin-devices.txt (stubs/, on the class
   path) or from the file named by the system property standin.devices; tests may add devices with add(). */
package com.tutk.IOTC.standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Devices {
    public static final int IP_CAMERA = 1023;
    private static Map<String, Device> all;

    public static synchronized Device get(String uid) {
        if (all == null) {
            all = new HashMap<>();
            String file = System.getProperty("standin.devices");
            try (InputStream in = file != null ? new FileInputStream(file) : Devices.class.getResourceAsStream("/standin-devices.txt")) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = r.readLine()) != null; ) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length >= 3 && !f[0].startsWith("#")) add(f[0], Integer.parseInt(f[1]), f[2]);
                }
            } catch (Exception e) {
                System.err.println("standin devices: " + e);
            }
        }
        return all.get(uid);
    }

    /** Declares (or replaces, with fresh state) a device: cameras are CameraDevices, every other class a Gateway. */
    public static synchronized Device add(String uid, int classCode, String password) {
        get(uid);
        Device d = classCode == IP_CAMERA ? new CameraDevice(uid, classCode, password) : new Gateway(uid, classCode, password);
        all.put(uid, d);
        return d;
    }

    public static synchronized java.util.Collection<Device> all() {
        get("");
        return new java.util.ArrayList<>(all.values());
    }

    public static Gateway gateway(String uid) {
        Device d = get(uid);
        return d instanceof Gateway ? (Gateway) d : null;
    }
}
