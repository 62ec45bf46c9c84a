/*
 * Pairs a command byte payload with a delay in milliseconds, keeping the given array reference.
 */
package com.tutk.SmartHome.cmdtype;

public class SCMDFIFOITEM {

	public  byte[]   data;
	public  int      nSleepInMS;
	
	public SCMDFIFOITEM(byte[] data, int nSleepInMS) {
		
		this.data = data;
		this.nSleepInMS = nSleepInMS;
	}
	
}
