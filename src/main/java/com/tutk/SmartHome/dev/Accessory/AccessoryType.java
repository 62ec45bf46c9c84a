/*
 * Maps each accessory kind to its numeric id. map does a linear search over all values and returns
 * null for an unknown id, so callers must handle a missing type.
 */
package com.tutk.SmartHome.dev.Accessory;

/** Accessory types; the id is what the device sends (u32) and the database stores. */
public enum AccessoryType {
	GATEWAY(1), LIGHT(2), PLUG(3), IPCAM(4), DOOR_SENSOR(5), SMOKE_SENSOR(6), WATERLEAK_SENSOR(7), PIR_SENSOR(8),
	GAS_SENSOR(9), VIBRATE_SENSOR(10), SIREN_SENSOR(11), SOS_SENSOR(12), LEAK_SENSOR(13), IPCAMERA_SENSOR(14),
	AIR_CONDITIONER(15), BOX(16), Plug_1_Dayang(17), Plug_2_Dayang(18), Light_1_Dayang(19), Light_2_Dayang(20),
	PIR_1_Dayang(21), Door_1_Dayang(22), Gateway_1_Dayang(23), Siren_1_Dayang(24), Radiator_ZhongHan(25),
	Temperature_ZhongHan(26);

	private final int id;

	AccessoryType(int id) {
		this.id = id;
	}

	public int getTypeID() {
		return id;
	}

	/**
	 * Example: map(5) gives DOOR_SENSOR, map(0) gives null.
	 */
	public static AccessoryType map(int id) {
		for (AccessoryType t : values())
			if (t.id == id)
				return t;
		return null;
	}
}
