/*
 * Callbacks for a gateway's event settings: one delivers an event's accessory events, and the
 * other reports that an event id was deleted.
 */
package com.tutk.SmartHome.dev;

import com.tutk.SmartHome.dev.Accessory.AccessoryEvent;

public interface IRegisterGatewayEventListener {
	void receiveGatewayEventSetting(
			String strGatewayId, int event_id, AccessoryEvent[] arrAccessoryEvent, boolean IsGetInfo);

	void deleteEventSetting(String strGatewayId, int event_id);
}
