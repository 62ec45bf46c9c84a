/*
 * Result holding one ClassCode value, which is null until assigned.
 */
package com.tutk.SmartHome.cmdtype;

import com.tutk.SmartHome.dev.ClassCode;

public class SHACMDRESULT_4_Cmd_2_DevClassCode extends SHACMDRESULT{
	
	public ClassCode _2_usDevClassCode;
}
