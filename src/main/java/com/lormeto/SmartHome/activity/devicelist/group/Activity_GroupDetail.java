/*
 * Shows one saved group: its non-camera accessories as rows in a RecyclerView and, when the group
 * holds cameras, a live preview of one camera that can be cycled. onCreate reads the group's name,
 * picture, accessory IDs and two accessory lists (non-camera and camera) from DatabaseManager,
 * prunes stale IDs and builds the adapter. Each onResume runs syncAccessorys, which makes this
 * activity the listener of each matching gateway, asks it for accessory items and then rebuilds
 * the camera list and restarts the preview. Gateway callbacks swap fresh accessory objects into
 * the lists or rerun the sync, and every change ends in notifyDataSetChanged. Rows open detail
 * screens with request code 11, and their results, like those from the settings screen, reload the
 * lists or close this screen.
 */
package com.lormeto.SmartHome.activity.devicelist.group;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.activity.LiveViewActivity;
import com.lormeto.SmartHome.activity.devicelist.Activity_Pir_List;
import com.lormeto.SmartHome.activity.devicelist.Activity_SmartPlug_List;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_List;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_Sensor_List;
import com.lormeto.SmartHome.activity.devicelist.gateway.view_device_all_sensor;
import com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Lighting_Adjusting;
import com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Lighting_List;
import com.lormeto.SmartHome.activity.devicelist.view_device_abocom_outlet;
import com.lormeto.SmartHome.base.InitCamActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.view.VerticalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both gateway listener interfaces so that a gateway which syncAccessorys points at
 * this activity delivers its status, report and accessory callbacks here; most callbacks are empty
 * and only a few redraw or resync.
 */
public class Activity_GroupDetail extends InitCamActivity implements IRegisterSmartDevListener,
        IRegisterGatewaySensorListener {


    /**
     * Draws the activity's list field directly, so whenever list is replaced the caller must call
     * notifyDataSetChanged for the rows to follow. Each position gets one of four row kinds,
     * chosen from the accessory type.
     */
    class AccessoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * These four constants are the values that getItemViewType returns as plain literals (1 to
         * 4), so a constant and its literal must be changed together or rows get the wrong holder.
         */
        private static final int PIR = 1;

        private static final int LIGHTING = 2;

        private static final int GATEWAY = 3;
        private static final int SMARTPLUG = 4;


        private final LayoutInflater mInflater;


        public AccessoryListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Buckets the accessory's type into one of the four row kinds; for example a door sensor
         * and an air conditioner both get kind 1 and share the sensor row layout, while a plug
         * gets kind 4.
         */
        @Override
        public int getItemViewType(int position) {
            Accessory accessory = list.get(position);

            // This first bucket also takes camera types, the box, the air conditioner, radiators,
            // sirens and temperature devices; all of them are drawn with the sensor row and
            // resolved through the sensor branch in onBindViewHolder.
            if (accessory.getType() == AccessoryType.PIR_SENSOR ||
                    accessory.getType() == AccessoryType.Siren_1_Dayang ||
                    accessory.getType() == AccessoryType.IPCAM ||
                    accessory.getType() == AccessoryType.IPCAMERA_SENSOR ||
                    accessory.getType() == AccessoryType.Temperature_ZhongHan ||
                    accessory.getType() == AccessoryType.BOX ||
                    accessory.getType() == AccessoryType.AIR_CONDITIONER ||
                    accessory.getType() == AccessoryType.PIR_1_Dayang ||
                    accessory.getType() == AccessoryType.GAS_SENSOR ||
                    accessory.getType() == AccessoryType.DOOR_SENSOR ||
                    accessory.getType() == AccessoryType.Door_1_Dayang ||
                    accessory.getType() == AccessoryType.VIBRATE_SENSOR||
                    accessory.getType() == AccessoryType.WATERLEAK_SENSOR||
                    accessory.getType() == AccessoryType.SIREN_SENSOR||
                    accessory.getType() == AccessoryType.Radiator_ZhongHan||
                    accessory.getType() == AccessoryType.SOS_SENSOR||
                    accessory.getType() == AccessoryType.SMOKE_SENSOR) { // PIR
                return 1;
            } else if (accessory.getType() == AccessoryType.LIGHT || accessory.getType() == AccessoryType.Light_1_Dayang
                    || accessory.getType() == AccessoryType.Light_2_Dayang) { // 燈泡
                return 2;
            } else if (accessory.getType() == AccessoryType.GATEWAY || accessory.getType() == AccessoryType.Gateway_1_Dayang) { // 閘道器
                return 3;
            }
            else if (accessory.getType() == AccessoryType.PLUG || accessory.getType() == AccessoryType.Plug_1_Dayang
                    ||accessory.getType() == AccessoryType.Plug_2_Dayang) { // 插座
                return 4;
            }

            // A type outside the four buckets yields -1, which matches none of the cases in
            // onCreateViewHolder or onBindViewHolder.
            return -1;
        }

        /**
         * Inflates the layout for the row kind without attaching it to the parent, since
         * RecyclerView attaches it itself, and wraps it in the holder whose fields match that
         * layout's view IDs.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;
            switch (viewType) {
                case PIR:
                    view = mInflater.inflate(R.layout.group_pir_sensor_device_list, parent, false);
                    return new PIRAccessoryViewHolder(view);
                case LIGHTING:
                    view = mInflater.inflate(R.layout.group_lighting_device_list, parent, false);
                    return new LightingAccessoryViewHolder(view);
                case GATEWAY:
                    view = mInflater.inflate(R.layout.group_gateway_device_list, parent, false);
                    return new GatewayAccessoryViewHolder(view);
                case SMARTPLUG:
                    view = mInflater.inflate(R.layout.group_smartplug_device_list, parent, false);
                    return new SmartPlugViewHolder(view);

            }

            // Reached only for a view type other than the four constants, which getItemViewType
            // gives as -1.
            return null;
        }

        /**
         * Every branch finds the device that owns the accessory in the shared AllDeviceList, then
         * fills icon, picture, texts and status drawables and sets or clears listeners. Holders
         * are recycled, so each path that leaves a row unclickable sets its listeners to null;
         * otherwise a click could still open the screen of the accessory that used the holder
         * before.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Accessory accessory = list.get(position);
            switch (getItemViewType(position)) {
                case PIR:
                    final PIRAccessoryViewHolder pirHolder = (PIRAccessoryViewHolder) holder;
                    TUTK_Gateway gateway = null;
                    boolean       isWiFiOrGatewayForPir = false;
                    // First lookup searches the devices registered for this accessory type and
                    // matches the UID ignoring case; the cast assumes that a device found here is
                    // a gateway object.
                    for (SmartDevBase dev : AllDeviceList.getSDBlistByAccType(accessory.getType())) {
                        if (accessory.getUID().equalsIgnoreCase(dev.mstrUid)) {
                            gateway = (TUTK_Gateway) dev;
                            break;
                        }
                    }

                    // Second lookup runs only when the first found nothing and searches the
                    // devices with the gateway class code, again matching the UID ignoring case.
                    if (gateway == null) {
                        for (SmartDevBase dev : AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway)) {
                            if (accessory.getUID().equalsIgnoreCase(dev.mstrUid)) {
                                gateway = (TUTK_Gateway) dev;
                                break;
                            }
                        }
                    }
                    // Copied into a final local because the click lambdas below must capture an
                    // effectively final variable, which the reassigned gateway is not.
                    final TUTK_Gateway pirGateway = gateway;

                    // The icon for the type is set first as a default; it is replaced only when
                    // the database holds a picture path for this UID and AID that names an
                    // existing regular file, which ImageLoader then loads from its file URI.
                    pirHolder.pic.setImageResource(SmartDevFactory.getIconResIdByAccessoryType(accessory.getType()));
                    // A new DatabaseManager is created on every bind just for this lookup; the
                    // same lookup repeats in each branch for that row's picture.
                    String picPath = new DatabaseManager(Activity_GroupDetail.this).getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
                    if (picPath != null) {
                        File pic = new File(picPath);
                        if(pic.isFile() && pic.exists()){

                            String uriString = Uri.fromFile(pic).toString();
                            ImageLoader.getInstance().displayImage(uriString, pirHolder.pic);

                        }
                    }

                    pirHolder.title.setText(accessory.getName());
                    if (gateway == null) {
                        // Without a gateway the row shows only its name and icon, and cannot be opened.
                        pirHolder.status.setText("");
                        pirHolder.img_status.setVisibility(View.INVISIBLE);
                        pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
                        pirHolder.root.setOnClickListener(null);
                        pirHolder.root.setOnTouchListener(null);
                        break;
                    }
                    // The UID line is hidden for class codes that the factory reports as Wi-Fi or
                    // gateway devices and shown for the others.
                    isWiFiOrGatewayForPir = SmartDevFactory.getisWiFiOrGatewayByClassCode(gateway.musClassCode);
                    pirHolder.info.setVisibility(isWiFiOrGatewayForPir ? View.INVISIBLE : View.VISIBLE);
                    pirHolder.info.setText(accessory.getUID());
                    // For a device with the gateway class code the status text comes from the
                    // accessory's own status value; for any other device it comes from the
                    // device's connection state.
                    if(gateway.musClassCode == ClassCode.TUTKGateway){
                        pirHolder.status.setText(Activity_Gateway_Sensor_List.getSensorConnectionStatusString(Activity_GroupDetail.this, accessory.getStatus()));

                    }
                    else
                        pirHolder.status.setText(Activity_Pir_List.getConnectionStatusString(Activity_GroupDetail.this, gateway.mConnStatus));
                    // A trigger value of exactly 1 shows the alert badge; any other value hides
                    // it. An exception from getTrigger is only printed, which leaves the badge as
                    // the recycled row had it.
                    try {
                        if(accessory.getTrigger() == 1){

                            pirHolder.img_status.setVisibility(View.VISIBLE);

                        }else{

                            pirHolder.img_status.setVisibility(View.INVISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Grey is set first as a default and then overwritten with green or red by the
                    // checks below.
                    pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
                    // Under the gateway class code the dot is green only when the gateway is
                    // connected and the accessory's status is 1; for example a connected gateway
                    // with a sensor of status 0 gives red. For any other class code the gateway's
                    // connection alone decides.
                    if(gateway.musClassCode == ClassCode.TUTKGateway){ // pir for gateway
                        if(gateway.mConnStatus == DevConnStatus.DevConnected && accessory.getStatus() == 1){
                            pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);

                        }else{

                            pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                        }



                    }else{ // pir from sensor
                        if(gateway.mConnStatus == DevConnStatus.DevConnected){
                            pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);

                        }else{

                            pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                        }

                    }



                    // The row becomes clickable under the same conditions that make its dot green,
                    // so a red row cannot be opened.
                    if(gateway.musClassCode == ClassCode.TUTKGateway){
                        if(gateway.mConnStatus == DevConnStatus.DevConnected && accessory.getStatus() == 1)
                        {
                            pirHolder.root.setOnClickListener(v -> {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();


                                // The sensor screen receives the class code as a short, the UID,
                                // the type ID and the AID; request code 11 routes its result to
                                // the case 11 branch of onActivityResult.
                                bundle.putShort("dev_classcode", (short) pirGateway.musClassCode.getValue());
                                bundle.putString("dev_uid", accessory.getUID());
                                bundle.putInt("accessoryType", accessory.getType().getTypeID());
                                bundle.putInt("accessoryAID", accessory.getAID());

                            intent.putExtras(bundle);
                            intent.setClass(Activity_GroupDetail.this, view_device_all_sensor.class);

                            startActivityForResult(intent, 11);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        });
                            // Pressing tints the row with black at alpha 0x1A and lifting clears
                            // the tint; both return false so the event also reaches the click
                            // listener. Cancel clears the tint and, like any other action, is
                            // consumed.
                            pirHolder.root.setOnTouchListener((v, ev) -> {
                            switch (ev.getAction()) {
                                case MotionEvent.ACTION_DOWN:  //按下
                                    v.setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
                                    return false;
                                case MotionEvent.ACTION_UP:  //抬起
                                    v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    return false;
                                case MotionEvent.ACTION_CANCEL:  //取消
                                    v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    return true;
                            }
                            return true;
                        });
                    }else{
                            // Both listeners are cleared so that a recycled holder does not keep
                            // the previous row's click target.
                            pirHolder.root.setOnClickListener(null);
                            pirHolder.root.setOnTouchListener(null);
                        }


                    }else{ // sensor

                        // For a device without the gateway class code the row opens whenever that
                        // device is connected, whatever the accessory's own status.
                        if (gateway.mConnStatus == DevConnStatus.DevConnected) {
                            pirHolder.root.setOnClickListener(v -> {
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();

                                bundle.putShort("dev_classcode", (short) pirGateway.musClassCode.getValue());
                                bundle.putString("dev_uid", accessory.getUID());
                                bundle.putInt("accessoryType", accessory.getType().getTypeID());
                                bundle.putInt("accessoryAID", accessory.getAID());

                                intent.putExtras(bundle);
                                intent.setClass(Activity_GroupDetail.this, view_device_all_sensor.class);

                                startActivityForResult(intent, 11);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            });
                            pirHolder.root.setOnTouchListener((v, ev) -> {
                                switch (ev.getAction()) {
                                    case MotionEvent.ACTION_DOWN:  //按下
                                        v.setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
                                        return false;
                                    case MotionEvent.ACTION_UP:  //抬起
                                        v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                        return false;
                                    case MotionEvent.ACTION_CANCEL:  //取消
                                        v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                        return true;
                                }
                                return true;
                            });
                        } else {
                            pirHolder.root.setOnClickListener(null);
                            pirHolder.root.setOnTouchListener(null);
                        }
                    }


                    break;
                case LIGHTING:
                    final LightingAccessoryViewHolder lightingHolder = (LightingAccessoryViewHolder) holder;
                    // Light rows look their gateway up by UID only; when none is found the
                    // listeners and the slider callback are cleared, and nothing else in the row
                    // is set for this bind.
                    final TUTK_Gateway gatewayLighting = AllDeviceList.getGatewayByUID(accessory.getUID());
                    if (gatewayLighting == null) {
                        lightingHolder.root.setOnClickListener(null);
                        lightingHolder.root.setOnTouchListener(null);
                        lightingHolder.img_status.setOnClickListener(null);
                        lightingHolder.seekBar.setOnSeekBarChangeListener(null);
                        break;
                    }

                    // The accessory takes the gateway's control handle so that the power button
                    // and the slider send their commands through it; without a handle the slider
                    // sends nothing.
                    if (gatewayLighting.mIotcHACtrl != null)
                        accessory.setIotcHACtrl(gatewayLighting.mIotcHACtrl);

                    int picResId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());
                    // A resource ID of 0 means no icon for this type, and the image the recycled
                    // row already shows is kept.
                    if (picResId != 0)
                        lightingHolder.img.setImageResource(picResId);

                    String picPath2 = new DatabaseManager(Activity_GroupDetail.this).getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
                    if (picPath2 != null) {
                        File pic = new File(picPath2);
                        if(pic.isFile() && pic.exists()){

                            String uriString = Uri.fromFile(pic).toString();
                            ImageLoader.getInstance().displayImage(uriString, lightingHolder.img);

                        }
                    }

                    // The title of a light row is the gateway's name, not the accessory's name as
                    // in sensor rows.
                    lightingHolder.title.setText(gatewayLighting.mstrName);
                    // The flag variable declared for sensor rows is reused here to decide whether
                    // the UID line is hidden.
                    isWiFiOrGatewayForPir = SmartDevFactory.getisWiFiOrGatewayByClassCode(gatewayLighting.musClassCode);
                    lightingHolder.info.setVisibility(isWiFiOrGatewayForPir ? View.INVISIBLE : View.VISIBLE);
                    lightingHolder.info.setText(accessory.getUID());
                    lightingHolder.status.setText(Activity_Lighting_List.getConnectionStatusString(Activity_GroupDetail.this, gatewayLighting.mConnStatus));

                    // While disconnected the power button shows the disabled drawable and the dot
                    // is grey; the status switch below is skipped.
                    if (gatewayLighting.mConnStatus != DevConnStatus.DevConnected) {
                        lightingHolder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
                        lightingHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);

                    } else {
                        lightingHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
                        // Only these four class codes show the light's on or off state; for any
                        // other class code the power drawable stays as the recycled row left it.
                        switch (gatewayLighting.musClassCode) {
                            case TUTKGateway:
                            case TUTK_Light:
                            case Light_1_Dayang:
                            case Light_2_Dayang:
                                try {
                                    if (accessory.getLightingOpenStatus() == 1)
                                        lightingHolder.img_status.setBackgroundResource(R.drawable.btn_poweron_n);
                                    else {
                                        // Any status other than 1 is stored as 0, so the power
                                        // button's next tap computes 1 and sends on.
                                        accessory.setLightingOpenStatus(0);
                                        lightingHolder.img_status.setBackgroundResource(R.drawable.btn_poweroff_n);
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    if (gatewayLighting.mConnStatus == DevConnStatus.DevConnected) {
                        // The adjusting screen receives the gateway's UID, name, password and
                        // class code plus the accessory's AID and type ID, and returns its result
                        // under request code 11.
                        lightingHolder.root.setOnClickListener(v -> {
                            Bundle bundle = new Bundle();

                            bundle.putString("dev_uid", gatewayLighting.mstrUid);
                            bundle.putString("dev_name", gatewayLighting.mstrName);
                            bundle.putString("dev_password", gatewayLighting.mstrPwd);
                            bundle.putShort("dev_classcode", (short) gatewayLighting.musClassCode.getValue());
                            bundle.putInt("accessoryAID", accessory.getAID());
                            bundle.putInt("accessoryType", accessory.getType().getTypeID());

                            Intent intent = new Intent();

                            intent.setClass(Activity_GroupDetail.this, Activity_Lighting_Adjusting.class);
                            intent.putExtras(bundle);

                            startActivityForResult(intent, 11);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        });
                        lightingHolder.root.setOnTouchListener((v, ev) -> {
                            switch (ev.getAction()) {
                                case MotionEvent.ACTION_DOWN:  //按下
                                    v.setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
                                    return false;
                                case MotionEvent.ACTION_UP:  //抬起
                                    v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    return false;
                                case MotionEvent.ACTION_CANCEL:  //取消
                                    v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    return true;
                            }
                            return true;
                        });
                        // A tap sends the opposite of the stored status: 1 sends 0 and any other
                        // value sends 1. The stored status is not changed here, so the drawable
                        // changes only when the row is bound again from updated accessory data.
                        lightingHolder.img_status.setOnClickListener(v -> {
                            switch (gatewayLighting.musClassCode) {
                                case TUTKGateway:
                                case TUTK_Light:
                                case Light_1_Dayang:
                                case Light_2_Dayang:
                                    accessory.setIotcHACtrl(gatewayLighting.mIotcHACtrl);
                                    try {
                                        accessory.sendChangeLightingOpenStatus(accessory.getLightingOpenStatus() == 1 ? 0 : 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        });
                        try {
                            // Brightness is applied before the new listener is installed. The
                            // listener acts only in onStopTrackingTouch, so one drag sends a
                            // single command with the final value rather than one per progress
                            // step.
                            lightingHolder.seekBar.setProgress(accessory.getBrightness());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lightingHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The handle is present only if the gateway had one when the row
                                // was bound or the power button has since been tapped.
                                if (accessory.getIotcHACtrl() != null)
                                    try {
                                        accessory.sendChangeBrightness(seekBar.getProgress());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            }
                        });
                    } else {

                        lightingHolder.root.setOnClickListener(null);
                        lightingHolder.root.setOnTouchListener(null);
                        lightingHolder.img_status.setOnClickListener(null);
                        // While disconnected the slider is reset to 0 and its callback removed, so
                        // dragging it sends nothing.
                        lightingHolder.seekBar.setProgress(0);
                        lightingHolder.seekBar.setOnSeekBarChangeListener(null);
                    }
                    break;
                case GATEWAY:
                    final GatewayAccessoryViewHolder gatewayHolder = (GatewayAccessoryViewHolder) holder;
                    // The loop compares UIDs case-sensitively and does not stop at a match, so if
                    // several gateways shared the UID the last one would win; -1 means none
                    // matched.
                    int currSelGIdx2 = -1;
                    // The gateway list is fetched again on every pass and every comparison rather
                    // than once before the loop.
                    for (int i = 0; i < AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).size(); i++) {
                        if (accessory.getUID().equals(AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).get(i).mstrUid))
                            currSelGIdx2 = i;
                    }
                    if (currSelGIdx2 < 0) {
                        gatewayHolder.root.setOnClickListener(null);
                        gatewayHolder.root.setOnTouchListener(null);
                        break;
                    }
                    final TUTK_Gateway gatewayGateway = (TUTK_Gateway) AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).get(currSelGIdx2);
                    // The alert badge shows if any PIR sensor of this gateway has trigger 1. For
                    // accessories [PIR trigger 0, PIR trigger 1] the first hides the badge and the
                    // second shows it and ends the loop; a gateway without PIR sensors leaves the
                    // badge as the recycled row had it.
                    for (int p = 0; p < gatewayGateway.pAccessory.size(); p++) {
                        if (gatewayGateway.pAccessory.get(p).getType() == AccessoryType.PIR_SENSOR) {
                            Accessory thisAccessory = gatewayGateway.pAccessory.get(p);
                            try {
                                if (thisAccessory.getTrigger()==1) {
                                    gatewayHolder.img_status.setVisibility(View.VISIBLE);
                                    // This break sits inside the for loop and not inside a switch,
                                    // so it ends the scan at the first triggered PIR sensor.
                                    break;
                                } else {
                                    gatewayHolder.img_status.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    int picResId2 = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());
                    if (picResId2 != 0)
                        gatewayHolder.img.setImageResource(picResId2);

                    String picPath3= new DatabaseManager(Activity_GroupDetail.this).getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());

                    if (picPath3!=null) {
                        File pic = new File(picPath3);
                        if(pic.isFile() && pic.exists()){

                            String uriString = Uri.fromFile(pic).toString();
                            ImageLoader.getInstance().displayImage(uriString, gatewayHolder.img);

                        }
                    }

                    gatewayHolder.title.setText(gatewayGateway.mstrName);
                    gatewayHolder.info.setText(gatewayGateway.mstrUid);
                    gatewayHolder.status.setText(Activity_Gateway_List.getConnectionStatusString(Activity_GroupDetail.this, gatewayGateway.mConnStatus));

                    // Only the dot and the second scan below depend on the connection; gateway
                    // rows stay clickable whether or not the gateway is connected.
                    if (gatewayGateway.mConnStatus != DevConnStatus.DevConnected) {
                        gatewayHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);

                    } else {
                        gatewayHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
                        // The second scan runs only for a connected gateway with the gateway class
                        // code and also counts gas sensors, so it can overrule the first scan. For
                        // example, with only a gas sensor triggered the first scan hides the badge
                        // and this one shows it.
                        switch (gatewayGateway.musClassCode) {
                            case TUTKGateway:
                                sensorLoop:
                                for (int p = 0; p < gatewayGateway.pAccessory.size(); p++) {
                                    switch (gatewayGateway.pAccessory.get(p).getType()) {
                                        case PIR_SENSOR:
                                        case GAS_SENSOR:
                                            Accessory thisAccessory = gatewayGateway.pAccessory.get(p);
                                            try {
                                                if (thisAccessory.getTrigger() == 1) {
                                                    gatewayHolder.img_status.setVisibility(View.VISIBLE);
                                                    // This break leaves the for loop as well, so a
                                                    // later PIR or gas sensor cannot hide the badge.
                                                    break sensorLoop;
                                                } else {
                                                    gatewayHolder.img_status.setVisibility(View.INVISIBLE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // This break leaves only the inner switch, so the scan
                                            // goes on with the next accessory.
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The sensor list screen receives the gateway's UID and class code, and its
                    // result comes back under request code 11.
                    gatewayHolder.root.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();

                        bundle.putString("dev_uid", gatewayGateway.mstrUid);
                        bundle.putShort("dev_classcode", (short) gatewayGateway.musClassCode.getValue());

                        Intent intent = new Intent();

                        intent.putExtras(bundle);
                        intent.setClass(Activity_GroupDetail.this, Activity_Gateway_Sensor_List.class);

                        startActivityForResult(intent, 11);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    });
                    gatewayHolder.root.setOnTouchListener((v, ev) -> {
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_DOWN:  //按下
                                v.setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
                                return false;
                            case MotionEvent.ACTION_UP:  //抬起
                                v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                return false;
                            case MotionEvent.ACTION_CANCEL:  //取消
                                v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                return true;
                        }
                        return true;
                    });




                    gatewayHolder.title.setText(gatewayGateway.mstrName);
                    gatewayHolder.info.setText(gatewayGateway.mstrUid);
                    gatewayHolder.status.setText(Activity_Gateway_List.getConnectionStatusString(Activity_GroupDetail.this, gatewayGateway.mConnStatus));



                    break;


                case SMARTPLUG:
                    final SmartPlugViewHolder smartPlugHolder = (SmartPlugViewHolder) holder;
                    // Plug rows resolve their gateway by UID like light rows; when none is found
                    // the power button and the row are left without listeners and nothing else is
                    // set.
                    final TUTK_Gateway gatewaySmartPlug = AllDeviceList.getGatewayByUID(accessory.getUID());
                    if (gatewaySmartPlug == null) {
                        smartPlugHolder.img_status.setOnClickListener(null);
                        smartPlugHolder.root.setOnClickListener(null);
                        smartPlugHolder.root.setOnTouchListener(null);
                        break;
                    }

                    int picResId1 = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());
                    if (picResId1 != 0)
                        smartPlugHolder.img.setImageResource(picResId1);

                    String picPath1 = new DatabaseManager(Activity_GroupDetail.this).getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
                    if (picPath1 != null) {
                        File pic = new File(picPath1);
                        if(pic.isFile() && pic.exists()){

                            String uriString = Uri.fromFile(pic).toString();
                            ImageLoader.getInstance().displayImage(uriString, smartPlugHolder.img);

                        }
                    }

                    // The accessory's name and UID set here are overwritten at the end of this
                    // branch with the gateway's name and UID, so the row ends up showing the
                    // gateway's values.
                    smartPlugHolder.title.setText(accessory.getName());
                    isWiFiOrGatewayForPir = SmartDevFactory.getisWiFiOrGatewayByClassCode(gatewaySmartPlug.musClassCode);
                    smartPlugHolder.info.setVisibility(isWiFiOrGatewayForPir ? View.INVISIBLE : View.VISIBLE);
                    smartPlugHolder.info.setText(accessory.getUID());
                    smartPlugHolder.status.setText(Activity_SmartPlug_List.getConnectionStatusString(Activity_GroupDetail.this, gatewaySmartPlug.mConnStatus));


                    // While disconnected the power button shows the disabled drawable and the dot
                    // is grey; the status switch is skipped.
                    if (gatewaySmartPlug.mConnStatus != DevConnStatus.DevConnected) {
                        smartPlugHolder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
                        smartPlugHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);

                    } else {
                        smartPlugHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
                        // Only these four class codes show the plug's on or off state; for any
                        // other class code the power drawable is left as the recycled row had it.
                        switch (gatewaySmartPlug.musClassCode) {
                            case TUTKGateway:
                            case TUTK_Plug:
                            case Plug_1_Dayang:
                            case Plug_2_Dayang:
                                try {
                                    if (accessory.getSmartPlugOpenStatus() == 1)
                                        smartPlugHolder.img_status.setBackgroundResource(R.drawable.btn_poweron_n);
                                    else {
                                        // Any status other than 1 is stored as 0, so the next tap
                                        // computes 1 and switches the plug on.
                                        accessory.setSmartPlugOpenStatus(0);
                                        smartPlugHolder.img_status.setBackgroundResource(R.drawable.btn_poweroff_n);
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    if (gatewaySmartPlug.mConnStatus == DevConnStatus.DevConnected) {

                        // The handle is assigned on each tap because, unlike light rows, plug rows
                        // do not give the accessory the gateway's handle while binding.
                        smartPlugHolder.img_status.setOnClickListener(v -> {
                            switch (gatewaySmartPlug.musClassCode) {
                                case TUTKGateway:
                                case TUTK_Plug:
                                case Plug_1_Dayang:
                                case Plug_2_Dayang:
                                    accessory.setIotcHACtrl(gatewaySmartPlug.mIotcHACtrl);
                                    try {
                                        // The new state is stored once it is sent, so the button
                                        // can be redrawn from it without waiting for the device,
                                        // and stays as it was if sending fails.
                                        int newStatus = accessory.getSmartPlugOpenStatus() == 1 ? 0 : 1;
                                        accessory.sendChangeSmartPlugOpenStatus(newStatus);
                                        accessory.setSmartPlugOpenStatus(newStatus);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        });
                        // The outlet detail screen receives the gateway's UID and class code and
                        // the accessory's type ID and AID, and replies under request code 11.
                        smartPlugHolder.root.setOnClickListener(v -> {
                            Bundle bundle = new Bundle();


                            bundle.putString("dev_uid", gatewaySmartPlug.mstrUid);
                            bundle.putShort("dev_classcode", (short) gatewaySmartPlug.musClassCode.getValue());

                            bundle.putInt("accessoryType", accessory.getType().getTypeID());
                            bundle.putInt("accessoryAID", accessory.getAID());

                            Intent intent = new Intent();

                            intent.putExtras(bundle);
                            intent.setClass(Activity_GroupDetail.this, view_device_abocom_outlet.class);

                            startActivityForResult(intent, 11);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        });
                        smartPlugHolder.root.setOnTouchListener((v, ev) -> {
                            switch (ev.getAction()) {
                                case MotionEvent.ACTION_DOWN:  //按下
                                    v.setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
                                    return false;
                                case MotionEvent.ACTION_UP:  //抬起
                                    v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    return false;
                                case MotionEvent.ACTION_CANCEL:  //取消
                                    v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    return true;
                            }
                            return true;
                        });

                    } else {

                        smartPlugHolder.img_status.setOnClickListener(null);
                        smartPlugHolder.root.setOnClickListener(null);
                        smartPlugHolder.root.setOnTouchListener(null);
                    }

                    // These final values win over those set earlier in the branch, including for a
                    // disconnected gateway.
                    smartPlugHolder.title.setText(gatewaySmartPlug.mstrName);
                    smartPlugHolder.info.setText(gatewaySmartPlug.mstrUid);
                    smartPlugHolder.status.setText(Activity_SmartPlug_List.getConnectionStatusString(Activity_GroupDetail.this, gatewaySmartPlug.mConnStatus));


                    break;


            }


        }

        @Override
        public int getItemCount() {
            // The count is read from the activity's list each time, so list must not be null once
            // the adapter is attached; onCreate loads it before the adapter exists.
            return list.size();
        }

        /**
         * Holds the views of the sensor row layout, looked up once when the row is inflated; root
         * carries the click and touch listeners and img_status is the alert badge.
         */
        public final class PIRAccessoryViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout root;
            public ImageView pic;
            public TextView title;
            public TextView info;
            public TextView status;
            public ImageView img_connectionStatus;
            public ImageView btn_next;
            public ImageView img_status;

            public PIRAccessoryViewHolder(View itemView) {
                super(itemView);
                root = (RelativeLayout) itemView.findViewById(R.id.itemRoot);
                pic = (ImageView) itemView.findViewById(R.id.img);
                title = (TextView) itemView.findViewById(R.id.title);
                info = (TextView) itemView.findViewById(R.id.info);
                status = (TextView) itemView.findViewById(R.id.status);
                img_connectionStatus = (ImageView) itemView.findViewById(R.id.img_connectionStatus);
                btn_next = (ImageView) itemView.findViewById(R.id.btn_next);
                img_status = (ImageView) itemView.findViewById(R.id.img_status);
            }
        }

        /**
         * Holds the views of the light row; img_status is the power button, looked up under the
         * power_button_list ID, and seekBar is the brightness slider.
         */
        public final class LightingAccessoryViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout root;
            public ImageView img;
            public ImageView img_connectionStatus;
            public TextView title;
            public TextView info;
            public TextView status;
            public ImageView img_status;
            public SeekBar seekBar;

            public LightingAccessoryViewHolder(View itemView) {
                super(itemView);
                root = (RelativeLayout) itemView.findViewById(R.id.itemRoot);
                img = (ImageView) itemView.findViewById(R.id.img);
                img_connectionStatus = (ImageView) itemView.findViewById(R.id.img_connectionStatus);
                title = (TextView) itemView.findViewById(R.id.title);
                info = (TextView) itemView.findViewById(R.id.info);
                status = (TextView) itemView.findViewById(R.id.status);
                img_status = (ImageView) itemView.findViewById(R.id.power_button_list);
                seekBar = itemView.findViewById(R.id.seekbar);
            }
        }

        /**
         * Holds the views of the gateway row; img_status is the badge that shows when one of the
         * gateway's PIR or gas sensors has triggered.
         */
        public final class GatewayAccessoryViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout root;
            public ImageView img;
            public TextView title;
            public TextView info;
            public TextView status;
            public ImageView img_connectionStatus;
            public ImageView img_status;

            public GatewayAccessoryViewHolder(View itemView) {
                super(itemView);
                root = (RelativeLayout) itemView.findViewById(R.id.itemRoot);
                img = (ImageView) itemView.findViewById(R.id.img);
                title = (TextView) itemView.findViewById(R.id.title);
                info = (TextView) itemView.findViewById(R.id.info);
                status = (TextView) itemView.findViewById(R.id.status);
                img_connectionStatus = (ImageView) itemView.findViewById(R.id.img_connectionStatus);
                img_status = (ImageView) itemView.findViewById(R.id.img_status);
            }
        }

        /**
         * Holds the views of the plug row; like the light row, its img_status is the power button
         * under the power_button_list ID.
         */
        public final class SmartPlugViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout root;
            public ImageView img;
            public TextView title;
            public TextView info;
            public TextView status;
            public ImageView img_connectionStatus;
            public ImageView img_status;

            public SmartPlugViewHolder(View itemView) {
                super(itemView);
                root = (RelativeLayout) itemView.findViewById(R.id.itemRoot);
                img = (ImageView) itemView.findViewById(R.id.img);
                title = (TextView) itemView.findViewById(R.id.title);
                info = (TextView) itemView.findViewById(R.id.info);
                status = (TextView) itemView.findViewById(R.id.status);
                img_connectionStatus = (ImageView) itemView.findViewById(R.id.img_connectionStatus);
                img_status = (ImageView) itemView.findViewById(R.id.power_button_list);
            }
        }

        /**
         * Loads the "picSmall" file of a Parse object into the row's picture from the file's URL;
         * a query error, a null object or a missing file leaves the picture as it is. The three
         * methods below do the same for the other row kinds.
         */
        private void loadPirPicSmall(PIRAccessoryViewHolder holder, ParseObject object, ParseException e) {
            if (e != null || object == null) {
            } else {
                ParseFile iconFile = object.getParseFile("picSmall");
                if (iconFile != null) {
                    String uriString = iconFile.getUrl();
                    ImageLoader.getInstance().displayImage(uriString, holder.pic);
                }
            }
        }

        private void loadLightingPicSmall(LightingAccessoryViewHolder holder, ParseObject object, ParseException e) {
            if (e != null || object == null) {
            } else {
                ParseFile iconFile = object.getParseFile("picSmall");
                if (iconFile != null) {
                    String uriString = iconFile.getUrl();
                    ImageLoader.getInstance().displayImage(uriString, holder.img);
                }
            }
        }

        private void loadGatewayPicSmall(GatewayAccessoryViewHolder holder, ParseObject object, ParseException e) {
            if (e != null || object == null) {
            } else {
                ParseFile iconFile = object.getParseFile("picSmall");
                if (iconFile != null) {
                    String uriString = iconFile.getUrl();
                    ImageLoader.getInstance().displayImage(uriString, holder.img);
                }
            }
        }

        private void loadSmartPlugPicSmall(SmartPlugViewHolder holder, ParseObject object, ParseException e) {
            if (e != null || object == null) {
            } else {
                ParseFile iconFile = object.getParseFile("picSmall");
                if (iconFile != null) {
                    String uriString = iconFile.getUrl();
                    ImageLoader.getInstance().displayImage(uriString, holder.img);
                }
            }
        }

    }

    /**
     * Extra key for the group's database ID; onCreate reads it, and the settings screen receives
     * it under the same key.
     */
    public static final String BUNDLE_KEY_GROUPID = "groupID";
    /**
     * Request code for the full-screen live view, opened from a tap on the preview.
     */
    private static final int REQUEST_CODE_CAMERA_VIEW = 1;
    /**
     * Request code for the group settings screen; onActivityResult matches it as the literal 3 in
     * its switch.
     */
    public static final int REQUESTCODE_EDITGROUP = 3;

    private DatabaseManager manager;
    private int groupID = -1;
    private String groupName;
    private String groupPicFile;
    private TextView title;
    private TextView txtActionBarRight;
    private ImageButton btnAddAccessory;
    /**
     * Database IDs of the accessories saved in the group; initUpInGroup drops the IDs that no
     * longer match an accessory of the group and writes the rest back.
     */
    private ArrayList<Integer> accessoryInGroup = new ArrayList<Integer>();
    /**
     * The adapter's backing list of non-camera accessories; it is replaced after results from
     * child screens and its entries are swapped by receiveAccessoryAll.
     */
    private List<Accessory> list;
    /**
     * Camera accessories of the group; syncAccessorys turns them into mGroupCameraList by UID.
     */
    private List<Accessory> ipCamAccessoryList = new ArrayList<>();
    private AccessoryListAdapter adapter;
    /**
     * Camera objects from the shared camera list whose UID matches a camera accessory of the
     * group; cleared and rebuilt on each sync.
     */
    private final ArrayList<MyCamera> mGroupCameraList = new ArrayList<>();
    /**
     * The camera being previewed; stopShow is called on it before a switch, a resync or leaving
     * the screen, so only one preview runs at a time.
     */
    private MyCamera mSelectedCamera = null;
    private IMonitor mSoftMonitor = null;
    private int mSelectedChannel = 0;
    /**
     * Position of mSelectedCamera in mGroupCameraList; it is also the image level of the switch
     * button.
     */
    private int mCurrCameraIndex = 0;

    private RelativeLayout mLiveViewLayout;
    private RelativeLayout mSoftMonitorLayout;
    private VerticalScrollView myScrollView;
    private TextView txtLiveviewCamName;
    private ImageView btnSwitchCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The group row is then fetched twice, once for its name and once for its picture path,
        // and both are kept for the write-back in initUpInGroup.
        groupID = getIntent().getExtras().getInt(BUNDLE_KEY_GROUPID);
        manager = new DatabaseManager(this);
        groupName = manager.getGroupByGroupID(groupID).getGroupName();
        groupPicFile = manager.getGroupByGroupID(groupID).getPicFilePath();
        accessoryInGroup = manager.getAccessoryIDByGroupID(groupID);
        list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
        ipCamAccessoryList = manager.getIPCamAccessoriesByGroupID(groupID);

        // The title bar is a custom view in the action bar; its title, settings button and back
        // button are found with findViewById on the activity.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);
        title = (TextView) findViewById(R.id.bar_text);
        title.setText(groupName);

        txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
        txtActionBarRight.setVisibility(View.VISIBLE);
        txtActionBarRight.setBackgroundResource(R.drawable.btn_setting);
        txtActionBarRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Activity_GroupDetail.this, Activity_GroupSetting.class);
                Bundle bundle = new Bundle();
                // Mode 1 is passed with the group ID; the settings screen's reply arrives under
                // REQUESTCODE_EDITGROUP and may ask this screen to close.
                bundle.putInt("mode", 1);
                bundle.putInt(BUNDLE_KEY_GROUPID, groupID);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUESTCODE_EDITGROUP);
            }
        });

        ImageButton button = (ImageButton) findViewById(R.id.bar_left_back);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.btn_action_back);
        // The preview is stopped before finishing, as in onBackPressed, so the camera does not
        // keep streaming after the screen closes.
        button.setOnClickListener(v -> {
            if (mSelectedCamera != null)
                mSelectedCamera.stopShow(mSelectedChannel);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        });
        setContentView(R.layout.activity_groupdetail);
        // Runs before the adapter is built; it needs only the database and the fields loaded
        // above.
        initUpInGroup();
        adapter = new AccessoryListAdapter(this);
        RecyclerView listView = (RecyclerView) findViewById(R.id.accessoryListView);
        // A staggered grid with a single vertical span lays the rows out as a plain vertical list.
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        listView.setLayoutManager(lm);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows every return from a child screen, so gateways are queried again
        // and the camera preview is restarted each time this screen comes back to the front.
        syncAccessorys();
    }

    /**
     * hasaccessory is true while no accessory of the group has the checked ID, so true marks an ID
     * to drop. For IDs [4, 7, 9] and accessory keys {4, 9}, 7 is removed by index and i is
     * decremented so that 9, now at index 1, is still checked; [4, 9] is saved. The group is
     * written back even when nothing was removed.
     */
    private void initUpInGroup() {

        boolean hasaccessory = true;
        List<Accessory> listFromDBforPhoto = manager.getAccessoriesByGroupID(groupID);
        for (int i = 0; i < accessoryInGroup.size(); i++) {
            int checkID = accessoryInGroup.get(i);
            hasaccessory = true;
            for (Accessory accessory : listFromDBforPhoto) {
                if (checkID == accessory.getDatabasePrimaryKey()) {
                    hasaccessory = false;
                    break;
                }
            }
            // drop IDs whose accessory no longer exists in this group
            if (hasaccessory) {
                accessoryInGroup.remove(i);
                i--;
            }
        }
        updateGroupToDB(groupID, groupName, groupPicFile, accessoryInGroup);
    }

    /**
     * The live view part is shown only when the group has cameras. The camera selected before is
     * kept if it is still in the list; otherwise the first camera is selected and the preview
     * starts on that camera's channel.
     */
    private void initialGroupCamera() {
        mLiveViewLayout = findViewById(R.id.groupLiveViewPart);
        mLiveViewLayout.setVisibility(View.VISIBLE);
        if(mGroupCameraList.size() == 0){
            mLiveViewLayout.setVisibility(View.GONE);
            return;
        }

        mSoftMonitorLayout = findViewById(R.id.softMonitorLayout);

        myScrollView = findViewById(R.id.scrollView);
        txtLiveviewCamName = findViewById(R.id.camNameText);
        btnSwitchCamera = findViewById(R.id.camSwitchImage);
        btnSwitchCamera.setImageLevel(mCurrCameraIndex);
        btnSwitchCamera.setOnClickListener(v -> {
            // With one camera (0 + 1) % 1 is 0, so a tap does nothing. With three cameras each tap
            // stops the current preview and moves the index 0 → 1 → 2 → 0.
            if(mCurrCameraIndex == (mCurrCameraIndex+1)%mGroupCameraList.size())
                return;
            mSelectedCamera.stopShow(mSelectedChannel);
            mCurrCameraIndex = (mCurrCameraIndex+1)%mGroupCameraList.size();
            mSelectedCamera = mGroupCameraList.get(mCurrCameraIndex);
            btnSwitchCamera.setImageLevel(mCurrCameraIndex);
            txtLiveviewCamName.setText(mSelectedCamera.nickName);

            // The channel is not reread after a switch, so the new camera is shown on the channel
            // kept in mSelectedChannel.
            startCamera(true);
        });

        // A camera stays selected across resyncs only while the rebuilt list still contains it.
        if(mGroupCameraList.contains(mSelectedCamera)) {
            mCurrCameraIndex = mGroupCameraList.indexOf(mSelectedCamera);
        }
        else {
            mCurrCameraIndex = 0;
            mSelectedCamera = mGroupCameraList.get(0);
        }

        txtLiveviewCamName.setText(mSelectedCamera.nickName);
        if (mSelectedCamera != null) {
            // The channel stored on the camera wins over the one kept from before, so a channel
            // chosen in the live view survives a resync.
            mSelectedChannel = mSelectedCamera.channel;
            startCamera(true);
        }
    }

    /**
     * Starts the selected camera on the selected channel. With withEvent set it also binds the
     * preview view, caps its zoom at 3x, attaches the camera, shows the preview and hides the
     * scroll view; this needs the layouts that initialGroupCamera looks up first.
     */
    private void startCamera(boolean withEvent) {
        mSelectedCamera.startShow(mSelectedChannel, true, withEvent, true);
        if(withEvent){
            mSoftMonitor = findViewById(R.id.softMonitor);
            mSoftMonitor.SetOnMonitorClickListener(new MonitorClickListener() {
                @Override
                public void OnClick() {
                    // A tap on the preview opens the live view with the camera's UID, nickname,
                    // status, account and password; its result is handled under
                    // REQUEST_CODE_CAMERA_VIEW.
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", mSelectedCamera.uid);
                    bundle.putString("dev_nickname", mSelectedCamera.nickName);
                    bundle.putString("conn_status", mSelectedCamera.status);
                    bundle.putString("view_acc", mSelectedCamera.account);
                    bundle.putString("view_pwd", mSelectedCamera.password);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(Activity_GroupDetail.this, LiveViewActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
                }

                @Override
                public void ReturnScaleLevel(float fScaleFactor) {

                }
            });
            mSoftMonitor.setMaxZoom(3f);
            mSoftMonitor.enableDither(mSelectedCamera.mEnableDither);
            mSoftMonitor.attachCamera(mSelectedCamera, mSelectedChannel);
            mSoftMonitorLayout.setVisibility(View.VISIBLE);
            myScrollView.setVisibility(View.GONE);
        }
    }


    /**
     * Writes the group's name, picture path and accessory IDs to the database, replacing what is
     * stored for that group ID.
     */
    public void updateGroupToDB(int groupID, String groupName, String accessoryPicPath, List<Integer> accessoryInGroup) {
        manager.updateGroup(groupID, groupName, accessoryPicPath, accessoryInGroup);
    }

    /**
     * Request code 3 is the settings screen, 11 covers every detail screen opened from a row, and
     * REQUEST_CODE_CAMERA_VIEW is the live view. onResume runs after this method, so
     * syncAccessorys still follows the branches that return early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    // A true "delete" flag from settings means the group is gone, so this screen
                    // passes RESULT_OK on to its caller and closes.
                    if(data != null && data.getExtras() != null && data.getExtras().getBoolean("delete")) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                    // Otherwise the name, both accessory lists and the camera index are reloaded
                    // because the settings screen may have changed any of them, and the sync
                    // restarts the preview.
                    String groupNameChg = manager.getGroupByGroupID(groupID).getGroupName();
                    title.setText(groupNameChg);
                    list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
                    adapter.notifyDataSetChanged();
                    ipCamAccessoryList = manager.getIPCamAccessoriesByGroupID(groupID);
                    mCurrCameraIndex = 0;
                    syncAccessorys();
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    // For detail screens only the presence of a "delete" key counts, whatever its
                    // value. The lists are reloaded, and when both become empty this screen closes
                    // with RESULT_OK.
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("delete")) {
                        list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
                        adapter.notifyDataSetChanged();
                        ipCamAccessoryList = manager.getIPCamAccessoriesByGroupID(groupID);
                        if(list.size() == 0 && ipCamAccessoryList.size() == 0){
                            setResult(RESULT_OK);
                            finish();
                        }
                        mCurrCameraIndex = 0;
                        return;
                    }
                    // Without a delete key the result carries a device's fields; a device is built
                    // from them, cast to a gateway and asked for all its types.
                    Bundle bundle = data.getExtras();
                    String tutkUid = bundle.getString("mstrUid");
                    short musClassCode = (short) bundle.getInt("musClassCode");
                    String mstrProdName = bundle.getString("mstrProdName");
                    String mstrName = bundle.getString("mstrName");
                    String mstrPwd = bundle.getString("mstrPwd");
                    int mnSmartLoc = bundle.getInt("mnSmartLoc");
                    SmartDevBase smartDev = SmartDevFactory.onStart_NewSmartDev(tutkUid, ClassCode.map(musClassCode), mstrPwd, mstrProdName, mstrName, mnSmartLoc, this);
                    ((TUTK_Gateway) smartDev).cmdGetAllType();
                    // The new device joins the shared device list only while fewer than 8 devices
                    // have the gateway class code; past that it is built and queried but not
                    // listed.
                    if (AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).size() < 8) {
                        AllDeviceList.mDeviceList.add(smartDev);
                        adapter.notifyDataSetChanged();
                    }

                } else if (resultCode == 11) {
                    Bundle bundle = data.getExtras();
                    String tutkUid = bundle.getString("mstrUid");
                    short musClassCode = (short) bundle.getInt("musClassCode");
                    String mstrProdName = bundle.getString("mstrProdName");
                    String mstrName = bundle.getString("mstrName");
                    String mstrPwd = bundle.getString("mstrPwd");
                    int mnSmartLoc = bundle.getInt("mnSmartLoc");
                    SmartDevBase smartDev = SmartDevFactory.onStart_NewSmartDev(tutkUid, ClassCode.map(musClassCode), mstrPwd, mstrProdName, mstrName, mnSmartLoc, this);
                    ((TUTK_Gateway) smartDev).cmdGetAllType();
                    if (AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).size() < 8) {
                        AllDeviceList.mDeviceList.add(smartDev);
                        adapter.notifyDataSetChanged();
                    }

                }


                break;

            case REQUEST_CODE_CAMERA_VIEW:
                // On RESULT_OK the camera with the returned UID (ignoring case) in the shared
                // camera list takes the returned channel, and so does this screen's selection.
                if(resultCode == RESULT_OK) {
                    Bundle bundles = data.getExtras();
                    String dev_uid = bundles.getString("dev_uid");
                    int channel = bundles.getInt("camera_channel");
                    for (HomeAutomationCamera homeCam : ActivityDevicesMain_Gi.mCameraList){
                        MyCamera camera = homeCam.getCamera();
                        if(dev_uid.equalsIgnoreCase(camera.uid)){
                            camera.channel = channel;
                            mSelectedChannel = channel;
                            break;
                        }
                    }
                }
                // The preview is restarted whatever the result code, on the selected camera and
                // channel.
                mSelectedCamera.startShow(mSelectedChannel, true, true, true);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Stops the preview before the default back handling finishes the activity.
        if (mSelectedCamera != null)
            mSelectedCamera.stopShow(mSelectedChannel);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Shared gateways outlive this screen, so their references to it are dropped here.
        AllDeviceList.releaseGatewayListeners(this);
        super.onDestroy();
    }

    /**
     * Consecutive accessories with the same UID reuse the gateway found for the first one, and a
     * new lookup is made only when the UID changes or the last lookup failed. For UIDs [A, A, B]
     * the device list is searched for A once and for B once.
     */
    private void syncAccessorys() {
        TUTK_Gateway gateway = null;
        for (Accessory accessory : list) {
            if (gateway == null || !gateway.mstrUid.equals(accessory.getUID())) {
                gateway = null;
                // The devices are searched under the class code stored in the database for this
                // UID, and UIDs are compared case-sensitively.
                for (SmartDevBase dev : AllDeviceList.getSDBlistByClassCode(ClassCode.map(manager.getClassCodeByDeviceUId(accessory.getUID()).shortValue()))) {
                    if (dev.mstrUid.equals(accessory.getUID())) {

                        gateway = (TUTK_Gateway) dev;
                        break;
                    }
                }
            }
            // An accessory whose gateway is not in the device list is skipped.
            if (gateway == null)
                continue;

            // Both delegate fields point at this activity, replacing any other screen set before,
            // so the gateway's replies to the request below arrive here.
            gateway.delegate_Gateway_Sensor = this;
            gateway.listener = this;
            // The gateway is asked for the items of this accessory's type; the replies come back
            // through callbacks such as receiveAccessoryAll and receive_27_28_Only_N_DataInfo.
            gateway.cmdGetAccessoryItems(accessory.getType());

            try {
                // There is a 100 ms pause after each request. Called from onResume this runs on
                // the UI thread, so five accessories with a gateway hold it for about half a
                // second.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // The camera list is rebuilt from the camera accessories, adding each camera from the
        // shared list whose UID equals one of them; two accessories with the same UID add that
        // camera twice.
        mGroupCameraList.clear();
        for (Accessory accessory : ipCamAccessoryList) {
            String tUID = accessory.getUID();
            for (HomeAutomationCamera cam : ActivityDevicesMain_Gi.mCameraList) {
                if (tUID.equals(cam.getCamera().uid)) {
                    mGroupCameraList.add(cam.getCamera());
                }
            }
        }

        // The old preview is stopped before initialGroupCamera picks a camera and starts it again.
        if (mSelectedCamera != null)
            mSelectedCamera.stopShow(mSelectedChannel);
        initialGroupCamera();
    }

    @Override
    public void connectionStatusChanged(String mstrUid, DevConnStatus mConnStatus, int miStrength) {
        // Any connection change of any gateway redraws every row, because each row reads the
        // connection state while binding.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didResponse_queryDevicePassword(String uid, short result) {

    }

    @Override
    public void receive_7_CheckPasswordReport(String uid, int nMsgSeq,String password) {
    }

    @Override
    public void receive_29_DevVer(String uid) {
    }

    @Override
    public void receive_30_Device_Report() {
        // A device report reruns the full sync, which queries the gateways again and restarts the
        // camera preview.
        syncAccessorys();
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int nMsgSeq, Accessory[] accessoryArrary) {
    }

    /**
     * A reply counts only when nResult is 1 and the array is present. Each reported accessory
     * replaces the equal entry in the camera list or in the row list, keeping that entry's
     * database key and avatar path; a reported accessory with no equal entry is ignored.
     */
    @Override
    public void receiveAccessoryAll(String mstrUid, int nResult, int miStrength, Accessory[] mAccessoryAll, boolean mBSupportPush) {
        if (nResult != 1)
            return;

        if (mAccessoryAll == null)
            return;

        for (Accessory accessory : mAccessoryAll) {
            if (accessory.getType() == AccessoryType.IPCAM || accessory.getType() == AccessoryType.IPCAMERA_SENSOR) {
                for (int i = 0; i < ipCamAccessoryList.size(); i++) {
                    Accessory exsitAccessory = ipCamAccessoryList.get(i);
                    if (exsitAccessory.equals(accessory)) {
                        accessory.setDatabasePrimaryKey(exsitAccessory.getDatabasePrimaryKey());
                        accessory.setAvatorPath(exsitAccessory.getAvatorPath());
                        ipCamAccessoryList.set(i, accessory);
                        break;
                    }
                }
            }
            else {
                for (int i = 0; i < list.size(); i++) {
                    Accessory exsitAccessory = list.get(i);
                    if (exsitAccessory.equals(accessory)) {
                        accessory.setDatabasePrimaryKey(exsitAccessory.getDatabasePrimaryKey());
                        accessory.setAvatorPath(exsitAccessory.getAvatorPath());
                        list.set(i, accessory);
                        break;
                    }
                }
            }
        }
        // Called once after all replacements, so one reply redraws the list once.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void receiveDeleteAccessory(String mstrUid, int nResult, int[] mDeleteAIDList) {
    }

    @Override
    public void receiveSensorAllType(String mstrUid, ArrayList<Integer> mSensorTypeList) {
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String mstrUid, int nResult, byte[] mData, boolean mBAllDataEnd) {
        // The data packet is merged into the shared accessory list by the factory, and the sync
        // then queries the gateways again.
        AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(mstrUid, AllDeviceList.mAccessoryList, nResult, mData);
        syncAccessorys();
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String mstrUid, ArrayList<AccessoryDevicePushDataInfo> mAllDevicePushDataInfo) {
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String mstrUid, ArrayList<AccessoryDevicePushDataInfo> mAllDevicePushDataInfo) {
        int tmp_mSensorStatus = mAllDevicePushDataInfo.get(0).status;
    }

    @Override
    public void didCompleteReadData(String mstrUid, int nResult, int nRecordCount, int nPacketSeq, Object data) {
    }

    @Override
    public void didCompleteWriteData(int nResult, String mstrUid, int nResult2, int nRecordCount, int nPacketSeq, Object data) {
    }


}
