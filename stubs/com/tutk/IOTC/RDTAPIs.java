/* Stand-in for the P2P SDK's com.tutk.IOTC.RDTAPIs (reliable data channel on an IOTC session), pure Java over standin.Net. */
package com.tutk.IOTC;

import com.tutk.IOTC.standin.Net;

public class RDTAPIs {
    public static final int RDT_ER_TIMEOUT = -10007;

    public static int RDT_Initialize() {
        return 0;
    }

    public static int RDT_DeInitialize() {
        return 0;
    }

    /**
     * The channel argument is ignored here.
     */
    public static int RDT_Create(int sid, int timeoutMs, int channel) {
        return Net.rdtCreate(sid, timeoutMs);
    }

    public static int RDT_Write(int rdt, byte[] buf, int size) {
        return Net.rdtWrite(rdt, buf, size);
    }

    public static int RDT_Read(int rdt, byte[] buf, int size, int timeoutMs) {
        return Net.rdtRead(rdt, buf, size, timeoutMs);
    }

    /**
     * status stays unfilled here; only the return code is set.
     */
    public static int RDT_Status_Check(int rdt, St_RDT_Status status) {
        return Net.rdtStatus(rdt);
    }

    public static int RDT_Abort(int rdt) {
        return Net.rdtClose(rdt);
    }

    public static int RDT_Destroy(int rdt) {
        return Net.rdtClose(rdt);
    }
}
