package com.tutk.SmartHome.cmdtype;

/**
 * Plain holder with no defaults or checks; the strings may be null.
 */
public class _11_Wifilist{
	public int nSignal;
    public String mSSID;
	public int nWhich;
	public String mSecurity;    /*Security type [WEP/WPA/WPA2] for [QG_SECURITY_TYPE].*/
}
