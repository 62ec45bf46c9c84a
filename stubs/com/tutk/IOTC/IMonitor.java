/* Stand-in for the P2P SDK's com.tutk.IOTC.IMonitor: a view that shows a camera channel's frames. */
package com.tutk.IOTC;

public interface IMonitor {
    void SetOnMonitorClickListener(MonitorClickListener listener);

    void setMaxZoom(float zoom);

    void enableDither(boolean dither);

    void attachCamera(Camera camera, int avChannel);
}
