/*
 * Integer constants for three arm modes, numbered 0, 1 and 2.
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

public class Arm_Mode_Type
{
	public static final int Home_Mode = 0; // 在家防禦
	public static final int Silence_Mode = 1; // 靜音防禦
	public static final int Alarm_Mode = 2; // 撤防
}
