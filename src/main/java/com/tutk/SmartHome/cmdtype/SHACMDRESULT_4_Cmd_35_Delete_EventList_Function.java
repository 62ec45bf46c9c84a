/*
 * Delete-event-list result carrying one int flag beyond the base fields.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_35_Delete_EventList_Function extends SHACMDRESULT{
	
	public int flag;
	
}
