package com.lormeto.SmartHome.activity.addDevices;

import com.lormeto.SmartHome.device.MyCamera;

/** Result of a device check: an error code -1..-9, or a camera whose session is up. */
public interface CheckDevListener {
	void getCheckingErr(int err);

	void getConnected(MyCamera camera);
}
