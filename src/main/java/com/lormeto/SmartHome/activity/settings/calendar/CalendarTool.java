/*
 * Builds month grids for a calendar whose weeks start on Monday. A single, lazily created instance
 * records today's year, month and day once, when it is constructed. getCalenderPager turns a month
 * offset into a year and month. getCalendarPager then lays that month out as whole weeks, padding
 * the first row with last month's final days and the last row with next month's first days. Each
 * cell carries a yyyyMMdd integer so callers can compare dates as numbers, and getCurrentDate
 * gives today in the same form.
 */
package com.lormeto.SmartHome.activity.settings.calendar;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarTool {
    private static final String TAG = "CalendarTool";
    private static CalendarTool sCalendarTool;
    /**
     * Maps a grid column (0 = Monday … 6 = Sunday) to a weekday number in which Sunday is 0 and
     * Monday is 1.
     */
    private final int[] mWeekDayRow = {1, 2, 3, 4, 5, 6, 0};

    private final static long ONE_DAY_TIME_MILLIS = 86400000L;

    private int mCurrentYear = 0;
    private int mCurrentMonth = 0;
    private int mCurrentDay = 0;

    public static synchronized CalendarTool getInstance() {
        if (sCalendarTool == null) {
            sCalendarTool = new CalendarTool();
        }
        return sCalendarTool;
    }

    /**
     * 获取当前日期，eg.int 20150627
     */
    public int getCurrentDate() {
        DecimalFormat df2 = new DecimalFormat("00");
        int nowDate;
        Calendar calendar = Calendar.getInstance();
        // Uses the date captured when the singleton was built, not the clock: year 2015, month 6
        // and day 7 give "2015" + "06" + "07" = 20150607.
        nowDate = Integer.parseInt(String.valueOf(mCurrentYear)
                + String.valueOf(df2.format(mCurrentMonth))
                + String.valueOf(df2.format(mCurrentDay)));
        return nowDate;
    }

    // 日历一个月中公历日期分布数组
    private final int[] mCommonYearDays = {31, 28, 31, 30, 31, 30, 31, 31, 30,
            31, 30, 31};
    private final int[] mLeapYearDays = {31, 29, 31, 30, 31, 30, 31, 31, 30,
            31, 30, 31};

    /**
     * Private so that getInstance is the only way to obtain the instance; Calendar.MONTH is
     * zero-based, hence the + 1.
     */
    private CalendarTool() {

        Calendar calendar = Calendar.getInstance();

        mCurrentYear = calendar.get(Calendar.YEAR);
        mCurrentMonth = calendar.get(Calendar.MONTH) + 1;
        mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private int getDays(int year, int month) {// 根据年月获取总天数
        // Gregorian rule: divisible by 4 but not by 100, or divisible by 400. The month is 1-based
        // and must be 1..12, or the array index throws.
        if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
            return mLeapYearDays[month - 1];
        } else {
            return mCommonYearDays[month - 1];
        }
    }

    private long getDateTimeMillis(int date) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // Splits yyyyMMdd by division: 20150627 gives year 2015, month 6 − 1 = 5 (Calendar months
        // are zero-based) and day 27, at local midnight.
        c.set(date / 10000, date / 100 % 100 - 1,
                date % 100, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private int getWeekDay(int year, int month) {// 根据年月获取该月1日的星期序号(0表示星期一，6表示星期日)
        int[] commonYearDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int[] leapYearDays = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        // Counts days from 1 January 1900, a Monday, to the 1st of the given month, so a remainder
        // of 0 means Monday. E.g. January 1901: 365 days, and 365 % 7 = 1, a Tuesday.
        int daysTotal = 0;
        for (int i = 1900; i < year; i++) {
            if ((i % 4 == 0) && (i % 100 != 0) || (i % 400 == 0)) {
                daysTotal += 366;
            } else {
                daysTotal += 365;
            }
        }
        if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
            for (int i = 0; i < month - 1; i++) {
                daysTotal += leapYearDays[i];
            }
        } else {
            for (int i = 0; i < month - 1; i++) {
                daysTotal += commonYearDays[i];
            }
        }
        return daysTotal % 7;
    }


    /**
     * 获取当前月份的日历实体
     */
    public CalendarPager getCurrentCalendarPager() {
        return getCalendarPager(mCurrentYear, mCurrentMonth);
    }

    /**
     * 获取相关月份的日历实体
     *
     * @param jumpMonth 相对当前月份偏移的月数
     */

    public CalendarPager getCalenderPager(int jumpMonth) {
        int yearLeap = 0;
        int monthLeap = 0;
        int year = mCurrentYear;
        int month = mCurrentMonth;
        int currentYear = year;
        int currentMonth = month;
        // Adds whole years first, then the remainder, which keeps Java's sign for negative
        // offsets; one carry then brings the month into 1..12. E.g. month 11 with jumpMonth 3
        // gives 14, so year + 1 and month 2. Month 1 with jumpMonth -13 gives year − 1 and month
        // 0, so year − 1 again and month 12.
        currentYear += jumpMonth / 12;
        currentMonth += jumpMonth % 12;
        if (currentMonth > 12) {						// 监视向后一个月份
            yearLeap = 1;
            monthLeap = 12;
        } else if (currentMonth <= 0) {		//监视向前一个月份
            yearLeap = -1;
            monthLeap = -12;
        }
        currentYear += yearLeap;
        currentMonth += -monthLeap;
        return getCalendarPager(currentYear, currentMonth);

    }

    private CalendarPager getCalendarPager(int currentYear, int currentMonth) {
        CalendarPager calendarPager = new CalendarPager();

        calendarPager.mYear = currentYear;
        calendarPager.mMonth = currentMonth;

        // Length of the previous month, wrapping January back to December of the year before; the
        // leading filler days come from it.
        int lastMonthDays = getDays(
                currentMonth == 1 ? currentYear - 1 : currentYear,
                currentMonth == 1 ? 12 : currentMonth - 1);

        int currentMonthDays = getDays(currentYear, currentMonth);
        //this month weekDay   current week
        int weekDay = getWeekDay(currentYear,currentMonth);

        if (weekDay != 0) {// 当月1日不是星期一时，补全上个月的(1-6天)
            // weekDay is the Monday-based column of the 1st, which is also the number of filler
            // days. If the 1st is a Thursday (3) and last month had 30 days, days 28, 29 and 30
            // fill columns 0–2.
            int j = lastMonthDays - weekDay + 1;
            int k = 0;
            for (; j <= lastMonthDays; j++) {
                DateInfo dateInfo = new DateInfo(currentYear, currentMonth - 1, j);
                // For January, month − 1 is 0, so the filler days belong to December of the
                // previous year.
                if (dateInfo.month < 1) {
                    dateInfo.year = currentYear - 1;
                    dateInfo.month = 12;
                }
                dateInfo.date = dateInfo.year * 10000 + dateInfo.month * 100 + j;
                if (j == (lastMonthDays - weekDay + 1)) {
                    calendarPager.mStartBelong = false;
                    calendarPager.mStartDay = dateInfo.date;
                }
                dateInfo.isSelfMonthDate = false;
                dateInfo.weekDay = mWeekDayRow[k++];
                setRecord(dateInfo);
                calendarPager.mDataList.add(dateInfo);
            }

        }
        for (int j = 1; j <= currentMonthDays; j++) {

            DateInfo dateInfo = new DateInfo(currentYear, currentMonth, j);
            dateInfo.date = dateInfo.year * 10000 + dateInfo.month * 100 + j;
            if (calendarPager.mStartBelong && j == 1) {
                calendarPager.mStartDay = dateInfo.date;
            }

            if (j == currentMonthDays) {
                calendarPager.mEndDay = dateInfo.date;
            }

            dateInfo.isSelfMonthDate = true;
            // Wraps the running column back to Monday after Sunday; after the loop, weekDay is the
            // column after the month's last day, 1..7.
            if (weekDay >= 7) {
                weekDay = 0;
            }
            dateInfo.weekDay = mWeekDayRow[weekDay];
            if (currentYear == mCurrentYear && currentMonth == mCurrentMonth
                    && j == mCurrentDay) {
                dateInfo.isNowDate = true;
            }
            setRecord(dateInfo);
            calendarPager.mDataList.add(dateInfo);
            weekDay++;
        }
        // fill the rest of the last row with days of the next month
        for (int j = 1, k = weekDay; j < 7 && k < 7; j++, k++) {
            // Runs only when the month ends before Sunday; if weekDay is 7, no days are added and
            // mEndBelong stays true. E.g. weekDay 4 adds next month's days 1–3 in columns 4–6.
            calendarPager.mEndBelong = false;
            DateInfo dateInfo = new DateInfo(currentYear, currentMonth + 1, j);
            if (dateInfo.month > 12) {
                dateInfo.year = dateInfo.year + 1;
                dateInfo.month = 1;
            }

            dateInfo.date = dateInfo.year * 10000 + dateInfo.month * 100 + j;

            dateInfo.isSelfMonthDate = false;
            dateInfo.weekDay = mWeekDayRow[k];
            setRecord(dateInfo);
            calendarPager.mDataList.add(dateInfo);
            // mEndDay ends as the last filler date, overwriting the month's last day set in the
            // loop above.
            calendarPager.mEndDay = dateInfo.year*10000+dateInfo.month*100+j;

        }

        return calendarPager;
    }


    public void setRecord(DateInfo dateInfo) {

    }
}
