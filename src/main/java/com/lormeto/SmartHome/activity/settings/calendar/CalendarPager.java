/*
 * One month's grid: its year and month, the yyyyMMdd first and last cell dates, whether those fall
 * inside the month, and the cells.
 */
package com.lormeto.SmartHome.activity.settings.calendar;

import java.util.ArrayList;

public class CalendarPager {
    public int mYear = 0;
    public int mMonth = 0;
    public boolean mEndBelong = true;
    public boolean mStartBelong = true;
    public int mStartDay = 0;
    public int mEndDay = 0;
    public final ArrayList<DateInfo> mDataList = new ArrayList<>();
}
