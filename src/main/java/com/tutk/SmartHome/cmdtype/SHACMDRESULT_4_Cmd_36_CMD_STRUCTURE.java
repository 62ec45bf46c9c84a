/*
 * Result with a raw byte array payload, null until assigned, and no count fields.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_36_CMD_STRUCTURE extends SHACMDRESULT{
	
	public byte[] p_N_DataInfo;
	
}
