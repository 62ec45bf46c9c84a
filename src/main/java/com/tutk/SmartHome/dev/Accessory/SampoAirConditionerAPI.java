/*
 * Declares one setter for the air conditioner's open status; it may throw NoSuchMethodException.
 */
package com.tutk.SmartHome.dev.Accessory;

public interface SampoAirConditionerAPI {
	void setSampoAirConditionerOpenStatus(int status) throws NoSuchMethodException;
}
