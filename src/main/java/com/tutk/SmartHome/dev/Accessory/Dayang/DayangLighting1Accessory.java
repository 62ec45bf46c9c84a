package com.tutk.SmartHome.dev.Accessory.Dayang;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.Function_Status;

import java.util.ArrayList;
import java.util.List;

public class DayangLighting1Accessory extends DayangLighting2Accessory {
	int nAutoColor;
	private static final int[] functioncode = {1, 3, 5, 9, 11, 151, 153, 253};

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functioncode);
	}

	@Override
	public void sendDayangLightingAutoColor(int color)
			throws NoSuchMethodException {
		byte[] bColor = {(byte) color};
		List<Accessory> listAccessory = new ArrayList<Accessory>();

		// Code 154 carries the colour as one byte, so only its low 8 bits are sent.
		Function_Status fs=new Function_Status(154, bColor.length, bColor);

		// The list is cleared first so the edit command carries only this entry, and any earlier
		// entries are lost.
		getFunctionStatus().clear();
		getFunctionStatus().add(fs);
		setFunctionAmount(getFunctionStatus().size());
		listAccessory.add(this);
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
	 * This uses the same two-pass scheme as the other accessories, where even codes are reapplied
	 * in the second pass and override odd ones. An exception in one entry is logged and the loop
	 * moves on to the next entry.
	 */
	public static DayangLighting1Accessory editAccessory(DayangLighting1Accessory _AcBase)
	{
		
		for(int i=0;i<_AcBase.functionStatus.size();i++)
		{
			int []vi=AccessoryFactory.intTo_V_FunctionCodeInfo(_AcBase.functionStatus.get(i));
			
			if (vi!=null)
				try {
					int FunctionCode = _AcBase.functionStatus.get(i).nFunctionCode;
					
					switch(FunctionCode)
					{
						
						case 1:
						case 2:
							_AcBase.setLightingOpenStatus(vi[0]);
							break;
						case 3:
						case 4:
							// This converts a signed byte to 0..255, so -1 becomes 255.
							_AcBase.setBrightness(vi[0]<0?vi[0]+256:vi[0]);
							break;
					
							
						case 5:
						case 6:
							// The colour is applied only when exactly three values are present.
							if (vi.length==3)
							{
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
							// Each entry takes six values. A length that is not a multiple of six,
							// such as 13, throws inside the loop, the catch swallows it and the
							// schedule is left unchanged.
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
							
						case 153:
						case 154:
							_AcBase.setDayangLightingAutoColor(vi[0]);
							break;
						
					case 253:
					case 254:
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
					case 2:
						try {
							_AcBase.setLightingOpenStatus(vi[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 4:
						_AcBase.setBrightness(vi[0]<0?vi[0]+256:vi[0]);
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

					case 154:
						_AcBase.setDayangLightingAutoColor(vi[0]);
						break;
					
					case 254:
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
