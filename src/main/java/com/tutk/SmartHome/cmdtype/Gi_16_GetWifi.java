/*
 * Get-Wi-Fi parameter record: the constructor sizes the SSID, MAC and passphrase buffers from the
 * length fields, and getSSID turns the SSID bytes into text through TUTK_Gateway.byteToString.
 */
package com.tutk.SmartHome.cmdtype;

import com.tutk.SmartHome.dev.TUTK_Gateway;

public class Gi_16_GetWifi {

	int SSID_Len = 128;
	int MacAddr_Len = 18;
	int PassPhrase_Len = 32;

	public byte[] pSSID;
	public byte[] pMac_Addr;
	public int pSecurity_Mode;
	public int pEncryption_Type;
	public byte[] pPass_Phrase;

	public Gi_16_GetWifi(){
		pSSID = new byte[SSID_Len];
		pMac_Addr = new byte[MacAddr_Len];
		// Negative one marks these two values as not yet filled.
		pSecurity_Mode = -1;
		pEncryption_Type = -1;
		pPass_Phrase = new byte[PassPhrase_Len];

	}

	public String getSSID(){
			return TUTK_Gateway.byteToString(pSSID);
	}
}
