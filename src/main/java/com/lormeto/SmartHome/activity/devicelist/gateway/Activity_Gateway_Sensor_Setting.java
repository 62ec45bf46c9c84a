/*
 * Settings screen for either a gateway (or a Wi-Fi sensor handled like one) or a single accessory
 * behind a gateway, chosen from the intent extras. onCreate reads the UID, class code and optional
 * accessory ID, then calls init() to look up the live gateway and accessory objects. It then shows
 * either the full set of sections (UID, password, change password, Wi-Fi, time zone) or only the
 * name field. Saving sends the new name through the accessory and waits for the 27/28 data
 * callback, which writes the database, shows a success dialog and closes the screen; the
 * isThisPage flag ties a save click to that callback. Deleting removes the item from the shared
 * device list and the database, then returns a result flagged "delete". Sub-screens return through
 * request codes 116 and 117, and both re-run init().
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.QueryDeviceObserver;
import com.tutk.SmartHome.cmdtype.CMD_11_WifiInfo;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.addDevices.QrCodeActivity;
import com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Device_WifiList;
import com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Lighting_Change_Password;
import com.lormeto.SmartHome.activity.settings.TimeZoneActivity;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.Abocom_OutletDelegate;
import com.lormeto.SmartHome.device.Outlet_Abocom;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers for several device listener interfaces, but receive_27_28_Only_N_DataInfo and
 * afterTextChanged are the only callbacks that change the screen; the rest only log or do nothing.
 */
public class Activity_Gateway_Sensor_Setting extends GiSherlockActivity implements View.OnClickListener, QueryDeviceObserver,
        IRegisterSmartDevListener, Abocom_OutletDelegate, IRegisterGatewaySensorListener, TextWatcher{

    /**
     * Extra key for the gateway UID; sub-screens are started with the same "dev_uid" literal.
     */
    public static final String BUNDLE_KEY_DEVICE_UID = "dev_uid";
    /**
     * Extra key for the class code; it is read as a short and only passed on to the Wi-Fi list
     * screen.
     */
    public static final String BUNDLE_KEY_DEVICE_CLASSCODE = "dev_classcode";
    private final String TAG = "Activity_SetDevice";

    /**
     * Message code that addDeviceHandler maps to quit().
     */
    private static final int HANDLER_WHAT_JUMP_TO_SUCCESS = 0x01;

    /**
     * Progress dialog for a pending save; the cancel listener sets it back to null, and onDestroy
     * dismisses it.
     */
    private IOTCProgressDialog ProgressDialog = null;

    private String strUid = null;

    private short mClassCode = 0;
    /**
     * Accessory ID inside the gateway. It stays 0 in gateway mode, and 0 also selects the
     * device-level picture and the device-level name/password update on save.
     */
    private int nAID = 0;

    private ImageView devicePicView;
    private TextView deviceUID;
    private EditText edittext_name, edittext_password;
    private TextView txtActionBarRight, text_low;

    private ImageButton btnDeleteDevice, bar_left_btn;

    /**
     * Created during field initialisation, so it posts to the thread that built the activity, the
     * main thread; quit() therefore runs on the UI thread.
     */
    private final Handler addDeviceHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_WHAT_JUMP_TO_SUCCESS:
                    quit();
                    break;
            }
        }
    };

    /**
     * overridePendingTransition comes after finish() so the slide-right animation applies to this
     * exit.
     */
    private void quit(){
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Set by init() from AllDeviceList, and swapped for the merged instance whenever 27/28 data
     * arrives.
     */
    private Accessory accessory = null;
    private TUTK_Gateway device = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle _bundle = getIntent().getExtras();
        // The class code and UID are read first because init() needs strUid.
        mClassCode = _bundle.getShort(BUNDLE_KEY_DEVICE_CLASSCODE);
        strUid = _bundle.getString(BUNDLE_KEY_DEVICE_UID);
        // Either accessory key switches to accessory mode, but only the AID is read, so a bundle
        // carrying only accessoryType leaves nAID at 0.
        if(_bundle.containsKey("accessoryAID") || _bundle.containsKey("accessoryType")){
            isGateway = false;
            nAID = _bundle.getInt("accessoryAID");
        }else{
            isGateway = true;
        }

        // Must run before the icon lookup below, which reads accessory.getType() when this is not
        // a gateway.
        init();

        // The custom title bar lives in the window decor, so its views can be found through the
        // activity's findViewById before setContentView.
        initActionBar();
        setContentView(R.layout.activity_gateway_sensor_set_devices);

        devicePicView = (ImageView) findViewById(R.id.devicePic);
        devicePicView.setImageResource(isGateway ? R.drawable.icon_gateway : SmartDevFactory
                .getIconResIdByAccessoryType(accessory.getType()));

        DatabaseManager databaseManager = new DatabaseManager(this);

        // A gateway, or an accessory with AID 0, uses the device picture; otherwise the picture is
        // per accessory, e.g. UID X with AID 3 calls getAccessoryPicPathByUIDAID(X, 3).
        String currentPicName = isGateway || nAID == 0 ? databaseManager.getPicPathByDeviceUID(strUid) : databaseManager.getAccessoryPicPathByUIDAID(strUid, nAID);

        // The stored picture replaces the icon only when the path names an existing regular file;
        // otherwise the drawable set above stays.
        if(currentPicName != null){
            File file = new File(currentPicName);
            if(file.isFile() && file.exists()){
                ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), devicePicView);
            }
        }

        deviceUID = (TextView) findViewById(R.id.deviceUID);

        edittext_name = (EditText) findViewById(R.id.editTextName);

        passwordSection = (RelativeLayout) findViewById(R.id.passwordSection);
        edittext_password = (EditText) findViewById(R.id.editTextPassword);
        changePasswordSection = (RelativeLayout) findViewById(R.id.changePasswordSection);
        wifiNetworkSection = (RelativeLayout) findViewById(R.id.wifiNetworkSection);

        timezone_setting = (LinearLayout) findViewById(R.id.timezone_setting);
        text_low = (TextView) findViewById(R.id.text_low);

        btnDeleteDevice = (ImageButton) findViewById(R.id.btnDeleteDevice);

        // isWifiSensor is set in init() for any device whose class code is not the gateway's, and
        // such a device gets the same sections as a gateway.
        if(isGateway || isWifiSensor){
            deviceUID.setVisibility(View.VISIBLE);
            // Shows an empty string when no gateway was found for the UID.
            deviceUID.setText(device != null && device.mstrUid != null ? device.mstrUid : "");
            edittext_name.setText(accessory != null && accessory.getName() != null ? accessory.getName() : "");
            edittext_name.setSelection(edittext_name.getText().length());
            edittext_name.addTextChangedListener(this);

            passwordSection.setVisibility(View.VISIBLE);
            DatabaseManager db = new DatabaseManager(this);
            // The password comes from the database, keyed by the device UID, not from
            // device.mstrPwd; the key is empty when no gateway was found.
            String password = db
                    .getDevicePasswordByDeviceUID(device != null && device.mstrUid != null ? device.mstrUid : "");
            edittext_password.setText(password);
            edittext_password.setSelection(edittext_password.getText().length());
            // Both fields feed afterTextChanged, so any edit re-evaluates the save button colour.
            edittext_password.addTextChangedListener(this);

            changePasswordSection.setVisibility(View.VISIBLE);
            // Passes the UID, the in-memory password and nAID. Request code 116 makes
            // onActivityResult re-run init() and reload the password from the database.
            changePasswordSection.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent _intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", device.mstrUid);
                    Log.i("GatewaySetting", "pwd = ****" + "    44444444444444device = "
                            + device.toString());
                    bundle.putString("dev_password", device.mstrPwd);
                    bundle.putInt("accessoryAID", nAID);
                    _intent.putExtras(bundle);
                    _intent.setClass(Activity_Gateway_Sensor_Setting.this, Activity_Lighting_Change_Password.class);
                    startActivityForResult(_intent, 116);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });

            wifiNetworkSection.setVisibility(View.VISIBLE);
            // Opens the Wi-Fi list with request code 102; onActivityResult has no branch for 102,
            // so returning from it changes nothing here.
            wifiNetworkSection.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent _intent = new Intent();
                    Bundle _bundle = new Bundle();
                    _bundle.putString("dev_uid", strUid);
                    _bundle.putShort("dev_classcode", mClassCode);
                    _intent.putExtras(_bundle);
                    _intent.setClass(Activity_Gateway_Sensor_Setting.this, Activity_Device_WifiList.class);
                    startActivityForResult(_intent, 102);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });
            // Any exception while reading the time zone is printed, and the label keeps its layout
            // text.
            try{
                text_low.setText(accessory == null || accessory.getTimeZone() == null ? "" : accessory.getTimeZone().toString());
            }catch(Exception e){
                e.printStackTrace();
            }
            timezone_setting.setVisibility(View.VISIBLE);
            // The current label text is sent as the starting time zone; on request code 117 the
            // returned "name" extra replaces the label.
            timezone_setting.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent intent = new Intent(Activity_Gateway_Sensor_Setting.this, TimeZoneActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", device.mstrUid);
                    bundle.putInt("accessoryAID", nAID);
                    bundle.putString("timezoneName", text_low.getText().toString());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 117);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });
        }else{
            // INVISIBLE keeps the UID row's space in the layout, while the other sections are
            // GONE.
            deviceUID.setVisibility(View.INVISIBLE);
            edittext_name.setText(accessory != null && accessory.getName() != null ? accessory.getName() : "");
            edittext_name.setSelection(edittext_name.getText().length());
            edittext_name.addTextChangedListener(this);
            passwordSection.setVisibility(View.GONE);
            changePasswordSection.setVisibility(View.GONE);
            wifiNetworkSection.setVisibility(View.GONE);
            timezone_setting.setVisibility(View.GONE);
        }

        // Shows a themed confirmation dialog whose message is a custom centred TextView; the
        // deletion only runs from the positive button.
        btnDeleteDevice.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0){

                ContextThemeWrapper themedContext;
                themedContext = new ContextThemeWrapper(Activity_Gateway_Sensor_Setting.this, R.style.HoloAlertDialog);
                AlertDialog.Builder dialog = new AlertDialog.Builder(themedContext);
                TextView tv = new TextView(Activity_Gateway_Sensor_Setting.this);
                // Padding is left 10dp, top 20dp, right 10dp, bottom 20dp, converted to pixels; at
                // density 2.0 that is 20, 40, 20 and 40 px.
                tv.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                        .getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
                // The single-argument setTextSize uses scaled pixels, so this is 20sp.
                tv.setTextSize(20);
                tv.setGravity(Gravity.CENTER);
                tv.setText(getString(R.string.listView_Device_MENU_Remove2));
                dialog.setView(tv);

                dialog.setPositiveButton(StringUtils.setTxtColor(Activity_Gateway_Sensor_Setting.this, getString(R.string.ok)),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                // A gateway is disconnected first while connected or connecting.
                                // The group links of each of its accessories are then removed by
                                // primary key before the accessory rows go, since those keys can
                                // no longer be read afterwards. Empty groups are purged, then the
                                // accessories and finally the device row are deleted.
                                if(isGateway){
                                    if(device.mConnStatus == DevConnStatus.DevConnected
                                            || device.mConnStatus == DevConnStatus.DevConnecting)
                                        device.disconnect();

                                    AllDeviceList.deleGatewayByUID(device.mstrUid);
                                    DatabaseManager db = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
                                    // remove the group entries of every accessory of this gateway
                                    java.util.List<Accessory> list = db.getAccessoriesByUID(device.mstrUid);
                                    for(Accessory acc : list){
                                        int key = (int) acc.getDatabasePrimaryKey();
                                        db.deleteGroupAccessory(key);
                                    }
                                    db.deleteNoUsedGroup();

                                    db.deleteAccessoryByUID(device.mstrUid);
                                    db.deleteDeviceByDeviceUID(device.mstrUid);
                                }else{
                                    // A Wi-Fi sensor is removed both as an accessory entry and as
                                    // a gateway entry. The database row is fetched first to get
                                    // its primary key for the group cleanup.
                                    if(isWifiSensor){
                                        if(device.mConnStatus == DevConnStatus.DevConnected
                                                || device.mConnStatus == DevConnStatus.DevConnecting)
                                            device.disconnect();
                                        AllDeviceList.deleAccItem(accessory);
                                        AllDeviceList.deleGatewayByUID(accessory.getUID());

                                        DatabaseManager db = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
                                        Accessory temp = db.getAccessoryByUIDAID(accessory.getUID(),accessory.getAID());
                                        db.deleteGroupAccessory((int)temp.getDatabasePrimaryKey());
                                        db.deleteNoUsedGroup();
                                        db.deleteAccessoryByUIDAID(temp.getUID(),temp.getAID(),true);
                                    }else{
                                        // Command 20 is sent with a count of 1 and a
                                        // single-element AID array. The local list and database
                                        // are cleared at once, without waiting for
                                        // receiveDeleteAccessory, which is empty here.
                                        device.cmd20DeleteAccessoryItems(1, new int[]{accessory.getAID()});
                                        AllDeviceList.deleAccItem(accessory);
                                        DatabaseManager db = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
                                        Accessory temp = db.getAccessoryByUIDAID(accessory.getUID(),accessory.getAID());
                                        db.deleteGroupAccessory((int) temp.getDatabasePrimaryKey());
                                        db.deleteNoUsedGroup();
                                        db.deleteAccessoryByUIDAID(accessory.getUID(),accessory.getAID(),false);
                                    }
                                }
                                // The "delete" extra with RESULT_OK tells the calling screen that
                                // the item is gone.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("delete", true);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        });
                // A null listener lets the cancel button just dismiss the dialog.
                dialog.setNegativeButton(StringUtils.setTxtColor(Activity_Gateway_Sensor_Setting.this, getString(R.string.cancel)), null);
                dialog.show();
            }
        });

        // eyeEnable tracks whether the password is shown. Changing the input type resets the
        // cursor, so the selection start is saved first and restored after; e.g. a cursor at 4
        // stays at 4.
        final Button btnPasswordEye = (Button) findViewById(R.id.button2);
        btnPasswordEye.setBackgroundResource(R.drawable.bt_pw_nosee);
        btnPasswordEye.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                int index = edittext_password.getSelectionStart();
                if(eyeEnable){
                    eyeEnable = false;
                    btnPasswordEye.setBackgroundResource(R.drawable.bt_pw_nosee);
                }else{
                    eyeEnable = true;
                    btnPasswordEye.setBackgroundResource(R.drawable.bt_pw_see);
                }

                edittext_password.setInputType(eyeEnable ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edittext_password.setSelection(index);
            }
        });
    }

    /**
     * Dark red when a required field is empty. For a Wi-Fi sensor the name and password are
     * required; otherwise the name is required and the accessory must have a stored name. Turns
     * white only when the name differs from accessory.getName(). If neither applies the colour is
     * left as it was, so white stays after the name is changed back.
     */
    private void updateRightBtnTextColor(){
        if(isWifiSensor){
            if(edittext_name.length() == 0 || edittext_password.length() == 0){
                txtActionBarRight.setTextColor(Color.argb(255, 123, 39, 4));
            }else{
                // highlight the save button once the name has been changed
                if(!edittext_name.getText().toString().equals(accessory.getName())){
                    txtActionBarRight.setTextColor(getResources().getColor(android.R.color.white));
                }
            }
        }else{
            if(edittext_name.length() == 0 || (accessory.getName() == null)){
                txtActionBarRight.setTextColor(Color.argb(255, 123, 39, 4));
            }else{
                // highlight the save button once the name has been changed
                if(!edittext_name.getText().toString().equals(accessory.getName())){
                    txtActionBarRight.setTextColor(getResources().getColor(android.R.color.white));
                }
            }
        }

    }

    /**
     * The back button and the save text both route to this activity's onClick, which tells them
     * apart by view ID.
     */
    private void initActionBar(){
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);

        TextView actionBarTitle = (TextView) findViewById(R.id.bar_text);
        actionBarTitle.setText(getText(R.string.activity_gateway_sensor_setting_title));
        actionBarTitle.setTextSize(20f);

        bar_left_btn = (ImageButton) findViewById(R.id.bar_left_back);
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setBackgroundResource(R.drawable.btn_action_back);
        bar_left_btn.setOnClickListener(this);

        txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
        txtActionBarRight.setVisibility(View.VISIBLE);
        txtActionBarRight.setText(getString(R.string.activity_groupsetting_save));
        txtActionBarRight.setOnClickListener(this);
    }

    /**
     * Set when a save is sent and cleared by the 27/28 callback that completes it, so later
     * reports do not repeat the database update and dialog.
     */
    private boolean isThisPage = false;
    private boolean isGateway = false;
    private boolean isWifiSensor = false;
    /**
     * Boxed flag for the eye toggle; false means the password is masked.
     */
    private Boolean eyeEnable = false;
    private RelativeLayout passwordSection, changePasswordSection, wifiNetworkSection;
    private LinearLayout timezone_setting;

    /**
     * Looks up the gateway by UID. If found, it registers this screen as the gateway sensor
     * delegate so 27/28 reports reach it, and fetches the accessory by UID and nAID. It shares the
     * gateway's control channel with the accessory and sends a CMD27 query, whose reply comes back
     * through receive_27_28_Only_N_DataInfo. If no gateway matches, device, accessory and
     * isWifiSensor keep their previous values.
     */
    private void init(){
        device = AllDeviceList.getGatewayByUID(strUid);
        if (device != null) {
            Log.i("init usClassCode", "init usClassCode 3  dev_uid = " + device.mstrUid + "  ,mstrPwd:****");
            device.delegate_Gateway_Sensor=(IRegisterGatewaySensorListener) this;

            accessory = AllDeviceList.getAccByUIDAID(this.strUid,this.nAID);
            if(device.mIotcHACtrl != null){
                // Only overwrites the accessory's control channel when the gateway has one.
                accessory.setIotcHACtrl(device.mIotcHACtrl);
            }
            // Any class code other than the gateway's counts as a Wi-Fi sensor.
            isWifiSensor = device.musClassCode != ClassCode.TUTKGateway;
            try{
                // A failing query is only printed; the screen then keeps the values it already
                // has.
                accessory.sendCMD27QueryFunction();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Request 10 forwards resultCode with an intent aimed at QrCodeActivity and closes. Request
     * 116 re-reads the password from the database. Request 117 re-runs init() whatever the result,
     * but changes the label only on RESULT_OK with data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        Intent i = new Intent();
        switch (requestCode){
            case 10:
                setResult(resultCode, i.setClass(this, QrCodeActivity.class));
                finish();
                break;
            case 116:
                init();
                DatabaseManager db = new DatabaseManager(this);
                String password = db.getDevicePasswordByDeviceUID(device != null && device.mstrUid != null ? device.mstrUid
                        : "");
                edittext_password.setText(password);
                edittext_password.setSelection(edittext_password.getText().length());
                break;
            case 117: //时区
                init();
                if(resultCode == RESULT_OK && data!=null){
                    String tzname = data.getExtras().getString("name");
                    text_low.setText(tzname);
                }
        }
    }

    /**
     * The delegate is cleared only if it still points at this screen, so a screen that registered
     * later keeps its registration. The dialog is dismissed so it is not left attached to a
     * destroyed window.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(device != null && device.delegate_Gateway_Sensor == this){
            device.delegate_Gateway_Sensor = null;
        }

        if(ProgressDialog != null && ProgressDialog.isShowing()){
            ProgressDialog.dismiss();
            ProgressDialog = null;
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * finish() runs on key down, and the event is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v){
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.bar_left_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.bar_right_text_btn:
                if(isGateway || isWifiSensor){
                    if(edittext_name.length() == 0 || edittext_password.length() == 0){
                        showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_camera_name),
                                getText(R.string.ok));
                        return;
                    }
                }else{
                    if(edittext_name.length() == 0 ){
                        showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_camera_name),
                                getText(R.string.ok));
                        return;
                    }
                }

                if(ProgressDialog == null || !ProgressDialog.isShowing()){
                    ProgressDialog = new IOTCProgressDialog(this).show(null,
                            getString(R.string.activity_add_device_progress_loading), false, true, 30000L);
                    ProgressDialog.setCanceledOnTouchOutside(false);
                    // Clearing the field on cancel lets the next save create a fresh dialog.
                    ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog){
                            ProgressDialog = null;
                        }
                    });
                }
                // A Wi-Fi sensor in the error or disconnected state is reconnected before the name
                // is sent.
                if(isWifiSensor && (device.mConnStatus == DevConnStatus.DevConntError||device.mConnStatus == DevConnStatus.DevDisconnected)){
                    device.connect(15000);
                }
                device.delegate_Gateway_Sensor=(IRegisterGatewaySensorListener) Activity_Gateway_Sensor_Setting.this;
                accessory.setIotcHACtrl(device.mIotcHACtrl);

                // Set before setAccessoryName so a reply arriving at once on another thread
                // already sees the save as pending.
                isThisPage = true;
                accessory.setAccessoryName(edittext_name.getText().toString());

                break;
        }
    }

    /**
     * Static helper for a one-button alert whose button only closes it.
     */
    public static void showAlert(Context context, CharSequence t, CharSequence m, CharSequence b){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(t);
        dialog.setMessage(m);
        dialog.setPositiveButton(b, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                /*
                 * Do nothing.
                 */
            }
        }).show();
    }

    /**
     * Posts the success message, so quit() runs on the main thread through addDeviceHandler.
     */
    private void uploadDevicePicFile(){
        addDeviceHandler.obtainMessage(HANDLER_WHAT_JUMP_TO_SUCCESS).sendToTarget();
    }

    /**
     * Query observer callbacks only log; this screen does not use query results.
     */
    @Override
    public void queryDeviceTimeOut(){
        Glog.D(TAG, "Ignore - queryDeviceTimeOut!!!");
    }

    @Override
    public void queryDeviceCompleted(String uid, ClassCode usClassCode){
        Glog.D(TAG, "Ignore - queryDeviceCompleted!!!");
    }

    @Override
    public void queryDeviceFailed(int channel, int errCode){
        Glog.D(TAG, "Ignore - queryDeviceFailed!!!");
    }

    @Override
    public void queryDevicePasswordCompleted(String uid, short usClassCode){
        Glog.D(TAG, "Ignore - queryDevicePasswordCompleted!!!");
    }

    @Override
    public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> wifiInfoList, int selectedWiFi){

    }

    /**
     * Connection changes are only logged, so the reconnect started on save does not update the UI
     * by itself.
     */
    @Override
    public void connectionStatusChanged(String uid, DevConnStatus devConnStatus, int EventID){
        Glog.D(TAG, "Ignore - connectionStatusChanged!!!");
    }

    /**
     * No action is taken for full accessory lists.
     */
    @Override
    public void receiveAccessoryAll(String uid, int status, int total, Accessory[] acc_Item, boolean isActionReport){

    }

    @Override
    public void receive_30_Device_Report(){

    }

    @Override
    public void receive_29_DevVer(String uid){

    }

    /**
     * No action is taken for parsed accessory updates; the raw data variant below handles
     * refreshes.
     */
    @Override
    public void receive_27_28_AccessoryUpdate(String uid,int ack_id, Accessory[] acc_items) {

    }

    /**
     * Merges the raw data into the shared accessory list, replacing AllDeviceList.mAccessoryList,
     * and picks the entry with this UID and AID as the new accessory. UI work is posted with
     * runOnUiThread because the callback may arrive off the main thread.
     */
    @Override
    public void receive_27_28_Only_N_DataInfo(String uid,int ack_id, byte[] data, boolean isActionReport) {
        AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, ack_id, data);

        if (AllDeviceList.mAccessoryList != null) {

            for(Accessory a: AllDeviceList.mAccessoryList){
                if(a.getUID().equals(strUid) && a.getAID() == nAID){
                    accessory = a;
                    break;
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting the text fires the text watcher, so the save button colour is recomputed
                // from the merged name.
                edittext_name.setText(accessory != null && accessory.getName() != null ? accessory.getName() : "");

                // The time zone label is refreshed only in gateway mode.
                if(isGateway){
                    try{
                        text_low.setText(accessory == null || accessory.getTimeZone() == null ? "" : accessory.getTimeZone().toString());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // Posted after the refresh runnable, so it runs after it and reads the name field as just
        // refreshed from the merged data. It completes a save only when the report carries an ack
        // ID above zero and data, and a save is pending.
        runOnUiThread(() -> {
        if(ack_id>0 && data!=null && isThisPage){
            isThisPage = false;
            DatabaseManager mDatabaseManager = new DatabaseManager(this);
            // Device-level entries (a gateway, or AID 0) also store the name and password in the
            // database and in the gateway object.
            if(this.isGateway || nAID == 0){
                mDatabaseManager.updateSmartHomeDeviceNameByUID(device.mstrUid, edittext_name.getText().toString());
                device.mstrName = edittext_name.getText().toString();
                // The assignment inside the argument updates device.mstrPwd, and the same value is
                // written to the database.
                mDatabaseManager.updateDevicePasswordByDeviceUId(device.mstrUid, device.mstrPwd = edittext_password.getText().toString());
            }
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
            mAlertDialog.setMessage(R.string.change_success);
            // Pressing OK on the success dialog closes the screen.
            mAlertDialog.setPositiveButton(R.string.ok, (dialog, which) -> quit()).show();
        }
        });
    }

    /**
     * No action is taken for the password check, push data, type list or delete reports.
     */
    @Override
    public void receive_7_CheckPasswordReport(String uid,int ack_id, String mPassword) {

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> devicePushDataInfos) {

    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> devicePushDataInfos) {

    }

    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> accessoryTypeList) {

    }

    @Override
    public void receiveDeleteAccessory(String uid, int status, int[] aidlist) {

    }

    /**
     * Outlet delegate callbacks only log.
     */
    @Override
    public void didResponse_queryDevicePassword(String uid, short usClassCode){
        Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
    }

    @Override
    public void didChangeAvChannelStatus(int channel, int newStatus, Outlet_Abocom outlet){
        Glog.D(TAG, "Ignore - didChangeAvChannelStatus!!!");
    }

    @Override
    public void didReceiveIOCtrlWithType(int channel, int ioType, byte[] data, Outlet_Abocom outlet){
        Glog.D(TAG, "Ignore - didReceiveIOCtrlWithType!!!");
    }

    @Override
    public void didCompleteReadData(String uid, int id, int mode, int result, Object object){
        Glog.D(TAG, "Ignore - didCompleteReadData!!!");
    }

    @Override
    public void didCompleteWriteData(int ciCmd_CIOCtrl, String uid, int id, int mode, int result, Object object){
        Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
    }

    /**
     * Runs after each edit of the name or password field, and also after text is set from the
     * 27/28 callback.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateRightBtnTextColor();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
