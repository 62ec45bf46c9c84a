package com.tutk.SmartHome.dev.Accessory;

/** Air conditioner: reports like a triggered-type accessory. */
public class SampoAirConditionerAccessory extends TriggeredTypeAccessory {
	static SampoAirConditionerAccessory editAccessory(SampoAirConditionerAccessory acc) {
		TriggeredTypeAccessory.editAccessory(acc);
		return acc;
	}
}
