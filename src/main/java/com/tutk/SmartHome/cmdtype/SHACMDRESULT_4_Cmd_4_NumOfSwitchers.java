/*
 * Result holding the switcher count as a short, which is zero by default.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_4_NumOfSwitchers extends SHACMDRESULT{
	
	
	public short _4_numOfSwitchers;
}
