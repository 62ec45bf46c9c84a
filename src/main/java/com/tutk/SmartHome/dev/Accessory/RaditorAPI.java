/*
 * Declares the operations of a radiator accessory. It pairs setters and getters for cached values
 * such as open and connect status, temperatures, offsets, power, key switch, window threshold,
 * window timer and schedules. Send methods take the value to transmit or, for schedules, no
 * argument at all. Every method is declared to throw NoSuchMethodException, so callers must catch
 * or declare it.
 */
package com.tutk.SmartHome.dev.Accessory;

import java.util.List;

public interface RaditorAPI {
	public void sendChangeRadiatorConnectStatus(int status)
			throws NoSuchMethodException;
	public void sendChangeRadiatorOpenStatus(int status)
			throws NoSuchMethodException;
	public void setRadiatorConnectStatus(int status) throws NoSuchMethodException;
	public void setRadiatorOpenStatus(int status) throws NoSuchMethodException;
	
	public int getRadiatorOpenStatus() throws NoSuchMethodException;
	public int getRadiatorConnectStatus() throws NoSuchMethodException;
	
	/**
	 * These setters take an index plus a value, yet the getter returns one String, so each
	 * implementation decides how the indexed values are combined into it.
	 */
	public void setPresentTemprature(int index, int temperature) throws NoSuchMethodException;
	public String getPresentTemprature() throws NoSuchMethodException;
	
	public void setTemprature(int index, int temperature) throws NoSuchMethodException;
	public String getTemprature() throws NoSuchMethodException;
	
	public void setHeat(int index, int temperature) throws NoSuchMethodException;
	public String getHeat() throws NoSuchMethodException;
	
	public void setLow(int index, int temperature) throws NoSuchMethodException;
	public String getLow() throws NoSuchMethodException;
	
	/**
	 * Offset carries two values per index, high and low, matching the positive and negative
	 * deviations of sendOffsetRadiatorTemperature in argument order.
	 */
	public void setOffset(int index, int high, int low) throws NoSuchMethodException;
	public String getOffset() throws NoSuchMethodException;
	
	public void setPower(int power) throws NoSuchMethodException;
	public int getPower() throws NoSuchMethodException;
	
	public void sendTempratureSetRadiator(int heat,int low)
			throws NoSuchMethodException;
	public void sendLowRadiatorTemperature(int index, int temperature) throws NoSuchMethodException;
	public void sendExceptRadiatorTemperature(int index, int temperature) throws NoSuchMethodException;
	public void sendOffsetRadiatorTemperature(int index, int positiveDeviation, int negativeDeviation) throws NoSuchMethodException;
	
	public void setKeySwitch(int t) throws NoSuchMethodException;
	public int getKeySwitch() throws NoSuchMethodException;
	public void sendKeySwitchRadiator(int t) throws NoSuchMethodException;
	
	public String getTimeZone() throws NoSuchMethodException;
	
	/**
	 * Schedules are set and read as whole lists of int arrays. sendWeekSchedule takes no value, so
	 * whatever it sends must come from state the implementation holds, such as a list given here.
	 */
	public void setWeekSchedule(List<int[]> weekSchedule) throws NoSuchMethodException;
	public List<int[]> getWeekSchedule() throws NoSuchMethodException;
	public void sendWeekSchedule() throws NoSuchMethodException;
	
	public void setDateSchedule(List<int[]> dateSchedule) throws NoSuchMethodException;
	public List<int[]> getDateSchedule() throws NoSuchMethodException;
	public void sendDateSchedule() throws NoSuchMethodException;
	
	
	/**
	 * The window threshold and window timer each follow the same pattern: set and get a cached
	 * int, plus a send that takes the value itself.
	 */
	public void setWindowThreshold(int threshold) throws NoSuchMethodException;
	public int getWindowThreshold() throws NoSuchMethodException;
	public void sendWindowThreshold(int threshold) throws NoSuchMethodException;
	
	public void setWindowTimer(int timer) throws NoSuchMethodException;
	public int getWindowTimer() throws NoSuchMethodException;
	public void sendWindowTimer(int timer) throws NoSuchMethodException;
}
