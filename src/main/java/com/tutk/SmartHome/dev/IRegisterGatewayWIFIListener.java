/*
 * Callbacks for a gateway's Wi-Fi exchange: the current Wi-Fi settings read back, the scanned
 * network list, and the integer result of a connect request.
 */
package com.tutk.SmartHome.dev;

import com.tutk.SmartHome.cmdtype.Gi_16_GetWifi;
import com.tutk.SmartHome.cmdtype._11_Wifilist;

import java.util.List;

public interface IRegisterGatewayWIFIListener {
	void receivesetGetWiFi(
			String strGatewayId,  Gi_16_GetWifi get_wifi);
	void receiveWiFilist(String strGatewayId, 
			List<_11_Wifilist> arr_wifi_list);
	void receivesetWiFiResponse(
			String strGatewayId, int connect_result);
}
