/*
 * Shows and edits the on/off timetables stored on one accessory reached through a gateway, in two
 * modes: a weekly grid drawn as bars in a RelativeLayout and a list of dated entries in a
 * RecyclerView. onCreate resolves the gateway and accessory from the launching intent, registers
 * this activity as the gateway's sensor listener and asks the accessory for its data. The
 * gateway's reply callbacks then reload the public static lists mWeekSchedule or mDateSchedule
 * from the accessory and redraw. Edits are written into those lists, packed into int arrays and
 * sent through the accessory, after which the lists are reloaded; a save started from a
 * SCHEDULE_IO result shows a failure toast if no reply arrives within ten seconds.
 */
package com.lormeto.SmartHome.activity.settings.schedule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.view.BubbleSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the gateway sensor listener to receive reply callbacks; only
 * receive_27_28_Only_N_DataInfo and receive_30_Device_Report act, and the other callbacks are left
 * empty.
 */
public class Schedule_Activity extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewaySensorListener {
    /**
     * Gateway the accessory is reached through; set in onCreate, and its delegate_Gateway_Sensor
     * points at this activity until onDestroy.
     */
    TUTK_Gateway mDevice = null;
    private RecyclerView activity_schedule_List;
    /**
     * Date-mode adapter; null until the date tab is first shown, which is why onRestart and the
     * reply callbacks check it before notifying.
     */
    private Schedule_DateListAdapter ls;
    /**
     * True while a save started from a SCHEDULE_IO result waits for the data reply; cleared by
     * that reply or by timerRun.
     */
    private Boolean isSave = false;
    /**
     * Request codes: SCHEDULE_TWO returns one edited weekly bar; SCHEDULE_IO is used for the
     * weekly list editor, the date editor and the date switch.
     */
    private static final int SCHEDULE_TWO = 2;
    private static final int SCHEDULE_IO = 1;
    /**
     * Dialog opened for a SCHEDULE_IO save; dismissed by the data reply or by the timeout.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Public and static, so these lists outlive the activity and can be reached from other
     * classes; each reload clears and refills them from CurrentAccessory, so indexes passed in
     * intents are positions in these lists.
     */
    public static List<WeekScheduleData> mWeekSchedule = new ArrayList<>();
    public static List<DateScheduleData> mDateSchedule = new ArrayList<>();
    String GCMDevUID;
    ClassCode classcode;
    int CurrentAID;
    Accessory CurrentAccessory;
    AccessoryType CurrrentType;
    private View mBarView;
    private LinearLayout layout_week;
    private RelativeLayout layout;
    private ImageView imgApple2;
    /**
     * Screen width in pixels; the weekly grid divides it into eight equal columns.
     */
    int mScreenWidth;
    int mScreenHeight;
    private LinearLayout layout_date;
    /**
     * Posts timerRun for the save timeout; the pending run is removed on a reply and in onDestroy.
     */
    private final Handler timerHandle = new Handler();
    /**
     * Display density that turns the grid's two-minute units into pixels.
     */
    float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These bar widgets come from the base class and are configured before setContentView; the
        // week tab is styled as selected to match the initial mMode of WEEK.
        showRightButton(true, this, getString(R.string.listView_Device_MENU_edit));
        showLeftImageButton(true, this, R.drawable.btn_back_n);
        title.setVisibility(View.GONE);
        bar_gallery.setVisibility(View.VISIBLE);
        bar_btn_week.setOnClickListener(mode_change);
        bar_btn_Date.setOnClickListener(mode_change);
        bar_btn_week.setBackgroundResource(R.drawable.btn_tabr_h);
        bar_btn_week.setTextColor(Color.BLACK);
        setContentView(R.layout.activity_schedule);
        // Screen size is read before the first draw because bar widths and column positions depend
        // on it.
        final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mScreenWidth = mDisplayMetrics.widthPixels;
        mScreenHeight = mDisplayMetrics.heightPixels;
        density = getResources().getDisplayMetrics().density;
        initView();
        showProgressDialog(true);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // The device UID and accessory AID together pick the accessory out of AllDeviceList.
            GCMDevUID = bundle.getString("dev_uid");
            classcode = ClassCode.map(bundle.getShort("dev_classcode"));
            CurrentAID = bundle.getInt("accessoryAID");
            CurrrentType = AccessoryType.map(bundle.getInt("type"));
            // Gateway-class devices and the listed light, plug and radiator codes take the same
            // path: register as listener, attach the gateway's mIotcHACtrl to the accessory, send
            // the query and show progress. Any other class code leaves CurrentAccessory null, so
            // the reload below catches the failure and draws an empty grid.
            if (SmartDevFactory.getisWiFiOrGatewayByClassCode(classcode)) {
                mDevice = AllDeviceList.getGatewayByUID(GCMDevUID);
                mDevice.delegate_Gateway_Sensor = this;
                CurrentAccessory = AllDeviceList.getAccByUIDAID(GCMDevUID, CurrentAID);
                CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
                try {
                    CurrentAccessory.sendCMD27QueryFunction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showProgressDialog(true, 30000);
            } else {
                switch (classcode) {
                    case TUTK_Light:
                    case Light_1_Dayang:
                    case Light_2_Dayang:
                    case TUTK_Plug:
                    case Plug_1_Dayang:
                    case Plug_2_Dayang:
                    case Radiator_ZhongHan:
                        try {
                            mDevice = AllDeviceList.getGatewayByUID(GCMDevUID);
                            mDevice.delegate_Gateway_Sensor = this;
                            CurrentAccessory = AllDeviceList.getAccByUIDAID(GCMDevUID, CurrentAID);
                            CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
                            CurrentAccessory.sendCMD27QueryFunction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showProgressDialog(true, 30000);
                        break;
                }
            }
        }
        // Draws from what the accessory already holds, so the grid is filled before the query
        // reply comes back; the reply redraws it.
        UpWeekScheuduleDate();
    }

    /**
     * Looks up the containers: layout holds the weekly bars, activity_schedule_List holds the date
     * rows.
     */
    private void initView() {
        layout = (RelativeLayout) findViewById(R.id.schedule_relative);
        layout_week = (LinearLayout) findViewById(R.id.layout_week);
        layout_date = (LinearLayout) findViewById(R.id.layout_date);
        activity_schedule_List = (RecyclerView) findViewById(R.id.activity_schedule_List);

    }

    /**
     * Reloads the dated entries and builds a fresh adapter each time the date tab is chosen; a
     * one-column staggered grid lays the rows out as a vertical list.
     */
    private void showDate() {
        layout_week.setVisibility(View.GONE);
        layout_date.setVisibility(View.VISIBLE);
        UpDateScheuduleDate();
        ls = new Schedule_DateListAdapter(this);
        activity_schedule_List.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        activity_schedule_List.setAdapter(ls);
    }

    /**
     * Rebuilds every weekly bar from CurrentAccessory; the date adapter is left as it is.
     */
    private void showWeek() {
        layout_week.setVisibility(View.VISIBLE);
        layout_date.setVisibility(View.GONE);
        UpWeekScheuduleDate();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot show a toast after the activity is gone.
        timerHandle.removeCallbacks(timerRun);
        // Clears the delegate only if it still points here, so a listener registered later by
        // another screen stays in place.
        if (mDevice != null && mDevice.delegate_Gateway_Sensor == this) {
            mDevice.delegate_Gateway_Sensor = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Reloads the visible mode from CurrentAccessory when the activity returns to the front;
        // in date mode the adapter is told to rebind.
        if (mMode == WEEK) {
            UpWeekScheuduleDate();
        } else {
            UpDateScheuduleDate();
            if (ls != null) {
                ls.notifyDataSetChanged();
            }
        }
        super.onRestart();
    }

    /**
     * Rebuilds mWeekSchedule from the accessory's weekly arrays and redraws all bars. Each array
     * holds id, weekday mask, start hour, start minute, end hour and end minute, in that order. A
     * failed read leaves the list empty and the grid cleared.
     */
    private void UpWeekScheuduleDate() {
        mWeekSchedule.clear();
        List<int[]> schedulist = new ArrayList<>();
        try {
            schedulist = CurrentAccessory.getWeekSchedule();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int schedule[] : schedulist) {
            // The mask must fit in seven bits, as tmpData has one slot per weekday. For mask 5 the
            // string "101" is read from the right: slot 0 gets 1, slot 1 gets 0, slot 2 gets 4, so
            // each slot holds 0 or its own bit value.
            String tmp = Integer.toBinaryString(schedule[1]);
            Log.d("week", "temp =" + tmp);
            int[] tmpData = {0, 0, 0, 0, 0, 0, 0};
            int stat = 0;
            // Split the weekday bit mask into one flag value per day, lowest bit first
            for (int j = tmp.length(); j > 0; j--) {
                String s = tmp.substring(j - 1, j);
                tmpData[stat] = toIntBinary(Integer.parseInt(s), stat);
                stat++;

            }
            // Plug_Switch always starts false here; the first array element becomes Schedule_MID.
            WeekScheduleData itm = new WeekScheduleData(schedule[2], schedule[3],
                    schedule[4], schedule[5], tmpData, false, GCMDevUID, schedule[0]);
            mWeekSchedule.add(itm);
        }
        showProgressDialog(false);
        // Old bars are removed first, so each reload replaces the grid instead of stacking bars on
        // it.
        layout.removeAllViews();
        layout.requestLayout();
        for (WeekScheduleData ts : mWeekSchedule) {
            // Times become two-minute units: 08:00 to 10:30 gives statTime 240 and endTime 315, so
            // the bar is 75 units tall and starts 240 units down, each unit scaled by density; a
            // whole day spans 720 units.
            int statTime = (ts.Schedule_Stat_Hour * 60 + ts.Schedule_Stat_Minute) / 2;
            int endTime = (ts.Schedule_end_Hour * 60 + ts.Schedule_end_Minute) / 2;
            int mHeight = endTime - statTime;
            // One bar per selected weekday; a schedule on three days draws three bars with the
            // same height and top.
            for (int intWeek = 0; intWeek < ts.Schedule_Week.length; intWeek++) {
                int week = ts.Schedule_Week[intWeek];
                if (week != 0) {
                    mBarView = View.inflate(this, R.layout.image_itm, null);
                    imgApple2 = (ImageView) mBarView.findViewById(R.id.img_schedule);
                    ViewGroup.LayoutParams param2 = imgApple2.getLayoutParams();
                    param2.height = (int) (mHeight * density);
                    // Each bar is one eighth of the screen width less 4 px, which with the 2 px
                    // added to leftMargin leaves a 2 px gap on each side.
                    param2.width = (mScreenWidth / 8) - 4;
                    imgApple2.setLayoutParams(param2);
                    imgApple2.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgApple2.setImageResource(R.drawable.btn_bg_s);
                    imgApple2.setTag(ts.Schedule_MID);
                    // indexOf uses the overridden equals, which compares UID and MID, so entries
                    // sharing an id all get the index of the first match.
                    showUserInfo(imgApple2, ts, mWeekSchedule.indexOf(ts));

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Column from toBinary: on a 1080 px screen each column is 135 px, so weekday
                    // value 4 maps to column 2 and leftMargin 272, while value 1 maps to column 7,
                    // the rightmost.
                    params.leftMargin = (mScreenWidth / 8) * toBinary(week) + 2;
                    params.topMargin = (int) (statTime * density);

                    layout.addView(mBarView, params);
                    layout.requestLayout();
                    Log.d("week", " statTime " + statTime + "  endTime " + endTime + "  mHeight " + mHeight
                            + "  week " + week + "  " + toBinary(week));

                }
            }
        }
    }

    /**
     * Rebuilds mDateSchedule from 14-int arrays: id, start year high, start year low, start month,
     * start day, start hour, start minute, end year high, end year low, end month, end day, end
     * hour, end minute, temperature. The constructor takes these in another order, so the indexes
     * here must stay in step with sendDateSchedule. The adapter is not notified here; callers do
     * that.
     */
    private void UpDateScheuduleDate() {
        mDateSchedule.clear();
        List<int[]> schedulist = new ArrayList<>();
        try {
            schedulist = CurrentAccessory.getDateSchedule();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int schedule[] : schedulist) {
            DateScheduleData itm = new DateScheduleData(schedule[5],
                    schedule[6], schedule[11], schedule[12], schedule[1], schedule[2], schedule[3], schedule[4]
                    , schedule[7], schedule[8], schedule[9], schedule[10], schedule[13], GCMDevUID, schedule[0]);
            mDateSchedule.add(itm);
        }
        showProgressDialog(false);
    }

    /**
     * Binds a bar's tap to the weekly editor with the entry's list index and MID; the result comes
     * back under SCHEDULE_TWO and replaces the entry at that index.
     */
    private void showUserInfo(final ImageView image, final WeekScheduleData toUser, final int index) {
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Schedule_Activity.this, WeekScheduleSettingTimeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", index);
                bundle.putString("UID", GCMDevUID);
                bundle.putInt("MID", toUser.Schedule_MID);
                bundle.putInt("type", CurrrentType.getTypeID());
                intent.putExtras(bundle);
                startActivityForResult(intent, SCHEDULE_TWO);
            }
        });
    }

    // Maps a single weekday bit to its column index
    private int toBinary(int index) {
        // The binary string is read back as a decimal number, so 8 becomes "1000" and then 1000,
        // which matches case 1000 and gives column 3. Zero and any value with more than one bit
        // set fall through to 0.
        int num = Integer.parseInt(Integer.toBinaryString(index), 10);
        switch (num) {
            case 1:
                return 7;
            case 10:
                return 1;
            case 100:
                return 2;
            case 1000:
                return 3;
            case 10000:
                return 4;
            case 100000:
                return 5;
            case 1000000:
                return 6;
        }
        return 0;
    }

    /**
     * Returns 2 to the power num when index is 1 and num is 0 to 6, otherwise 0; called with one
     * mask digit and its position, so (1, 2) gives 4 and (0, 2) gives 0.
     */
    private int toIntBinary(int index, int num) {
        int pow = 0;
        if (index == 1) {
            switch (num) {
                case 0:
                    pow = 1;
                    break;
                case 1:
                    pow = 2;
                    break;
                case 2:
                    pow = 4;
                    break;
                case 3:
                    pow = 8;
                    break;
                case 4:
                    pow = 16;
                    break;
                case 5:
                    pow = 32;
                    break;
                case 6:
                    pow = 64;
                    break;
            }
        }
        return pow;
    }

    /**
     * One dated entry as held in mDateSchedule; isOpen starts true and becomes false when the
     * adapter sees an all-zero time range or the user turns the switch off.
     */
    public static class DateScheduleData {
        public String Schedule_UID;
        public int Schedule_MID;
        public int index;

        public int Start_Year_High;
        public int Start_Year_low;
        public int Start_Month;
        public int Start_Date;

        public int Schedule_Stat_Hour = 0;
        public int Schedule_Stat_Minute = 0;
        public int End_Year_High;
        public int End_Year_Low;
        public int End_Month;
        public int End_Date;
        public int Schedule_end_Hour = 0;
        public int Schedule_end_Minute = 0;

        public int tempreature = 0;
        public boolean isOpen = true;

        @Override
        public String toString() {
            return "DateScheduleData{" +
                    "Schedule_UID='" + Schedule_UID + '\'' +
                    ", Schedule_MID=" + Schedule_MID +
                    ", index=" + index +
                    ", Start_Year_High=" + Start_Year_High +
                    ", Start_Year_low=" + Start_Year_low +
                    ", Start_Month=" + Start_Month +
                    ", Start_Date=" + Start_Date +
                    ", Schedule_Stat_Hour=" + Schedule_Stat_Hour +
                    ", Schedule_Stat_Minute=" + Schedule_Stat_Minute +
                    ", End_Year_High=" + End_Year_High +
                    ", End_Year_Low=" + End_Year_Low +
                    ", End_Month=" + End_Month +
                    ", End_Date=" + End_Date +
                    ", Schedule_end_Hour=" + Schedule_end_Hour +
                    ", Schedule_end_Minute=" + Schedule_end_Minute +
                    ", tempreature=" + tempreature +
                    ", isOpen=" + isOpen +
                    '}';
        }

        public DateScheduleData(int Schedule_Stat_Hour, int Schedule_Stat_Minute, int Schedule_end_Hour, int Schedule_end_Minute,
                                int Start_Year_High, int Start_Year_low, int Start_Month, int Start_Date,
                                int End_Year_High, int End_Year_Low, int End_Month, int End_Date,
                                int tempreature, String uid, int id) {
            this.Schedule_Stat_Hour = Schedule_Stat_Hour;
            this.Schedule_Stat_Minute = Schedule_Stat_Minute;
            this.Schedule_end_Hour = Schedule_end_Hour;
            this.Schedule_end_Minute = Schedule_end_Minute;

            this.Start_Year_High = Start_Year_High;
            this.Start_Year_low = Start_Year_low;
            this.Start_Month = Start_Month;
            this.Start_Date = Start_Date;

            this.End_Year_High = End_Year_High;
            this.End_Year_Low = End_Year_Low;
            this.End_Month = End_Month;
            this.End_Date = End_Date;

            this.tempreature = tempreature;

            this.Schedule_UID = uid;
            this.Schedule_MID = id;

        }

        public DateScheduleData() {
            super();
        }

        /**
         * Matches on UID and MID only, which is what indexOf and remove(Object) on the list use;
         * obj must be a DateScheduleData and Schedule_UID must be non-null.
         */
        public boolean equals(Object obj) {
            DateScheduleData t = (DateScheduleData) obj;
            return this.Schedule_UID.equals(t.Schedule_UID) && this.Schedule_MID == t.Schedule_MID;
        }
    }

    /**
     * One weekly entry; each Schedule_Week slot holds 0 or that day's bit value, so summing the
     * slots in sendWeekSchedule rebuilds the mask.
     */
    public static class WeekScheduleData {
        public String Schedule_UID;
        public int Schedule_MID;
        public int index;
        public int[] Schedule_Week = {0, 0, 0, 0, 0, 0, 0};
        public int Schedule_Stat_Hour = 0;
        public int Schedule_Stat_Minute = 0;
        public int Schedule_end_Hour = 0;
        public int Schedule_end_Minute = 0;
        public boolean Plug_Switch = false;
        public boolean isOpen = true;

        /**
         * Keeps the given weekday array itself, so later writes to that array show in this entry.
         */
        public WeekScheduleData(int Schedule_Stat_Hour, int Schedule_Stat_Minute, int Schedule_end_Hour, int Schedule_end_Minute, int[] Schedule_Week, boolean plug, String uid, int id) {
            this.Schedule_Stat_Hour = Schedule_Stat_Hour;
            this.Schedule_Stat_Minute = Schedule_Stat_Minute;
            this.Schedule_end_Hour = Schedule_end_Hour;
            this.Schedule_end_Minute = Schedule_end_Minute;
            this.Schedule_Week = Schedule_Week;
            this.Schedule_UID = uid;
            this.Schedule_MID = id;
            this.Plug_Switch = plug;
        }

        public WeekScheduleData() {
            super();
        }

        /**
         * Same identity rule as DateScheduleData: UID and MID, with a non-null UID and a
         * WeekScheduleData argument required.
         */
        public boolean equals(Object obj) {
            WeekScheduleData t = (WeekScheduleData) obj;
            return this.Schedule_UID.equals(t.Schedule_UID) && this.Schedule_MID == t.Schedule_MID;
        }

    }

    /**
     * Handles the accessory data reply: merges the received bytes into an Accessory built from
     * CurrentAccessory, takes it as the new CurrentAccessory, redraws the visible mode and ends
     * any pending save.
     */
    @Override
    public void receive_27_28_Only_N_DataInfo(String UID, int mAccessoryCount, byte[] mAccessoryAllInfo, boolean isOnlyOne) {
        if (mAccessoryCount > 0 && mAccessoryAllInfo != null && CurrentAccessory != null) {
            // The factory works on a list; a one-element list makes get(0) the merged accessory.
            List<Accessory> accList = new ArrayList<Accessory>();
            accList.add(CurrentAccessory);
            CurrentAccessory = AccessoryFactory._N_27_28_DataInfoMergerAcc(UID, accList, mAccessoryCount, mAccessoryAllInfo).get(0);
        }
        if (mMode == WEEK) {
            UpWeekScheuduleDate();
        } else {
            UpDateScheuduleDate();
            if (ls != null) {
                ls.notifyDataSetChanged();
            }
        }
        // Dismisses the save dialog; the reload above has already called
        // showProgressDialog(false).
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Log.i("TocoText", "  receive_27_28_Only_N_DataInfo--timerHandle.removeCallbacks(timerRun)    isSave:" + isSave);
        // A reply while a save is pending cancels the timeout, so the failure toast never shows.
        if (isSave) {
            isSave = false;
            timerHandle.removeCallbacks(timerRun);
        }
    }

    @Override
    public void receive_30_Device_Report() {
        // A device report redraws from CurrentAccessory without merging any new data.
        if (mMode == WEEK) {
            UpWeekScheuduleDate();
        } else {
            UpDateScheuduleDate();
            if (ls != null) {
                ls.notifyDataSetChanged();
            }
        }
    }

    /**
     * The remaining gateway callbacks are not used by this screen and do nothing.
     */
    @Override
    public void receiveAccessoryAll(String UID, int mAccessoryCount, int mSensorCount, Accessory[] mSensorType, boolean mBoolean) {

    }

    @Override
    public void receiveDeleteAccessory(String UID, int Type, int[] mSensor_13_DeleteAccessory) {

    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> mData) {

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> mData) {

    }

    @Override
    public void receiveSensorAllType(String UID, ArrayList<Integer> mSensorType) {

    }

    @Override
    public void receive_27_28_AccessoryUpdate(String UID, int mAccessoryCount, Accessory[] mAccessory) {

    }

    @Override
    public void receive_29_DevVer(String UID) {

    }

    @Override
    public void receive_7_CheckPasswordReport(String UID, int error, String Msg_str) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, sends the whole date list once if any entry is switched off, so switch-offs
        // made in the list reach the device; when every entry is open nothing is sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (DateScheduleData item : mDateSchedule) {
                if (!item.isOpen) {
                    sendDateSchedule();
                    break;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Left button follows the same send-if-any-closed rule as back, then finishes. Right
        // button opens the weekly list editor under SCHEDULE_IO in week mode; in date mode, where
        // mode_change labels it save, it sends only if an entry is closed.
        switch (view.getId()) {
            case R.id.imgbtn_bar_left: {
                for (DateScheduleData item : mDateSchedule) {
                    if (!item.isOpen) {
                        sendDateSchedule();
                        break;
                    }
                }
                finish();
            }
            break;
            case R.id.txt_bar_right:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (mMode == WEEK) {
                    bundle.putString("UID", GCMDevUID);
                    bundle.putInt("type", CurrrentType.getTypeID());
                    intent.putExtras(bundle);
                    intent.setClass(this, WeekScheduleListActivity.class);
                    startActivityForResult(intent, SCHEDULE_IO);
                } else {
                    for (DateScheduleData item : mDateSchedule) {
                        if (!item.isOpen) {
                            sendDateSchedule();
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs when no data reply arrives within the delay posted in onActivityResult: clears isSave,
     * dismisses the dialog and shows a failure toast.
     */
    private final Runnable timerRun = new Runnable() {
        public void run() {
            Log.i("TocoText", "  timerRun  --timeOut");
            isSave = false;
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            Toast.makeText(Schedule_Activity.this, getText(R.string.tips_setting_failed), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Packs mWeekSchedule into six-int arrays in the order UpWeekScheuduleDate reads them, sends
     * them, then reloads. Ids are renumbered from 1 over open entries only, so an entry's id can
     * change after a save; a closed entry is sent as six zeros at its place in the list.
     */
    private void sendWeekSchedule() {
        List<int[]> sendData = new ArrayList<>();
        int index = 1;
        for (int i = 0; i < mWeekSchedule.size(); i++) {
            WeekScheduleData scheduleData = mWeekSchedule.get(i);
            int mSchedule[] = new int[6];
            int mOneUpWeek = 0;
            // Summing the slots rebuilds the mask: {1,0,4,0,0,0,0} gives 5.
            for (int j = 0; j < scheduleData.Schedule_Week.length; j++) {
                mOneUpWeek = mOneUpWeek + scheduleData.Schedule_Week[j];
            }
            if (scheduleData.isOpen) {
                mSchedule[0] = index;
                mSchedule[1] = mOneUpWeek;
                mSchedule[2] = scheduleData.Schedule_Stat_Hour;
                mSchedule[3] = scheduleData.Schedule_Stat_Minute;
                mSchedule[4] = scheduleData.Schedule_end_Hour;
                mSchedule[5] = scheduleData.Schedule_end_Minute;
                index++;
            } else {

                mSchedule[0] = 0;
                mSchedule[1] = 0;
                mSchedule[2] = 0;
                mSchedule[3] = 0;
                mSchedule[4] = 0;
                mSchedule[5] = 0;
            }
            sendData.add(mSchedule);
        }
        try {
            CurrentAccessory.setWeekSchedule(sendData);
            CurrentAccessory.sendWeekSchedule();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Redraws from CurrentAccessory straight after sending; the reply callback redraws again
        // when it arrives.
        UpWeekScheuduleDate();
    }

    /**
     * Packs mDateSchedule into 14-int arrays in the order UpDateScheuduleDate reads them. Open
     * entries get ids 1, 2, 3 in list order and closed ones are sent as fourteen zeros, so [open,
     * closed, open] goes out with ids 1, 0, 2. The list is then reloaded from the accessory.
     */
    private void sendDateSchedule() {
        List<int[]> sendData = new ArrayList<>();
        int index = 1;
        for (int i = 0; i < mDateSchedule.size(); i++) {
            DateScheduleData scheduleData = mDateSchedule.get(i);
            int mSchedule[] = new int[14];
            if (scheduleData.isOpen) {
                mSchedule[0] = index++;
                mSchedule[1] = scheduleData.Start_Year_High;
                mSchedule[2] = scheduleData.Start_Year_low;
                mSchedule[3] = scheduleData.Start_Month;
                mSchedule[4] = scheduleData.Start_Date;
                mSchedule[5] = scheduleData.Schedule_Stat_Hour;
                mSchedule[6] = scheduleData.Schedule_Stat_Minute;
                mSchedule[7] = scheduleData.End_Year_High;
                mSchedule[8] = scheduleData.End_Year_Low;
                mSchedule[9] = scheduleData.End_Month;
                mSchedule[10] = scheduleData.End_Date;
                mSchedule[11] = scheduleData.Schedule_end_Hour;
                mSchedule[12] = scheduleData.Schedule_end_Minute;
                mSchedule[13] = scheduleData.tempreature;
            } else {
                mSchedule[0] = 0;
                mSchedule[1] = 0;
                mSchedule[2] = 0;
                mSchedule[3] = 0;
                mSchedule[4] = 0;
                mSchedule[5] = 0;
                mSchedule[6] = 0;
                mSchedule[7] = 0;
                mSchedule[8] = 0;
                mSchedule[9] = 0;
                mSchedule[10] = 0;
                mSchedule[11] = 0;
                mSchedule[12] = 0;
                mSchedule[13] = 0;
            }
            sendData.add(mSchedule);
        }
        try {
            CurrentAccessory.setDateSchedule(sendData);
            CurrentAccessory.sendDateSchedule();
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpDateScheuduleDate();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCHEDULE_TWO:
                // Rebuilds the edited entry from the result extras and puts it back at its old
                // index; removing first and then inserting keeps the order, and a list emptied by
                // the removal takes a plain add. The whole weekly list is then sent, and the new
                // entry's isOpen defaults to true.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    WeekScheduleData newdata = new WeekScheduleData();
                    newdata.Schedule_end_Hour = bundle.getInt("endHour");
                    newdata.Schedule_end_Minute = bundle.getInt("endMinute");
                    newdata.Schedule_Stat_Hour = bundle.getInt("StatHour");
                    newdata.Schedule_Stat_Minute = bundle.getInt("StatMinute");
                    // The slots are summed into the mask in sendWeekSchedule, so WeekDay must hold
                    // 0 or each day's bit value per slot.
                    newdata.Schedule_Week = bundle.getIntArray("WeekDay");
                    newdata.Schedule_UID = GCMDevUID;
                    newdata.Schedule_MID = bundle.getInt("MID");
                    int index = bundle.getInt("index");
                    mWeekSchedule.remove(index);
                    if (mWeekSchedule.size() > 0) {
                        mWeekSchedule.add(index, newdata);
                    } else {
                        mWeekSchedule.add(newdata);
                    }
                    sendWeekSchedule();
                }
                break;
            case SCHEDULE_IO:
                // The result extras are not read here; the send uses the current contents of the
                // static lists. isSave and timerRun, posted for 10 seconds, wait for
                // receive_27_28_Only_N_DataInfo to confirm.
                if (resultCode == RESULT_OK) {
                    isSave = true;
                    mProgressDialog = ProgressDialog.show(this, null, this.getText(R.string.txt_processing), true);
                    Log.i("TocoText", "  postDelayed---timerRun  ----");
                    timerHandle.postDelayed(timerRun, 10000);
                    if (mMode == WEEK) {
                        sendWeekSchedule();
                    } else {
                        sendDateSchedule();
                        ls.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Binds rows straight from mDateSchedule by position, so any change to that list needs
     * notifyDataSetChanged.
     */
    private class Schedule_DateListAdapter extends RecyclerView.Adapter<Schedule_DateListAdapter.ViewHolder> {

        private final Context mContext;


        public Schedule_DateListAdapter(Context context) {
            this.mContext = context;
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View convertView = inflater.inflate(R.layout.device_schedule_date_result_itm, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            return holder;
        }

        public void onBindViewHolder(final ViewHolder holder, int position) {
            final DateScheduleData itm = mDateSchedule.get(position);
            String mDate = Schedule_Util.getTimeTo24hour(itm.Schedule_Stat_Hour, itm.Schedule_Stat_Minute) + " - "
                    + Schedule_Util.getTimeTo24hour(itm.Schedule_end_Hour, itm.Schedule_end_Minute);
            // Radiator accessories show a temperature label; every other type treats tempreature 1
            // as on and any other value as off.
            if (CurrrentType == AccessoryType.Radiator_ZhongHan) {
                holder.txt_date_temperature.setText(getTemperature(itm.tempreature));
            } else {
                holder.txt_date_temperature.setText(itm.tempreature == 1 ? getResources().getText(R.string.txt_date_temperature_on) : getResources().getText(R.string.txt_date_temperature_off));
            }
            holder.txt_schedule_time.setText(mDate);
            holder.txt_schedule_onoff_date.setText(getDate(itm.Start_Month, itm.Start_Date, itm.End_Month, itm.End_Date));
            // An all-zero time range marks a disabled entry
            if (itm.Schedule_Stat_Hour == 0 && itm.Schedule_Stat_Minute == 0 && itm.Schedule_end_Hour == 0 && itm.Schedule_end_Minute == 0) {
                itm.isOpen = false;
                holder.txt_date_temperature.setText(getResources().getText(R.string.txt_date_temperature_off));
            }
            holder.schedule_switch.setChecked(itm.isOpen);
            holder.itemView.setBackgroundColor(getResources().getColor(itm.isOpen ? R.color.white : R.color.bgclr_devlvitem_pressed));

            // Only an enabled entry opens the editor, for the tapped row.
            holder.itemView.setOnClickListener((View v) -> {
                if (itm.isOpen) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", position);
                    bundle.putString("UID", GCMDevUID);
                    bundle.putInt("type", CurrrentType.getTypeID());
                    intent.putExtras(bundle);
                    intent.setClass(Schedule_Activity.this, DateScheduleSettingTimeActivity.class);
                    startActivityForResult(intent, SCHEDULE_IO);
                }
            });
            // isPressed filters out changes not made by touch: setChecked above runs on a recycled
            // holder that may still carry the previous row's listener, which would otherwise act
            // on that earlier entry.
            holder.schedule_switch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                if (!buttonView.isPressed()) return;
                itm.isOpen = isChecked;
                // Switching on opens the date editor for this row; switching off clears the entry
                // only in the list, and it reaches the device later through back, the left button
                // or save.
                if (isChecked) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", position);
                    bundle.putString("UID", GCMDevUID);
                    bundle.putInt("type", CurrrentType.getTypeID());
                    intent.putExtras(bundle);
                    intent.setClass(Schedule_Activity.this, DateScheduleSettingTimeActivity.class);
                    startActivityForResult(intent, SCHEDULE_IO);
                } else offDataSchedule(itm);
            });
        }

        /**
         * Zeroes the times and dates but keeps tempreature; the rebind then finds an all-zero time
         * range and keeps the row closed with the closed background.
         */
        private void offDataSchedule(DateScheduleData itm) {
            itm.isOpen = false;
            itm.Schedule_Stat_Hour = 0;
            itm.Schedule_Stat_Minute = 0;
            itm.Schedule_end_Hour = 0;
            itm.Schedule_end_Minute = 0;

            itm.Start_Year_High = 0;
            itm.Start_Year_low = 0;
            itm.Start_Month = 0;
            itm.Start_Date = 0;

            itm.End_Year_High = 0;
            itm.End_Year_Low = 0;
            itm.End_Month = 0;
            itm.End_Date = 0;
            notifyDataSetChanged();
        }

        public int getItemCount() {
            return mDateSchedule.size();
        }

        /**
         * Month 0 from a cleared entry has no name, giving " -- --". The same month gives " Mar
         * 3～9" and different months give " Mar 28～Apr 2".
         */
        public String getDate(int StartMonth, int StartDate, int EndMonth, int EndDate) {
            if (getEnglishDate(StartMonth) == null) return " -- --";
            if (StartMonth == EndMonth) {
                return " " + getEnglishDate(StartMonth) + " " + StartDate + "～" + EndDate;
            } else {
                return " " + getEnglishDate(StartMonth) + " " + StartDate + "～" + getEnglishDate(EndMonth) + " " + EndDate;
            }
        }

        public final class ViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_date_temperature;
            public TextView txt_schedule_time;
            public TextView txt_schedule_onoff_date;
            public Switch schedule_switch;

            public ViewHolder(View itemView) {
                super(itemView);
                txt_date_temperature = (TextView) itemView.findViewById(R.id.txt_date_temperature);
                txt_schedule_time = (TextView) itemView.findViewById(R.id.txt_schedule_time);
                txt_schedule_onoff_date = (TextView) itemView.findViewById(R.id.txt_schedule_onoff_date);
                schedule_switch = (Switch) itemView.findViewById(R.id.schedule_switch);
            }

        }
    }

    /**
     * Applies mMode, which the caller sets first: date mode relabels the right button to save,
     * swaps the tab styles and builds the date list; week mode restores the edit label and redraws
     * the grid.
     */
    private void mode_change() {
        if (mMode == DATE) {
            txt_bar_right.setText(getString(R.string.save));
            bar_btn_week.setBackgroundResource(R.drawable.btn_week);
            try {
                // Tab text colour is loaded from an XML colour state list; a parse failure is only
                // logged and the earlier colour stays.
                bar_btn_week.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bar_btn_Date.setBackgroundResource(R.drawable.btn_tabr_h);
            bar_btn_Date.setTextColor(Color.BLACK);
            layout_week.setVisibility(View.GONE);
            layout_date.setVisibility(View.VISIBLE);
            showDate();
        } else {
            txt_bar_right.setText(getString(R.string.listView_Device_MENU_edit));
            bar_btn_Date.setBackgroundResource(R.drawable.btn_date);
            try {
                bar_btn_Date.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bar_btn_week.setBackgroundResource(R.drawable.btn_tabr_h);
            bar_btn_week.setTextColor(Color.BLACK);
            layout_date.setVisibility(View.GONE);
            layout_week.setVisibility(View.VISIBLE);
            showWeek();
        }
    }

    /**
     * Looks up the label in BubbleSeekBar.mNumber by index, which must be in range; indexes 0 and
     * 42 are shown without the ℃ suffix and match the OFF and ON values of the String overload.
     */
    public static String getTemperature(int tem) {
        if (tem == 0) {
            return BubbleSeekBar.mNumber[tem];
        } else if (tem == 42) {
            return BubbleSeekBar.mNumber[tem];
        } else {
            return BubbleSeekBar.mNumber[tem] + "℃";
        }
    }

    /**
     * OFF gives 0, ON gives 42, and other text counts half-degree steps up from "8.0", which gives
     * 1: "20.5" gives ((20-8)+1)*2 = 26 and "20.0" gives (20-8)*2+1 = 25. The text must contain a
     * dot, and any decimal part other than 5 counts as zero.
     */
    public static int getTemperature(String tem) {
        if (tem.equalsIgnoreCase("OFF")) {
            return 0;
        } else if (tem.equalsIgnoreCase("ON")) {
            return 42;
        } else {
            String integer = tem.split("\\.")[0];
            String decimal = tem.split("\\.")[1];
            int t = Integer.parseInt(integer);
            int d = Integer.parseInt(decimal);
            if (d == 5) {
                return ((t - 8) + 1) * 2;
            } else {
                return (t - 8) * 2 + 1;
            }

        }
    }

    /**
     * Returns a three-letter month name for 1 to 12 and null for anything else; getDate uses the
     * null to spot cleared entries.
     */
    public static String getEnglishDate(int index) {
        String str = null;
        switch (index) {
            case 1:
                str = "Jan";
                break;
            case 2:
                str = "Feb";
                break;
            case 3:
                str = "Mar";
                break;
            case 4:
                str = "Apr";
                break;
            case 5:
                str = "May";
                break;
            case 6:
                str = "Jun";
                break;
            case 7:
                str = "Jul";
                break;
            case 8:
                str = "Aug";
                break;
            case 9:
                str = "Sep";
                break;
            case 10:
                str = "Oct";
                break;
            case 11:
                str = "Nov";
                break;
            case 12:
                str = "Dec";
                break;
        }
        return str;
    }

    /**
     * Shared by both tab buttons; it sets mMode before calling mode_change so that method sees the
     * new mode.
     */
    private final View.OnClickListener mode_change = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_btn_Date:
                    mMode = DATE;
                    mode_change();
                    break;
                case R.id.bar_btn_week:
                    mMode = WEEK;
                    mode_change();
                    break;
            }
        }
    };
    /**
     * Starts in week mode, matching the tab styling and the grid drawn in onCreate; WEEK and DATE
     * are the only values assigned.
     */
    private int mMode = WEEK;
    public static final int WEEK = 0;
    public static final int DATE = 1;
}
