package com.tutk.SmartHome.dev.Accessory;

import java.util.ArrayList;

/** One accessory function record of commands 26/27/28/30/32: aid, type, code and its u16 values. */
public class AccessoryDataInfo {
	public int nAID;
	public AccessoryType nAccessoryType;
	public int nFunctionCode;
	public int nFunctionCodeAmount;
	public ArrayList<Short> pFunctionCodeInfo = new ArrayList<Short>();
}
