/*
 * Declares siren calls: send a new trigger state and set the local one.
 */
package com.tutk.SmartHome.dev.Accessory.Dayang;

public interface DayangSirenAPI {
    void sendChangeSirenOpenTrigger(int nOpenTriggered) throws NoSuchMethodException;

    void setTrigger(int trigger) throws NoSuchMethodException;

}
