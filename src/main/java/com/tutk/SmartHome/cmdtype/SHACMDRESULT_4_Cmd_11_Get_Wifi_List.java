/*
 * Result of the Wi-Fi list command; the constructor creates the inner holder with an empty entry
 * list, so CMD_11_WifiInfo items can be appended at once.
 */
package com.tutk.SmartHome.cmdtype;

import java.util.ArrayList;

public class SHACMDRESULT_4_Cmd_11_Get_Wifi_List extends SHACMDRESULT{

	public class  SGetWifiList {
		public short nSessionId;
		public int   nAmount;
		public int   nRespTotal;
		public int   nRespIndex;
		public ArrayList<CMD_11_WifiInfo> pCMD11WifiInfo;

		public SGetWifiList(){
			pCMD11WifiInfo = new ArrayList<CMD_11_WifiInfo>();
		}
	}
	
	public SGetWifiList _11_get_wifi_list;

	public SHACMDRESULT_4_Cmd_11_Get_Wifi_List(){
		_11_get_wifi_list = new SGetWifiList();
	}
	
}
