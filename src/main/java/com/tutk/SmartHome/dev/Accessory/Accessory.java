/*
 * Declares one contract for a home-automation accessory that merges ten capability interfaces with
 * identity, naming, firmware-upgrade, function-status, controller and database-key accessors, so
 * callers can work with any device through a single type.
 */
package com.tutk.SmartHome.dev.Accessory;

import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.dev.Accessory.Dayang.DayangLightingAPI;
import com.tutk.SmartHome.dev.Accessory.Dayang.DayangPlugAPI;
import com.tutk.SmartHome.dev.Accessory.Dayang.DayangSirenAPI;

import java.util.ArrayList;

/**
 * API 提供兩塊功能，一部分是基礎功能，另一部分則是應用功能
 */
public abstract interface Accessory extends LightingAPI, SmartPlugAPI, SampoAirConditionerAPI, TriggeredTypeAPI, DayangLightingAPI, DayangPlugAPI, GatewayAPI, RaditorAPI, TemperatureAPI, DayangSirenAPI
{
	/**
	 * 手動觸發RESP_CMD_27回報
	 */
	public abstract int sendCMD27QueryFunction() throws NoSuchMethodException;
	
	/**
	 * Overloads rather than overrides Object.equals(Object), so hash-based collections and
	 * List.contains still use Object's equality unless an implementation overrides that as well.
	 */
	public abstract boolean equals(Accessory accessory);
	
	public abstract int getFWUpgradeStatus();
	
	public abstract String getFWVersion();
	
	public abstract void setFWVersion(String Version);
	
	/**
	 * Returns the concrete ArrayList type, so every implementation must hand back an ArrayList
	 * rather than any other List.
	 */
	public abstract ArrayList<Function_Status> getFunctionStatus();
	
	public abstract int setAccessoryName(String str);
	
	public abstract int setAccessoryUpgrade(String str);
	
	public abstract int startFWUpgrade();
	
	public abstract AccessoryType getType();
	
	public abstract String getUID();

	public abstract int getAID();
	
	public abstract int getStatus();
	
	public abstract String getDeviceType();
	
	public abstract void setDeviceType(String deviceType);
	
	public abstract String getName();
	
	public abstract void setName(String name);
	
	public abstract String getAvatorPath();
	
	public abstract void setAvatorPath(String avatorPath);
	
	public abstract int getFunctionAmount();
	
	public abstract void setFunctionAmount(int amount);
	
	public abstract IOTCHomeAutomationCtrl getIotcHACtrl();
	
	public abstract void setIotcHACtrl(IOTCHomeAutomationCtrl iotcHACtrl);
	
	public abstract void sendChangePassword(String oldPW, String newPW, String newPWAgain);
	
	public abstract long getDatabasePrimaryKey();
	
	public abstract void setDatabasePrimaryKey(long primaryKey);
}
