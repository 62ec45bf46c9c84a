/*
 * Gateway-only operations for arm mode, alarm, SOS, panic alarm and time zone. Each is declared to
 * throw the checked NoSuchMethodException, so callers through this type must handle it.
 */
package com.tutk.SmartHome.dev.Accessory;

public interface GatewayAPI {
	int getArm() throws NoSuchMethodException;
	void setLast_mode(int last_mode) throws NoSuchMethodException;
	int getLast_mode() throws NoSuchMethodException;
	void setAlarming_Status(int alarming_status) throws NoSuchMethodException;
	int getAlarming_Status() throws NoSuchMethodException;
	void setSos(int sos) throws NoSuchMethodException;
	int getSos() throws NoSuchMethodException;
	int getPanicAlarm() throws NoSuchMethodException;
	void setPanicAlarm(int alarm_status) throws NoSuchMethodException;
	int sendGatewayTimeZone(String timeZoneName, String timeZone) throws NoSuchMethodException;
	void setTimeZone(int offset, byte[] timeZoneName) throws NoSuchMethodException;
}
