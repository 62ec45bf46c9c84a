/*
 * Sensor link state where, unlike DevConnStatus, 0 means connected and 1 disconnected.
 */
package com.tutk.SmartHome.dev;

public enum DevSensorConnStatus
{
	DevDisconnected(1),
	DevConnected(0);
	
	private int value;
	
	DevSensorConnStatus(int i) {
		this.value = i;
	}

	public int getValue() {
		return value;
	}

}
