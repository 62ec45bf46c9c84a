/*
 * Maps device class numbers, as carried in the two-byte class code field, to constants. The
 * numbers do not follow declaration order: IP_Camera is 1023, BOX 997 and the rest lie between 221
 * and 255. map falls back to UNKNOWN, never null.
 */
package com.tutk.SmartHome.dev;

public enum ClassCode {
	UNKNOWN(0),
	IP_Camera(1023),
	SmartPowerStrip(255),
	SmartOutlet(254),
	SmartOutlet_STT_TypeA(253),
	SmartOutlet_STT_TypeB(252),
	SmartIRRemote(251),
	AbocomOutlet(250),
	Bilink4channelowerstrip(249),
	HomeGateway(248),
	PhilipsLight(247),
	Bosch(246),
	EuropeanZhitong(245),
	TUTKGateway(244),
	Sampo_AIR_CONDITIONER(243),
	TUTK_Plug(242),
	TUTK_Light(241),
	TUTK_PIR(239),  //PIR
	TUTK_Door(238),  //DoorMagnet
	TUTK_Water(237),
	TUTK_Smoke(236),
	TUTK_Siren(235),
	TUTK_Gas(234),
	TUTK_Vibrate(233),
	
	Plug_1_Dayang(232),
	Plug_2_Dayang(231),
	Light_1_Dayang(230),
	Light_2_Dayang(229),
	PIR_1_Dayang(228),
	Door_1_Dayang(227),	
	Radiator_ZhongHan(226),
	Temperature_ZhongHan(225),	
	Siren_1_Dayang(223),	
	Gateway_1_Dayang(222),	
	SOS_ZhongHan(221),
	BOX(997),
	;
	
	private int value;
	
	ClassCode(int i) {
		this.value = i;
	}

	static public ClassCode map(int value) {
		for (ClassCode type : ClassCode.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public int getValue() {
		return value;
	}
}
