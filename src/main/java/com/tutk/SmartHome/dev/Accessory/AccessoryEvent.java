/*
 * Plain holder for one event-list entry: the accessory's id and type, the event id and status, its
 * time and a sensor name, each reached by a getter and setter with no checks.
 */
package com.tutk.SmartHome.dev.Accessory;

/** One entry of the gateway's event list (command 34). */
public class AccessoryEvent {
	private int aid;
	private AccessoryType type;
	private int eventId;
	private int eventStaus;
	/**
	 * Kept as given: no unit conversion happens in the setter or getter.
	 */
	private long time;
	private String sensorname;

	public void setAid(int aid) { this.aid = aid; }
	public int getAid() { return aid; }
	public void setType(AccessoryType type) { this.type = type; }
	public AccessoryType getType() { return type; }
	public void setEventId(int eventId) { this.eventId = eventId; }
	public int getEventId() { return eventId; }
	public void setEventStaus(int eventStaus) { this.eventStaus = eventStaus; }
	public int getEventStaus() { return eventStaus; }
	public void setTime(long time) { this.time = time; }
	public long getTime() { return time; }
	public void setSensorname(String sensorname) { this.sensorname = sensorname; }
	public String getSensorname() { return sensorname; }
}
