/*
 * Lets the user choose a window-detection sensitivity (0 low, 1 middle, 2 high) and a timer of 10
 * to 60 in steps of 10. Each choice is marked by making one check image visible in its group. The
 * starting values come from the intent extras and are also copied into initialThreshold and
 * initialTimer. Save can then send only the values that changed through the accessory. Row clicks
 * call hideThreshold or hideTimer with the old value before showing the new image, so each group
 * shows at most one mark. onDestroy unregisters this screen as the gateway's sensor delegate, but
 * only if it still holds that role.
 */
package com.lormeto.SmartHome.activity.devicelist.radiator;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;

import java.util.ArrayList;
import java.util.Locale;

public class Activity_Radiator_windowdetection extends Activity implements View.OnClickListener, IRegisterGatewaySensorListener {
    private LinearLayout high, middle, low, timer_10, timer_20, timer_30, timer_40, timer_50, timer_60;
    private ImageView high_img, middle_img, low_img, first_img, second_img, third_img, fourth_img, fifth_img, six_img;
    /**
     * A value of -1 means nothing is selected, and init marks no row for it. Bundle.getInt returns
     * 0 for a missing key, though, so extras without "windowthreshold" select the low sensitivity.
     */
    private int nAID = 0, windowthreshold = -1, windowtimer = -1, initialThreshold = -1, initialTimer = -1;
    /**
     * Gateway instance
     */
    TUTK_Gateway mDevice = null;
    private String strUid;
    private Accessory CurrentAccessory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();

        // change action bar for custom view
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);

        TextView title_tv = (TextView) findViewById(R.id.bar_text);
        title_tv.setText(this.getText(R.string.txt_window_detection));
        // smaller title text for German
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
            title_tv.setTextSize(18f);
        }else {
            title_tv.setTextSize(20f);
        }

        TextView tv_right = (TextView) findViewById(R.id.bar_right_text_btn);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getText(R.string.save));
        tv_right.setOnClickListener(this);

        ImageButton btn = (ImageButton) findViewById(R.id.bar_left_back);
        btn.setVisibility(View.VISIBLE);
        btn.setBackgroundResource(R.drawable.btn_action_back);
        btn.setOnClickListener(v -> {
            Activity_Radiator_windowdetection.this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            strUid = bundle.getString("dev_uid");
            nAID = bundle.getInt("accessoryAID");
            windowthreshold = bundle.getInt("windowthreshold");
            windowtimer = bundle.getInt("windowtimer");

            // Snapshots of the incoming values, compared on save so an unchanged setting is not
            // re-sent.
            initialThreshold = windowthreshold;
            initialTimer = windowtimer;
        }

        if( strUid != null )
        {
            // Same lookup as the other radiator screens: register as the gateway's sensor delegate
            // and hand the accessory the gateway's mIotcHACtrl before any save can send through
            // it.
            mDevice = AllDeviceList.getGatewayByUID( strUid );
            mDevice.delegate_Gateway_Sensor = this;

            CurrentAccessory = AllDeviceList.getAccByUIDAID( strUid, nAID );
            CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
        }

        // Must precede findView, since every row and image below is looked up in this layout.
        setContentView(R.layout.activity_window_detection);

        findView();
        init();
    }
    private void findView(){
        high = (LinearLayout) findViewById(R.id.high);
        middle = (LinearLayout) findViewById(R.id.middle);
        low = (LinearLayout) findViewById(R.id.low);
        timer_10 = (LinearLayout) findViewById(R.id.timer_10);
        timer_20 = (LinearLayout) findViewById(R.id.timer_20);
        timer_30 = (LinearLayout) findViewById(R.id.timer_30);
        timer_40 = (LinearLayout) findViewById(R.id.timer_40);
        timer_50 = (LinearLayout) findViewById(R.id.timer_50);
        timer_60 = (LinearLayout) findViewById(R.id.timer_60);
        high_img = (ImageView) findViewById(R.id.high_img);
        middle_img = (ImageView) findViewById(R.id.middle_img);
        low_img = (ImageView) findViewById(R.id.low_img);
        first_img = (ImageView) findViewById(R.id.first_img);
        second_img = (ImageView) findViewById(R.id.second_img);
        third_img = (ImageView) findViewById(R.id.third_img);
        fourth_img = (ImageView) findViewById(R.id.fourth_img);
        fifth_img = (ImageView) findViewById(R.id.fifth_img);
        six_img = (ImageView) findViewById(R.id.six_img);

        // The rows and the title-bar save button share onClick, which branches on the clicked
        // view's id.
        high.setOnClickListener(this);
        middle.setOnClickListener(this);
        low.setOnClickListener(this);
        timer_10.setOnClickListener(this);
        timer_20.setOnClickListener(this);
        timer_30.setOnClickListener(this);
        timer_40.setOnClickListener(this);
        timer_50.setOnClickListener(this);
        timer_60.setOnClickListener(this);
    }
    /**
     * Shows the mark matching each current value; a value outside the switch cases, such as -1 or
     * 25, makes no image visible.
     */
    private void init(){
        switch (windowthreshold){
            case 0:
                low_img.setVisibility(View.VISIBLE);
                break;
            case 1:
                middle_img.setVisibility(View.VISIBLE);
                break;
            case 2:
                high_img.setVisibility(View.VISIBLE);
                break;
        }
        switch (windowtimer){
            case 10:
                first_img.setVisibility(View.VISIBLE);
                break;
            case 20:
                second_img.setVisibility(View.VISIBLE);
                break;
            case 30:
                third_img.setVisibility(View.VISIBLE);
                break;
            case 40:
                fourth_img.setVisibility(View.VISIBLE);
                break;
            case 50:
                fifth_img.setVisibility(View.VISIBLE);
                break;
            case 60:
                six_img.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each row hides the mark for the old value first and only then updates the field.
        // Assigning the field first would make hideThreshold or hideTimer hide the new row's image
        // and leave the old one visible.
        switch (v.getId()){
            case R.id.high:
                hideThreshold();
                high_img.setVisibility(View.VISIBLE);
                windowthreshold = 2;
                break;
            case R.id.middle:
                hideThreshold();
                middle_img.setVisibility(View.VISIBLE);
                windowthreshold = 1;
                break;
            case R.id.low:
                hideThreshold();
                low_img.setVisibility(View.VISIBLE);
                windowthreshold = 0;
                break;
            case R.id.timer_10:
                hideTimer();
                first_img.setVisibility(View.VISIBLE);
                windowtimer = 10;
                break;
            case R.id.timer_20:
                hideTimer();
                second_img.setVisibility(View.VISIBLE);
                windowtimer = 20;
                break;
            case R.id.timer_30:
                hideTimer();
                third_img.setVisibility(View.VISIBLE);
                windowtimer = 30;
                break;
            case R.id.timer_40:
                hideTimer();
                fourth_img.setVisibility(View.VISIBLE);
                windowtimer = 40;
                break;
            case R.id.timer_50:
                hideTimer();
                fifth_img.setVisibility(View.VISIBLE);
                windowtimer = 50;
                break;
            case R.id.timer_60:
                hideTimer();
                six_img.setVisibility(View.VISIBLE);
                windowtimer = 60;
                break;
            case R.id.bar_right_text_btn:
                // Only changed settings are sent. Starting from threshold 1 and timer 30, picking
                // only high sends sendWindowThreshold(2) and no timer update. Each send has its
                // own try, so a failed threshold send still lets the timer send run, and the
                // screen finishes with RESULT_OK either way.
                if (initialThreshold != windowthreshold) {
                    try {
                        CurrentAccessory.sendWindowThreshold(windowthreshold);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (initialTimer != windowtimer) {
                    try {
                        CurrentAccessory.sendWindowTimer(windowtimer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                Activity_Radiator_windowdetection.this.finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // The delegate is cleared only while it still points to this activity, so a screen that
        // registered itself later is not detached.
        if (mDevice != null && mDevice.delegate_Gateway_Sensor == this) {
            mDevice.delegate_Gateway_Sensor = null;
        }
        super.onDestroy();
    }

    /**
     * Reads windowthreshold before the caller changes it and hides that value's image; any other
     * value hides nothing.
     */
    private void hideThreshold(){
        switch (windowthreshold){
            case 0:
                low_img.setVisibility(View.GONE);
                break;
            case 1:
                middle_img.setVisibility(View.GONE);
                break;
            case 2:
                high_img.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Like hideThreshold, keyed on the current windowtimer; only 10 through 60 in steps of 10 map
     * to an image.
     */
    private void hideTimer(){
        switch (windowtimer){
            case 10:
                first_img.setVisibility(View.GONE);
                break;
            case 20:
                second_img.setVisibility(View.GONE);
                break;
            case 30:
                third_img.setVisibility(View.GONE);
                break;
            case 40:
                fourth_img.setVisibility(View.GONE);
                break;
            case 50:
                fifth_img.setVisibility(View.GONE);
                break;
            case 60:
                six_img.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * These listener methods are empty, so the screen receives gateway events as delegate but does
     * not react to them.
     */
    @Override
    public void receive_29_DevVer(String uuid) {

    }

    @Override
    public void receive_30_Device_Report() {

    }

    @Override
    public void receive_7_CheckPasswordReport(String uuid, int nResult, String str) {

    }

    @Override
    public void receiveAccessoryAll(String str, int nCount, int totalCount, Accessory[] accs, boolean flag) {

    }

    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> sensorAllTypeArray) {

    }

    @Override
    public void receiveDeleteAccessory(String str, int nCount, int[] AIDbuffer) {

    }

    @Override
    public void receive_27_28_AccessoryUpdate(String strUUID, int nAID, Accessory[] accessory) {

    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int nAID, byte[] DataInfo, boolean flag){

    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> PushDataInfo) {

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> PushDataInfo) {

    }
}
