/*
 * Callbacks a device object raises: connection status changes with an error code, password query
 * replies, and completed channel reads and writes with their sizes.
 */
package com.tutk.SmartHome.dev;

public interface IRegisterSmartDevListener {
	void connectionStatusChanged(String strUid, DevConnStatus eConnectionStatus, int nError);
	void didResponse_queryDevicePassword(String strUid, short n7_Error_Code);
	void didCompleteReadData(String strUid, int nSessionID, int nChannelID, int nReadSize, Object objData);
	void didCompleteWriteData(int nSessionID, String strUid, int nChannelID, int nTimeOutMs, int nSize, Object objData);
}
