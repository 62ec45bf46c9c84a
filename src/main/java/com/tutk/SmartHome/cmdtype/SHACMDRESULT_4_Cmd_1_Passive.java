/*
 * Passive command result; the inner store is created, but its pData stays null and its numbers
 * zero until filled.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_1_Passive extends SHACMDRESULT{
	
	public class SPASSIVESTORE{
		public short usPID;
		public int   nDataLen;
		public byte[] pData;
		public boolean bACK;
	}

	public SPASSIVESTORE _1_passive;

	public SHACMDRESULT_4_Cmd_1_Passive(){
		_1_passive = new SPASSIVESTORE();
	}
}
