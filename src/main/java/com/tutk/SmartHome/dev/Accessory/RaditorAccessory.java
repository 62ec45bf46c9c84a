/*
 * Keeps a radiator's state as the device reports it and sends edits back. Temperatures are strings
 * built from whole and tenth parts, other settings are ints, and the week and date schedules are
 * lists of int rows. Each send method packs one function code and its values into a single
 * AccessoryDataInfo for hacmd_28EditQueryFunction. sendCMD27QueryFunction asks for every GET code,
 * and editAccessory writes each reported value back into the fields, treating GET and EDIT codes
 * alike.
 */
package com.tutk.SmartHome.dev.Accessory;

import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.util.ArrayList;
import java.util.List;

/** ZhongHan radiator (codes RADITOR_* / ZHONGHAN_* of FUNCTION_CODE). Temperatures are "whole.tenth". */
public class RaditorAccessory extends AccessoryBase {
	/**
	 * Each holds "0.0" until a report arrives; setTemprature(21, 5) stores "21.5".
	 */
	private String present = "0.0", setPoint = "0.0", heat = "0.0", low = "0.0", offset = "0.0";
	private int power, keySwitch, windowThreshold, windowTimer;
	/**
	 * Week rows are 6 values wide and date rows 14 wide: rows() splits reports this way, and
	 * flat() joins them again on send.
	 */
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

	/**
	 * Uses the inherited aid, type and uid, and sets the value count to values.length. Values keep
	 * argument order and are each narrowed to short, so 70000 would go out as 4464. For example,
	 * send(RADITOR_EDIT_OFFSET, 0, 1, 5) sends three values for -1.5.
	 */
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

	/**
	 * Joins rows end to end in list order, so two week rows of 6 give 12 values. An empty list
	 * gives an empty array, and send() then reports zero values.
	 */
	private static int[] flat(List<int[]> rows) {
		int n = 0, i = 0;
		for (int[] r : rows) n += r.length;
		int[] out = new int[n];
		for (int[] r : rows) for (int v : r) out[i++] = v;
		return out;
	}

	@Override public void sendTempratureSetRadiator(int whole, int tenth) { send(FUNCTION_CODE.RADITOR_EDIT_PRESENTSETTEMPRATURE, whole, tenth); }
	@Override public void sendLowRadiatorTemperature(int whole, int tenth) { send(FUNCTION_CODE.RADITOR_EDIT_LOWLIMIT, whole, tenth); }
	@Override public void sendExceptRadiatorTemperature(int whole, int tenth) { send(FUNCTION_CODE.RADITOR_EDIT_EXCEPTTEMPERATURE, whole, tenth); }
	@Override public void sendOffsetRadiatorTemperature(int plus, int whole, int tenth) { send(FUNCTION_CODE.RADITOR_EDIT_OFFSET, plus, whole, tenth); }
	@Override public void sendKeySwitchRadiator(int k) { send(FUNCTION_CODE.RADITOR_EDIT_KEYSWITCH, k); }
	@Override public void sendWindowThreshold(int v) { send(FUNCTION_CODE.RADITOR_EDIT_WINDOWTHRESHOLD, v); }
	@Override public void sendWindowTimer(int v) { send(FUNCTION_CODE.RADITOR_EDIT_WINDOWTIMER, v); }
	/**
	 * Sends whatever weekSchedule holds now, so setWeekSchedule or an earlier report must have
	 * filled it; sendDateSchedule depends on dateSchedule in the same way.
	 */
	@Override public void sendWeekSchedule() { send(FUNCTION_CODE.ZHONGHAN_EDIT_WEEKSCHEDULE, flat(weekSchedule)); }
	@Override public void sendDateSchedule() { send(FUNCTION_CODE.ZHONGHAN_EDIT_DATESCHEDULE, flat(dateSchedule)); }

	@Override
	public int sendCMD27QueryFunction() {
		// Every GET code here has a matching case in editAccessory, so a full answer refreshes all
		// fields, the name included.
		return super.sendCMD27QueryFunction(new int[] {FUNCTION_CODE.RADITOR_GET_STATUS, FUNCTION_CODE.RADITOR_GET_POWER, FUNCTION_CODE.RADITOR_GET_LOWLIMIT, FUNCTION_CODE.RADITOR_GET_EXCEPTTEMPERATURE, FUNCTION_CODE.RADITOR_GET_OFFSET, FUNCTION_CODE.RADITOR_GET_KEYSWITCH, FUNCTION_CODE.RADITOR_GET_PRESENTTEMPRATURE, FUNCTION_CODE.RADITOR_GET_PRESENTSETTEMPRATURE, FUNCTION_CODE.RADITOR_GET_WINDOWTHRESHOLD, FUNCTION_CODE.RADITOR_GET_WINDOWTIMER, FUNCTION_CODE.ZHONGHAN_GET_WEEKSCHEDULE, FUNCTION_CODE.ZHONGHAN_GET_DATESCHEDULE, FUNCTION_CODE.TUTK_CMD_GET_Name});
	}

	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		// Uses the uid argument, not the inherited uid field.
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}

	/**
	 * Cuts v into consecutive rows of width values and drops a trailing partial row. At width 6,
	 * 13 values give 2 rows and the 13th is ignored; fewer than width values give an empty list.
	 */
	private static List<int[]> rows(int[] v, int width) {
		List<int[]> out = new ArrayList<>();
		for (int i = 0; i + width <= v.length; i += width)
			out.add(java.util.Arrays.copyOfRange(v, i, i + width));
		return out;
	}

	/** Applies reported values in list order. */
	static RaditorAccessory editAccessory(RaditorAccessory r) {
		// Entries apply in list order, so a later entry for the same field wins; codes with no
		// case are ignored.
		for (Function_Status fs : r.functionStatus) {
			int[] v = AccessoryFactory.intTo_V_FunctionCodeInfo(fs);
			// A report with no values empties the matching schedule; for any other code the field
			// keeps its old value.
			if (v == null) {
				if (fs.nFunctionCode == FUNCTION_CODE.ZHONGHAN_GET_WEEKSCHEDULE || fs.nFunctionCode == FUNCTION_CODE.ZHONGHAN_EDIT_WEEKSCHEDULE) r.weekSchedule = new ArrayList<>();
				if (fs.nFunctionCode == FUNCTION_CODE.ZHONGHAN_GET_DATESCHEDULE || fs.nFunctionCode == FUNCTION_CODE.ZHONGHAN_EDIT_DATESCHEDULE) r.dateSchedule = new ArrayList<>();
				continue;
			}
			// A temperature reported as one value gets tenth 0, so v = {20} stores "20.0".
			int b = v.length > 1 ? v[1] : 0;
			switch (fs.nFunctionCode) {
			case FUNCTION_CODE.RADITOR_GET_STATUS: case FUNCTION_CODE.RADITOR_EDIT_STATUS: r.status = v[0]; break;
			case FUNCTION_CODE.RADITOR_GET_POWER: case FUNCTION_CODE.RADITOR_EDIT_POWER: r.power = v[0]; break;
			case FUNCTION_CODE.RADITOR_GET_LOWLIMIT: case FUNCTION_CODE.RADITOR_EDIT_LOWLIMIT: r.setLow(v[0], b); break;
			case FUNCTION_CODE.RADITOR_GET_EXCEPTTEMPERATURE: case FUNCTION_CODE.RADITOR_EDIT_EXCEPTTEMPERATURE: r.setHeat(v[0], b); break;
			// The offset needs sign, whole and tenth; with fewer than three values the old offset
			// stays. v = {0, 1, 5} gives "-1.5".
			case FUNCTION_CODE.RADITOR_GET_OFFSET: case FUNCTION_CODE.RADITOR_EDIT_OFFSET: if (v.length > 2) r.setOffset(v[0], v[1], v[2]); break;
			case FUNCTION_CODE.RADITOR_GET_KEYSWITCH: case FUNCTION_CODE.RADITOR_EDIT_KEYSWITCH: r.keySwitch = v[0]; break;
			case FUNCTION_CODE.RADITOR_GET_PRESENTTEMPRATURE: case FUNCTION_CODE.RADITOR_EDIT_PRESENTTEMPRATURE: r.setPresentTemprature(v[0], b); break;
			case FUNCTION_CODE.RADITOR_GET_PRESENTSETTEMPRATURE: case FUNCTION_CODE.RADITOR_EDIT_PRESENTSETTEMPRATURE: r.setTemprature(v[0], b); break;
			case FUNCTION_CODE.RADITOR_GET_WINDOWTHRESHOLD: case FUNCTION_CODE.RADITOR_EDIT_WINDOWTHRESHOLD: r.windowThreshold = v[0]; break;
			case FUNCTION_CODE.RADITOR_GET_WINDOWTIMER: case FUNCTION_CODE.RADITOR_EDIT_WINDOWTIMER: r.windowTimer = v[0]; break;
			case FUNCTION_CODE.ZHONGHAN_GET_WEEKSCHEDULE: case FUNCTION_CODE.ZHONGHAN_EDIT_WEEKSCHEDULE: r.weekSchedule = rows(v, 6); break;
			case FUNCTION_CODE.ZHONGHAN_GET_DATESCHEDULE: case FUNCTION_CODE.ZHONGHAN_EDIT_DATESCHEDULE: r.dateSchedule = rows(v, 14); break;
			// The name is taken from the report's _V_FCI, not from the int array.
			case FUNCTION_CODE.TUTK_CMD_GET_Name: case FUNCTION_CODE.TUTK_CMD_EDIT_Name: r.setName(fs._V_FCI); break;
			}
		}
		return r;
	}
}
