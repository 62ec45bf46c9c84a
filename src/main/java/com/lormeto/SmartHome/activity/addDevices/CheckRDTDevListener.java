package com.lormeto.SmartHome.activity.addDevices;

import com.tutk.SmartHome.dev.ClassCode;

/** Result of a check over the RDT channel: failure codes, or the device's name, class, password answer (0 wrong, 1 ok) and version. */
public interface CheckRDTDevListener {
	void getRDTCheckingErr(int status, int sessStatus, int channelStatus);

	void getRDTDeviceCompleted(String prodName, ClassCode classCode, short regType, int sensorCount, char[] devVer);
}
