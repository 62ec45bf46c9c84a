/*
 * Feeds a month grid of day cells to a GridView: the constructor and setup fetch a CalendarPager
 * for a month offset from the shared CalendarTool, and getView draws each DateInfo in it. Cells
 * that match either date in ClanderTestActivity.chooseday get a green background and white text.
 * Other cells are black from today on and gray before today. After setup the caller must call
 * notifyDataSetChanged so the grid redraws.
 */
package com.lormeto.SmartHome.activity.settings.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormeto.SmartHome.R;

public class CalendarAdapter extends BaseAdapter {
    private final CalendarTool mCalendarTool;
    private CalendarPager mCalendarPager;
    private final Context context;

    public CalendarAdapter(Context context, int jumpMonth) {
        this.context = context;
        mCalendarTool = CalendarTool.getInstance();
        mCalendarPager = mCalendarTool.getCalenderPager(jumpMonth);
    }

    @Override
    public int getCount() {
        // The count is always a whole number of weeks, because the pager pads the month with days
        // of the neighbouring months.
        return mCalendarPager.mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCalendarDayView(position, convertView);
    }

    /**
     * 获取日历中某一天的视图
     */
    private View getCalendarDayView(int position, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
        }
        DateInfo myDateInfo = mCalendarPager.mDataList.get(position);
        TextView dataText = (TextView) convertView.findViewById(R.id.tvtext);
        dataText.setText(String.valueOf(myDateInfo.day));

        // Both values are yyyyMMdd integers, so numeric order is date order: 20150627 < 20150701.
        int currDate = mCalendarTool.getCurrentDate();
        /*
         * highlight the day if it is the chosen start or end date
         */
        boolean picked = false;
        String startDate = ClanderTestActivity.chooseday[0];
        String endDate = ClanderTestActivity.chooseday[1];
        // Built without zero padding, e.g. 2015-6-7, the same form the activity stores on a tap,
        // so plain string equality matches.
        String clickDate = myDateInfo.year + "-" + myDateInfo.month + "-" + myDateInfo.day;
        if (startDate.equalsIgnoreCase(clickDate) || endDate.equalsIgnoreCase(clickDate)) {
            dataText.setBackgroundResource(R.drawable.ic_calendar_green);
            picked = true;
        } else {
            // Clearing is needed because a recycled view may still carry the green background of a
            // day picked earlier.
            dataText.setBackgroundResource(0);
        }

        /*
         * picked days are white; otherwise today and later days are black, earlier days are gray
         */
        if (currDate <= myDateInfo.date) {
            dataText.setTextColor(picked ? Color.WHITE : Color.BLACK);
        } else {
            dataText.setTextColor(picked ? Color.WHITE : Color.GRAY);
        }
        return convertView;
    }

    public DateInfo getDateByPosition(int position) {
        return mCalendarPager.mDataList.get(position);
    }


    /**
     * Replaces the shown month; jumpMonth is an offset from the month that was current when
     * CalendarTool was first created, not from the month shown now.
     */
    public void setup(int jumpMonth) {
        mCalendarPager = mCalendarTool.getCalenderPager(jumpMonth);

    }

    public int getShowYear() {
        return mCalendarPager.mYear;
    }

    public int getShowMonth() {
        return mCalendarPager.mMonth;
    }

}
