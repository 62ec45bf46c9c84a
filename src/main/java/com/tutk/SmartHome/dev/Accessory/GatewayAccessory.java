package com.tutk.SmartHome.dev.Accessory;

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
		ai.nFunctionCode = 0x9C;
		ai.nFunctionCodeAmount = 1 + name.length();
		Matcher m = Pattern.compile("([+-])(\\d{1,2})(?::?(\\d{2}))?").matcher(timeZone);
		int min = m.find() ? (Integer.parseInt(m.group(2)) * 60 + (m.group(3) == null ? 0 : Integer.parseInt(m.group(3))))
				* (m.group(1).equals("-") ? -1 : 1) : 0;
		ai.pFunctionCodeInfo.add((short) min);
		for (char c : name.toCharArray())
			ai.pFunctionCodeInfo.add((short) c);
		ArrayList<AccessoryDataInfo> list = new ArrayList<>();
		list.add(ai);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, list);
	}

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(new int[] {0x03, 0x05, 0x07, 0x0F, 0x9B, 0xFD, 0xF7, 0xF9, 0xFB});
	}

	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}

	/** Applies reported values in list order (codes from FUNCTION_CODE.GATEWAY_*). */
	static GatewayAccessory editAccessory(GatewayAccessory g) {
		for (Function_Status fs : g.functionStatus) {
			int[] v = AccessoryFactory.intTo_V_FunctionCodeInfo(fs);
			if (v == null)
				continue;
			switch (fs.nFunctionCode) {
			case 0x03: case 0x04:
				g.arm = v[0];
				if (v.length > 1)
					g.lastMode = v[1];
				break;
			case 0x05: case 0x06: g.alarming = v[0]; break;
			case 0x07: case 0x08: g.sos = v[0]; break;
			case 0x0F: case 0x10: g.panic = v[0]; break;
			case 0x9B: case 0x9C:
				g.setTimeZone((short) v[0], java.util.Arrays.copyOfRange(fs._V_FCI, 2, fs._V_FCI.length));
				break;
			case 0xFD: case 0xFE: g.setName(fs._V_FCI); break;
			case 0xF7: case 0xF8: g.setDeviceType(new String(fs._V_FCI, Charset.forName(CHARSET))); break;
			case 0xF9: case 0xFA: g.setFWVersion(fs._V_FCI); break;
			case 0xFB: case 0xFC: g.setFWUpgradeStatus(v[0]); break;
			}
		}
		return g;
	}
}
