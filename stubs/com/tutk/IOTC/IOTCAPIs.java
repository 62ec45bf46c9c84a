/* Stand-in for the P2P SDK's com.tutk.IOTC.IOTCAPIs (IOTC sessions), pure Java over the in-process devices of standin.Net. */
package com.tutk.IOTC;

import com.tutk.IOTC.standin.Net;

public class IOTCAPIs {
    public static final int IOTC_ER_UNLICENSE = -10, IOTC_ER_TIMEOUT = -13;

    public static int IOTC_Initialize2(int udpPort) {
        return Net.init(true);
    }

    public static int IOTC_DeInitialize() {
        return Net.init(false);
    }

    public static void IOTC_Get_Version(int[] version) {
        version[0] = 0x01090000;
    }

    public static int IOTC_Get_SessionID() {
        return Net.newSession();
    }

    /** Returns sid, or the SDK's error: unknown UID -10, device off -90, stopped/timed out -13. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        return Net.connect(uid, sid);
    }

    public static void IOTC_Connect_Stop_BySID(int sid) {
        Net.stopConnect(sid);
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        return Net.check(sid);
    }

    public static void IOTC_Session_Close(int sid) {
        Net.close(sid);
    }
}
