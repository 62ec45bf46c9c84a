/*
 * Result carrying a count and an integer list; the constructor creates the list empty, and nothing
 * ties nNumOfGetAllType to the list size.
 */
package com.tutk.SmartHome.cmdtype;

import java.util.ArrayList;

public class SHACMDRESULT_4_Cmd_17_GetAllType extends SHACMDRESULT{
	
	public class SGETALLTYPE{
		public int nNumOfGetAllType;
		public ArrayList<Integer> pGetAllType;
		public SGETALLTYPE(){
			pGetAllType = new ArrayList<Integer>();
		}
	}
	
	public SGETALLTYPE _17_get_all_type;
	public SHACMDRESULT_4_Cmd_17_GetAllType(){
		_17_get_all_type = new SGETALLTYPE();
	}
}
