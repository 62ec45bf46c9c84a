/*
 * Status of one switcher, its index and whether it is on, in an eagerly created holder.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_5_SwitcherStatus extends SHACMDRESULT{
	
	public class SSWTSTATUS{
		public int index;
		public boolean isON;
	}
	
	public SSWTSTATUS _5_switcher_status;
	
	public SHACMDRESULT_4_Cmd_5_SwitcherStatus(){
		_5_switcher_status = new SSWTSTATUS();
	}
}
