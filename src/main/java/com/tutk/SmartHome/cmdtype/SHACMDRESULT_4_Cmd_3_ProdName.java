/*
 * Product name result: a byte buffer plus a length kept separately from the array.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_3_ProdName extends SHACMDRESULT{
	
	public class SPRODNAME{
		public int   nNameLen;
		public byte[] pName;
	}
	
	public SPRODNAME _3_prod_name;
	
	public SHACMDRESULT_4_Cmd_3_ProdName(){
		_3_prod_name = new SPRODNAME();
	}
}
