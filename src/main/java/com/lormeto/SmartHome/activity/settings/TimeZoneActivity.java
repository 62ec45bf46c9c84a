/*
 * Lets the user pick a time zone for one gateway accessory and send it to the device. The list
 * comes from timeZone.csv in assets, which is read twice: once to count usable rows and once to
 * fill two parallel arrays, one of names and one of offsets. onCreate registers this activity as
 * the gateway's listener and sensor delegate, then preselects the row matching the passed
 * timezoneName. The right bar button sends the chosen zone and sets bChangeRequested. A later
 * 27/28 data callback then compares the accessory's reported zone with the choice: on a match it
 * finishes with RESULT_OK and the name, otherwise it shows a toast.
 */
package com.lormeto.SmartHome.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class TimeZoneActivity extends GiSherlockActivity implements View.OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySensorListener {
    private ListView list;
    TUTK_Gateway mDevice;
    private Accessory CurrentAccessory;
    /**
     * Third CSV column, shown in tvUTC; index-aligned with timeZoneNameList, which holds the
     * second column.
     */
    private String[] timeZoneList = null;
    private String[] timeZoneNameList = null;
    private String strUid = null;
    private int nAID = -1;
    private String timezoneName = null;
    /**
     * Row index of the current choice; -1 means nothing is chosen, so no row shows the check
     * image.
     */
    private int selected = -1;
    /**
     * Set only after sendGatewayTimeZone returns without throwing; until then, incoming data
     * pushes never close the screen.
     */
    private boolean bChangeRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(getText(R.string.txtTimeZoneSetting));
        title.setTextSize(20);

        // The back button leaves with the same slide animation as the hardware back key in
        // onKeyDown.
        showLeftImageButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeZoneActivity.this.finish();
                TimeZoneActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }, R.drawable.btn_back_n);
        setContentView(R.layout.time_zone_settings);
        Bundle bundle = getIntent().getExtras();
        strUid = bundle.getString("dev_uid");
        nAID = bundle.getInt("accessoryAID");
        timezoneName = bundle.getString("timezoneName");
        // If no gateway matches the UID, CurrentAccessory stays null and the OK button does
        // nothing.
        mDevice = AllDeviceList.getGatewayByUID(strUid);

        if (mDevice != null) {
            // These assignments route the gateway's callbacks here, which is how
            // receive_27_28_Only_N_DataInfo learns the outcome of a change.
            mDevice.listener = this;
            mDevice.delegate_Gateway_Sensor = this;
            CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
            if (CurrentAccessory != null) {
                // The accessory needs the gateway's control object before it can send commands;
                // quit sets it again just before sending.
                CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
            }
        }
        showRightButton(true,this, getString(R.string.activity_gateway_list_ok));
        // Must run before the adapter is created, because getCount and the preselection loop read
        // timeZoneNameList.
        getTimeZoneCSV();
        list = (ListView) findViewById(R.id.lvTimeZone);

        final TimeZoneAdapter adapter = new TimeZoneAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                // Redraws all visible rows so the check image moves to the tapped position.
                adapter.notifyDataSetChanged();
            }
        });
        // Matches on the name column, ignoring case. With no match, selected stays -1.
        if (null != timezoneName) {
            for (int i = 0; i < timeZoneNameList.length; i++) {
                if (timeZoneNameList[i].equalsIgnoreCase(timezoneName)) {
                    selected = i;
                    break;
                }
            }
        }
    }

    private void getTimeZoneCSV() {
        String strFile[] = {"timeZone.csv"};
        // Only slots 0 and 1 are used. Slot 0 stays 0 as the start index, and slot 1 becomes the
        // row count. For example, a file of 5 lines where one has "--" in the third column gives
        // arrays of length 4.
        int conut[] = {0, 0, 0, 0};

        for (int i = 0; i < conut.length; i++) {
            if (0 == i)
                conut[i] = 0;
            if (1 == i)
                conut[i] = getConut(strFile[0], conut[0]);
        }
        timeZoneList = new String[conut[1]];
        timeZoneNameList = new String[conut[1]];

        for (int i = 0; i < strFile.length; i++) {
            // strFile has one entry, so this reads the file once and fills from index conut[0] =
            // 0.
            getCSVdata(strFile[i], conut[i]);
        }
    }

    private int getConut(String strFile, int start) {
        BufferedReader br = null;
        InputStream is = null;
        int strConut = start;

        try {
            is = getResources().getAssets().open(strFile);
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            // count the rows whose third column is not "--"
            while ((line = br.readLine()) != null) {
                // Each line must have at least three comma-separated fields, or item[2] throws.
                String[] item = line.split(",");
                if (!item[2].equals("--")) {
                    strConut++;
                }
            }
        } catch (IOException e1) {
            // On a read failure, the count reached so far is returned, so the arrays may come out
            // shorter than the file.
            e1.printStackTrace();
        } finally {
            // Both streams are closed only when the asset was opened. If it was, br was built on
            // it.
            if (is != null) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strConut;
    }

    @Override
    protected void showRightButton(boolean bShow, View.OnClickListener listener, String RightTxt) {
        if (txt_bar_right != null) {
            txt_bar_right.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
            if (listener != null) {
                txt_bar_right.setText(RightTxt);
                txt_bar_right.setOnClickListener(listener);
            }

        }
    }

    private void getCSVdata(String strFile, int index) {
        BufferedReader br = null;
        InputStream is = null;

        try {
            is = getResources().getAssets().open(strFile);
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                String[] item = line.split(",");
                // Uses the same "--" filter as getConut, so index never exceeds the array length
                // counted there.
                if (!item[2].equals("--")) {
                    timeZoneList[index] = item[2];
                    timeZoneNameList[index] = item[1];
                    index++;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_bar_right:
                // If nothing is selected, position -1 makes the array access in quit throw. That
                // exception is caught there, so bChangeRequested stays false.
                quit(selected);
            default:
                break;
        }
    }

    public class TimeZoneAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TimeZoneAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count is fixed by the CSV read in onCreate.
            return timeZoneNameList.length;
        }

        @Override
        public Object getItem(int position) {
            return timeZoneNameList[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1; click handling uses the position instead.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_time_zone, null);
                holder = new ViewHolder();
                holder.location = (TextView) convertView.findViewById(R.id.tvName);
                holder.UTC = (TextView) convertView.findViewById(R.id.tvUTC);
                holder.imgRight = (ImageView) convertView.findViewById(R.id.imgRight);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.location.setText(timeZoneNameList[position]);
                holder.UTC.setText(timeZoneList[position]);
                // The check image is visible only on the selected row. Every bound row resets it,
                // so recycled views never keep a stale check.
                if (position == selected) {
                    holder.imgRight.setVisibility(View.VISIBLE);
                } else {
                    holder.imgRight.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView location;
            public TextView UTC;
            public ImageView imgRight;
        }

    }

    @Override
    public void connectionStatusChanged(String devUID, DevConnStatus status, int sessionID) {
    }

    @Override
    public void receiveAccessoryAll(String devUID, int fromAID, int acc_count, Accessory[] fromAcc, boolean isComplete) {
    }

    @Override
    public void receiveDeleteAccessory(String devUID, int sArrayLength, int[] result) {
    }

    @Override
    public void receive_7_CheckPasswordReport(String devUID, int result, String devType) {
    }

    @Override
    public void receive_29_DevVer(String devUID) {
    }

    @Override
    public void receive_30_Device_Report() {
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String devUID, int sArrayLength,
                                              Accessory[] result) {
    }

    @Override
    public void didResponse_queryDevicePassword(String sDevUID, short devicePassword) {
    }

    @Override
    public void didCompleteWriteData(int session, String devUID, int ChannelID, int tag, int writeMode, Object obj) {
    }

    @Override
    public void didCompleteReadData(String devUID, int session, int ChannelID, int tag, Object obj) {
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String devUID, ArrayList<AccessoryDevicePushDataInfo> allDi) {
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String devUID, ArrayList<AccessoryDevicePushDataInfo> allDi) {

    }


    @Override
    public void receive_27_28_Only_N_DataInfo(String devUID, int ucItemClass, byte[] allData, boolean bSync) {


        // Merges the pushed bytes into the shared accessory list and replaces it. The loop below
        // then re-fetches the current accessory, so getTimeZone reflects the newest data.
        AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(devUID, AllDeviceList.mAccessoryList, ucItemClass, allData);
        if (AllDeviceList.mAccessoryList != null) {
            for (Accessory mAcc : AllDeviceList.mAccessoryList) {
                // An accessory is identified by both gateway UID and AID; either alone is not
                // enough.
                if ((mAcc.getUID().equals(strUid)) && (mAcc.getAID() == nAID)) {
                    CurrentAccessory = mAcc;
                    break;
                }
            }
        }
        // bChangeRequested is never cleared. After a mismatch, each later push for this UID
        // repeats the comparison and can show the toast again.
        if (bChangeRequested && devUID.equals(strUid)) {
            try {
                if (CurrentAccessory != null && CurrentAccessory.getTimeZone() != null) {
                    Log.d("timeZoneName", "" + CurrentAccessory.getTimeZone());
                    // Success is judged by comparing the reported zone name with the selected
                    // name, ignoring case. The caller receives that name under "name".
                    if (timeZoneNameList[selected].equalsIgnoreCase(CurrentAccessory.getTimeZone())) {
                        Intent i = new Intent();
                        i.putExtra("name", timeZoneNameList[selected]);
                        this.setResult(Activity.RESULT_OK, i);
                        this.finish();
                        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        String txt = getText(R.string.tips_change_timezone_failed).toString();
                        Toast.makeText(TimeZoneActivity.this,
                                txt, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void quit(int position) {
        if (CurrentAccessory != null) {
            CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
            try {
                // Sends both the name and the offset text from the same row.
                CurrentAccessory.sendGatewayTimeZone(timeZoneNameList[position],timeZoneList[position]);
                bChangeRequested = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void receiveSensorAllType(String devUID, ArrayList<Integer> arrSensorType) {
    }

    @Override
    protected void onDestroy() {
        // A reference is cleared only if it still points here, so a screen that registered
        // afterwards keeps its callbacks.
        if (mDevice != null) {
            if (mDevice.listener == this) {
                mDevice.listener = null;
            }
            if (mDevice.delegate_Gateway_Sensor == this) {
                mDevice.delegate_Gateway_Sensor = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                // Back is handled fully here: the activity finishes with the slide animation, and
                // super.onKeyDown is not called for this key.
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
