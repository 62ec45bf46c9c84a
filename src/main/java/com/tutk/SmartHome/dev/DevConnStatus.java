/*
 * Device connection states: negative values are failures, 0 disconnected, 1 connecting, 2
 * connected.
 */
package com.tutk.SmartHome.dev;

public enum DevConnStatus
{
	DevConntTimeOut(-3),
	DevConntPwdError(-2),
	DevConntError(-1),
	DevDisconnected(0),
	DevConnecting(1),
	DevConnected(2);
	
	private int value;
	
	DevConnStatus(int i) {
		this.value = i;
	}

	public int getValue() {
		return value;
	}

}
