/*
 * Models a Dayang light on top of the generic lighting accessory and adds a schedule held as a
 * list of six-value entries. sendCMD27QueryFunction asks for this model's function codes, and
 * sendDayangSchedule packs the schedule into one edit status and sends it. editAccessory writes
 * received statuses back onto the object in two passes over functionStatus, so edit-code values
 * override query-code values regardless of their order.
 */
package com.tutk.SmartHome.dev.Accessory.Dayang;

import android.util.Log;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;
import com.tutk.SmartHome.dev.Accessory.Function_Status;
import com.tutk.SmartHome.dev.Accessory.LightingAccessory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DayangLighting2Accessory extends LightingAccessory {
	/**
	 * The setter stores the caller's list itself, so later changes to that list show up here.
	 */
	public List<int[]> nScheduleData = new ArrayList<int[]>();
	/**
	 * Query list without a color temperature code, though editAccessory still applies one if it
	 * arrives.
	 */
	private static final int[] functioncode = {FUNCTION_CODE.LIGHT_GET_ISONOFF, FUNCTION_CODE.LIGHT_GET_Brightness, FUNCTION_CODE.LIGHT_GET_Color, FUNCTION_CODE.LIGHT_GET_HUE, FUNCTION_CODE.LIGHT_GET_Saturation, FUNCTION_CODE.Dayang_CMD_GET_Schedule, FUNCTION_CODE.TUTK_CMD_GET_Name};

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functioncode);
	}

	@Override
	public List<int[]> getDayangScheduleData() {
		return nScheduleData;
	}

	@Override
	public void setDayangScheduleData(List<int[]> data) {
		nScheduleData = data;
	}

	@Override
	public int sendDayangSchedule() {
		List<Accessory> listAccessory = new ArrayList<Accessory>();

		// each value is written to every second byte of the buffer
		byte[] bSchedule = new byte[nScheduleData.size()*12];
		// sData counts values, six per entry, so entry k fills bytes 12k to 12k+11: its values go
		// at offsets 0, 2, 4, 6, 8 and 10, and the odd offsets stay 0.
		int sData = 0;
		for(int[] data : nScheduleData) {
			// The byte cast keeps only the low 8 bits, for example 256 becomes 0.
			bSchedule[sData*2] = (byte)data[0];
			bSchedule[(++sData)*2] = (byte)data[1];
			bSchedule[(++sData)*2] = (byte)data[2];
			bSchedule[(++sData)*2] = (byte)data[3];
			bSchedule[(++sData)*2] = (byte)data[4];
			bSchedule[(++sData)*2] = (byte)data[5];
			sData++;
		}
		Log.d("Schedule", Arrays.toString(bSchedule)+"===");

		// The length argument is the value count, six per entry, not the buffer size: two entries
		// give a 24-byte buffer with length 12, and an empty schedule gives an empty buffer with
		// length 0.
		Function_Status fs = new Function_Status(FUNCTION_CODE.Dayang_CMD_EDIT_Schedule,nScheduleData.size()*6, bSchedule);

		// The shared status list is emptied so this schedule edit is the only entry sent; the
		// amount must then match the list size.
		getFunctionStatus().clear();
		getFunctionStatus().add(fs);
		setFunctionAmount(getFunctionStatus().size());
		listAccessory.add(this);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, listAccessory);
	}

	/**
	 * Applies decoded statuses to _AcBase and returns it; each entry's own try block logs a
	 * failing entry and moves on to the next one.
	 */
	public static DayangLighting2Accessory editAccessory(
			DayangLighting2Accessory _AcBase) {

		for (int i = 0; i < _AcBase.functionStatus.size(); i++) {
			int[] vi = AccessoryFactory.intTo_V_FunctionCodeInfo(_AcBase.functionStatus.get(i));

			if (vi != null)
				try {
					int FunctionCode = _AcBase.functionStatus.get(i).nFunctionCode;

					switch (FunctionCode) {

					case FUNCTION_CODE.LIGHT_GET_ISONOFF:
					case FUNCTION_CODE.LIGHT_EDIT_ISONOFF:
						_AcBase.setLightingOpenStatus(vi[0]);
						break;
					case FUNCTION_CODE.LIGHT_GET_Brightness:
					case FUNCTION_CODE.LIGHT_EDIT_Brightness:
						// Stored as decoded, without the negative-to-0..255 mapping applied to the
						// color channels.
						_AcBase.setBrightness(vi[0]);
						break;

					case FUNCTION_CODE.LIGHT_GET_Color:
					case FUNCTION_CODE.LIGHT_EDIT_Color:
						// Only exactly three values set the color; other lengths keep the old one.
						if (vi.length == 3) {
							_AcBase.setColorRED(vi[0]<0?vi[0]+256:vi[0]);
							_AcBase.setColorGREEN(vi[1]<0?vi[1]+256:vi[1]);
							_AcBase.setColorBLUE(vi[2]<0?vi[2]+256:vi[2]);
						}
						break;

					case FUNCTION_CODE.LIGHT_GET_HUE:
					case FUNCTION_CODE.LIGHT_EDIT_HUE:
						_AcBase.setHue(vi[0]);
						break;

					case FUNCTION_CODE.LIGHT_GET_Saturation:
					case FUNCTION_CODE.LIGHT_EDIT_Saturation:
						_AcBase.setSaturation(vi[0]);
						break;

					case FUNCTION_CODE.LIGHT_GET_Color_Temperature:
					case FUNCTION_CODE.LIGHT_EDIT_Color_Temperature:
						_AcBase.setColorTemperature(vi[0]);
						break;

					case FUNCTION_CODE.Dayang_CMD_GET_Schedule:
					case FUNCTION_CODE.Dayang_CMD_EDIT_Schedule:
						// each schedule entry holds six values
						List<int[]> scheduleData = new ArrayList<int[]>();
						// A length not divisible by six throws on the read past the end; the catch
						// logs it and the schedule keeps its old value.
						for (int j = 0; j < vi.length;) {
							int[] sData = new int[6];
							sData[0] = vi[j++];
							sData[1] = vi[j++];
							sData[2] = vi[j++];
							sData[3] = vi[j++];
							sData[4] = vi[j++];
							sData[5] = vi[j++];
							scheduleData.add(sData);
						}
						_AcBase.setDayangScheduleData(scheduleData);

						break;

					case FUNCTION_CODE.TUTK_CMD_GET_Name:
					case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
						_AcBase.setName(_AcBase.functionStatus.get(i)._V_FCI);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				;
		}
		for (int i = 0; i < _AcBase.functionStatus.size(); i++) {
			int[] vi = AccessoryFactory.intTo_V_FunctionCodeInfo(_AcBase.functionStatus.get(i));
			if (vi != null)
				try {
					int FunctionCode = _AcBase.functionStatus.get(i).nFunctionCode;
					switch (FunctionCode) {
					case FUNCTION_CODE.LIGHT_EDIT_ISONOFF:
						try {
							_AcBase.setLightingOpenStatus(vi[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case FUNCTION_CODE.LIGHT_EDIT_Brightness:
						_AcBase.setBrightness(vi[0]);
						break;

					case FUNCTION_CODE.LIGHT_EDIT_Color:
						if (vi.length == 3) {
							_AcBase.setColorRED(vi[0]<0?vi[0]+256:vi[0]);
							_AcBase.setColorGREEN(vi[1]<0?vi[1]+256:vi[1]);
							_AcBase.setColorBLUE(vi[2]<0?vi[2]+256:vi[2]);
						}
						break;

					case FUNCTION_CODE.LIGHT_EDIT_HUE:
						_AcBase.setHue(vi[0]);
						break;

					case FUNCTION_CODE.LIGHT_EDIT_Saturation:
						_AcBase.setSaturation(vi[0]);
						break;

					case FUNCTION_CODE.LIGHT_EDIT_Color_Temperature:
						_AcBase.setColorTemperature(vi[0]);
						break;

					case FUNCTION_CODE.Dayang_CMD_EDIT_Schedule:
						List<int[]> scheduleData = new ArrayList<int[]>();
						for (int j = 0; j < vi.length;) {
							int[] sData = new int[6];
							sData[0] = vi[j++];
							sData[1] = vi[j++];
							sData[2] = vi[j++];
							sData[3] = vi[j++];
							sData[4] = vi[j++];
							sData[5] = vi[j++];
							scheduleData.add(sData);
						}
						_AcBase.setDayangScheduleData(scheduleData);
						break;

					case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
						_AcBase.setName(_AcBase.functionStatus.get(i)._V_FCI);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				;
		}

		return _AcBase;
	}
}
