package com.lormeto.SmartHome.activity.settings.calendar;

/** One day cell of the month grid. */
public class DateInfo {
    public int year, month, day;
    public int date; // yyyymmdd
    public int weekDay;
    public boolean isSelfMonthDate, isNowDate;

    public DateInfo(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
