/* Stand-in for the P2P SDK's com.tutk.IOTC.MonitorClickListener: taps and zoom on a live-view monitor. */
package com.tutk.IOTC;

public interface MonitorClickListener {
    void OnClick();

    void ReturnScaleLevel(float level);
}
