/*
 * Callbacks through which a gateway's sensor and accessory traffic reaches the caller, keyed by
 * gateway id. They cover the supported sensor types, full and partial accessory lists with totals,
 * deletions by type and ids, and raw update bytes with an error flag. They also cover
 * device-version and report notices, lists of device push data, and a password-check report that
 * names an accessory.
 */
package com.tutk.SmartHome.dev;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;

import java.util.ArrayList;

public interface IRegisterGatewaySensorListener {
	void receiveSensorAllType(String strGatewayId,
			ArrayList<Integer> arrSensorType);
	void receiveAccessoryAll(String strGatewayId, int acc_total_count,
			int event_id, Accessory[] arrAccessory, boolean IsGetInfo);
	void receive_27_28_AccessoryUpdate(
			String strGatewayId, int accessory_total_count, Accessory[] arrAccessoryUpdate);
	void receive_27_28_Only_N_DataInfo(String strGatewayId,
			int accessory_total_count, byte[] arr_27_28_Only_N_DataInfo,
			boolean isError);
	void receiveDeleteAccessory(String strGatewayId,
			int AcessoryType, int[] arrDeleteAcessoryId);
	void receive_29_DevVer(String strGatewayId);
	void receive_30_Device_Report();
	void receive_32_Device_Push_To_Client_Function(
			String strGatewayId, ArrayList<AccessoryDevicePushDataInfo> arrDevicePushToClientData);
	void receive_33_Device_Push_To_Client_Function(
			String strGatewayId, ArrayList<AccessoryDevicePushDataInfo> arrDevicePushToClientData);
	void receive_7_CheckPasswordReport(String strGatewayId, int accessory_total_count, String accessoryName);
}
