/*
 * Shared base for accessory command results: counters, nParingStatus, amount, raw data bytes and
 * an isLastCMD flag.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE extends SHACMDRESULT {
	public int nCountIndex;
	public int nTotalcount;
	public int nParingStatus;
	public int nAmount;
	public byte[] p_N_DataInfo;
	public boolean isLastCMD;
	
}
