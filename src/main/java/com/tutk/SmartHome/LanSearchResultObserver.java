/*
 * Callbacks for a LAN device search: one per found device, plus completion and timeout notices.
 */
package com.tutk.SmartHome;

import com.tutk.SmartHome.cmdtype.SIOTCDEVINFO;

/**
 * 区域网设备枚举结果更新接口
 */
public interface LanSearchResultObserver {

    public void lanSearchUpdate(SIOTCDEVINFO siotc_dev_info);
    public void lanSearchCompleted();
    public void timeoutLanSearch();
}
