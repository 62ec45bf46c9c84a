/*
 * Callback that delivers a gateway's setting result: a command type and a password-check flag.
 */
package com.tutk.SmartHome.dev;

public interface IRegisterGatewaySettingListener {
	void receiveGatewaySetting(
			String strGatewayID, CMDType _8_0_PacketsCMDType, boolean _7_0_CheckPassword);
}
