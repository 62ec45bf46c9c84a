package com.tutk.SmartHome.dev.Accessory;

import java.util.ArrayList;
import java.util.List;

/** ZhongHan radiator (codes RADITOR_* / ZHONGHAN_* of FUNCTION_CODE). Temperatures are "whole.tenth". */
public class RaditorAccessory extends AccessoryBase {
	private String present = "0.0", setPoint = "0.0", heat = "0.0", low = "0.0", offset = "0.0";
	private int power, keySwitch, windowThreshold, windowTimer;
	private List<int[]> weekSchedule = new ArrayList<>(), dateSchedule = new ArrayList<>();

	@Override public void setPresentTemprature(int whole, int tenth) { present = whole + "." + tenth; }
	@Override public String getPresentTemprature() { return present; }
	@Override public void setTemprature(int whole, int tenth) { setPoint = whole + "." + tenth; }
	@Override public String getTemprature() { return setPoint; }
	@Override public void setHeat(int whole, int tenth) { heat = whole + "." + tenth; }
	@Override public String getHeat() { return heat; }
	@Override public void setLow(int whole, int tenth) { low = whole + "." + tenth; }
	@Override public String getLow() { return low; }
	/** plus: 1 for zero or above, 0 below zero. */
	@Override public void setOffset(int plus, int whole, int tenth) { offset = (plus == 0 ? "-" : "") + whole + "." + tenth; }
	@Override public String getOffset() { return offset; }
	@Override public void setPower(int power) { this.power = power; }
	@Override public int getPower() { return power; }
	@Override public void setKeySwitch(int k) { keySwitch = k; }
	@Override public int getKeySwitch() { return keySwitch; }
	@Override public void setWindowThreshold(int v) { windowThreshold = v; }
	@Override public int getWindowThreshold() { return windowThreshold; }
	@Override public void setWindowTimer(int v) { windowTimer = v; }
	@Override public int getWindowTimer() { return windowTimer; }
	@Override public void setWeekSchedule(List<int[]> s) { weekSchedule = s; }
	@Override public List<int[]> getWeekSchedule() { return weekSchedule; }
	@Override public void setDateSchedule(List<int[]> s) { dateSchedule = s; }
	@Override public List<int[]> getDateSchedule() { return dateSchedule; }

	private void send(int code, int... values) {
		AccessoryDataInfo ai = new AccessoryDataInfo();
		ai.nAID = aid;
		ai.nAccessoryType = type;
		ai.nFunctionCode = code;
		ai.nFunctionCodeAmount = values.length;
		for (int v : values)
			ai.pFunctionCodeInfo.add((short) v);
		ArrayList<AccessoryDataInfo> list = new ArrayList<>();
		list.add(ai);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, list);
	}

	private static int[] flat(List<int[]> rows) {
		int n = 0, i = 0;
		for (int[] r : rows) n += r.length;
		int[] out = new int[n];
		for (int[] r : rows) for (int v : r) out[i++] = v;
		return out;
	}

	@Override public void sendTempratureSetRadiator(int whole, int tenth) { send(0x18, whole, tenth); }
	@Override public void sendLowRadiatorTemperature(int whole, int tenth) { send(0x0E, whole, tenth); }
	@Override public void sendExceptRadiatorTemperature(int whole, int tenth) { send(0x10, whole, tenth); }
	@Override public void sendOffsetRadiatorTemperature(int plus, int whole, int tenth) { send(0x12, plus, whole, tenth); }
	@Override public void sendKeySwitchRadiator(int k) { send(0x14, k); }
	@Override public void sendWindowThreshold(int v) { send(0x1A, v); }
	@Override public void sendWindowTimer(int v) { send(0x1C, v); }
	@Override public void sendWeekSchedule() { send(0x98, flat(weekSchedule)); }
	@Override public void sendDateSchedule() { send(0x9A, flat(dateSchedule)); }

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(new int[] {0x03, 0x0B, 0x0D, 0x0F, 0x11, 0x13, 0x15, 0x17, 0x19, 0x1B, 0x97, 0x99, 0xFD});
	}

	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}

	private static List<int[]> rows(int[] v, int width) {
		List<int[]> out = new ArrayList<>();
		for (int i = 0; i + width <= v.length; i += width)
			out.add(java.util.Arrays.copyOfRange(v, i, i + width));
		return out;
	}

	/** Applies reported values in list order. */
	static RaditorAccessory editAccessory(RaditorAccessory r) {
		for (Function_Status fs : r.functionStatus) {
			int[] v = AccessoryFactory.intTo_V_FunctionCodeInfo(fs);
			if (v == null) {
				if (fs.nFunctionCode == 0x97 || fs.nFunctionCode == 0x98) r.weekSchedule = new ArrayList<>();
				if (fs.nFunctionCode == 0x99 || fs.nFunctionCode == 0x9A) r.dateSchedule = new ArrayList<>();
				continue;
			}
			int b = v.length > 1 ? v[1] : 0;
			switch (fs.nFunctionCode) {
			case 0x03: case 0x04: r.status = v[0]; break;
			case 0x0B: case 0x0C: r.power = v[0]; break;
			case 0x0D: case 0x0E: r.setLow(v[0], b); break;
			case 0x0F: case 0x10: r.setHeat(v[0], b); break;
			case 0x11: case 0x12: if (v.length > 2) r.setOffset(v[0], v[1], v[2]); break;
			case 0x13: case 0x14: r.keySwitch = v[0]; break;
			case 0x15: case 0x16: r.setPresentTemprature(v[0], b); break;
			case 0x17: case 0x18: r.setTemprature(v[0], b); break;
			case 0x19: case 0x1A: r.windowThreshold = v[0]; break;
			case 0x1B: case 0x1C: r.windowTimer = v[0]; break;
			case 0x97: case 0x98: r.weekSchedule = rows(v, 6); break;
			case 0x99: case 0x9A: r.dateSchedule = rows(v, 14); break;
			case 0xFD: case 0xFE: r.setName(fs._V_FCI); break;
			}
		}
		return r;
	}
}
