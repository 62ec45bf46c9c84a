/*
 * Keeps the gateway's state in plain fields and syncs it with the device both ways.
 * sendCMD27QueryFunction asks for every gateway value plus firmware data in one query, and
 * editAccessory writes the reported function statuses back into the fields. The local setters
 * touch only fields; sendGatewayTimeZone and sendChangePassword are what send to the device.
 */
package com.tutk.SmartHome.dev.Accessory;

import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The gateway itself (AID 0): arm mode, alarm, SOS, panic alarm, time zone, name and firmware. */
public class GatewayAccessory extends AccessoryBase {
	private int arm, lastMode, alarming, sos, panic;
	private String timeZoneName;

	@Override public void setArm(int arm) { this.arm = arm; }
	@Override public int getArm() { return arm; }
	@Override public void setLast_mode(int mode) { lastMode = mode; }
	@Override public int getLast_mode() { return lastMode; }
	@Override public void setAlarming_Status(int s) { alarming = s; }
	@Override public int getAlarming_Status() { return alarming; }
	@Override public void setSos(int s) { sos = s; }
	@Override public int getSos() { return sos; }
	@Override public void setPanicAlarm(int s) { panic = s; }
	@Override public int getPanicAlarm() { return panic; }

	@Override
	public void setTimeZone(int offset, byte[] name) {
		timeZoneName = new String(name, Charset.forName(CHARSET));
	}

	@Override
	public String getTimeZone() {
		return timeZoneName;
	}

	/** Sends code 0x9C: the UTC offset in minutes (read from e.g. "GMT+08:00"), then the name's UTF-16 units. */
	@Override
	public int sendGatewayTimeZone(String name, String timeZone) {
		AccessoryDataInfo ai = new AccessoryDataInfo();
		ai.nAID = aid;
		ai.nAccessoryType = type;
		ai.nFunctionCode = FUNCTION_CODE.GATEWAY_EDIT_TIMEZONE;
		ai.nFunctionCodeAmount = 1 + name.length();
		// Example: "GMT+08:00" gives +, 8 and 00, so 480 minutes; "GMT-5" gives -300; a string
		// with no sign gives 0.
		Matcher m = Pattern.compile("([+-])(\\d{1,2})(?::?(\\d{2}))?").matcher(timeZone);
		int min = m.find() ? (Integer.parseInt(m.group(2)) * 60 + (m.group(3) == null ? 0 : Integer.parseInt(m.group(3))))
				* (m.group(1).equals("-") ? -1 : 1) : 0;
		// The offset goes out as a signed u16, so -300 is sent as D4 FE.
		ai.pFunctionCodeInfo.add((short) min);
		for (char c : name.toCharArray())
			ai.pFunctionCodeInfo.add((short) c);
		ArrayList<AccessoryDataInfo> list = new ArrayList<>();
		list.add(ai);
		// Sent as a single-part command 28 carrying just this record.
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, list);
	}

	@Override
	public int sendCMD27QueryFunction() {
		// One command 27 asks for all gateway fields plus firmware model, version and upgrade
		// status.
		return super.sendCMD27QueryFunction(new int[] {FUNCTION_CODE.GATEWAY_GET_ALARM_MODE, FUNCTION_CODE.GATEWAY_GET_QUERYALERT, FUNCTION_CODE.GATEWAY_GET_SOSSWITCH, FUNCTION_CODE.GATEWAY_GET_PANICALARM, FUNCTION_CODE.GATEWAY_GET_TIMEZONE, FUNCTION_CODE.GATEWAY_GET_NAME, FUNCTION_CODE.TUTK_CMD_GET_FW_MODEL, FUNCTION_CODE.TUTK_CMD_GET_FW_VERSION, FUNCTION_CODE.TUTK_CMD_GET_FW_UPGRADE});
	}

	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}

	/** Applies reported values in list order (codes from FUNCTION_CODE.GATEWAY_*). */
	static GatewayAccessory editAccessory(GatewayAccessory g) {
		// Statuses for which intTo_V_FunctionCodeInfo returns null are skipped. GET and EDIT codes
		// set the same field, so a later entry overrides an earlier one.
		for (Function_Status fs : g.functionStatus) {
			int[] v = AccessoryFactory.intTo_V_FunctionCodeInfo(fs);
			if (v == null)
				continue;
			switch (fs.nFunctionCode) {
			case FUNCTION_CODE.GATEWAY_GET_ALARM_MODE: case FUNCTION_CODE.GATEWAY_EDIT_ALARM_MODE:
				g.arm = v[0];
				if (v.length > 1)
					g.lastMode = v[1];
				break;
			case FUNCTION_CODE.GATEWAY_GET_QUERYALERT: case FUNCTION_CODE.GATEWAY_EDIT_MODIFYALERT: g.alarming = v[0]; break;
			case FUNCTION_CODE.GATEWAY_GET_SOSSWITCH: case FUNCTION_CODE.GATEWAY_EDIT_SOSSWITCH: g.sos = v[0]; break;
			case FUNCTION_CODE.GATEWAY_GET_PANICALARM: case FUNCTION_CODE.GATEWAY_EDIT_PANICALARM: g.panic = v[0]; break;
			case FUNCTION_CODE.GATEWAY_GET_TIMEZONE: case FUNCTION_CODE.GATEWAY_EDIT_TIMEZONE:
				// The first value goes in as a signed offset, and the name is every raw byte after
				// the first two, decoded by setTimeZone.
				g.setTimeZone((short) v[0], java.util.Arrays.copyOfRange(fs._V_FCI, 2, fs._V_FCI.length));
				break;
			// Name and firmware version reach base-class setters as raw bytes; the model is
			// decoded with CHARSET first.
			case FUNCTION_CODE.GATEWAY_GET_NAME: case FUNCTION_CODE.GATEWAY_EDIT_NAME: g.setName(fs._V_FCI); break;
			case FUNCTION_CODE.TUTK_CMD_GET_FW_MODEL: case FUNCTION_CODE.TUTK_CMD_SET_FW_MODEL: g.setDeviceType(new String(fs._V_FCI, Charset.forName(CHARSET))); break;
			case FUNCTION_CODE.TUTK_CMD_GET_FW_VERSION: case FUNCTION_CODE.TUTK_CMD_EDIT_FW_VERSION: g.setFWVersion(fs._V_FCI); break;
			case FUNCTION_CODE.TUTK_CMD_GET_FW_UPGRADE: case FUNCTION_CODE.TUTK_CMD_EDIT_FW_UPGRADE: g.setFWUpgradeStatus(v[0]); break;
			}
		}
		return g;
	}
}
