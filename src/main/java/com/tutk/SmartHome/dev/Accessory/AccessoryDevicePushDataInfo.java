package com.tutk.SmartHome.dev.Accessory;

/** A device push (commands 32/33): which accessory, its status and the operation number. */
public class AccessoryDevicePushDataInfo {
	public int AID;
	public AccessoryType type;
	public int status;
	public int operationNumber;
}
