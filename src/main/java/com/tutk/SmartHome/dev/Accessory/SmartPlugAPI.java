/*
 * Declares the smart plug contract. The send methods push the week schedule, the date schedule or
 * an on/off value out to the device, and the set/get pairs hold the values last read back. Every
 * method may throw NoSuchMethodException, so an implementation can refuse an operation it does not
 * support.
 */
package com.tutk.SmartHome.dev.Accessory;

import java.util.List;

public interface SmartPlugAPI {
    void sendWeekSchedule() throws NoSuchMethodException;

    void setWeekSchedule(List<int[]> scheduleData) throws NoSuchMethodException;

    List<int[]> getWeekSchedule() throws NoSuchMethodException;

    void sendDateSchedule() throws NoSuchMethodException;

    void setDateSchedule(List<int[]> scheduleData) throws NoSuchMethodException;

    List<int[]> getDateSchedule() throws NoSuchMethodException;

    void sendChangeSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException;

    void setSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException;

    int getSmartPlugOpenStatus() throws NoSuchMethodException;

    /**
     * Each reading arrives as a whole part and a fractional part, and the matching getter returns
     * the two joined as text.
     */
    void setWatt(int integer, int decimal) throws NoSuchMethodException;

    void setAmpere(int integer, int decimal) throws NoSuchMethodException;

    void setVolt(int integer, int decimal) throws NoSuchMethodException;

    String getWatt() throws NoSuchMethodException;

    String getAmpere() throws NoSuchMethodException;

    String getVolt() throws NoSuchMethodException;
}
