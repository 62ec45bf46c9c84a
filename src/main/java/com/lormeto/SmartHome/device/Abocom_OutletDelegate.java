/*
 * Callbacks an Outlet_Abocom uses to report AV channel status changes and received IO control
 * data.
 */
package com.lormeto.SmartHome.device;

public interface Abocom_OutletDelegate {
    void didChangeAvChannelStatus(int aid, int status,Outlet_Abocom abocom);
    void didReceiveIOCtrlWithType(int aid, int type, byte[] data,Outlet_Abocom abocom);
}
