/*
 * Status of all switchers: a count and a boolean array that stays null until assigned; the count
 * is not tied to the array length.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_6_AllSwitcherStatus extends SHACMDRESULT{
	
	public class STOTALSWTSTATUS{
		public int nNumOfTotalSwtStatus;
		public boolean[] pTotalSwtStatus;
	}
	
	public STOTALSWTSTATUS _6_total_switcher_status;
	
	public SHACMDRESULT_4_Cmd_6_AllSwitcherStatus(){
		_6_total_switcher_status = new STOTALSWTSTATUS();
	}
}
