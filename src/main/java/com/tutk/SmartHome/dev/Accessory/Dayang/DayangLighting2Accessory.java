package com.tutk.SmartHome.dev.Accessory.Dayang;

import android.util.Log;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.Function_Status;
import com.tutk.SmartHome.dev.Accessory.LightingAccessory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a schedule made of six-value entries on top of LightingAccessory.
 */
public class DayangLighting2Accessory extends LightingAccessory {
	public List<int[]> nScheduleData = new ArrayList<int[]>();
	private static final int[] functioncode = {1, 3, 5, 9, 11, 151, 253};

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
		// Keeps the caller's list itself, so later changes to that list show up here.
		nScheduleData = data;
	}

	@Override
	public int sendDayangSchedule() {
		List<Accessory> listAccessory = new ArrayList<Accessory>();

		// each value is written to every second byte of the buffer
		byte[] bSchedule = new byte[nScheduleData.size()*12];
		// Entry k fills the even offsets from 12k to 12k+10, and the odd bytes stay zero. One
		// entry {1,2,3,4,5,6} gives [1,0,2,0,3,0,4,0,5,0,6,0], and an empty schedule gives an
		// empty buffer.
		int sData = 0;
		for(int[] data : nScheduleData) {
			bSchedule[sData*2] = (byte)data[0];
			bSchedule[(++sData)*2] = (byte)data[1];
			bSchedule[(++sData)*2] = (byte)data[2];
			bSchedule[(++sData)*2] = (byte)data[3];
			bSchedule[(++sData)*2] = (byte)data[4];
			bSchedule[(++sData)*2] = (byte)data[5];
			sData++;
		}
		Log.d("Schedule", Arrays.toString(bSchedule)+"===");

		// The length argument counts six per entry, which is half the buffer's byte length.
		Function_Status fs = new Function_Status(152,nScheduleData.size()*6, bSchedule);

		// Clearing the list leaves the schedule as the only entry sent.
		getFunctionStatus().clear();
		getFunctionStatus().add(fs);
		setFunctionAmount(getFunctionStatus().size());
		listAccessory.add(this);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, listAccessory);
	}

	/**
	 * Odd and even codes are applied first, then even codes again so that report values override
	 * query values. An exception in one entry is logged and that entry is skipped.
	 */
	public static DayangLighting2Accessory editAccessory(
			DayangLighting2Accessory _AcBase) {

		for (int i = 0; i < _AcBase.functionStatus.size(); i++) {
			int[] vi = AccessoryFactory.intTo_V_FunctionCodeInfo(_AcBase.functionStatus.get(i));

			if (vi != null)
				try {
					int FunctionCode = _AcBase.functionStatus.get(i).nFunctionCode;

					switch (FunctionCode) {

					case 1:
					case 2:
						_AcBase.setLightingOpenStatus(vi[0]);
						break;
					case 3:
					case 4:
						// Brightness is passed as decoded, without the signed-byte adjustment used
						// for the colour channels.
						_AcBase.setBrightness(vi[0]);
						break;

					case 5:
					case 6:
						if (vi.length == 3) {
							_AcBase.setColorRED(vi[0]<0?vi[0]+256:vi[0]);
							_AcBase.setColorGREEN(vi[1]<0?vi[1]+256:vi[1]);
							_AcBase.setColorBLUE(vi[2]<0?vi[2]+256:vi[2]);
						}
						break;

					case 9:
					case 10:
						_AcBase.setHue(vi[0]);
						break;

					case 11:
					case 12:
						_AcBase.setSaturation(vi[0]);
						break;

					case 13:
					case 14:
						_AcBase.setColorTemperature(vi[0]);
						break;

					case 151:
					case 152:
						// each schedule entry holds six values
						List<int[]> scheduleData = new ArrayList<int[]>();
						// A length that is not a multiple of six runs past the array. The
						// exception is caught below and the schedule stays as it was.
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

					case 253:
					case 254:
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
					case 2:
						try {
							_AcBase.setLightingOpenStatus(vi[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 4:
						_AcBase.setBrightness(vi[0]);
						break;

					case 6:
						if (vi.length == 3) {
							_AcBase.setColorRED(vi[0]<0?vi[0]+256:vi[0]);
							_AcBase.setColorGREEN(vi[1]<0?vi[1]+256:vi[1]);
							_AcBase.setColorBLUE(vi[2]<0?vi[2]+256:vi[2]);
						}
						break;

					case 10:
						_AcBase.setHue(vi[0]);
						break;

					case 12:
						_AcBase.setSaturation(vi[0]);
						break;

					case 14:
						_AcBase.setColorTemperature(vi[0]);
						break;

					case 152:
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

					case 254:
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
