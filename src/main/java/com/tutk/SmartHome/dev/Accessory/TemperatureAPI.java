/*
 * Declares the temperature sensor contract. There is a send method and a set/get pair for both the
 * on/off state and the connect state, plus a set/get pair for power. Each method may throw
 * NoSuchMethodException.
 */
package com.tutk.SmartHome.dev.Accessory;

public interface TemperatureAPI {
    void sendChangeTemperatureOpenStatus(int status) throws NoSuchMethodException;

    void setTemperatureOpenStatus(int theStatus) throws NoSuchMethodException;

    int getTemperatureOpenStatus() throws NoSuchMethodException;

    void sendChangeTemperatureConnectStatus(int status) throws NoSuchMethodException;

    void setTemperatureConnectStatus(int status) throws NoSuchMethodException;

    int getTemperatureConnectStatus() throws NoSuchMethodException;

    void setPower(int power) throws NoSuchMethodException;

    int getPower() throws NoSuchMethodException;
}
