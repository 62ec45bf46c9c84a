/*
 * Callbacks for querying a device: its class code, its password status, the Wi-Fi list together
 * with a set-Wi-Fi result, a timeout, and failures reported with count and limit.
 */
package com.tutk.SmartHome;

import com.tutk.SmartHome.cmdtype.CMD_11_WifiInfo;
import com.tutk.SmartHome.dev.ClassCode;

import java.util.ArrayList;

/**
 *查询设备接口
 */
public interface QueryDeviceObserver {


    public void queryDeviceCompleted(String contactId, ClassCode classCode);
    public void queryDevicePasswordCompleted(String contactId, short PasswordStatus);
    public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> devWiFi, int nResult);
    public void queryDeviceTimeOut();
    public void queryDeviceFailed(int failedCount, int failedLimit);
}
