/*
 * Get-Wi-Fi parameter result that wraps a new Gi_16_GetWifi with its preset buffers.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter extends SHACMDRESULT{
	
	public Gi_16_GetWifi _16_get_wifi_parameter;

	public SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter(){
		_16_get_wifi_parameter = new Gi_16_GetWifi();
	}
}
