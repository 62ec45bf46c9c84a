/*
 * Holds the state of a triggered-type accessory: open status, trigger, arm, sos, power and a last
 * triggered time. sendCMD27QueryFunction asks for the odd codes in functioncode. editAccessory
 * treats each code n and n+1 alike in its first pass and applies only the even ones in its second,
 * so the even code's value wins.
 */
package com.tutk.SmartHome.dev.Accessory;

import java.nio.charset.Charset;

public class TriggeredTypeAccessory extends AccessoryBase {
	private int openStatus;
	private int trigger;
	private int alarm;
	private int sos;
	private int power;
	private String mLastTriggeredTime = "";
	

	@Override
	public void setTriggeredTypeOpenStatus(int openStatus) {
		this.openStatus = openStatus;
	}

	@Override
	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {
		return openStatus;
	}

	@Override
	public void setTrigger(int status) {
		this.trigger = status;
	}

	@Override
	public int getTrigger() throws NoSuchMethodException {
		return trigger;
	}

	@Override
	public void setArm(int status) {
		alarm = status;
		
	}

	@Override
	public int getArm() throws NoSuchMethodException {
		return alarm;
	}

	@Override
	public void setSos(int status) {
		sos = status;
		
	}

	@Override
	public int getSos() {
		return sos;
	}
	
	@Override
	public void setPower(int status) {
		power = status;
		
	}
	
	public void setLastTriggeredTime(byte[] time) {
		// Decodes two bytes per character, low byte first; for example the bytes 0x31, 0x00, 0x32,
		// 0x00 give "12".
		this.mLastTriggeredTime  = new String(time, Charset.forName("UTF-16LE"));
	}
	
	public String getLastTriggeredTime() {
		return mLastTriggeredTime;
	}

	@Override
	public int getPower() throws NoSuchMethodException {
		return power;
	}

	/**
	 * Only these codes are queried; editAccessory also handles the code that follows each one.
	 */
	private static final int[] functioncode = {1, 3, 5, 7, 9, 11, 13, 253};
	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functioncode);
	}

	@Override
	public void sendChangePassword(String userName, String old_password,
			String password) {
		iotcHACtrl.hacmd_ChangePassword(userName, old_password, password);
	}

	/**
	 * Loops up to functionAmount rather than the list size, so functionAmount must not exceed
	 * functionStatus.size(). There is no try block here, so any exception from an index or a
	 * setter leaves the method.
	 */
	static TriggeredTypeAccessory editAccessory(TriggeredTypeAccessory _AcBase) {

		for (int i = 0; i < _AcBase.functionAmount; i++) {
			int[] vi = AccessoryFactory.intTo_V_FunctionCodeInfo(_AcBase.functionStatus.get(i));
			if (vi != null) {

				int FunctionCode = _AcBase.functionStatus.get(i).nFunctionCode;

				switch (FunctionCode) {
				case 1:
				case 2:
					_AcBase.setTriggeredTypeOpenStatus(vi[0]);
					break;
				case 3:
				case 4:
					// Writes the inherited status field directly instead of calling a setter.
					_AcBase.status = vi[0];
					break;
					
				case 5:
				case 6:
					_AcBase.setTrigger(vi[0]);
					break;
					
				case 7:
				case 8:
					_AcBase.setArm(vi[0]);
					break;
					
				case 9:
				case 10:
					_AcBase.setSos(vi[0]);
					break;
					
				case 11:
				case 12:
					_AcBase.setPower(vi[0]);
					break;
					
				case 13:
				case 14:
					// Takes the entry's raw bytes rather than the decoded ints, although vi must
					// still be non-null for the entry to be handled.
					_AcBase.setLastTriggeredTime(_AcBase.functionStatus.get(i)._V_FCI);
					break;
					
				case 253:
				case 254:
					_AcBase.setName(_AcBase.functionStatus.get(i)._V_FCI);
				default:
					break;
				}

			};
		}
		// report codes are applied after the query results
		for (int i = 0; i < _AcBase.functionAmount; i++) {
			int[] vi = AccessoryFactory.intTo_V_FunctionCodeInfo(_AcBase.functionStatus.get(i));
			if (vi != null) {

				int FunctionCode = _AcBase.functionStatus.get(i).nFunctionCode;

				switch (FunctionCode) {
				case 2:
					_AcBase.setTriggeredTypeOpenStatus(vi[0]);
					break;
				case 4:
					_AcBase.status = vi[0];
					break;
					
				case 6:
					_AcBase.setTrigger(vi[0]);
					break;
					
				case 8:
					_AcBase.setArm(vi[0]);
					break;
					
				case 10:
					_AcBase.setSos(vi[0]);
					break;
					
				case 12:
					_AcBase.setPower(vi[0]);
					break;
					
				case 14:
					_AcBase.setLastTriggeredTime(_AcBase.functionStatus.get(i)._V_FCI);
					break;
					
				case 254:
					_AcBase.setName(_AcBase.functionStatus.get(i)._V_FCI);
				default:
					break;
				}

			};
		}
		return _AcBase;
	}
}
