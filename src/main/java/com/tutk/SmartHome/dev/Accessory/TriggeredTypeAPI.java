/*
 * Declares the triggered-type accessory contract: an on/off state, arming, and power and trigger
 * readers, each of which may throw NoSuchMethodException.
 */
package com.tutk.SmartHome.dev.Accessory;

public interface TriggeredTypeAPI {
    void setTriggeredTypeOpenStatus(int status) throws NoSuchMethodException;

    int getTriggeredTypeOpenStatus() throws NoSuchMethodException;

    void setArm(int status) throws NoSuchMethodException;

    int getPower() throws NoSuchMethodException;

    int getTrigger() throws NoSuchMethodException;
}
