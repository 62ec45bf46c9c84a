/*
 * Shows a NumberPicker for editing one radiator setting, chosen by the "type" extra: "offset",
 * "temperature", "low" or "heat". onCreate reads the gateway UID, accessory AID, title, type and
 * current value from the intent extras. It looks up the gateway and accessory, registers itself as
 * the gateway's sensor delegate, then fills and presets the picker for that type. The title-bar
 * confirm button acts by type. For "temperature" it returns the chosen value in the result intent.
 * For "low", "heat" and "offset" it encodes the choice as integers, sends it through the accessory
 * and finishes with RESULT_OK.
 */
package com.lormeto.SmartHome.activity.devicelist.radiator;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.settings.schedule.Schedule_Activity;
import com.lormeto.SmartHome.view.BubbleSeekBar;

import java.util.ArrayList;

public class Activity_Radiator_numberpicker extends Activity implements IRegisterGatewaySensorListener{
    private NumberPicker mNumberPicker;
    private TextView tv, tv_right;
    private String type, Temperature;
    /**
     * Twenty-one offsets from +5.0 down to -5.0 in 0.5 steps, so picker index 0 is "5.0", index 10
     * is "0.0" and index 20 is "-5.0"; the offset branch's range 0..20 relies on this length.
     */
    private final String[] mOffset = { "5.0", "4.5", "4.0", "3.5", "3.0", "2.5", "2.0", "1.5", "1.0", "0.5", "0.0", "-0.5", "-1.0", "-1.5", "-2.0", "-2.5", "-3.0", "-3.5", "-4.0", "-4.5", "-5.0" };
    private Accessory CurrentAccessory;
    private String strUid, title;
    private int nAID = 0;
    /**
     * Gateway instance
     */
    TUTK_Gateway mDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();

        // change action bar for custom view
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);

        ImageButton btn = (ImageButton) findViewById(R.id.bar_left_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setBackgroundResource(R.drawable.btn_action_back);
        btn.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            strUid = bundle.getString("dev_uid");
            nAID = bundle.getInt("accessoryAID");
            title = bundle.getString("title");
            type = bundle.getString("type");
            // When extras exist but carry no "Temperature" key, the value falls back to "0.0",
            // which the offset branch then matches at index 10.
            Temperature = bundle.getString("Temperature", "0.0");
        }
        Log.i("RadiatorPicker", " Temperature = " + Temperature);

        if( strUid != null )
        {
            // The gateway and accessory are resolved once here, and the accessory is given the
            // gateway's mIotcHACtrl before the confirm handler calls any of its send methods.
            mDevice = AllDeviceList.getGatewayByUID( strUid );
            mDevice.delegate_Gateway_Sensor = this;

            CurrentAccessory = AllDeviceList.getAccByUIDAID( strUid, nAID );
            CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
        }


        // The content view must be set before findView, because the picker and its label are
        // looked up by id.
        setContentView(R.layout.kalay_view_radiator_numberpicker);
        findView();
        tv_right.setVisibility(View.VISIBLE);
        tv.setText(title);
        tv_right.setText(getText(R.string.ok));
        if (type.equalsIgnoreCase("offset")) {

            mNumberPicker.setMinValue(0);
            mNumberPicker.setMaxValue(20);

            mNumberPicker.setDisplayedValues(mOffset);
            // The match is an exact string comparison, so a value such as "1" or "1.50" finds no
            // entry and the picker keeps its initial value.
            for(int i = 0; i < mOffset.length; i++) {
                if (mOffset[i].equals(Temperature)) {
                    mNumberPicker.setValue(i);
                    break;
                }
            }
            mNumberPicker.setFocusable(true);
            mNumberPicker.setFocusableInTouchMode(true);

        }else{
            mNumberPicker.setMinValue(0);
            // Indices 0..42 are shown through mNumberWithUnit but read back through mNumber, so both
            // arrays are taken as index-aligned with at least 43 entries.
            mNumberPicker.setMaxValue(42);
            mNumberPicker.setDisplayedValues(BubbleSeekBar.mNumberWithUnit);
            if(type.equalsIgnoreCase("temperature")) {
                for (int i = 0; i < BubbleSeekBar.mNumber.length; i ++) {
                    // convert drops the degree sign, so a stored "21.5℃" is compared as "21.5",
                    // while "OFF" and "ON" pass through unchanged.
                    if (BubbleSeekBar.mNumber[i].equalsIgnoreCase(convert(Temperature))) {
                        mNumberPicker.setValue(i);
                        break;
                    }
                }
            }else{
                // For "low" and "heat", Schedule_Activity.getTemperature turns the stored string
                // into a picker index; the device's markers 0.0 and 127.0 stand for OFF and ON.
                int temper = Schedule_Activity.getTemperature(Temperature.equals("0.0") ? "OFF" : Temperature.equals("127.0") ? "ON" : Temperature);
                mNumberPicker.setValue(temper);
            }

            mNumberPicker.setFocusable(true);
            mNumberPicker.setFocusableInTouchMode(true);
        }

        // Each branch finishes only after it has set a result; if a send throws, the stack trace
        // is printed and the screen stays open with no result set.
        tv_right.setOnClickListener(v -> {

            if(type.equalsIgnoreCase("temperature")){
                String temperature = BubbleSeekBar.mNumber[mNumberPicker.getValue()];
                Intent intent = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putString("temperature", temperature);
                intent.putExtras(bundle1);
                setResult(RESULT_OK, intent);
                Activity_Radiator_numberpicker.this.finish();

            }else if(type.equalsIgnoreCase("low")){
                // The device takes a whole part a and a tenths digit b. Picker index 0 sends (0,0)
                // for OFF and the last mNumber index sends (127,0) for ON, mirroring the 0.0/127.0
                // markers decoded above. Any other entry is split at the dot, so "21.5" gives
                // a=21, b=5.
                int a = 127;
                int b = 0;
                if(mNumberPicker.getValue() == 0){
                    a = 0;
                    b = 0;
                }else if(mNumberPicker.getValue() == BubbleSeekBar.mNumber.length - 1){
                    a = 127;
                    b = 0;
                }else{
                    String temperature = BubbleSeekBar.mNumber[mNumberPicker.getValue()];
                    a = Integer.parseInt(temperature.split("\\.")[0]);
                    b = Integer.parseInt(temperature.split("\\.")[1]);
                }
                Intent intent = new Intent();
                try {
                    CurrentAccessory.sendLowRadiatorTemperature(a,b);
                    setResult(RESULT_OK, intent);
                    Activity_Radiator_numberpicker.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }else if(type.equalsIgnoreCase("heat")){
                // The encoding here matches the "low" branch, but the values go to
                // sendExceptRadiatorTemperature instead.
                int a = 127;
                int b = 0;
                if(mNumberPicker.getValue() == 0){
                    a = 0;
                    b = 0;
                }else if(mNumberPicker.getValue() == BubbleSeekBar.mNumber.length - 1){
                    a = 127;
                    b = 0;
                }else {
                    String temperature = BubbleSeekBar.mNumber[mNumberPicker.getValue()];
                    a = Integer.parseInt(temperature.split("\\.")[0]);
                    b = Integer.parseInt(temperature.split("\\.")[1]);
                }
                Intent intent = new Intent();
                try {
                    CurrentAccessory.sendExceptRadiatorTemperature(a,b);
                    setResult(RESULT_OK, intent);
                    Activity_Radiator_numberpicker.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (type.equalsIgnoreCase("offset")){
                String content = mOffset[mNumberPicker.getValue()];
                Log.i("RadiatorPicker", content);
                // The offset is sent as a sign flag n (1 for zero or positive, 0 for negative),
                // the whole magnitude and the tenths digit. For example, "-1.5" gives m=-1, n=0,
                // |m|=1, decimal=5. "-0.5" needs its own test because "-0" parses to 0, which
                // would otherwise yield n=1.
                int m = Integer.parseInt(content.split("\\.")[0]);
                Log.i("RadiatorPicker", "m = " + m);
                int n = 0;
                if (content.equals("-0.5")) {
                    n = 0;
                }else if (m < 0) {
                    n = 0;
                }else {
                    n = 1;
                }
                int decimal = Integer.parseInt(content.split("\\.")[1]);
                try {
                    Log.i("RadiatorPicker", "n = " + n + " Math.abs(m) =" + Math.abs(m) + " decimal = " + decimal);
                    CurrentAccessory.sendOffsetRadiatorTemperature(n, Math.abs(m), decimal);
                    setResult(RESULT_OK, new Intent());
                    Activity_Radiator_numberpicker.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void findView(){
        tv = (TextView) findViewById(R.id.bar_text);
        tv_right = (TextView) findViewById(R.id.bar_right_text_btn);
        mNumberPicker = (NumberPicker) findViewById(R.id.numberPicker);
    }
    /**
     * Returns OFF or ON unchanged whatever their case, and otherwise the string with every degree
     * sign removed.
     */
    private String convert(String str){
        if(str.equalsIgnoreCase("OFF")){
            return "OFF";
        }else if(str.equalsIgnoreCase("ON")){
            return "ON";
        }else{
            return str.replace("℃", "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The gateway callbacks below are required by the listener interface but do nothing, so
     * gateway events arriving while this screen is the delegate are ignored.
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
