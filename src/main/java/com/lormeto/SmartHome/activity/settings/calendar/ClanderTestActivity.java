/*
 * Lets the user pick a start and an end date on a month grid that can be swiped, and returns them
 * to the caller. The pick lives in the static two-slot chooseday array, which CalendarAdapter
 * reads while drawing, so it outlives a single instance. Taps on the grid fill or clear slots,
 * then sort keeps the earlier date in slot 0. Swipes or the arrow views shift jumpMonth and
 * rebuild the adapter's month. Saving needs both slots and returns them under "start" and "end".
 */
package com.lormeto.SmartHome.activity.settings.calendar;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.settings.schedule.Schedule_Util;
import com.lormeto.SmartHome.base.GiSherlockActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ClanderTestActivity extends GiSherlockActivity implements
        GestureOverlayView.OnGestureListener, GestureDetector.OnGestureListener, View.OnClickListener {

    private GestureDetector gestureDetector = null;
    private CalendarAdapter calV = null;
    private GridView gridView = null;
    private TextView topText = null;
    private int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）

    private TextView dateTextView;
    private TextView timeTextView;
    private TextView right_img;
    private TextView left_img;

    /**
     * Slot 0 holds the start and slot 1 the end, each in unpadded y-m-d form such as 2015-6-7, or
     * empty when unset.
     */
    public static final String[] chooseday = {"", ""};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        showRightButton(true, this, getResources().getText(R.string.save).toString());
        showLeftImageButton(true, view -> {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }, R.drawable.btn_back_n);
        title.setText(getResources().getText(R.string.txt_date_schedule).toString());
        title.setTextSize(20);

        right_img = (TextView) super.findViewById(R.id.right_img);
        left_img = (TextView) super.findViewById(R.id.left_img);
        timeTextView = (TextView) super.findViewById(R.id.timeTextView);
        dateTextView = (TextView) super.findViewById(R.id.dateTextView);
        // The slots may still hold a pick from an earlier visit, since both are reset together
        // only by a successful save.
        if (chooseday[0] != null) {
            if(chooseday[0].equals("")){
                dateTextView.setText("--");
            }else {
                dateTextView.setText(chooseday[0]);
            }

        }
        if (chooseday[1] != null) {
            if(chooseday[1].equals("")){
                timeTextView.setText("--");
            }else {
                timeTextView.setText(chooseday[1]);
            }
        }
        right_img.setOnClickListener(view -> getNextMonth());
        left_img.setOnClickListener(view -> getLastMonth());
        // Fed from both the activity's onTouchEvent and the grid's touch listener, so swipes also
        // work over the grid.
        gestureDetector = new GestureDetector(this);

        // Must run before addTextToTopTextView, which reads the year and month from the adapter
        // created here.
        addGridView();

        topText = (TextView) findViewById(R.id.tv_month);

        addTextToTopTextView(topText);

    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A horizontal drag of more than 120 px sets the direction: starting at x 500 and ending
        // at 300 gives 200, a leftward swipe to the next month; the reverse gives -200 and the
        // previous month.
        if (e1.getX() - e2.getX() > 120) {
            getNextMonth();
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            getLastMonth();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        // Chinese puts the year before the month, with the localized year and month markers; other
        // locales get the month name from Schedule_Util followed by the year.
        if (isZh()) {
            textDate
                    .append(calV.getShowYear())
                    .append(getString(R.string.txtYear))
                    .append(calV.getShowMonth())
                    .append(getString(R.string.txtMonth))
                    .append("\t");
        } else {

            textDate.append(Schedule_Util.getEnglishDate(this, calV.getShowMonth()))
                    .append(" ")
                    .append(calV.getShowYear());
        }
        view.setText(textDate);
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Checks only the language code, so any locale with language zh counts, whatever its
        // country.
        return language.endsWith("zh");
    }

    /**
     * 添加GridView
     */
    private void addGridView() {
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            DateInfo dateInfo = calV.getDateByPosition(position);
            String clickDate = dateInfo.year + "-" + dateInfo.month + "-" + dateInfo.day;
            Log.i("TocoText", "  setOnItemClickListener---clickDate :" + clickDate);
            // Fills the first empty slot. When both are set, tapping one of them clears it and
            // tapping any other date changes nothing. Tapping the start day again while the end is
            // empty sets both slots to the same day.
            if (chooseday[0].equals("")) {
                chooseday[0] = clickDate;
            } else if (chooseday[1].equals("")) {
                chooseday[1] = clickDate;
            } else {
                for (int i = 0; i < 2; i++) {
                    if (chooseday[i].equals(clickDate)) {
                        chooseday[i] = "";
                    }
                }
            }
            // Must run before the redraw so the adapter and both text views see the ordered slots.
            sort();


            calV.notifyDataSetChanged();
            dateTextView.setText(chooseday[0]);
            timeTextView.setText(chooseday[1]);
            Log.i("TocoText", "  setOnItemClickListener---chooseday[0] :" + chooseday[0] + "   ,chooseday[1]:" + chooseday[1]);
        });

        calV = new CalendarAdapter(this, jumpMonth);
        gridView.setAdapter(calV);
    }


    public void getNextMonth() {
        // jumpMonth counts from the month current at start-up, so setup rebuilds the grid from
        // that offset, not from the month shown.
        jumpMonth++;
        calV.setup(jumpMonth);
        calV.notifyDataSetChanged();
        addTextToTopTextView(topText);
    }

    public void getLastMonth() {
        jumpMonth--;
        calV.setup(jumpMonth);
        calV.notifyDataSetChanged();
        addTextToTopTextView(topText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_bar_left: {
                // Result code 1 marks leaving without saving; the slots keep their values.
                setResult(1);
                finish();
            }
            break;
            case R.id.txt_bar_right: {
                // Saving requires both dates; the slots are then emptied so the next visit starts
                // fresh.
                if (!chooseday[0].equals("") && !chooseday[1].equals("")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("start", chooseday[0]);
                    bundle.putString("end", chooseday[1]);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    chooseday[1] = "";
                    chooseday[0] = "";
                    finish();
                } else {
                    Toast.makeText(this, R.string.tips_select_a_date, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 简单的排序用来得到正确的开始，结束时间
     */
    public void sort() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = chooseday[0];
        String str2 = chooseday[1];
        try {

            // Equal slots, either both empty or the same day, need no ordering.
            if (chooseday[0].equals(chooseday[1])) {
                return;
            }

            // Only the end is set, after a tap cleared the start, so it moves into the start slot.
            if (chooseday[0].equals("")) {
                chooseday[0] = str2;
                chooseday[1] = "";
                return;
            }

            // If the end slot is empty, parsing it throws ParseException, which is caught below
            // and leaves the slots as they are.
            long startDate = sdf.parse(str2).getTime();
            long endDate = sdf.parse(str).getTime();

            // Swaps when slot 1 is earlier: 2015-6-20 and 2015-6-5 become start 2015-6-5 and end
            // 2015-6-20.
            if (startDate < endDate) {
                chooseday[0] = str2;
                chooseday[1] = str;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
    }

}
