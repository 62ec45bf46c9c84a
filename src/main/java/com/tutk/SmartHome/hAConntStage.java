/*
 * Two connection stages, each mapped to a fixed int that getValue returns.
 */
package com.tutk.SmartHome;

public enum hAConntStage {
	conntST_NOTReady(3),
	conntST_Ready(5);
	
	private int value;
	
	private hAConntStage(int nValue){
		value = nValue;
	}
	
	public int getValue(){
		return value;
	}

}
