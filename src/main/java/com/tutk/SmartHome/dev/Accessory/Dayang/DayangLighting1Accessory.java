/*
 * Adds an auto light color to the second Dayang light model: it queries one more function code,
 * sends an auto-color edit, and keeps the latest color in nAutoColor. editAccessory writes decoded
 * entries from the shared functionStatus list onto the accessory in two passes. The second pass
 * handles only edit codes, so an edit value always overrides the matching query value, whatever
 * their order in the list. Sending an edit replaces that list with one entry before this accessory
 * is passed to iotcHACtrl.
 */
package com.tutk.SmartHome.dev.Accessory.Dayang;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;
import com.tutk.SmartHome.dev.Accessory.Function_Status;

import java.util.ArrayList;
import java.util.List;

public class DayangLighting1Accessory extends DayangLighting2Accessory {
	/**
	 * Last auto light color set by a caller or by editAccessory from a received status; it is 0
	 * until one arrives.
	 */
	int nAutoColor;
	/**
	 * The parent's query list plus the auto light color code, sent in this order.
	 */
	private static final int[] functioncode = {FUNCTION_CODE.LIGHT_GET_ISONOFF, FUNCTION_CODE.LIGHT_GET_Brightness, FUNCTION_CODE.LIGHT_GET_Color, FUNCTION_CODE.LIGHT_GET_HUE, FUNCTION_CODE.LIGHT_GET_Saturation, FUNCTION_CODE.Dayang_CMD_GET_Schedule, FUNCTION_CODE.Dayang_CMD_GET_AutoLightColor, FUNCTION_CODE.TUTK_CMD_GET_Name};

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functioncode);
	}

	@Override
	public void sendDayangLightingAutoColor(int color)
			throws NoSuchMethodException {
		// Only the low 8 bits of color are sent; for example 300 becomes 44, and 200 is stored as
		// the byte -56.
		byte[] bColor = {(byte) color};
		List<Accessory> listAccessory = new ArrayList<Accessory>();

		Function_Status fs=new Function_Status(FUNCTION_CODE.Dayang_CMD_EDIT_AutoLightColor, bColor.length, bColor);

		// The status list is shared with editAccessory and the query sender, so it is emptied to
		// make this edit the only entry sent; the amount must then match the list size.
		getFunctionStatus().clear();
		getFunctionStatus().add(fs);
		setFunctionAmount(getFunctionStatus().size());
		listAccessory.add(this);
		// nAutoColor is not changed here, only by the setter or when a status comes back through
		// editAccessory.
		iotcHACtrl.hacmd_28EditQueryFunction(uid,listAccessory);
	}

	@Override
	public void setDayangLightingAutoColor(int color) throws NoSuchMethodException {
		nAutoColor = color;
	}

	@Override
	public int getDayangLightingAutoColor() throws NoSuchMethodException {
		return nAutoColor;
	}
	
	/**
	 * Applies every decoded status entry to _AcBase and returns the same object. Each entry has
	 * its own try block, so a failing entry is logged and the rest are still applied.
	 */
	public static DayangLighting1Accessory editAccessory(DayangLighting1Accessory _AcBase)
	{
		
		for(int i=0;i<_AcBase.functionStatus.size();i++)
		{
			int []vi=AccessoryFactory.intTo_V_FunctionCodeInfo(_AcBase.functionStatus.get(i));
			
			// Entries the factory does not decode into ints are skipped.
			if (vi!=null)
				try {
					int FunctionCode = _AcBase.functionStatus.get(i).nFunctionCode;
					
					switch(FunctionCode)
					{
						
						case FUNCTION_CODE.LIGHT_GET_ISONOFF:
						case FUNCTION_CODE.LIGHT_EDIT_ISONOFF:
							_AcBase.setLightingOpenStatus(vi[0]);
							break;
						case FUNCTION_CODE.LIGHT_GET_Brightness:
						case FUNCTION_CODE.LIGHT_EDIT_Brightness:
							// Maps a signed byte onto 0 to 255, for example -56 becomes 200; the
							// parent class stores brightness as decoded.
							_AcBase.setBrightness(vi[0]<0?vi[0]+256:vi[0]);
							break;
					
							
						case FUNCTION_CODE.LIGHT_GET_Color:
						case FUNCTION_CODE.LIGHT_EDIT_Color:
							// Color is set only when exactly three values arrive, one each for
							// red, green and blue; any other length keeps the old color.
							if (vi.length==3)
							{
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
							// Values are read six at a time; a length that is not a multiple of
							// six throws on the read past the end, the catch logs it, and the
							// stored schedule stays as it was.
							for(int j=0;j<vi.length; )
							{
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
							
						case FUNCTION_CODE.Dayang_CMD_GET_AutoLightColor:
						case FUNCTION_CODE.Dayang_CMD_EDIT_AutoLightColor:
							_AcBase.setDayangLightingAutoColor(vi[0]);
							break;
						
					case FUNCTION_CODE.TUTK_CMD_GET_Name:
					case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
						_AcBase.setName(_AcBase.functionStatus.get(i)._V_FCI);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				};
		}
		for(int i=0;i<_AcBase.functionStatus.size();i++)
		{
			int []vi=AccessoryFactory.intTo_V_FunctionCodeInfo(_AcBase.functionStatus.get(i));
			if (vi!=null)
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
						_AcBase.setBrightness(vi[0]<0?vi[0]+256:vi[0]);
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
						for(int j=0;j<vi.length; )
						{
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

					case FUNCTION_CODE.Dayang_CMD_EDIT_AutoLightColor:
						_AcBase.setDayangLightingAutoColor(vi[0]);
						break;
					
					case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
						_AcBase.setName(_AcBase.functionStatus.get(i)._V_FCI);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				};
		}
		
		return _AcBase;
	}
}
