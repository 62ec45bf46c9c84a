/*
 * Authentication result: a short response plus password bytes and their length, which stay null
 * and zero until filled.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_7_Client_Authentication extends SHACMDRESULT{
	
	public class SPassword{
		public short pResponse;
		public byte[] pPassword;
		public int nPasswordLen;
	}
	
	public SPassword _7_password;
	
	public SHACMDRESULT_4_Cmd_7_Client_Authentication(){
		_7_password = new SPassword();
	}
}
