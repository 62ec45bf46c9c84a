/*
 * Callback that delivers a gateway's accessory update, with the total count and the accessory
 * array.
 */
package com.tutk.SmartHome.dev;

import com.tutk.SmartHome.dev.Accessory.Accessory;

public interface IGatewayListListener {
	void receive_27_28_Update(String strGatewayId,
			int accessory_total_count, Accessory[] arrAccessory);
}
