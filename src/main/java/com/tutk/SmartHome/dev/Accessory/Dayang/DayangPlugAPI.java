/*
 * Declares the plug schedule calls: get and replace the int-array entry list, and send it.
 */
package com.tutk.SmartHome.dev.Accessory.Dayang;

import java.util.List;

public interface DayangPlugAPI {
    List<int[]> getDayangScheduleData() throws NoSuchMethodException;

    void setDayangScheduleData(List<int[]> scheduleList) throws NoSuchMethodException;

    int sendDayangSchedule() throws NoSuchMethodException;

}
