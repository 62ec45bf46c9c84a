/* Stand-in for the P2P SDK's com.tutk.IOTC.St_SInfo: session info filled by IOTCAPIs.IOTC_Session_Check. */
package com.tutk.IOTC;

public class St_SInfo {
    public byte Mode;    // 0 P2P, 1 relay, 2 LAN
    public byte NatType;
}
