/* Stand-in for the P2P SDK's com.tutk.IOTC.st_LanSearchInfo: one device found by a LAN search. */
package com.tutk.IOTC;

public class st_LanSearchInfo {
    public byte[] UID = new byte[21];
    public byte[] IP = new byte[17];
}
