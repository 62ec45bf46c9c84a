/*
 * Change-password result: a short response and old and new password byte arrays, each paired with
 * its own length field; the arrays are null until assigned.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_8_Change_Password extends SHACMDRESULT{
	
	public class SChangePassword{
		public short pChange_Password_Response;
		public byte[] pOldPassword;
		public byte[] pNewPassword;
		public int nOldPasswordLen;
		public int nNewPasswordLen;
	}
	
	public SChangePassword _8_change_password;
	
	public SHACMDRESULT_4_Cmd_8_Change_Password(){
		_8_change_password = new SChangePassword();
	}
}
