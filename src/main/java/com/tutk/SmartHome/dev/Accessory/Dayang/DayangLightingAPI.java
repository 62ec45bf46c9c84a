/*
 * Declares the Dayang schedule and auto light color operations that the lighting accessories
 * implement, each able to throw NoSuchMethodException. Schedule entries are int arrays.
 */
package com.tutk.SmartHome.dev.Accessory.Dayang;

import java.util.List;

public interface DayangLightingAPI {
        public List<int[]> getDayangScheduleData() throws NoSuchMethodException;
        public void setDayangScheduleData(List<int[]>data) throws NoSuchMethodException;
        public int sendDayangSchedule() throws NoSuchMethodException;
        public void sendDayangLightingAutoColor(int i) throws NoSuchMethodException;
        public void setDayangLightingAutoColor(int i) throws NoSuchMethodException;
        public int getDayangLightingAutoColor() throws NoSuchMethodException;
}
