/*
 * Models a lighting accessory. It caches on/off, brightness, RGB colour, hue, saturation and
 * colour temperature, fills that cache from the accessory's function-status entries in
 * editAccessory, and sends edit commands through iotcHACtrl. Reads go through
 * sendCMD27QueryFunction with a fixed code list. Some edits send a one-value AccessoryDataInfo;
 * colour and hue edits instead replace the accessory's function-status list with one entry and
 * send the whole accessory. Because sendEditColor and sendEditColorHue clear functionStatus, a
 * later editAccessory call on the same object sees only the entry they added.
 */
package com.tutk.SmartHome.dev.Accessory;

import android.graphics.Color;

import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.util.ArrayList;

public class LightingAccessory extends AccessoryBase {
	/**
	 * Passed unchanged to the base query in sendCMD27QueryFunction; editAccessory acts only on
	 * codes that have a case in its switch.
	 */
	private static final int[] functioncode = { FUNCTION_CODE.LIGHT_GET_ISONOFF, FUNCTION_CODE.LIGHT_GET_Brightness, FUNCTION_CODE.LIGHT_GET_Color, FUNCTION_CODE.LIGHT_GET_HUE, FUNCTION_CODE.LIGHT_GET_Saturation, FUNCTION_CODE.LIGHT_GET_Color_Temperature, FUNCTION_CODE.TUTK_CMD_GET_Name, 151 };
	private int openStatus;
	private int brightness;
	private int colorRED;
	private int colorGREEN;
	private int colorBLUE;
	private int hue;
	private int saturation;
	private int colorTemperature;
	/**
	 * Hue in degrees, derived either from the percent-style hue in setHue or from an RGB value in
	 * setColor; read back by getHueAngle.
	 */
	private int hueAngle;

	/**
	 * @param colorRED
	 *            the colorRED to set
	 */
	public void setColorRED(int colorRED) {
		this.colorRED = colorRED;
	}

	/**
	 * @param colorGREEN
	 *            the colorGREEN to set
	 */
	public void setColorGREEN(int colorGREEN) {
		this.colorGREEN = colorGREEN;
	}

	/**
	 * @param colorBLUE
	 *            the colorBLUE to set
	 */
	public void setColorBLUE(int colorBLUE) {
		this.colorBLUE = colorBLUE;
	}

	/**
	 * @param hue
	 *            the hue to set
	 */
	public void setHue(int hue) {
		// Scales hue from 0..100 to degrees, truncating toward zero: 50 gives 180 and 25 gives 90.
		hueAngle = (int) (hue * 360f / 100f);
		// Out-of-range results fall back to 0, e.g. hue 101 gives 363, which becomes 0; the raw
		// hue is still stored unclamped below.
		hueAngle = hueAngle < 0 || hueAngle > 360 ? 0 : hueAngle;
		this.hue = hue;
	}

	/**
	 * @param saturation
	 *            the saturation to set
	 */
	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	/**
	 * Copies decoded function-status values into the cached fields and returns the same instance.
	 * Entries that decode to null are skipped. Each entry has its own try, so one failing entry
	 * (for example a too-short array) does not stop the rest.
	 */
	static LightingAccessory editAccessory(LightingAccessory la) {
		// First pass applies all known codes; the second pass re-applies the
		// even codes so their values win over those set in the first pass.
		for (int i = 0; i < la.functionStatus.size(); i++) {
			int[] ints = AccessoryFactory
					.intTo_V_FunctionCodeInfo(la.functionStatus.get(i));

			try {
				if(ints==null)
					continue;
				switch (la.functionStatus.get(i).nFunctionCode) {
				case FUNCTION_CODE.LIGHT_GET_ISONOFF:
				case FUNCTION_CODE.LIGHT_EDIT_ISONOFF:
					la.setLightingOpenStatus(ints[0]);
					break;
				case FUNCTION_CODE.LIGHT_GET_Brightness:
				case FUNCTION_CODE.LIGHT_EDIT_Brightness:
					la.setBrightness(ints[0]);
					break;
				case FUNCTION_CODE.LIGHT_GET_HUE:
				case FUNCTION_CODE.LIGHT_EDIT_HUE:
					// Adds 256 to negative values so a signed byte maps to 0..255, e.g. -56
					// becomes 200; brightness and saturation get no such conversion.
					la.setHue(ints[0] < 0 ? ints[0] + 256 : ints[0]);
					break;
				case FUNCTION_CODE.LIGHT_GET_Saturation:
				case FUNCTION_CODE.LIGHT_EDIT_Saturation:
					la.setSaturation(ints[0]);
					break;
				case FUNCTION_CODE.LIGHT_GET_Color_Temperature:
				case FUNCTION_CODE.LIGHT_EDIT_Color_Temperature:
				la.setColorTemperature(ints[0]);
					break;
				case FUNCTION_CODE.LIGHT_GET_Color:
				case FUNCTION_CODE.LIGHT_EDIT_Color:
					// Colour is applied only when exactly three components were decoded; any other
					// length leaves the previous RGB untouched.
					if (ints.length == 3) {
						ints[0] = ints[0] < 0 ? ints[0] + 256 : ints[0];
						ints[1] = ints[1] < 0 ? ints[1] + 256 : ints[1];
						ints[2] = ints[2] < 0 ? ints[2] + 256 : ints[2];
						la.setColorRED(ints[0]);
						la.setColorGREEN(ints[1]);
						la.setColorBLUE(ints[2]);
					}
					break;

				case FUNCTION_CODE.TUTK_CMD_GET_Name:
				case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
					// The name comes from the entry's raw _V_FCI, not from the decoded ints.
					la.setName(la.functionStatus.get(i)._V_FCI);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// GET codes have no case in this loop, so when one field is given by both a GET and an
		// EDIT entry, the EDIT value ends up cached whatever their order in the list.
		for (int i = 0; i < la.functionStatus.size(); i++) {
			int[] ints = AccessoryFactory
					.intTo_V_FunctionCodeInfo(la.functionStatus.get(i));
			try {
				if(ints == null)
					continue;
				switch (la.functionStatus.get(i).nFunctionCode) {
				case FUNCTION_CODE.LIGHT_EDIT_ISONOFF:
					try {
						la.setLightingOpenStatus(ints[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case FUNCTION_CODE.LIGHT_EDIT_Brightness:
					la.setBrightness(ints[0]);
					break;
				case FUNCTION_CODE.LIGHT_EDIT_Saturation:
					la.setSaturation(ints[0]);
					break;
				case FUNCTION_CODE.LIGHT_EDIT_Color_Temperature:
					la.setColorTemperature(ints[0]);
					break;
				case FUNCTION_CODE.LIGHT_EDIT_Color:
					if (ints.length == 3) {
						ints[0] = ints[0] < 0 ? ints[0] + 256 : ints[0];
						ints[1] = ints[1] < 0 ? ints[1] + 256 : ints[1];
						ints[2] = ints[2] < 0 ? ints[2] + 256 : ints[2];
						la.setColorRED(ints[0]);
						la.setColorGREEN(ints[1]);
						la.setColorBLUE(ints[2]);
					}
					break;
				case FUNCTION_CODE.LIGHT_EDIT_HUE:
					la.setHue(ints[0] < 0 ? ints[0] + 256 : ints[0]);
					break;
				case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
					la.setName(la.functionStatus.get(i)._V_FCI);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return la;
	}

	@Override
	public int sendCMD27QueryFunction() {
		// Queries the fixed code list above through the base implementation and returns its
		// result.
		return super.sendCMD27QueryFunction(functioncode);
	}

	@Override
	public void sendChangePassword(String origPassword, String newPassword,
			String newPasswordAgain) {
		iotcHACtrl.hacmd_ChangePassword(origPassword, newPassword,
				newPasswordAgain);
	}

	@Override
	public void sendChangeLightingOpenStatus(int openStatus) {
		// Builds a single-value edit request. The short cast keeps only the low 16 bits of
		// openStatus, and the cached openStatus field is not changed here.
		AccessoryDataInfo acc = new AccessoryDataInfo();
		acc.nAID = this.aid;
		acc.nAccessoryType = this.type;
		acc.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_ISONOFF;
		acc.nFunctionCodeAmount = 1;
		acc.pFunctionCodeInfo.add((short) openStatus);
		ArrayList<AccessoryDataInfo> accessoryDataInfoList = new ArrayList<AccessoryDataInfo>();
		accessoryDataInfoList.add(acc);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1,
				accessoryDataInfoList);

	}

	@Override
	public void setLightingOpenStatus(int openStatus)
			throws NoSuchMethodException {
		this.openStatus = openStatus;
	}

	@Override
	public int getLightingOpenStatus() throws NoSuchMethodException {
		return openStatus;
	}

	@Override
	public void sendChangeBrightness(int brightness) {
		// Uses the same one-entry request shape as sendChangeLightingOpenStatus with the
		// brightness code; the cached brightness stays as it was.
		AccessoryDataInfo acc = new AccessoryDataInfo();
		acc.nAID = this.aid;
		acc.nAccessoryType = this.type;
		acc.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_Brightness;
		acc.nFunctionCodeAmount = 1;
		acc.pFunctionCodeInfo.add((short) brightness);
		ArrayList<AccessoryDataInfo> accessoryDataInfoList = new ArrayList<AccessoryDataInfo>();
		accessoryDataInfoList.add(acc);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1,
				accessoryDataInfoList);
	}

	@Override
	public void setBrightness(int brightness) throws NoSuchMethodException {
		this.brightness = brightness;
	}

	@Override
	public int getBrightness() throws NoSuchMethodException {
		return brightness;
	}

	@Override
	public int getSaturation() throws NoSuchMethodException {
		return saturation;
	}

	@Override
	public void setColor(int val) throws NoSuchMethodException {
		// Takes the RGB channels of an ARGB int, dropping alpha, and derives hueAngle from HSV;
		// the hue field itself is left unchanged.
		this.colorRED = Color.red(val);
		this.colorGREEN = Color.green(val);
		this.colorBLUE = Color.blue(val);
		float[] hsv = new float[3];
		Color.colorToHSV(val, hsv);
		// hueAngle is in degrees, as setHue stores it.
		hueAngle = (int) hsv[0];
	}

	@Override
	public int getHueAngle() throws NoSuchMethodException {
		return hueAngle;
	}

	@Override
	public int getHue() throws NoSuchMethodException {
		return hue;
	}

	@Override
	public int getColor() throws NoSuchMethodException {
		// Rebuilds an opaque colour from the cached channels, so any alpha passed to setColor is
		// lost.
		return Color.rgb(colorRED, colorGREEN, colorBLUE);
	}

	@Override
	public int sendEditColor() {
		int rst = 0;
		// Each channel is one byte followed by a zero byte, giving six bytes for a count of three.
		// Channels above 127 become negative bytes, which editAccessory maps back by adding 256.
		byte[] colorbuf = { (byte) colorRED, 0, (byte) colorGREEN, 0,
				(byte) colorBLUE, 0 };
		ArrayList<Accessory> accList = new ArrayList<Accessory>();
		// Clearing first makes this colour entry the only function status sent with the accessory;
		// all other codes are dropped from the list.
		this.getFunctionStatus().clear();
		Function_Status cf = new Function_Status(FUNCTION_CODE.LIGHT_EDIT_Color, 3, colorbuf);
		this.getFunctionStatus().add(cf);
		accList.add(this);
		rst = iotcHACtrl.hacmd_28EditQueryFunction(uid, accList);
		return rst;
	}

	@Override
	public int sendEditColorHue(int hue) {
		// Stores hue directly rather than through setHue, so hueAngle is not recomputed for this
		// value.
		this.hue = hue;
		int rst = 0;
		// Uses the same byte-then-zero layout as sendEditColor with a count of one; e.g. hue 200
		// is sent as the byte -56.
		byte[] statusbuf = { (byte) hue, 0 };
		ArrayList<Accessory> accList = new ArrayList<Accessory>();
		this.getFunctionStatus().clear();
		Function_Status fs = new Function_Status(FUNCTION_CODE.LIGHT_EDIT_HUE, 1, statusbuf);
		this.getFunctionStatus().add(fs);
		accList.add(this);
		rst = iotcHACtrl.hacmd_28EditQueryFunction(uid, accList);
		return rst;
	}

	@Override
	public void sendChangeColorSaturation(int saturation) {
		// A one-entry saturation edit in the same form as sendChangeBrightness; the cached
		// saturation is not updated here.
		AccessoryDataInfo acc = new AccessoryDataInfo();
		acc.nAID = this.aid;
		acc.nAccessoryType = this.type;
		acc.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_Saturation;
		acc.nFunctionCodeAmount = 1;
		acc.pFunctionCodeInfo.add((short) saturation);
		ArrayList<AccessoryDataInfo> accessoryDataInfoList = new ArrayList<AccessoryDataInfo>();
		accessoryDataInfoList.add(acc);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1,
				accessoryDataInfoList);
	}

	@Override
	public void sendChangeColorTemperature(int colorTemperature) {
		// A one-entry colour-temperature edit; the cached colorTemperature is only set through
		// setColorTemperature or editAccessory.
		AccessoryDataInfo acc = new AccessoryDataInfo();
		acc.nAID = this.aid;
		acc.nAccessoryType = this.type;
		acc.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_Color_Temperature;
		acc.nFunctionCodeAmount = 1;
		acc.pFunctionCodeInfo.add((short) colorTemperature);
		ArrayList<AccessoryDataInfo> accessoryDataInfoList = new ArrayList<AccessoryDataInfo>();
		accessoryDataInfoList.add(acc);

		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1,
				accessoryDataInfoList);
	}

	@Override
	public void setColorTemperature(int colorTemperature)
			throws NoSuchMethodException {
		this.colorTemperature = colorTemperature;
	}

	@Override
	public int getColorTemperature() throws NoSuchMethodException {
		return colorTemperature;
	}

	@Override
	public void setLight(int flag, int r, int g, int b) {
		ArrayList<AccessoryDataInfo> accessoryDataInfoList = new ArrayList<AccessoryDataInfo>();
		// 更新亮度
		AccessoryDataInfo acc = new AccessoryDataInfo();
		acc.nAID = this.aid;
		acc.nAccessoryType = this.type;

		acc.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_Brightness;
		acc.nFunctionCodeAmount = 1;
		// flag is sent as the brightness value, truncated to 16 bits by the cast, and it is the
		// only entry in the request.
		acc.pFunctionCodeInfo.add((short) flag);
		accessoryDataInfoList.add(acc);

		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1,
				accessoryDataInfoList);
	}

}
