/*
 * Accessory command result extended with one int sid field.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function  extends SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE {

	public int sid;
    
}
