/*
 * One Wi-Fi list entry; the constructor preallocates a 128-byte SSID buffer and a 64-byte security
 * buffer.
 */
package com.tutk.SmartHome.cmdtype;

public class CMD_11_WifiInfo {

	public byte[] pSSID;

	public int nSignal;

	public byte[] pSecurity;

	public CMD_11_WifiInfo(){
		pSSID = new byte[128];
		pSecurity = new byte[64];
	}
}
