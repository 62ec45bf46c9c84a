/*
 * Result holding a device version as a char array, which is null until assigned.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_29_DevVersion extends SHACMDRESULT{
	
	public char[] _29_usDevVersion;
}
