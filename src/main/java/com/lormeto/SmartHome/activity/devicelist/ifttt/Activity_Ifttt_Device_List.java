/*
 * Shows a category grid for the gateway passed in as "dev_uid", lets the user open a per-type
 * accessory list, and hands that list's pick back to its own caller. onCreate and onRestart
 * rebuild the shared AllDeviceList and camera lists from the SmartDevBase table and send each
 * gateway a request for its accessories. refreshUI then counts this gateway's accessories by type
 * and enables only the buttons whose count is above zero. Gateway callbacks run their work on new
 * threads, merge accessory batches in tempAcc under lock, store them in the database and repost
 * refreshUI to the UI thread.
 */
package com.lormeto.SmartHome.activity.devicelist.ifttt;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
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
import com.lormeto.SmartHome.activity.DeviceListActivity;
import com.lormeto.SmartHome.activity.devicelist.Activity_SmartPlug_List;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_List;
import com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Lighting_List;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements both listener interfaces so that gateways built or reused in initDeviceList can
 * report back through delegate_Gateway_Sensor; onDestroy detaches it again.
 */
public class Activity_Ifttt_Device_List extends Activity implements
View.OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySensorListener{
    /**
     * Log tag for the Glog calls in goToNext; the Log.i calls elsewhere use their own literal
     * tags.
     */
    private static final String TAG = "ActivityDevicesMain";
    /**
     * Row cap for the SmartDevBase query. It is appended to the order clause as "_id LIMIT 1000",
     * so at most the first 1000 rows by _id are loaded.
     */
    public static final int DEVICE_MAX_LIMITS = 1000;

    private ImageButton bar_left_btn, bar_right_btn;
    /**
     * Non-null only while a dialog exists. It is touched only inside runnables posted to the UI
     * thread, and it is reset to null on dismiss or cancel so that setProgressDialogShow knows to
     * build a new one.
     */
    private IOTCProgressDialog ProgressDialog = null;

    private Button button_smartplug, button_ipcam,
                    button_doorsensor, button_pir,
                    button_vibrationsensor, button_smoke, button_watersensor;
    private ImageButton button_gateway;
    private Button button_siren, button_radiator, button_temperature, button_sos;


    /**
     * Running sum of the values get17CMDInfo returns in receiveSensorAllType. It is read and
     * written under lock from worker threads and from the UI runnable in receiveAccessoryAll,
     * which clears tempAcc and dismisses the dialog only when it is 0.
     */
    public int cmdCountTag = 0;

    /**
     * Guards cmdCountTag and tempAcc, both of which are shared between the callback threads and
     * the UI thread.
     */
    private final Object lock = new Object();// 同步用锁


    private TextView textView_sos_count = null;
    private TextView textView_ipcam_count = null;
    private TextView textView_smartplug_count = null;
    private TextView textView_vibration_count = null;
    private TextView textView_doorsensor_count = null;
    private TextView textView_watersensor_count = null;
    private TextView textView_siren_count = null;
    private TextView textView_radiator_count = null;
    private TextView textView_temperature_count = null;
    private TextView textView_smoke_count = null;
    private TextView textView_pir_count = null;
    private TextView header = null;
    private final int mResultCode = -1;
    private final int mRequestCode = -1;
    private final String mNewDeviceUID =   "";
    private final boolean mEnterGatewaySensorListPage =  false;
    /**
     * When true, the gateway pseudo-accessory added in receiveAccessoryAll also gets the gateway's
     * control object and name; it starts false.
     */
    private boolean jumpToList = false;
    /**
     * UID of the gateway whose accessories are shown, taken from the "dev_uid" extra. It filters
     * getDeviceNumber and receiveAccessoryAll, and it is sent back in onActivityResult and to
     * every child screen.
     */
    private String strUid = null;
    /**
     * Replaced in onCreate by the "IFTTT" extra, which is null when that extra is absent. It is
     * passed unchanged to each list screen opened from onClick, and its contents are never read
     * here.
     */
    private byte[] ifttt = new byte[100];
    /**
     * From the "TYPE" extra, 0 when missing. getDeviceNumber counts one set of accessory types
     * when it is 0 and another set when it is 1; any other value leaves every count at 0, so every
     * button stays disabled.
     */
    private int mType = 0;

    /**
     * Set per gateway row in initDeviceList from that gateway's version. Because one field serves
     * all gateways, it ends up holding the result for the last gateway processed.
     */
    private boolean supportCMD31 = false;

    /**
     * One shared runnable for refreshUI, handed to runOnUiThread so that worker-thread callbacks
     * can redraw the grid. When called on the UI thread, runOnUiThread runs it at once.
     */
    private final Runnable rUIAdapter=()->{refreshUI();};

    private Button button_doorbell;

    /**
     * Accessory batches collected per gateway UID across receiveAccessoryAll calls until the last
     * batch arrives; guarded by lock.
     */
    private HashMap<String, ArrayList<Accessory>> tempAcc = new HashMap<String, ArrayList<Accessory>>();

    /**
     * Order matters here: setupActionBar must come before refresh_view, which writes header, and
     * findView must come before refreshUI, which touches the buttons. Since onCreate runs on the
     * UI thread, runOnUiThread executes the dialog show and refreshUI immediately. As a result
     * refreshUI already dismisses the dialog inside onCreate, and later gateway callbacks post new
     * refreshes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView or Android throws. The action bar is
        // requested only to be hidden at once; the layout's own title bar is used instead.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();

        setContentView(R.layout.activity_devices_main);
        setupActionBar();

        // getExtras returns null when the intent carries no extras, so this screen expects at
        // least "dev_uid". A missing "TYPE" reads as 0.
        Bundle bundle = getIntent().getExtras();
        strUid = bundle.getString("dev_uid");
        ifttt = getIntent().getByteArrayExtra("IFTTT");
        mType = bundle.getInt("TYPE");

        Log.i("IFTTT","Activity_Ifttt_Device_List....."+mType);
        findView();
        IntentFilter inf = new IntentFilter();
        inf.addAction(Activity_Ifttt_Device_List.class.getName());
        // The lists are rebuilt first so that refreshUI, run synchronously just after, counts
        // fresh data.
        initDeviceList();
        setProgressDialogShow();
        runOnUiThread(rUIAdapter);

        refresh_view();

        // Shifts each category row up by 18 pixels. Before layout, getY returns the view's top
        // plus its translation, both 0 unless the layout sets them, so setY(-18) stores a
        // translationY of -18. After layout each row is drawn 18 px above its laid-out top.
        // onRestart does not repeat this, so the offset is never applied twice.
        LinearLayout layout_plug = (LinearLayout)findViewById(R.id.layout_plug);
        float tran= layout_plug.getY()-18;
        layout_plug.setY(tran);

        LinearLayout layout_ipcam = (LinearLayout)findViewById(R.id.layout_ipcamera);
        tran= layout_ipcam.getY()-18;
        layout_ipcam.setY(tran);

        LinearLayout layout_sos = (LinearLayout)findViewById(R.id.layout_sos);
        tran= layout_sos.getY()-18;
        layout_sos.setY(tran);

        LinearLayout layout_door = (LinearLayout)findViewById(R.id.layout_door);
        tran= layout_door.getY()-18;
        layout_door.setY(tran);

        LinearLayout layout_smoke =  (LinearLayout)findViewById(R.id.layout_smoke);
        tran= layout_smoke.getY()-18;
        layout_smoke.setY(tran);

        LinearLayout layout_pir = (LinearLayout)findViewById(R.id.layout_pir);
        tran= layout_pir.getY()-18;
        layout_pir.setY(tran);

        LinearLayout layout_vibrate = (LinearLayout)findViewById(R.id.layout_vibrate);
        tran= layout_vibrate.getY()-18;
        layout_vibrate.setY(tran);

        LinearLayout layout_water = (LinearLayout)findViewById(R.id.layout_water);
        tran= layout_water.getY()-18;
        layout_water.setY(tran);

        LinearLayout layout_siren = (LinearLayout)findViewById(R.id.layout_siren);
        tran= layout_siren.getY()-18;
        layout_siren.setY(tran);

        LinearLayout layout_temperature = (LinearLayout)findViewById(R.id.layout_temperature);
        tran= layout_temperature.getY()-18;
        layout_temperature.setY(tran);

        LinearLayout layout_radiator = (LinearLayout)findViewById(R.id.layout_radiator);
        tran= layout_radiator.getY()-18;
        layout_radiator.setY(tran);

        // Only for a German default locale, the door sensor label shrinks to 13.6 sp, the unit
        // that setTextSize(float) uses.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
            LinearLayout layout_door_main = (LinearLayout)findViewById(R.id.layout_door);
            TextView tv = (TextView)layout_door_main.findViewById(R.id.textView_doorsensor_name);
            tv.setTextSize(13.6f);
        }
    }




    @Override
    protected void onRestart(){
        super.onRestart();
        initDeviceList();
        setProgressDialogShow();
        runOnUiThread(rUIAdapter);

        refresh_view();
    }



    private void setupActionBar() {
        RelativeLayout titlebar = (RelativeLayout)findViewById(R.id.title_bar_layout);

        header = (TextView) titlebar.findViewById(R.id.bar_text);
        header.setText(getText(R.string.title_activity_devicelist));
        // A plain float size is read as sp, so the title is 20 sp.
        header.setTextSize(20);

        // Hidden but still wired to onClick. onClick has no case for this id, so a click would do
        // nothing.
        bar_left_btn = (ImageButton) titlebar.findViewById(R.id.bar_left_btn);//隐藏
        bar_left_btn.setVisibility(View.INVISIBLE);
        bar_left_btn.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
        bar_left_btn.setOnClickListener(this);

        ImageButton back = (ImageButton) findViewById(R.id.bar_left_back);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.btn_action_back);
        // Closes without setting a result and slides out to the right, the same as the back key in
        // onKeyDown.
        back.setOnClickListener(v->{
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });

        bar_right_btn = (ImageButton) titlebar.findViewById(R.id.bar_right_btn);//隐藏
        bar_right_btn.setVisibility(View.INVISIBLE);
    }



    /**
     * Caches every button and count label used by refreshUI and initViewNum. The labels start GONE
     * and take no space; refreshUI later switches them between VISIBLE and INVISIBLE, so once
     * shown, a hidden label still keeps its space.
     */
    private void findView() {
        button_smartplug = (Button) findViewById(R.id.button_smartplug);

        button_gateway = (ImageButton) findViewById(R.id.button_gateway);

        button_ipcam = (Button) findViewById(R.id.button_ipcam);

        button_sos = (Button) findViewById(R.id.button_sos);

        button_doorsensor = (Button) findViewById(R.id.button_doorsensor);

        button_smoke = (Button) findViewById(R.id.button_smoke);

        button_pir = (Button) findViewById(R.id.button_pir);

        button_vibrationsensor = (Button) findViewById(R.id.button_vibrationsensor);

        button_watersensor = (Button) findViewById(R.id.button_watersensor);

        button_siren = (Button) findViewById(R.id.button_siren);

        button_radiator = (Button) findViewById(R.id.button_radiator);

        button_temperature = (Button) findViewById(R.id.button_temperature);


        textView_ipcam_count = (TextView) findViewById(R.id.textView_ipcam_count);
        textView_smartplug_count = (TextView) findViewById(R.id.textView_smartplug_count);
        textView_sos_count = (TextView) findViewById(R.id.textView_sos_count);

        textView_doorsensor_count = (TextView) findViewById(R.id.textView_doorsensor_count);
        textView_smoke_count = (TextView) findViewById(R.id.textView_smoke_count);
        textView_pir_count = (TextView) findViewById(R.id.textView_pir_count);
        textView_vibration_count = (TextView) findViewById(R.id.textView_vibration_count);
        textView_watersensor_count = (TextView) findViewById(R.id.textView_watersensor_count);
        textView_siren_count = (TextView) findViewById(R.id.textView_siren_count);
        textView_radiator_count = (TextView) findViewById(R.id.textView_radiator_count);
        textView_temperature_count = (TextView) findViewById(R.id.textView_temperature_count);

        textView_sos_count.setVisibility(android.view.View.GONE);
        textView_ipcam_count.setVisibility(android.view.View.GONE);
        textView_smartplug_count.setVisibility(android.view.View.GONE);
        textView_doorsensor_count.setVisibility(android.view.View.GONE);
        textView_watersensor_count.setVisibility(android.view.View.GONE);
        textView_vibration_count.setVisibility(android.view.View.GONE);
        textView_smoke_count.setVisibility(android.view.View.GONE);
        textView_pir_count.setVisibility(android.view.View.GONE);
        textView_siren_count.setVisibility(android.view.View.GONE);
        textView_radiator_count.setVisibility(android.view.View.GONE);
        textView_temperature_count.setVisibility(android.view.View.GONE);
    }


    //获取相关配件
    private void initDeviceList(){
        // Rebuilds the shared lists from the database. Existing gateway and camera objects are
        // copied aside first and reused when a row's UID matches, so live connections survive;
        // only rows with no match go through SmartDevFactory. Each gateway is then sent its
        // accessory-type request.
        DatabaseManager dbManager = new DatabaseManager(this);

        // Accessories are reloaded wholesale from the database. receiveAccessoryAll later replaces
        // a gateway's entries with what that gateway reports.
        AllDeviceList.mAccessoryList.clear();
        AllDeviceList.mAccessoryList.addAll(dbManager.getAccessories());

        ArrayList<SmartDevBase> backDevList = new ArrayList<SmartDevBase>();
        ArrayList<HomeAutomationCamera> gether = new ArrayList<HomeAutomationCamera>();
        if(AllDeviceList.mDeviceList.size() > 0){
            backDevList.addAll(AllDeviceList.mDeviceList);
        }
        if(ActivityDevicesMain_Gi.mCameraList.size() > 0){
            gether.addAll(ActivityDevicesMain_Gi.mCameraList);
        }
        // The shared lists are emptied and refilled only with objects that still have a database
        // row. A device whose row is gone therefore drops out, even though its old object was in
        // the backup.
        AllDeviceList.mDeviceList.clear();
        ActivityDevicesMain_Gi.mCameraList.clear();

        SQLiteDatabase db = dbManager.getReadableDatabase();
        String[] columns = {
                "_id",
                "mstrUid",
                "musClassCode",
                "mstrProdName",
                "mstrName",
                "mstrPwd",
                "mnSmartLoc",
                "event_notification",
                "camera_channel",
                "snapshot",
                "ask_format_sdcard"
        };

        // Get the first 1000 rows.
        String limitString = "_id LIMIT " + DEVICE_MAX_LIMITS;

        // limitString is passed as query's orderBy argument, so SQLite receives ORDER BY _id LIMIT
        // 1000: rows come in _id order, at most DEVICE_MAX_LIMITS of them. A null selection takes
        // every row.
        Cursor cursor = db.query("SmartDevBase",
                columns, null, null, null, null,
                limitString);
        // Columns are read by index in the same order as the columns array, so the two must change
        // together.
        while (cursor.moveToNext()) {
            long dbId = cursor.getLong(0);
            String uid = cursor.getString(1);
            short classCode = (short) cursor.getInt(2);
            String productName = cursor.getString(3);
            String name = cursor.getString(4);
            String pwd = cursor.getString(5);
            int smartLocation = cursor.getInt(6);
            int eventNotification = cursor.getInt(7);
            int channel = cursor.getInt(8);
            byte[] snapshot = cursor.getBlob(9);
            int ask_for_format_sdcard = cursor.getInt(10);

            // Cameras are told apart from every other device by the mapped class code alone.
            ClassCode cc = ClassCode.map(classCode);
            if (cc == ClassCode.IP_Camera) {
                //根据数据库里的信息  初始化摄像头list
                HomeAutomationCamera ifExistCam = null;
                // Reuse is tried only when a camera backup exists and the row has a UID.
                // Otherwise, or when no backup matches, control falls through to the factory
                // below.
                if (gether.size() > 0 && !TextUtils.isEmpty(uid)) {
                    for (HomeAutomationCamera cam : gether) {
                        if (cam.mstrUid != null && cam.mstrUid.equals(uid)) {
                            ifExistCam = cam;
                            break;
                        }
                    }
                    // The camera seems has been found and updated..
                    if (ifExistCam != null) {
                        //处理事件消息，相关配置信息
                        ifExistCam.getCamera().DBID = dbId;
                        // The reused camera takes its settings from the row and has its status
                        // text reset. It goes back into mCameraList, and continue skips the
                        // factory so no second object is made.
                        ifExistCam.getCamera().status = "";
                        ifExistCam.getCamera().eventNotification = eventNotification;
                        ifExistCam.getCamera().channel = channel;
                        ifExistCam.getCamera().showTipsForFormatSDCard = (ask_for_format_sdcard == 1);
                        ActivityDevicesMain_Gi.mCameraList.add(ifExistCam);
                        continue;
                    }
                }
            } else {
                // Every non-camera row is treated as a gateway. The matching backup is cast to
                // TUTK_Gateway, and so are the factory results below, so mDeviceList holds only
                // gateways, which onDestroy relies on.
                TUTK_Gateway ifExistGW = null;
                if (backDevList.size() > 0) {
                    for (SmartDevBase dev : backDevList) {
                        // The first backup with an equal UID wins.
                        if (dev.mstrUid.equals(uid)) {
                            ifExistGW = (TUTK_Gateway) dev;
                            break;
                        }
                    }
                    // The gateway seems has been found and updated..
                    if (ifExistGW != null) {
                        // Name, password, location and class code are refreshed from the row,
                        // while the existing connection object is kept.
                        ifExistGW.mstrPwd = pwd;
                        ifExistGW.mstrProdName = productName;
                        ifExistGW.mstrName = name;
                        ifExistGW.mnSmartLoc = smartLocation;
                        ifExistGW.musClassCode = cc;
                        // Registers this activity for the gateway's sensor callbacks; onDestroy
                        // clears it.
                        ifExistGW.delegate_Gateway_Sensor = this;

                        Log.i("TocoText", "initDeviceList---gateway !=null  gateway.mIsOnline:" + ifExistGW.mIsOnline);
                        // Only an offline gateway is reconnected; an online one keeps its session.
                        if (!ifExistGW.mIsOnline) {
                            //通信链路连接
                            ifExistGW.connect(12000);
                        }

                        //因为不同的网关版本对于指令的支持不一样，这里在需要做个版本号的过滤
                        char[] version = ifExistGW.mIotcHACtrl.devVer;
                        // Version gate on a three-part devVer: both the first and the second part
                        // must be at least 1 by numeric char value. For example {1,2,0} gets
                        // cmd31GetAllTypeandAccessoryItems, while {0,9,0} or {2,0,5} fall back to
                        // cmdGetAllType. A null version, or one without exactly three parts, also
                        // falls back.
                        if (version != null && version.length == 3 && version[0] >= 1 && version[1] >= 1) {
                            supportCMD31 = true;
                            ifExistGW.cmd31GetAllTypeandAccessoryItems();
                            Log.i("TocoText", "initDeviceList---gateway !=null  new--cmd31GetAllTypeandAccessoryItems");
                        }
                        else{
                            supportCMD31 = false;
                            ifExistGW.cmdGetAllType();
                            Log.i("TocoText", "initDeviceList---gateway !=null  new--cmdGetAllType");
                        }
                        // Added back to the shared list after its request has been sent; continue
                        // skips the factory.
                        AllDeviceList.mDeviceList.add(ifExistGW);
                        continue;
                    }
                }
            }

            // 加载该设备
            SmartDevBase smartDevBase = SmartDevFactory.onStart_NewSmartDev(uid, cc, pwd, productName, name, smartLocation,
                    Activity_Ifttt_Device_List.this);

            // When the factory returns null, the row is skipped entirely.
            if (smartDevBase != null) {
                if (cc == ClassCode.IP_Camera) {
                    // 处理该摄像头信息
                    boolean isExists = false;
                    // Keeps a second row with the same UID from adding another camera object.
                    for (HomeAutomationCamera cam : ActivityDevicesMain_Gi.mCameraList) {
                        if (uid.equals(cam.getCamera().uid)) {
                            isExists = true;
                            break;
                        }
                    }
                    if (!isExists) {
                        // The factory result for a camera class code is cast to
                        // HomeAutomationCamera and given the same row settings as a reused camera.
                        HomeAutomationCamera cam = (HomeAutomationCamera) smartDevBase;
                        cam.getCamera().DBID = dbId;
                        cam.getCamera().status = "";
                        cam.getCamera().eventNotification = eventNotification;
                        cam.getCamera().channel = channel;
                        cam.getCamera().showTipsForFormatSDCard = (ask_for_format_sdcard == 1);
                        ActivityDevicesMain_Gi.mCameraList.add(cam);
                    }
                } else {
                    // 处理该网关信息
                    TUTK_Gateway Gateway = (TUTK_Gateway) smartDevBase;
                    //注册设备相关回调事件和监听器
                    Gateway.delegate_Gateway_Sensor = this;
                    // 获取支持指令集
                    //因为不同的网关版本对于指令的支持不一样，这里在需要做个版本号的过滤
                    char[] version = Gateway.mIotcHACtrl.devVer;
                    // Same version gate as for reused gateways. A newly made gateway is sent its
                    // request without an explicit connect here.
                    if (version != null && version.length == 3 && version[0] >= 1 && version[1] >= 1) {
                        supportCMD31 = true;
                        Gateway.cmd31GetAllTypeandAccessoryItems();
                    }
                    else{
                        supportCMD31 = false;
                        Gateway.cmdGetAllType();
                    }
                    AllDeviceList.mDeviceList.add(Gateway);
                }
            }
        }

        // Closed only after every row has been read, since the cursor reads from the open
        // database.
        cursor.close();
        db.close();
    }


    /**
     * Only request codes 11 and 12, the codes used by the category screens, are forwarded. The
     * child's data gets this gateway's "dev_uid" added and goes to this activity's caller with
     * result code 0, whatever the child's own result code was, and this screen closes. Codes 16
     * and 101, or a null data, only lead to a refresh.
     */
    @Override
    protected void	onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = new Bundle();

        if( (requestCode== 11 || requestCode==12)&&data!=null){
            bundle.putString("dev_uid", strUid);
            data.putExtras(bundle);
            Log.i("IFTTT","onActivityResult....."+ Arrays.toString(data.getByteArrayExtra("IFTTT")));
            setResult(0, data);
            finish();
            overridePendingTransition(R.anim.ani_slide_left_in,
                    R.anim.ani_slide_left_out);
        }

        // Runs in every case, even after finish, so the grid reflects any change made in the child
        // screen.
        runOnUiThread(rUIAdapter);

    }

    /**
     * Opens the list screen for whatever class code ClassCode.map returns for -1, picking the
     * screen and the request code by class family. Only the code-11 branches make onActivityResult
     * pass a result up; 16 and 101 lead only to a refresh.
     */
    private void goToNext(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        switch(ClassCode.map((short)(-0x0001))){
            case IP_Camera:
                Glog.D(TAG, "onActivityResult = 0x3FF");
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, DeviceListActivity.class), 101);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case TUTK_Plug:
            case Plug_1_Dayang:
            case	Plug_2_Dayang:{
                Glog.D(TAG, "onActivityResult = "+ ClassCode.TUTK_Plug);
                // All plug variants and the power strip share the smart plug list under request
                // code 11.
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_SmartPlug_List.class), 11);
                break;
            }

            case SmartPowerStrip: {
                Glog.D(TAG, "onActivityResult = 0x0FF");
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_SmartPlug_List.class), 11);
                break;
            }


            case TUTK_Light:
            case Light_1_Dayang:
            case Light_2_Dayang:{
                Glog.D(TAG, "onActivityResult = "+ ClassCode.TUTK_Light);
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Lighting_List.class), 11);
                break;
            }

            case TUTKGateway:
            {
                // The gateway screen gets an explicit bundle asking for its main page, with an
                // empty UID and class code -1.
                Intent tempIntent = intent.setClass(Activity_Ifttt_Device_List.this, Activity_Gateway_List.class);
                bundle.putBoolean("enterGatewaySensorListPage", false); // 进入网关主界面
                bundle.putString("dev_uid", "");
                bundle.putShort("dev_classCode", (short) -1);

                tempIntent.putExtras(bundle);
                startActivityForResult(tempIntent, 16);
                break;
            }

            case TUTK_Door:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case TUTK_Vibrate:
            case TUTK_PIR:
            case SOS_ZhongHan:
            case Door_1_Dayang:
            case	PIR_1_Dayang:
            {
                // Every sensor family opens the same IFTTT sensor list, which is told only class
                // code -1.
                bundle.putShort("dev_classcode", (short) -1);
                intent.putExtras(bundle);
                Glog.D(TAG, "onActivityResult = 0x0EF");
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_Pir_List.class), 11);
                break;
            }

            case Bilink4channelowerstrip: {
                // Shows a toast and starts no screen.
                Toast.makeText(this, "NO functional!", Toast.LENGTH_SHORT).show();
                Glog.D(TAG, "onActivityResult = 0x0F9");
                break;
            }

            default:
                break;
        }
    }

    /**
     * Counts this gateway's accessories into a 17-slot array indexed by button. Only entries whose
     * UID equals strUid count, and each type adds only under its matching mType; slots 0, 3, 10
     * and 11 are never written and stay 0. For example, mType 0 with two door sensors and one plug
     * on the gateway gives devNum[4]=2 and devNum[2]=0.
     */
    private int[] getDeviceNumber(){
        int[] devNum = new int[17];

        if(AllDeviceList.mAccessoryList != null){
            List<Accessory> onlineAcc = new ArrayList<>();
            // Matching entries are copied under the list's own lock, which receiveAccessoryAll
            // also holds while rebuilding it, so the switch below works on a stable snapshot.
            synchronized(AllDeviceList.mAccessoryList){
            for(Accessory a : AllDeviceList.mAccessoryList){
                if(a.getUID().equals(strUid)){
                    onlineAcc.add(a);
                }
            }
            }

            for(int index = 0; index < onlineAcc.size(); index++){
                Log.i("TocoText", "SOS_SENSOR  ---- accList.get(i).getType()= "+onlineAcc.get(index).getType());
                // A type with no case here, such as GATEWAY, adds nothing.
                switch(onlineAcc.get(index).getType()){
                    //lightings
                    case LIGHT:
                    case Light_1_Dayang:
                    case Light_2_Dayang:

                        // mType 1 counts lights, plugs, air conditioners, sirens and radiators.
                        // mType 0 counts door, smoke, water or leak, PIR, gas, vibration,
                        // temperature and SOS sensors.
                        if (mType == 1) {
                            ++devNum[1];
                        }
                        break;

                    case PLUG:
                    case Plug_1_Dayang:
                    case Plug_2_Dayang:
                        if(mType == 1)
                            ++devNum[2];
                        break;

                    case DOOR_SENSOR:
                    case Door_1_Dayang:
                        if(mType == 0)
                            ++devNum[4];
                        break;

                    case SMOKE_SENSOR:
                        if(mType == 0)
                            ++devNum[5];
                        break;

                    case WATERLEAK_SENSOR:
                    case LEAK_SENSOR:
                        if(mType == 0)
                            ++devNum[6];
                        break;
                    case PIR_SENSOR:
                    case PIR_1_Dayang:
                        if(mType == 0)
                            ++devNum[7];
                        break;
                    case GAS_SENSOR:
                        if(mType == 0)
                            ++devNum[8];
                        break;
                    case VIBRATE_SENSOR:
                        if(mType == 0)
                            ++devNum[9];
                        break;
                    case AIR_CONDITIONER:
                        if(mType == 1)
                            ++devNum[12];
                        break;
                    case SIREN_SENSOR:
                        if(mType == 1)
                            ++devNum[13];
                        break;
                    case Radiator_ZhongHan:
                        if(mType == 1)
                            ++devNum[14];
                        break;
                    case Temperature_ZhongHan:
                        if(mType == 0)
                            ++devNum[15];
                        break;
                    case SOS_SENSOR:
                        Log.i("TocoText", "SOS_SENSOR  = "+onlineAcc.get(index).getType());
                        if(mType == 0)
                            ++devNum[16];
                        break;
                }
            }

        }
        return devNum;
    }

    /**
     * Detaches this activity from every gateway still pointing at it, so later gateway callbacks
     * do not reach it; a gateway already handed to another listener is left alone. The cast holds
     * because initDeviceList adds only gateways to mDeviceList.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setProgressDialogDismiss();
        for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
            TUTK_Gateway gw = (TUTK_Gateway) AllDeviceList.mDeviceList.get(i);
            if (gw.delegate_Gateway_Sensor == this) {
                gw.delegate_Gateway_Sensor = null;
            }
        }
    }

    /**
     * Posted to the UI thread so that worker callbacks can call it. It does nothing when no dialog
     * is showing, which makes the repeated calls in refreshUI harmless.
     */
    void setProgressDialogDismiss() {
        runOnUiThread(() -> {
            if (ProgressDialog != null && ProgressDialog.isShowing()) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }
        });
    }

    /**
     * Builds a new dialog only when none is showing, so back-to-back calls do not stack dialogs.
     * Touching outside does not close it. If it is cancelled, the listener clears the field so the
     * next call makes a fresh one.
     */
    void setProgressDialogShow() {
        runOnUiThread(() -> {
            if (ProgressDialog == null || !ProgressDialog.isShowing()) {
                ProgressDialog = new IOTCProgressDialog(Activity_Ifttt_Device_List.this)
                        .show(null, getString(R.string.activity_add_device_progress_loading), false, true, 30000L);
                ProgressDialog.setCanceledOnTouchOutside(false);

                ProgressDialog.setOnCancelListener(dialog -> {
                    ProgressDialog = null;
                });
            }
        });
    }

    /**
     * Must run on the UI thread, which is why callbacks reach it through rUIAdapter. When no
     * devices, accessories or cameras exist anywhere, it disables the whole grid through
     * initViewNum. Otherwise one getDeviceNumber slot drives each button: a count above 0 gives
     * the active drawable, this class as click listener and a visible count; a count of 0 gives
     * the disabled drawable, no listener and a hidden count.
     */
    private void  refreshUI(){
        // The empty test looks at the global lists for every gateway, while the counts below cover
        // only strUid.
        if(AllDeviceList.mDeviceList.size() == 0 && AllDeviceList.mAccessoryList.size() == 0 && ActivityDevicesMain_Gi.mCameraList.size() == 0){
            //no any devices;
            setProgressDialogDismiss();
            initViewNum();
        }else{
            setProgressDialogDismiss();

            // 根据设备信息刷新各按钮
            int[] num = getDeviceNumber();

            if (num[1] > 0) {
                button_sos.setBackgroundResource(R.drawable.btn_main_lighting_switch);
                button_sos.setOnClickListener(this);
                textView_sos_count.setVisibility(android.view.View.VISIBLE);
                textView_sos_count.setText("" + num[1]);
            }else {
                button_sos.setBackgroundResource(R.drawable.btn_sos_d);
                button_sos.setOnClickListener(null);
                textView_sos_count.setVisibility(android.view.View.INVISIBLE);
            }
            // The camera button is always drawn disabled here, and its listener is not set.
            button_ipcam.setBackgroundResource(R.drawable.btn_ipcam_d);

            //add smartPlug
            if (num[2] > 0) {
                button_smartplug.setBackgroundResource(R.drawable.btn_main_smartplug_switch);
                button_smartplug.setOnClickListener(this);
                textView_smartplug_count.setVisibility(android.view.View.VISIBLE);
                textView_smartplug_count.setText("" + num[2]);
            }else {
                button_smartplug.setBackgroundResource(R.drawable.btn_smartplug_d);
                button_smartplug.setOnClickListener(null);
                textView_smartplug_count.setVisibility(android.view.View.INVISIBLE);
            }

            // Slot 4 drives the door button. For example, mType 0 with two door sensors shows "2"
            // and makes the button clickable.
            if (num[4] > 0) {
                button_doorsensor.setBackgroundResource(R.drawable.btn_main_door_switch);
                button_doorsensor.setOnClickListener(this);
                textView_doorsensor_count.setVisibility(android.view.View.VISIBLE);
                textView_doorsensor_count.setText("" + (num[4]));
            } else {
                button_doorsensor.setBackgroundResource(R.drawable.btn_door_d);
                button_doorsensor.setOnClickListener(null);
                textView_doorsensor_count.setVisibility(android.view.View.INVISIBLE);
            }


            //add smokesensor
            if (num[5] > 0) {
                button_smoke.setBackgroundResource(R.drawable.btn_main_smoke_switch);
                button_smoke.setOnClickListener(this);
                textView_smoke_count.setVisibility(android.view.View.VISIBLE);
                textView_smoke_count.setText("" + (num[5]));
            } else {
                button_smoke.setBackgroundResource(R.drawable.btn_smoke_d);
                button_smoke.setOnClickListener(null);
                textView_smoke_count.setVisibility(android.view.View.INVISIBLE);
            }

            //add waterleaksensor
            if (num[6] > 0) {
                button_watersensor.setBackgroundResource(R.drawable.btn_main_water_switch);
                button_watersensor.setOnClickListener(this);
                textView_watersensor_count.setVisibility(android.view.View.VISIBLE);
                textView_watersensor_count.setText("" + (num[6]));
            } else {
                button_watersensor.setBackgroundResource(R.drawable.btn_water_d);
                button_watersensor.setOnClickListener(null);
                textView_watersensor_count.setVisibility(android.view.View.INVISIBLE);
            }

            //add pir
            if (num[7] > 0) {
                button_pir.setBackgroundResource(R.drawable.btn_main_pir_switch);
                button_pir.setOnClickListener(this);
                textView_pir_count.setVisibility(android.view.View.VISIBLE);
                textView_pir_count.setText("" + (num[7]));
            } else {
                button_pir.setBackgroundResource(R.drawable.btn_pir_d);
                button_pir.setOnClickListener(null);
                textView_pir_count.setVisibility(android.view.View.INVISIBLE);
            }

            //add vibrationsensor
            if (num[9] > 0) {
                button_vibrationsensor.setBackgroundResource(R.drawable.btn_main_vibrate_switch);
                button_vibrationsensor.setOnClickListener(this);
                textView_vibration_count.setVisibility(android.view.View.VISIBLE);
                textView_vibration_count.setText("" + (num[9]));
            } else {
                button_vibrationsensor.setBackgroundResource(R.drawable.btn_vibration_d);
                button_vibrationsensor.setOnClickListener(null);
                textView_vibration_count.setVisibility(android.view.View.INVISIBLE);
            }

            //add siren
            if (num[13] > 0) {
                button_siren.setBackgroundResource(R.drawable.btn_main_siren_switch);
                button_siren.setOnClickListener(this);
                textView_siren_count.setVisibility(android.view.View.VISIBLE);
                textView_siren_count.setText("" + (num[13]));
            } else {
                button_siren.setBackgroundResource(R.drawable.btn_siren_d);
                button_siren.setOnClickListener(null);
                textView_siren_count.setVisibility(android.view.View.INVISIBLE);
            }

            //add radiator
            if (num[14] > 0) {
                button_radiator.setBackgroundResource(R.drawable.btn_main_radiator_switch);
                button_radiator.setOnClickListener(this);
                textView_radiator_count.setVisibility(android.view.View.VISIBLE);
                textView_radiator_count.setText("" + (num[14]));
            } else {
                button_radiator.setBackgroundResource(R.drawable.btn_raditor_d);
                button_radiator.setOnClickListener(null);
                textView_radiator_count.setVisibility(android.view.View.INVISIBLE);
            }
            //add temperaturesensor
            if (num[15] > 0) {
                button_temperature.setBackgroundResource(R.drawable.btn_main_temperature_switch);
                button_temperature.setOnClickListener(this);
                textView_temperature_count.setVisibility(android.view.View.VISIBLE);
                textView_temperature_count.setText("" + (num[15]));
            } else {
                button_temperature.setBackgroundResource(R.drawable.btn_temperature_d);
                button_temperature.setOnClickListener(null);
                textView_temperature_count.setVisibility(android.view.View.INVISIBLE);
            }

            if (num[16] > 0) {
                button_sos.setBackgroundResource(R.drawable.btn_main_sos_switch);
                button_sos.setOnClickListener(this);
                textView_sos_count.setVisibility(android.view.View.VISIBLE);
                textView_sos_count.setText("" + (num[16]));
            } else {
                button_sos.setBackgroundResource(R.drawable.btn_sos_d);
                button_sos.setOnClickListener(null);
                textView_sos_count.setVisibility(android.view.View.INVISIBLE);
            }
        }
        // Called again whichever branch ran; it acts only if a dialog is showing.
        setProgressDialogDismiss();
    }

    /**use the function to set the view information.
     *  refresh_view = let "gateway" gone.
     * */
    void refresh_view(){

        // Hides the gateway prompt and the button1 row, shows all four button layers and resets
        // the title, so only the category grid is visible whatever state the shared layout was in.
        LinearLayout layout_gateway = (LinearLayout)findViewById(R.id.layout_prompt2);
        LinearLayout layout_IFTTTHome = (LinearLayout)findViewById(R.id.layout_button1);
        LinearLayout layout_first = (LinearLayout)findViewById(R.id.relativeLayout_firstlayer);
        LinearLayout layout_second = (LinearLayout)findViewById(R.id.relativeLayout_secondlayer);
        LinearLayout layout_third = (LinearLayout)findViewById(R.id.relativeLayout_thirdlayer);
        LinearLayout layout_fourth = (LinearLayout)findViewById(R.id.relativeLayout_fourthlayer);

        header.setText(getText(R.string.title_activity_devicelist));


        layout_gateway.setVisibility(android.view.View.GONE);
        layout_IFTTTHome.setVisibility(android.view.View.GONE);

        layout_first.setVisibility(android.view.View.VISIBLE);
        layout_second.setVisibility(android.view.View.VISIBLE);
        layout_third.setVisibility(android.view.View.VISIBLE);
        layout_fourth.setVisibility(android.view.View.VISIBLE);
    }


    /**
     * Puts every category button in its disabled state with no listener. It also removes the
     * gateway button's listener, so onClick cannot be reached from any of these buttons.
     */
    void initViewNum(){
        //清空控件的连接数量数值和图标
        button_ipcam.setBackgroundResource(R.drawable.btn_ipcam_d);
        button_ipcam.setOnClickListener(null);
        textView_ipcam_count.setVisibility(android.view.View.INVISIBLE);

        button_gateway.setOnClickListener(null);

        button_sos.setBackgroundResource(R.drawable.btn_sos_d);
        button_sos.setOnClickListener(null);
        textView_sos_count.setVisibility(android.view.View.INVISIBLE);

        button_smartplug.setBackgroundResource(R.drawable.btn_smartplug_d);
        button_smartplug.setOnClickListener(null);
        textView_smartplug_count.setVisibility(android.view.View.INVISIBLE);

        button_doorsensor.setBackgroundResource(R.drawable.btn_door_d);
        button_doorsensor.setOnClickListener(null);
        textView_doorsensor_count.setVisibility(android.view.View.INVISIBLE);

        button_smoke.setBackgroundResource(R.drawable.btn_smoke_d);
        button_smoke.setOnClickListener(null);
        textView_smoke_count.setVisibility(android.view.View.INVISIBLE);
        button_watersensor.setBackgroundResource(R.drawable.btn_water_d);
        button_watersensor.setOnClickListener(null);
        textView_watersensor_count.setVisibility(android.view.View.INVISIBLE);

        button_pir.setBackgroundResource(R.drawable.btn_pir_d);
        button_pir.setOnClickListener(null);
        textView_pir_count.setVisibility(android.view.View.INVISIBLE);

        button_vibrationsensor.setBackgroundResource(R.drawable.btn_vibration_d);
        button_vibrationsensor.setOnClickListener(null);
        textView_vibration_count.setVisibility(android.view.View.INVISIBLE);

        button_siren.setBackgroundResource(R.drawable.btn_siren_d);
        button_siren.setOnClickListener(null);
        textView_siren_count.setVisibility(android.view.View.INVISIBLE);

        button_radiator.setBackgroundResource(R.drawable.btn_raditor_d);
        button_radiator.setOnClickListener(null);
        textView_radiator_count.setVisibility(android.view.View.INVISIBLE);

        button_temperature.setBackgroundResource(R.drawable.btn_temperature_d);
        button_temperature.setOnClickListener(null);
        textView_temperature_count.setVisibility(android.view.View.INVISIBLE);

    }


    /**
     * Every category case adds this gateway's "dev_uid", the "IFTTT" bytes and a "type" id, plus a
     * "dev_classcode" for every category except the plug. It then opens the list under request
     * code 11 or 12, both of which onActivityResult passes back to the caller. The gateway and
     * camera cases attach no extras and use codes 16 and 101, whose results are not forwarded.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", strUid);
        switch(v.getId()){

            case R.id.button_smartplug:{//智能插座以及插线板
                bundle.putInt("type", AccessoryType.PLUG.getTypeID());
                intent.putExtras(bundle);
                intent.putExtra("IFTTT",ifttt);

                // The plug screen gets the type id but no dev_classcode.
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_SmartPlug_List.class), 12);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

                break;
            }


            case R.id.button_gateway:{//管理网关
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Gateway_List.class), 16);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

                break;
            }

            case R.id.button_ipcam:{//cameras 管理摄像头列表
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, DeviceListActivity.class), 101);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

                break;
            }

            case R.id.button_sos:{
                bundle.putShort("dev_classcode", (short) ClassCode.SOS_ZhongHan.getValue());
                bundle.putInt("type", AccessoryType.SOS_SENSOR.getTypeID());
                intent.putExtras(bundle);
                intent.putExtra("IFTTT",ifttt);
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_Pir_List.class), 11);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            }

            case R.id.button_temperature:{
                bundle.putShort("dev_classcode", (short) ClassCode.Temperature_ZhongHan.getValue());
                bundle.putInt("type", AccessoryType.Temperature_ZhongHan.getTypeID());
                intent.putExtras(bundle);
                intent.putExtra("IFTTT",ifttt);

                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_Pir_List.class), 11);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

                break;
            }

            case R.id.button_radiator:{
                bundle.putShort("dev_classcode", (short) ClassCode.Radiator_ZhongHan.getValue());
                bundle.putInt("type", AccessoryType.Radiator_ZhongHan.getTypeID());
                intent.putExtras(bundle);
                intent.putExtra("IFTTT",ifttt);

                // Radiator and siren use request code 12 and the others use 11; onActivityResult
                // treats both codes the same.
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_Pir_List.class), 12);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            }

            case R.id.button_vibrationsensor:{
                bundle.putShort("dev_classcode", (short) ClassCode.TUTK_Vibrate.getValue());
                bundle.putInt("type", AccessoryType.VIBRATE_SENSOR.getTypeID());
                intent.putExtras(bundle);
                intent.putExtra("IFTTT",ifttt);

                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_Pir_List.class), 11);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            }

            case R.id.button_smoke:{
                bundle.putShort("dev_classcode", (short) ClassCode.TUTK_Smoke.getValue());
                bundle.putInt("type", AccessoryType.SMOKE_SENSOR.getTypeID());
                intent.putExtras(bundle);
                intent.putExtra("IFTTT",ifttt);

                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_Pir_List.class), 11);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            }

            case R.id.button_pir:{
                bundle.putShort("dev_classcode", (short) ClassCode.TUTK_PIR.getValue());
                bundle.putInt("type", AccessoryType.PIR_SENSOR.getTypeID());
                intent.putExtras(bundle);
                intent.putExtra("IFTTT",ifttt);

                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_Pir_List.class), 11);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            }



            case R.id.button_doorsensor: {
                bundle.putShort("dev_classcode", (short) ClassCode.TUTK_Door.getValue());
                bundle.putInt("type", AccessoryType.DOOR_SENSOR.getTypeID());

                intent.putExtras(bundle);
                intent.putExtra("IFTTT",ifttt);
                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_Pir_List.class), 11);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            }
            case R.id.button_siren: {
                bundle.putShort("dev_classcode", (short) ClassCode.TUTK_Siren.getValue());
                bundle.putInt("type", AccessoryType.SIREN_SENSOR.getTypeID());
                intent.putExtras(bundle);
                intent.putExtra("IFTTT",ifttt);

                startActivityForResult(intent.setClass(Activity_Ifttt_Device_List.this, Activity_Ifttt_Pir_List.class), 12);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }


        }
    }

    /**
     * Back finishes with the slide-right animation and still passes the key on to super; other
     * keys go to super unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles a gateway's reply listing its accessory types. The work runs on a new thread, and
     * refreshUI is reposted through runOnUiThread. The value get17CMDInfo returns is added to
     * cmdCountTag under lock.
     */
    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> arrayList) {
        Log.i("TocoText","receiveSensorAllType---");
        if(arrayList!=null){
            new Thread(()->{
                int count;
                synchronized(lock){
                    // count is copied inside the lock so the test below sees the value produced by
                    // this thread, not a later update.
                    cmdCountTag += AllDeviceList.get17CMDInfo(this,uid,arrayList,0);
                    count = cmdCountTag;
                }
                Log.i("TocoText","receiveSensorAllType---cmdCountTag:"+cmdCountTag);
                // The grid is refreshed right away only when the type list is empty or the running
                // count is 0.
                if(arrayList.size() == 0 || count == 0){
                    runOnUiThread(rUIAdapter);
                }
            }).start();
        }else{
            // A null list is still handed to get17CMDInfo. Afterwards every stored accessory of
            // this gateway is deleted from the database, and the grid is refreshed.
            new Thread(()->{
                synchronized(lock){
                    cmdCountTag +=AllDeviceList.get17CMDInfo(this,uid,arrayList,0);
                }
                Log.i("TocoText","receiveSensorAllType--allType == null ----cmdCountTag:"+cmdCountTag);
                DatabaseManager dbManager = new DatabaseManager(this);
                dbManager.deleteAccessoryByUID(uid);
                runOnUiThread(rUIAdapter);
            }).start();
        }

    }


    /**
     * Gateway replies may come in several batches. They are merged per UID in tempAcc and applied
     * only when isLastCMD is true.
     */
    @Override
    public void receiveAccessoryAll(String uid, int status, int totalNum,
                                    Accessory[] accessorys, boolean isLastCMD) {
        Log.i("TocoText","receiveAccessoryAll---  paringStatus:"+status+"   , isLastCMD:"+isLastCMD+"   ,uid:"+uid);
        // Replies for other gateways, or with a null array, are dropped before any thread is
        // started.
        if(!strUid.equals(uid))
            return;
        if(accessorys == null)
            return;
        new Thread(()->{

            synchronized(lock){
                ArrayList<Accessory> list ;
                if(!tempAcc.containsKey(uid)){
                    list = new ArrayList<Accessory>();
                    tempAcc.put(uid, list);
                }else
                    list = tempAcc.get(uid);

                // An incoming accessory replaces any held one with the same UID, AID and type, and
                // is then appended. For example, a held list [door aid 1, pir aid 2] plus a batch
                // [door aid 1] becomes [pir aid 2, door aid 1].
                for(Accessory s : accessorys){
                    Iterator<Accessory> it = list.iterator();
                    while(it.hasNext()){
                        Accessory temp = it.next();
                        if(temp.getUID().equals(s.getUID())
                                && temp.getAID()==s.getAID()
                                && temp.getType()==s.getType()){
                            it.remove();
                        }
                    }
                    list.add(s);
                }
                // Not the last batch: the merged list stays in tempAcc. The return leaves only
                // this thread's lambda and releases lock.
                if(!isLastCMD){
                    return ;
                }
                DatabaseManager dbManager = new DatabaseManager(this);
                // The shared lists are locked while they are walked by index and rebuilt, as the
                // main thread may reload or count them meanwhile.
                synchronized(AllDeviceList.mDeviceList){
                for(int i=0;i<AllDeviceList.mDeviceList.size();i++){
                    // UIDs are matched ignoring case here, but case-sensitively in the accessory
                    // loop below and in getDeviceNumber.
                    if(uid.equalsIgnoreCase(AllDeviceList.mDeviceList.get(i).mstrUid)){
                        TUTK_Gateway gw = (TUTK_Gateway)AllDeviceList.mDeviceList.get(i);
                        // The gateway keeps the very list stored in tempAcc. A later tempAcc.clear
                        // drops the map entry but not this list.
                        gw.pAccessory = list;
                        synchronized(AllDeviceList.mAccessoryList){
                        // Removes every entry of this gateway; j-- after a removal revisits the
                        // index the next element slid into. With matches at 0 and 1: remove 0, j
                        // becomes -1 and then 0, and the element formerly at 1 is checked and
                        // removed too.
                        for(int j=0;j<AllDeviceList.mAccessoryList.size();j++){
                            if(AllDeviceList.mAccessoryList.get(j).getUID().equals(uid)){
                                AllDeviceList.mAccessoryList.remove(j);
                                j--;
                            }
                        }
                        // The shared list gets the same accessory objects as the gateway, not
                        // copies of them.
                        AllDeviceList.mAccessoryList.addAll(list);
                        }
                        // Only a TUTKGateway class code adds the gateway itself as a GATEWAY
                        // accessory with AID 0. getDeviceNumber ignores that type, so it changes
                        // no count.
                        if(gw.musClassCode == ClassCode.TUTKGateway){
                            //把网关本身也加入配件列表
                            Accessory abc = AccessoryFactory.newAccessory(uid, 0, AccessoryType.GATEWAY, 0);
                            if(jumpToList){
                                abc.setIotcHACtrl(gw.mIotcHACtrl);
                                abc.setAccessoryName(gw.mstrName);  //用于显示网关名字
                            }
                            AllDeviceList.mAccessoryList.add(abc);
                        }
                        //先清除该网关上无效的旧设备，然后再添加到数据库
                        dbManager.deleteDisconnectAccessoryByAccList(gw.mstrUid, list);

                        // Each reported accessory is added when haveAccessory finds no row for its
                        // UID, AID and type, and is updated otherwise.
                        for(Accessory abc : list){
                            Log.i("TocoText","Accessory  != getType= "+abc.getType()+"   ,getUID = "+abc.getUID());
                            if(!dbManager.haveAccessory(abc.getUID(), abc.getAID(), abc.getType())){
                                dbManager.addAccessory(abc.getUID(), abc.getAID(), abc.getType(), null, abc.getName(),
                                        abc.getFWVersion(), abc.getAvatorPath());
                            }else{
                                dbManager.updateAccessory(abc.getUID(), abc.getAID(), abc.getType(), null, abc.getName(),
                                        abc.getFWVersion(), abc.getAvatorPath());
                            }
                        }
                    }
                }
                }

                // UI work goes back to the main thread. tempAcc is cleared and the dialog
                // dismissed only when cmdCountTag is 0. The inner runOnUiThread is already on the
                // UI thread, so refreshUI runs immediately.
                runOnUiThread(()->{
                    synchronized(lock){
                        if( cmdCountTag == 0){
                            tempAcc.clear();
                            setProgressDialogDismiss();
                        }
                    }
                    runOnUiThread(rUIAdapter);
                });

            }
        }).start();
    }

    /**
     * Only logged; the grid is left unchanged until the next reload.
     */
    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int status,
                                              Accessory[] accessorys) {
        Log.i("TocoText","receive_27_28_AccessoryUpdate---");
    }

    /**
     * Only logged; neither the data nor isLastCMD is used.
     */
    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int status,
                                              byte[] data, boolean isLastCMD) {
        Log.i("TocoText","receive_27_28_Only_N_DataInfo---");
    }

    @Override
    public void receive_30_Device_Report() {
        Log.i("TocoText","receive_30_Device_Report---");
    }

    /**
     * Only logged; the version used for the command choice is read in initDeviceList.
     */
    @Override
    public void receive_29_DevVer(String uid) {
        Log.i("TocoText","receive_29_DevVer---  uid:"+uid);
    }

    @Override
    public void didCompleteWriteData(int command, String uid, int status, int location,
                                     int length, Object data) {
    }


    @Override
    public void didCompleteReadData(String uid, int command, int status,
                                    int location, Object data) {
    }

    @Override
    public void didResponse_queryDevicePassword(String uid, short nCode) {
    }



    /**
     * Stores the new status on the gateway with this UID. An unknown UID is ignored, and the grid
     * is not redrawn.
     */
    @Override
    public void connectionStatusChanged(String uid, DevConnStatus connStus,
                                        int nDevState) {
        TUTK_Gateway gw = AllDeviceList.getGatewayByUID(uid);
        if(gw!=null){
            gw.mConnStatus = connStus;
        }
    }

    @Override
    public void receive_7_CheckPasswordReport(String uid, int type, String password) {
    }

    /**
     * A push report triggers a full reload of the shared lists from the database, which also
     * resends each gateway's type request. refreshUI is not called here, so the counts change on
     * the next refresh.
     */
    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid,
                                                          ArrayList<AccessoryDevicePushDataInfo> pushInfos) {
        initDeviceList();

    }

    /**
     * Handled the same way as the 32 push: a full reload without a redraw.
     */
    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid,
                                                          ArrayList<AccessoryDevicePushDataInfo> pushInfos) {
        initDeviceList();
    }

    /**
     * Empty; deletions reported by a gateway leave the lists and the database untouched here.
     */
    @Override
    public void receiveDeleteAccessory(String gwUID, int gwCmd, int[] accCmds) {

    }

}
