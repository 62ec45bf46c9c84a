package com.tutk.SmartHome.dev.Accessory;

/** One function of an accessory: code, number of u16 values and their raw bytes (low byte first). */
public class Function_Status {
	public int nFunctionCode;
	public int nFunctionCodeAmount;
	public byte[] _V_FCI;

	public Function_Status() {
	}

	public Function_Status(int code, int amount, byte[] fci) {
		nFunctionCode = code;
		nFunctionCodeAmount = amount;
		_V_FCI = fci;
	}
}
