/*
 * Shows the registered gateways as a list and lets the user arm or disarm each one, pick its arm
 * mode, reconnect it, retry its password and delete it. setListener runs on create, on restart and
 * after a network change. It makes this activity each gateway's listener, then either queries a
 * connected gateway or reconnects it, and the callbacks below update the shared accessory records
 * and post a list refresh. The waitDeviceAck set drives the row spinners: a sent command or
 * password check adds a UID, and the matching report, a 10 second timer or a 5 second Rx timeout
 * removes it. Deleting removes the gateway, its sensors and their group links from the database
 * and registry, and an empty list closes the screen.
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.NetWorkStateReceiver;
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
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.base.KalayHomeApplication;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.Custom_Pwd_Dialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class Activity_Gateway_List extends GiSherlockActivity implements IRegisterSmartDevListener,
        View.OnClickListener, IRegisterGatewaySensorListener {
    /**
     * Upper bound on rows. Both add paths in onActivityResult stop adding once the list holds this
     * many, and fwReady has one slot per possible index.
     */
    public static final int GATEWAY_MAX_LIMITS = 8;

    private final String TAG = "Activity_Gateway_List";
    /**
     * Rows of the list, one gateway each. onCreate, UIRefresh and a delete result from the sensor
     * list replace it with the list AllDeviceList returns for the gateway class code.
     */
    List<SmartDevBase> smartDevBaseList = Collections.synchronizedList(new ArrayList<>());// gateway
    /**
     * Gateway-type accessories, rebuilt by setListener. GatewayOffset maps a UID to its index
     * here, and the 27/28 N-data report replaces this list with the merged result.
     */
    private List<Accessory> accList;
    /**
     * Indexed like accList. The slot for a gateway is set to 1 once its 27/28 accessory report has
     * been processed.
     */
    private final int[] fwReady = new int[GATEWAY_MAX_LIMITS];
    private GatewayDeviceListAdapter gatewayDeviceListAdapter;
    private TextView bar_right_text_btn;
    /**
     * In edit mode rows show checkboxes instead of the more and alarm icons, and the row body does
     * not open the sensor list. The right title button toggles it.
     */
    private boolean isEditMode = false;
    /**
     * UIDs ticked for deletion. They are cleared when edit mode is left and read by the delete
     * confirmation.
     */
    private final ArrayList<String> gatewayWantDelete = new ArrayList<>();
    private RelativeLayout bottom_bar;
    /**
     * UIDs with a command or password check in flight. getView shows a row's spinner while its UID
     * is here. Timer threads and Rx callbacks remove entries, so the set is synchronized.
     */
    private final Set<String> waitDeviceAck = Collections.synchronizedSet(new TreeSet<>());
    /**
     * Message codes. The handler acts only on what == 1, the value of
     * NOT_CONNECTION_STATUS_CHANGED.
     */
    static final int NOT_CONNECT = 0;
    static final int NOT_CONNECTION_STATUS_CHANGED = 1;
    static final int SEARCHUIDOK = 2;
    /**
     * Blink shared by every row, made on first use in getView. It fades from 0.2 to 1.0 over 500
     * ms and repeats 4 times in reverse, so it runs 5 passes or about 2.5 s. It then refreshes the
     * list, which hands it to the row again if the gateway is still alarming.
     */
    private AlphaAnimation mAlphaAnimation;
    /**
     * Loaded lazily by setListener to read the onTrimMemory flag.
     */
    private SharedPreferences preferences;
    /**
     * A change to a connected network re-initialises IOTC and sets the flag, and a lost network
     * clears it. onResume then calls setListener, which reconnects the gateways.
     */
    private NetWorkStateReceiver.NetStateListener mNetStateListener = netWorkIsChange -> {
        Activity_Gateway_List.this.netWorkIsChange = netWorkIsChange;
        Log.i(TAG, " 网络改变  ,netWorkIsChange:" + netWorkIsChange);
        if (netWorkIsChange) {
            IOTCHomeAutomationCtrl.initIOTC();
        }
    };
    /**
     * Set by mNetStateListener. While it is true, onResume calls setListener, which takes its
     * disconnect-and-reconnect branch and clears it.
     */
    private boolean netWorkIsChange = false;
    /**
     * Created with the activity, so it runs on the main thread. A message with what 1 refreshes
     * the list, and the delayed connect and query runnables posted by setListener, the refresh
     * button and connectionStatusChanged also run here.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                Log.i("Sven", "NOT_CONNECTION_STATUS_CHANGED refresh ");
                runOnUiThread(rUIAdapter);
            }
        }
    };
    private Timer timeOutCmd28;
    /**
     * One 10 s cmd28 timeout timer per UID. An ack cancels an entry and sets it to null, and
     * onDestroy cancels all of them. Access goes through methods synchronized on this activity.
     */
    HashMap<String, Timer> timerMap = new HashMap<>();

    /**
     * Posted through runOnUiThread by device callbacks and timer threads, so notifyDataSetChanged
     * always runs on the main thread.
     */
    Runnable rUIAdapter = new Runnable() {
        @Override
        public void run() {
            gatewayDeviceListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "---onCreate --  netWorkIsChange:" + netWorkIsChange);
        // The title views belong to the action bar's custom view. The window finds them through
        // findViewById even before setContentView installs the list layout.
        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.view_titlebar);

        final TextView bar_text = (TextView) findViewById(R.id.bar_text);
        bar_text.setText(getText(R.string.title_activity_gateway));
        final ImageButton bar_left_back = (ImageButton) findViewById(R.id.bar_left_back);
        bar_left_back.setVisibility(View.VISIBLE);
        bar_left_back.setBackgroundResource(R.drawable.btn_action_back);
        bar_left_back.setOnClickListener(v -> quit());

        bar_text.setTextSize(20);

        setContentView(R.layout.activity_gateway_list);

        bar_right_text_btn = findViewById(R.id.bar_right_text_btn);
        bar_right_text_btn.setVisibility(View.VISIBLE);
        bar_right_text_btn.setText(getString(R.string.activity_gateway_list_select));
        bar_right_text_btn.setOnClickListener(this);
        // The initial rows are the gateways already in the registry. Later reloads go through
        // UIRefresh.
        smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
        ListView mList = (ListView) findViewById(R.id.lstGatewayList);
        gatewayDeviceListAdapter = new GatewayDeviceListAdapter();
        mList.setAdapter(gatewayDeviceListAdapter);
        bottom_bar = findViewById(R.id.bottom_bar);
        ((ImageButton) findViewById(R.id.bottom_bar_btn_delete)).setOnClickListener(this);
        // Run before the optional jump below, so every gateway already has this activity as its
        // listener and a connect or query underway.
        setListener();
        boolean isGatewaySensorList = false;
        boolean isPushClick = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isGatewaySensorList = bundle
                    .getBoolean("enterGatewaySensorListPage");
            isPushClick = bundle.getBoolean("push_click");
        }
        // When there are no extras both flags stay false, so bundle is non-null inside this block.
        // A push tap or the enterGatewaySensorListPage flag opens that gateway's sensor list
        // directly, with request code 11, so its result is handled like a row tap.
        if (isGatewaySensorList || isPushClick) {
            String strUid = bundle.getString("dev_uid");
            Bundle b = new Bundle();
            b.putString("dev_uid", strUid);
            Intent it = new Intent();
            it.putExtras(b);
            it.setClass(this, Activity_Gateway_Sensor_List.class);
            startActivityForResult(it, 11);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        // Paired with removeMyListener in onStop and re-added in onRestart, so network changes are
        // heard only from creation or restart until the activity stops.
        KalayHomeApplication.getInstance().addMyListener(mNetStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "---onStop --  netWorkIsChange:" + netWorkIsChange);
        KalayHomeApplication.getInstance().removeMyListener(mNetStateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same monitor as cmd28TimeOutStart and cmd28TimeOutStop, so no timer is added
        // while they are cancelled. Entries nulled by cmd28TimeOutStop are skipped.
        synchronized (this) {
            for (Timer t : timerMap.values()) {
                if (t != null) {
                    t.cancel();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "---onRestart --  netWorkIsChange:" + netWorkIsChange);
        KalayHomeApplication.getInstance().addMyListener(mNetStateListener);
        // Coming back from the background reruns setListener. With the onTrimMemory preference at
        // its default of true, that disconnects and reconnects every gateway.
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "---onResume --  netWorkIsChange:" + netWorkIsChange);
        // Only a network change reported while away triggers another pass here. onRestart has
        // already called setListener for a plain return.
        if (netWorkIsChange) {
            setListener();
        }
    }

    /**
     * Gives each registered gateway an AID 0 GATEWAY accessory, rebuilds accList, and binds this
     * activity as listener and sensor delegate of each matching gateway. If the onTrimMemory
     * preference is false and there was no network change, a connected gateway rechecks its stored
     * password and is sent CMD27, and an unconnected one connects with a 20 s timeout. Otherwise
     * the gateway is disconnected and connected again 1 s after the disconnect finishes.
     */
    private void setListener() {
        // Starts as true, so a failed preference read still takes the reconnect branch.
        boolean restartOnBackground = (boolean) Boolean.TRUE;
        try {
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
            }
            restartOnBackground = preferences.getBoolean("onTrimMemory", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "setListener restartOnBackground: " + restartOnBackground + "  ,netWorkIsChange:" + netWorkIsChange);
        for (SmartDevBase temp : AllDeviceList.mDeviceList) {
            if (temp.musClassCode == ClassCode.TUTKGateway) {
                // A gateway's own record is the accessory with AID 0 and type GATEWAY. Adding it
                // here lets getAcclist, getView and the arm commands find one for every gateway.
                if (!AllDeviceList.haveAccessory(temp.mstrUid, 0)) {
                    AllDeviceList.mAccessoryList.add(
                            AccessoryFactory.newAccessory(temp.mstrUid, 0, AccessoryType.GATEWAY, 0));
                    Log.i(TAG, "setListener  newAccessory");
                }
            }
        }
        Log.i(TAG, "setListener    mAccessoryList.size:" + AllDeviceList.mAccessoryList.size() + "   , restartOnBackground: " + restartOnBackground);
        Log.i(TAG, "setListener    mDeviceList.size:" + AllDeviceList.mDeviceList.size());
        accList = AllDeviceList.getAcclist(AccessoryType.GATEWAY);
        if (accList == null || accList.size() == 0) {
            Log.i(TAG, "setListener accList==null || accList.size()==0");
        } else {
            Log.i(TAG, "setListener  accList.size():" + accList.size());
        }
        // Walks accessories, not devices. A gateway-type accessory whose UID has no registered
        // gateway is only logged.
        for (int i = 0; i < accList.size(); i++) {
            TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
            if (mDev != null) {
                Log.i("init usClassCode", "init usClassCode 1  dev_uid = " + mDev.mstrUid);
                mDev.listener = this;
                mDev.delegate_Gateway_Sensor = this;
                if (!restartOnBackground && !netWorkIsChange) {
                    // Gives the accessory the gateway's control object before the CMD27 query
                    // below is sent from it.
                    accList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
                    if (mDev.mConnStatus == DevConnStatus.DevConnected) {
                        mDev.checkThePassword(mDev.mstrPwd);
                        try {
                            Log.i("Sven", "Devconnected  DevConnected--Gateway_List sendCMD27QueryFunction() ");
                            accList.get(i).sendCMD27QueryFunction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mDev.connect(20 * 1000);
                    }
                } else {
                    // Cleared at the first gateway that reaches this branch. When the preference
                    // is false, later gateways in the same loop then take the branch above.
                    netWorkIsChange = false;
                    Log.i("Sven", "Devconnected  每次恢复到前台进行断线重连   mstrUid:" + mDev.mstrUid);
                    mDev.disconnect(new SmartDevBase.DisconnectListener() {
                        @Override
                        public void finish() {
                            // Connects 1 s after the disconnect completes. The isFinishing and
                            // isDestroyed check keeps a screen that has already closed from
                            // reconnecting.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && !isDestroyed()) {
                                        mDev.connect(20 * 1000);
                                    }
                                }
                            }, 1 * 1000);
                        }
                    });

                }
            } else {
                Log.i(TAG, "setListener  mDev ==== null");
            }
        }// end for
    }

    /**
     * Upgrade results send the firmware URL through the matching gateway accessory if it is
     * connected, and the toast appears either way. Request 10 is an added gateway. Request 11 is
     * the sensor list returning a delete, a new device (result 11) or a cleared list (result 14).
     * Request 12 only refreshes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == AppConfig.RESULT_CODE_UPGRADE) {
            Bundle bundle = data.getExtras();
            String uid = bundle.getString("uid");
            String url = bundle.getString("url");
            // GatewayOffset gives the accList index of uid, or 0 when no entry matches.
            int offset = GatewayOffset(uid);
            TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accList.get(offset).getUID());
            if (mDev != null) {
                mDev.listener = this;
                mDev.delegate_Gateway_Sensor = this;
                accList.get(offset).setIotcHACtrl(mDev.mIotcHACtrl);
                if (mDev.mConnStatus == DevConnStatus.DevConnected) {
                    accList.get(offset).setAccessoryUpgrade(url);
                }
            }

            Toast.makeText(this, getString(R.string.tips_update_online), Toast.LENGTH_LONG).show();
        }

        if (requestCode == 10) {
            Log.i("Sven", "REQUEST_CODE_SMARTHOMEDEVICE_ADD 55555555555555555 resultCode = " + resultCode);
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String strUid = bundle.getString("dev_uid");
                TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(strUid);
                if (mDev != null) {
                    mDev.cmdGetAllType();
                    // Sensor types are requested before the limit check, so at 8 rows a new
                    // gateway still gets cmdGetAllType but is not listed. Otherwise it is appended
                    // once.
                    if ((smartDevBaseList.size() >= GATEWAY_MAX_LIMITS)) {
                        return;
                    } else {
                        if (smartDevBaseList.contains(mDev)) {

                        } else {
                            smartDevBaseList.add(mDev);
                            gatewayDeviceListAdapter.notifyDataSetChanged();
                        }
                    }
                }


            }
        } else if (requestCode == 11) {

            // The sensor list reports a deletion with a "delete" extra. Rows are reloaded from the
            // registry, and the screen closes when no gateway is left.
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("delete")) {
                smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
                gatewayDeviceListAdapter.notifyDataSetChanged();
                if (smartDevBaseList.size() == 0) {
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }
            }

            // Result 11 carries a full device description. SmartDevFactory builds the device with
            // this activity passed in, it is asked for its sensor types, and it is appended while
            // under the row limit.
            if (resultCode == 11) {
                Bundle bundle = data.getExtras();
                String strUid = bundle.getString("mstrUid");
                short musClassCode = (short) bundle.getInt("musClassCode");
                String strProdName = bundle.getString("mstrProdName");
                String strName = bundle.getString("mstrName");
                String strPwd = bundle.getString("mstrPwd");
                int nSmartLoc = bundle.getInt("mnSmartLoc");
                Log.i("Sven", "onStart_NewSmartDev2222 strUid = " + strUid);
                SmartDevBase mDev = SmartDevFactory.onStart_NewSmartDev(
                        strUid, ClassCode.map(musClassCode), strPwd, strProdName,
                        strName, nSmartLoc, Activity_Gateway_List.this);
                ((TUTK_Gateway) mDev).cmdGetAllType();
                if ((smartDevBaseList.size() >= GATEWAY_MAX_LIMITS)) {
                    return;
                } else {
                    smartDevBaseList.add(mDev);
                    gatewayDeviceListAdapter.notifyDataSetChanged();
                }
            } else if (resultCode == 14) {
                // Result 14 empties the rows without touching the registry.
                smartDevBaseList.clear();
                runOnUiThread(rUIAdapter);

            }
        } else if (requestCode == 12) {
            runOnUiThread(rUIAdapter);
        }
    }

    private void quit() {
        // Every exit path goes through here, so the slide-right transition always plays.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes through quit, and the event still reaches the superclass
                // afterwards.
                quit();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent();

        switch (v.getId()) {
            case R.id.bar_left_btn:
                Log.i("Sven", "quit2");
                quit();
                break;
            case R.id.bar_right_text_btn:

                // Leaving edit mode drops any ticked UIDs and slides the delete bar out. Entering
                // it slides the bar in, and the refresh swaps the row icons for checkboxes.
                if (isEditMode) {
                    gatewayWantDelete.clear();
                    bottom_bar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    bottom_bar.setVisibility(View.GONE);
                } else {
                    bottom_bar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    bottom_bar.setVisibility(View.VISIBLE);
                }
                isEditMode = !isEditMode;
                gatewayDeviceListAdapter.notifyDataSetChanged();

                break;
            case R.id.bottom_bar_btn_delete:
                // With nothing ticked, the delete button does nothing.
                if (gatewayWantDelete.size() == 0) {

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
                    TextView tv = new TextView(this);
                    // Converts dp to pixels for the message padding. At density 2.0, 10 dp gives
                    // 20 px and 20 dp gives 40 px.
                    int padding_left_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
                    int padding_top_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
                    tv.setPadding(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(getString(R.string.listView_Device_MENU_Remove2));
                    builder.setView(tv);
                    builder.setPositiveButton(StringUtils.setTxtColor(this, getString(R.string.ok)), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For each ticked UID, its DeviceInfoHelper entry is dropped, then
                            // Remove_DeviceList clears it from the database and registry. Each
                            // Remove_DeviceList call runs UIRefresh, which quits once the last
                            // gateway is gone.
                            for (int i = 0; i < gatewayWantDelete.size(); i++) {
                                String strUid = gatewayWantDelete.get(i);
                                DeviceInfoHelper.removeInfo(strUid);
                                Remove_DeviceList(strUid);
                            }
                            // Clicking the title button runs the edit-mode toggle in onClick,
                            // which clears the selection and hides the delete bar.
                            bar_right_text_btn.performClick();
                        }
                    });
                    builder.setNegativeButton(StringUtils.setTxtColor(this, getString(R.string.cancel)), null);
                    builder.show();
                }
                break;
        }
    }

    /**
     * Binds smartDevBaseList to recycled _Gateway_Item rows, whose view is also stored as its own
     * tag. Row state is reset on every bind because a view may last have shown another gateway.
     */
    private final class GatewayDeviceListAdapter extends BaseAdapter {
        public final class ViewHolder {

            public CheckBox cbx;
            public ImageView icMore;
            public ImageView img;
            public ImageView img_status;
            public ImageView img_connectionStatus;
            public ImageView img_alarm;
            public TextView title;
            public TextView status;
            public TextView info;
            public ImageButton reconnect;
            public RelativeLayout root;
        }

        @Override
        public int getCount() {
            return smartDevBaseList.size();
        }

        @Override
        public Object getItem(int position) {
            return smartDevBaseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A null entry yields no view for that position.
            final SmartDevBase dev = (SmartDevBase) getItem(position);
            if (dev == null)
                return null;

            _Gateway_Item giv = null;
            if (convertView == null) {
                // The row is built with the application context.
                convertView = new _Gateway_Item(getApplicationContext());
                giv = (_Gateway_Item) convertView;
                convertView.setTag(giv);
            } else {

                giv = (_Gateway_Item) convertView.getTag();
            }
            if (giv != null) {
                //设置图片 为不在线 gr -------》
                giv.setStatus(false);
                if (isEditMode) {
                    giv.setImgMoreShow(false);
                    giv.setCbxShow(true);
                    giv.setImgAlarmShow(false);
                } else {
                    giv.setImgMoreShow(true);
                    giv.setCbxShow(false);
                    giv.setImgAlarmShow(true);
                }
                String strConnStatus = getConnectionStatusString(Activity_Gateway_List.this, dev.mConnStatus);
                Accessory acc = AllDeviceList.getAccByUIDAID(dev.mstrUid, 0);
                //显示UI
                if (acc != null) {
                    Log.i("Sven", "IOTCHomeAutomationCtrl setTitleStatusInfoString    mstrUid:"
                            + dev.mstrUid + "   ,getName:"
                            + acc.getName() + "  ,strConnStatus:"
                            + strConnStatus + "  dev.mstrName:"
                            + dev.mstrName + "  ,checkPassword:"
                            + dev.checkPassword + " dev.mConnStatus = "
                            + dev.mConnStatus);
                } else {
                    Log.i("Sven", "IOTCHomeAutomationCtrl setTitleStatusInfoString acc==null    mstrUid:"
                            + dev.mstrUid + "  ,strConnStatus:"
                            + strConnStatus + "  dev.mstrName:"
                            + dev.mstrName + "  ,checkPassword:"
                            + dev.checkPassword);
                }
                // The title uses the AID 0 accessory's name when it is non-empty, otherwise the
                // device name.
                if (acc != null && dev.musClassCode == ClassCode.TUTKGateway) {
                    if (TextUtils.isEmpty(acc.getName())) {
                        giv.setTitleStatusInfoString(dev.mstrName, strConnStatus, dev.mstrUid);
                    } else {
                        giv.setTitleStatusInfoString(acc.getName(), strConnStatus, dev.mstrUid);
                    }
                }
                // There are three looks. Connecting shows the offline alarm icon, the grey name
                // icon and disarmed mode buttons with no refresh button. Connected shows the arm
                // state. Every other status shows the red name icon and disarmed buttons.
                if (dev.mConnStatus == DevConnStatus.DevConnecting) {
                    giv.setImgRefreshShow(false);
                    giv.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm_offline);
                    giv.setConnectionResources(R.drawable.icon_name_gr);
                    Log.i("Sven", " connectStaus != DevConnected setLoadingShow(false)   mstrUid:" + dev.mstrUid);
                    giv.setLoadingShow(false);
                    giv.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n, null);
                    giv.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n, null);
                    giv.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n, null);
                } else {
                    giv.setImgRefreshShow(dev.mConnStatus != DevConnStatus.DevConnected || dev.checkPassword == 0); // a rejected password is asked for again through it
                    if (dev.mConnStatus == DevConnStatus.DevConnected) {
                        //设置图片 为在线 g -------》
                        giv.setConnectionResources(R.drawable.icon_name_g);
                        try {
                            // The accessory is read again inside the try, so a missing one throws
                            // here and the row keeps the icons already set.
                            acc = AllDeviceList.getAccByUIDAID(dev.mstrUid, 0);
                            Log.i("Sven", " getArm = " + acc.getArm() + "  ,mstrUid:" + dev.mstrUid + "  ,mstrName:" + dev.mstrName);
                            // When armed, all three mode buttons first get their armed normal
                            // drawable, then the button for last_mode is highlighted: 0 alarm, 1
                            // phone, 2 alarm plus phone. Any other value highlights none.
                            if (acc.getArm() == 1) {
                                giv.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm);
                                giv.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_n, null);
                                giv.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_n, null);
                                giv.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_n, null);

                                if(mAlphaAnimation==null)
                                {
                                    mAlphaAnimation = new AlphaAnimation(0.2f, 1.0f);
                                    mAlphaAnimation.setDuration(500);
                                    mAlphaAnimation.setRepeatCount(4);
                                    mAlphaAnimation.setRepeatMode(Animation.REVERSE);
                                    mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        gatewayDeviceListAdapter.notifyDataSetChanged();
                                    }
                                });
                                }


                                AlphaAnimation alphaAnimation=null;
                                // The blink goes only to the highlighted button, and only while
                                // the alarming status is non-zero.
                                if (acc.getAlarming_Status() != 0) {
                                    alphaAnimation=mAlphaAnimation;
                                }
                                switch (acc.getLast_mode()) {
                                    case 0:
                                        giv.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_h, alphaAnimation);
                                        break;
                                    case 1:
                                        giv.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_h, alphaAnimation);

                                        break;
                                    case 2:
                                        giv.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_h, alphaAnimation);

                                        break;
                                }
                            } else {
                                // When disarmed, the button for the last mode gets its _d
                                // drawable, so the mode to be used on arming stays visible.
                                giv.setImgAlarmBackgroundResource(R.drawable.btn_gateway_disarm);
                                giv.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n, null);
                                giv.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n, null);
                                giv.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n, null);
                                switch (acc.getLast_mode()) {
                                    case 0:
                                        giv.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_d, null);
                                        break;
                                    case 1:
                                        giv.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_d, null);

                                        break;
                                    case 2:
                                        giv.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_d, null);

                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i("Sven", "Devconnected setLoadingShow waitDeviceAck = " +
                                waitDeviceAck.contains(dev.mstrUid) + "  ,mstrUid:" + dev.mstrUid + "  ,mstrName:" + dev.mstrName);
                    } else {
                        giv.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm_offline);
                        giv.setConnectionResources(R.drawable.icon_name_r);
                        giv.setLoadingShow(false);
                        giv.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n, null);
                        giv.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n, null);
                        giv.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n, null);

                    }
                    // Overrides the setLoadingShow(false) above, so a UID waiting for an ack keeps
                    // its spinner in any non-connecting state.
                    giv.setLoadingShow(waitDeviceAck.contains(dev.mstrUid));
                }

                final TUTK_Gateway gateway = (TUTK_Gateway) dev;

                // When the password was rejected (checkPassword 0), the button opens the password
                // dialog. Otherwise it reconnects: disconnect, connect with a 15 s timeout after 1
                // s, and a spinner held until a 27/28 report or the 10 s timer.
                giv.setImgRefreshOnClickListener(v -> {
                    if (dev.checkPassword == 0) {
                        showChangePasswordDialog(gateway);
                    } else {//reconnect
                        gateway.disconnect();
                        handler.postDelayed(() -> gateway.connect(15000), 1000);
                        waitDeviceAck.add(gateway.mstrUid);
                        cmd28TimeOutStart(gateway.mstrUid);

                    }

                });
                // The listener is removed before restoring the check state, so a recycled view's
                // old listener cannot add or remove another gateway's UID.
                giv.setCbxOnCheckedChangeListener(null);
                giv.setCbxChecked(gatewayWantDelete.contains(dev.mstrUid));
                // Ticking adds the row's UID and unticking removes it. The refresh keeps every row
                // in step.
                giv.setCbxOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        gatewayWantDelete.add(dev.mstrUid);
                    } else
                        gatewayWantDelete.remove(dev.mstrUid);
                    gatewayDeviceListAdapter.notifyDataSetChanged();
                });

                // Darkens the row's parent to about 10% black (alpha 0x1a) on press and clears it
                // on release or cancel. Down and up return false so the checkbox still toggles,
                // while cancel and other actions are consumed.
                giv.setCbxOnTouchListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((RelativeLayout) v.getParent())
                                    .setBackgroundColor(Color.argb(0x1a, 0x00,
                                            0x00, 0x00));
                            return false;
                        case MotionEvent.ACTION_UP:
                            ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(
                                    0x00, 0x00, 0x00, 0x00));
                            return false;
                        case MotionEvent.ACTION_CANCEL:
                            ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0x00,
                                    0x00, 0x00, 0x00));
                            return true;
                    }
                    return true;
                });
                // The mode buttons and the row-body tap work only while connected with an accepted
                // password (checkPassword 1). Every other case sets null listeners, so a recycled
                // row keeps none from another gateway.
                if (dev.mConnStatus == DevConnStatus.DevConnected) {
                    if (dev.checkPassword!=1){
                        giv.setImgAlarmOnClickListener(null);
                        giv.setItemInfoBodyOnTouchListener(null);
                        giv.setImgArmPhoneOnClickListener(null);
                        giv.setImgArmAlarmOnClickListener(null);
                        giv.setImgArmAlarmPhoneOnClickListener(null);
                        giv.setItemInfoBodyOnClickListener(null);
                    }else {
                        // The command ids match the TYPE_ constants: 3 toggles arm, 5 phone, 4
                        // alarm and 6 alarm plus phone. The position is fixed at bind time and
                        // looked up again on click.
                        giv.setImgAlarmOnClickListener(new DeviceListItem_OnClickListener(position, 3));
                        giv.setImgArmPhoneOnClickListener(new DeviceListItem_OnClickListener(position, 5));
                        giv.setImgArmAlarmOnClickListener(new DeviceListItem_OnClickListener(position, 4));
                        giv.setImgArmAlarmPhoneOnClickListener(new DeviceListItem_OnClickListener(position, 6));
                        if (isEditMode) {
                            giv.setItemInfoBodyOnClickListener(null);
                        } else {
                            giv.setItemInfoBodyOnClickListener(new DeviceListItem_OnClickListener(position, DeviceListItem_OnClickListener.TYPE_TO_SENSOR_LIST));
                        }
                        giv.setItemInfoBodyOnTouchListener((v, event) -> {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    v.setBackgroundColor(Color
                                            .argb(0x1a, 0x00, 0x00, 0x00));
                                    return false;
                                case MotionEvent.ACTION_UP:
                                    v.setBackgroundColor(Color.argb(0x00,
                                            0x00, 0x00, 0x00));
                                    return false;
                                case MotionEvent.ACTION_CANCEL:
                                    v.setBackgroundColor(Color.argb(0x00, 0x00,
                                            0x00, 0x00));
                                    return true;
                            }
                            return true;
                        });
                    }

                } else {
                    giv.setImgAlarmOnClickListener(null);
                    giv.setItemInfoBodyOnClickListener(null);
                    giv.setItemInfoBodyOnTouchListener(null);

                    giv.setImgArmPhoneOnClickListener(null);
                    giv.setImgArmAlarmOnClickListener(null);
                    giv.setImgArmAlarmPhoneOnClickListener(null);
                }

                // The device picture comes from a stored file path. It is shown only when the path
                // points to an existing regular file; otherwise the row shows the gateway icon.
                DatabaseManager manager = new DatabaseManager(Activity_Gateway_List.this);
                // A new DatabaseManager is made on each bind to look up this gateway's stored
                // picture path.
                String picName = manager.getPicPathByDeviceUID(gateway.mstrUid);
                String picUri = null;
                if (picName != null)// 设置设备图
                {
                    File file = new File(picName);
                    if (file.isFile() && file.exists()) {
                        picUri = Uri.fromFile(file).toString();
                    }
                }
                // A null picUri makes the image loader show icon_gateway.
                ImageLoader.getInstance().displayImage(picUri, giv.getImg(),
                        new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_gateway).build());
            }

            return convertView;
        }

        /**
         * Shows the "picSmall" file of a fetched Parse object. Nothing happens if the fetch failed
         * or the object or file is null.
         */
        private void displaySmallPic(_Gateway_Item giv, ParseObject parseObject, ParseException e) {
            if (e == null) {
                if (parseObject != null) {
                    ParseFile mPic = parseObject.getParseFile("picSmall");
                    if (mPic != null) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(mPic.getUrl(), giv.getImg());
                    }
                }
            }
        }

    }

    /**
     * Carries a row position and a command id. The device is looked up in smartDevBaseList when
     * clicked, so it reflects the list at that moment.
     */
    private class DeviceListItem_OnClickListener implements
            View.OnClickListener {

        public static final int TYPE_TO_SENSOR_LIST = 0;
        public static final int TYPE_ARM_SWITCH = 3;
        public static final int TYPE_ARM_ALARM = 4;
        public static final int TYPE_ARM_PHONE = 5;
        public static final int TYPE_ARM_ALARM_PHONE = 6;
        private final int mnPos;
        private final int mnCmdId;

        public DeviceListItem_OnClickListener(final int pnPos, final int pnCmdId) {
            mnPos = pnPos;
            mnCmdId = pnCmdId;
        }

        @Override
        public void onClick(View v) {
            Glog.D("Activity_Gateway_List", "DeviceListItem_OnClickListener "
                    + "..." + "mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
            SmartDevBase dev = smartDevBaseList.get(mnPos);
            String devUid = dev.mstrUid;
            short classCode = (short) dev.musClassCode.getValue();
            Bundle b = new Bundle();
            b.putString("dev_uid", devUid);
            b.putShort("dev_classcode", classCode);
            Intent it = new Intent();


            // Only TYPE_TO_SENSOR_LIST navigates. It opens the sensor list with request code 11
            // unless edit mode is on.
            switch (mnCmdId) {
                case TYPE_TO_SENSOR_LIST: {
                    if (isEditMode) {

                    } else if (dev.musClassCode == ClassCode.TUTKGateway) {
                        it.putExtras(b);
                        it.setClass(Activity_Gateway_List.this,Activity_Gateway_Sensor_List.class);
                        startActivityForResult(it, 11);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                }
                break;

                // Flips the arm state and keeps the last mode, e.g. arm 1 with mode 2 sends (0,
                // 2). A spinner then waits for the report or the 10 s timeout. A missing accessory
                // throws here and is caught before anything is sent.
                case TYPE_ARM_SWITCH: {

                    TUTK_Gateway gateway = (TUTK_Gateway) dev;
                    Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);
                    try {
                        if (acc.getArm() == 1) {
                            gateway.cmd28SetArmAndmode(0, acc.getLast_mode());
                        } else {
                            gateway.cmd28SetArmAndmode(1, acc.getLast_mode());
                        }
                        waitDeviceAck.add(gateway.mstrUid);
                        cmd28TimeOutStart(gateway.mstrUid);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
                // Sets mode 0 and keeps the arm state, but only while armed and not alarming.
                // During an alarm it shows the unlock toast instead. No spinner or timeout is
                // started for mode changes.
                case TYPE_ARM_ALARM: {
                    TUTK_Gateway gateway = (TUTK_Gateway) dev;
                    Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);
                    try {
                        if (acc.getAlarming_Status() == 0) {
                            if (acc.getArm() == 1) {
                                gateway.cmd28SetArmAndmode(acc.getArm(), 0);
                            }
                        } else {
                            Toast.makeText(Activity_Gateway_List.this, getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
                // Sets mode 1 under the same armed and not-alarming rule as TYPE_ARM_ALARM.
                case TYPE_ARM_PHONE: {
                    TUTK_Gateway gateway = (TUTK_Gateway) dev;
                    Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);
                    try {
                        if (acc.getAlarming_Status() == 0) {
                            if (acc.getArm() == 1) {
                                gateway.cmd28SetArmAndmode(acc.getArm(), 1);
                            }
                        } else {
                            Toast.makeText(Activity_Gateway_List.this, getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Sets mode 2 under the same armed and not-alarming rule.
                case TYPE_ARM_ALARM_PHONE: {

                    TUTK_Gateway gateway = (TUTK_Gateway) dev;
                    Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);
                    try {
                        if (acc.getAlarming_Status() == 0) {
                            if (acc.getArm() == 1) {
                                gateway.cmd28SetArmAndmode(acc.getArm(), 2);
                            }
                        } else {
                            Toast.makeText(Activity_Gateway_List.this, getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                default: {
                }
                break;
            }

            // Refreshes after every click, so a spinner added above appears at once.
            runOnUiThread(rUIAdapter);
        }
    }

    /**
     * Stores the new status on the registry gateway. On connect, after 1.5 s, it gives the AID 0
     * accessory the gateway's control object and sends the CMD27 query, whose reply arrives in
     * receive_27_28_AccessoryUpdate. The list refreshes even for an unknown UID.
     */
    @Override
    public void connectionStatusChanged(String devUid,
                                        DevConnStatus devConnStatus, int devVersion) {
        TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(devUid);
        if (mDev != null) {
            Log.i("Sven", "Devconnected  --connectionStatusChanged--mstrUid:"
                    + mDev.mstrUid + "   ,devConnStatus:"
                    + devConnStatus + "  " + ",mstrName:"
                    + mDev.mstrName);
            mDev.mConnStatus = devConnStatus;
            if (mDev.mConnStatus == DevConnStatus.DevConnected) {
                handler.postDelayed(() -> {
                    try {
                        final Accessory acc = AllDeviceList.getAccByUIDAID(mDev.mstrUid, 0);
                        acc.setIotcHACtrl(mDev.mIotcHACtrl);
                        Log.i("Sven", "Devconnected  --connectionStatusChanged--Gateway_List sendCMD27QueryFunction() ");
                        acc.sendCMD27QueryFunction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 1500);
            }
        }
        runOnUiThread(rUIAdapter);

    }

    @Override
    public void receiveAccessoryAll(String uid, int offset, int info1,
                                    Accessory[] firstdata, boolean last) {
    }

    @Override
    public void receiveDeleteAccessory(String uid, int version, int[] aid) {

    }

    /**
     * Maps a status to its label. Any status not listed falls back to the disconnected text set
     * first.
     */
    public static String getConnectionStatusString(final Context ctx,
                                                   final DevConnStatus devConnStatus) {
        String strRet = ctx.getString(R.string.connDisconnect);
        switch (devConnStatus) {
            case DevConntError:
                strRet = ctx.getString(R.string.connstus_connection_failed);
                break;
            case DevDisconnected:
                strRet = ctx.getString(R.string.connDisconnect);
                break;
            case DevConnected:
                strRet = ctx.getString(R.string.connConnected);
                break;
            case DevConnecting:
                strRet = ctx.getString(R.string.connConnecting);
                break;
            case DevConntPwdError:
                strRet = ctx.getString(R.string.connPwdError);
                break;
        }
        return strRet;
    }

    @Override
    public void didCompleteReadData(String devUid, int nAPIId, int cMsgID,
                                    int cErrCode, Object callObj) {
        Glog.D("Activity_Gateway_List", "Ignore - didCompleteReadData!!!");
    }

    @Override
    public void didCompleteWriteData(int nAPIId, String devUid, int cMsgID,
                                     int cErrCode, int nReqID, Object callObj) {
        Glog.D("Activity_Gateway_List", "Ignore - didCompleteWriteData!!!");
    }

    /**
     * Reloads the rows from the registry. When none are left it returns RESULT_OK with
     * delete=true, the same extra this activity reads from the sensor list, and closes.
     */
    void UIRefresh() {
        smartDevBaseList = AllDeviceList
                .getSDBlistByClassCode(ClassCode.TUTKGateway);
        gatewayDeviceListAdapter.notifyDataSetChanged();
        for (int i = 0; i < smartDevBaseList.size(); i++) {
            TUTK_Gateway mDev = (TUTK_Gateway) smartDevBaseList.get(i);
            Log.i("init usClassCode", "UIRefresh ------  dev_uid = " + mDev.mstrUid);

        }
        if (smartDevBaseList.size() == 0) {
            Intent it = new Intent();
            Bundle b = new Bundle();
            b.putBoolean("delete", true);
            it.putExtras(b);
            setResult(RESULT_OK, it);
            quit();
        }
    }

    /**
     * For each gateway in turn, it disconnects, blocks the calling thread for 6 s, connects with a
     * 1000 timeout, requests sensor types and marks the UID as waiting with no timeout timer.
     * Three gateways hold the thread for at least 18 s.
     */
    void ADDSuccessAndRefresh() {
        smartDevBaseList = AllDeviceList
                .getSDBlistByClassCode(ClassCode.TUTKGateway);

        for (int i = 0; i < smartDevBaseList.size(); i++) {
            TUTK_Gateway mDev2 = (TUTK_Gateway) smartDevBaseList.get(i);
            Log.i("Sven", "disconnect 99999999999999" + "uid =" + mDev2.mstrUid);
            mDev2.disconnect();
            Log.i("Sven", "reconnect uid = " + mDev2.mstrUid);
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDev2.connect(1000);
            mDev2.cmdGetAllType();
            waitDeviceAck.add(mDev2.mstrUid);
        }
        gatewayDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Order: the database device row, then the registry entry, then the sensors and their groups,
     * then UIRefresh, which reloads the rows and may close the screen.
     */
    public void Remove_DeviceList(String strDeletedUID) {
        System.out.println("Remove_DeviceList uid:" + strDeletedUID);
        DatabaseManager manager = new DatabaseManager(Activity_Gateway_List.this);
        // 设备列表
        manager.removeDeviceByUID(strDeletedUID);
        // 移除设备
        AllDeviceList.deleGatewayByUID(strDeletedUID);
        // 移除设备下的子设备
        removeGatewaySensor(strDeletedUID);
        UIRefresh();
    }

    /**
     * Reads the stored accessories under the UID and, for each one, removes its group links by
     * database key and its registry item. It then deletes the accessories and finally runs
     * deleteNoUsedGroup, once the links and accessories are gone.
     */
    public void removeGatewaySensor(String deleteUID) {
        DatabaseManager manager = new DatabaseManager(this);
        List<Accessory> accessoryList = manager.getAccessoriesByUID(deleteUID);
        for (Accessory temp : accessoryList) {
            Accessory databaseAcc = manager.getAccessoryByUIDAID(temp.getUID(),
                    temp.getAID());
            if (databaseAcc != null) {

                // 通过Accessory Database id从groupAccessory表中移除Accessory
                manager.deleteGroupAccessory((int) databaseAcc
                        .getDatabasePrimaryKey());
            }
            // 从原始数据移除无用AccessoryItem
            AllDeviceList.deleAccItem(deleteUID, temp.getAID());
        }

        // 从数据库中移除
        manager.deleteAccessoryByUID(deleteUID);
        // 从数据库中移除无用项
        manager.deleteNoUsedGroup();

    }

    /**
     * Linear search of accList. For [A, B], uid B gives 1, while an unknown uid or an empty list
     * gives 0.
     */
    public int GatewayOffset(String uid) {
        if (accList.size() > 0) {
            for (int i = 0; i < accList.size(); i++) {
                if (accList.get(i).getUID().equals(uid)) {
                    return i;
                }
            }
        }
        return 0;

    }

    @Override
    public void didResponse_queryDevicePassword(String strUid, short cResult) {
        Glog.D("Activity_Gateway_List", "Ignore - didResponse_queryDevicePassword!!!");
    }

    /**
     * A non-null report ends the wait for that UID: the spinner set and the timeout timer are
     * cleared. The gateway's name, firmware fields and arm state are then copied from the report
     * into the database, the registry and DeviceInfoHelper. A null report only refreshes the list.
     */
    @Override
    public void receive_27_28_AccessoryUpdate(final String uid,
                                              final int amount, final Accessory[] acc) {
        Log.i("Sven", "Devconnected receive_27_28_AccessoryUpdate   uid= " + uid + "  ,amount  = " + amount);

        if (acc != null) {
            waitDeviceAck.remove(uid);
            cmd28TimeOutStop(uid);
            try {
                Accessory acc2 = AllDeviceList.getAccByUIDAID(uid, 0);
                // Without a stored AID 0 accessory, the report's AID 0 entry is used instead, and
                // the last one wins if there are several.
                if (acc2 == null) {
                    for (Accessory a : acc) {
                        if (a != null && a.getAID() == 0)
                            acc2 = a;
                    }
                }
                // A non-empty reported name is saved as the device name in the database and on the
                // registry gateway.
                if (acc2 != null && !TextUtils.isEmpty(acc2.getName())) {
                    DatabaseManager db=new DatabaseManager(Activity_Gateway_List.this);
                    db.updateDeviceNameByDeviceUId(uid, acc2.getName());
                    TUTK_Gateway gateway=AllDeviceList.getGatewayByUID(uid);
                    gateway.mstrName=acc2.getName();

                }
                Log.i("Sven", "Devconnected    uid= " + uid + "  ,getName  = " + acc2.getName()
                        + "  ,getArm = " + acc2.getArm());

                Log.i("zed_test", "fwWifi = " + acc2.getFWVersion() + "  ,fwGsm  = "
                        + acc2.getFWUpgradeStatus());
                Log.i("zed_test", "fwReady[GatewayOffset(uid)] = " + fwReady[GatewayOffset(uid)]
                        + "  ,acc.getFWUpgradeStatus()  = "
                        + acc2.getFWUpgradeStatus());

                Calendar mCal = Calendar.getInstance();
                int year = mCal.get(Calendar.YEAR);
                int month = mCal.get(Calendar.MONTH);
                int day = mCal.get(Calendar.DAY_OF_MONTH);
                // The date stamp joins the year, the zero-based month and the day with no padding
                // or separators. The 5th of March gives the year followed by "25".
                String today = String.valueOf(year) + month + day;
                DeviceInfoHelper.Info info = DeviceInfoHelper.getInfo(uid);
                info.fwDate = today;
                // The version is kept with its dots, e.g. "1.2.3", for the part-by-part check of
                // the sensor list. A version without a dot leaves fwWifi unchanged.
                if (acc2.getFWVersion().indexOf(".") >= 0) {
                    info.fwWifi = acc2.getFWVersion();
                }
                // A positive upgrade status is kept as its decimal text. Zero or less leaves the
                // stored fwGsm as it was.
                if (acc2.getFWUpgradeStatus() > 0) {
                    info.fwGsm = ("") + acc2.getFWUpgradeStatus();
                }
                if (!TextUtils.isEmpty(acc2.getDeviceType())) {
                    info.deviceType = acc2.getDeviceType();
                }
                Log.i("zed_test", "--: fwGsm = " + info.fwGsm + "  fwWifi = "
                        + info.fwWifi + " fwDate = "
                        + info.fwDate + " ,ignoreFwWifi = "
                        + info.ignoreFwWifi + " ,deviceType = "
                        + info.deviceType + "  ，strUid:" + uid);
                DeviceInfoHelper.putInfo(info);
                // Marks this gateway's slot in fwReady once the info has been saved.
                fwReady[GatewayOffset(uid)] = 1;
                Log.i("Sven", "Devconnected waitDeviceAck.remove(uid) = " + uid + "  ,amount  = " + amount);

                // The report's AID 0 entry carries the gateway's arm state and mode. These
                // are copied onto the stored AID 0 accessory that getView reads.
                for (Accessory a : acc) if (a != null && a.getAID() == 0) {
                    acc2.setArm(a.getArm());
                    acc2.setLast_mode(a.getLast_mode());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        Log.i("Sven", "receive_27_28_AccessoryUpdate refresh ");
        runOnUiThread(rUIAdapter);
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] all, boolean last) {
        Log.i("Sven", "receive_27_28_Only_N_DataInfo refresh uid:" + uid);
        accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accList, amount, all);
        UIRefresh();
    }

    @Override
    public void receive_29_DevVer(String uid) {
    }


    @Override
    public void receive_30_Device_Report() {
        // A device report only needs a redraw from the shared records.
        runOnUiThread(rUIAdapter);
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid,
                                                           ArrayList<AccessoryDevicePushDataInfo> mDevPushList) {
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid,
                                                           ArrayList<AccessoryDevicePushDataInfo> devReportList) {
    }

    @Override
    public void receiveSensorAllType(String uid,
                                     ArrayList<Integer> uidAllSensorTypeist) {
    }


    /**
     * Replaces any running timer for the UID with a fresh 10 s one. When it fires, it drops the
     * UID from waitDeviceAck and refreshes, so a spinner never outlasts 10 s without an ack.
     */
    private synchronized void cmd28TimeOutStart(String uid) {
        if (timerMap.get(uid) != null) {
            timerMap.get(uid).cancel();
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                waitDeviceAck.remove(uid);
                timer.cancel();
                runOnUiThread(rUIAdapter);
            }
        }, 10 * 1000);
        timerMap.put(uid, timer);
    }

    /**
     * Cancels the UID's timer and leaves a null entry, which the start method and onDestroy both
     * skip.
     */
    private synchronized void cmd28TimeOutStop(String uid) {
        if (timerMap.get(uid) != null) {
            timerMap.get(uid).cancel();
            timerMap.put(uid, null);
        }
    }

    // 密码校验,转圈
    private SmartDevBase smartDevBase = null;
    /**
     * smartDevBase is the gateway whose password dialog was opened last. This Rx subscription is
     * its pending 5 s spinner timeout, which the password report cancels.
     */
    private Disposable mDisposableCheckPasswordDis = null;
    /**
     * Cancels the previous timeout first, so only one is pending. The timer runs on the io
     * scheduler and delivers on the main thread, where it clears the spinner of the gateway held
     * at that moment.
     */
    private void timeoutLoadingDis() {
        timeoutLoadingCancel();
        mDisposableCheckPasswordDis = Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (smartDevBase != null) {
                        waitDeviceAck.remove(smartDevBase.mstrUid);
                        gatewayDeviceListAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void timeoutLoadingCancel() {
        if (mDisposableCheckPasswordDis != null && !mDisposableCheckPasswordDis.isDisposed()) {
            mDisposableCheckPasswordDis.dispose();
        }
    }

    // 设置Gateway密码
    private void showChangePasswordDialog(SmartDevBase gateway) {
        // Remembers the gateway for the dialog's listener, the timeout and the password report.
        // The dialog is titled with the password-error text, and its listener is set through a
        // static method after show.
        smartDevBase = gateway;
        Custom_Pwd_Dialog dialog = new Custom_Pwd_Dialog(Activity_Gateway_List.this, getText(R.string.connPwdError).toString());
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
        dialog.show();
        Custom_Pwd_Dialog.SetDialogListener(mPwdDialogListener);
    }

    /**
     * The entered password is sent for checking, and the row spins until a password report arrives
     * or the 5 s timeout ends.
     */
    private Custom_Pwd_Dialog.PwdDialogListener mPwdDialogListener = strPwd -> {
        if (smartDevBase != null) {
            smartDevBase.checkThePassword(strPwd);
            waitDeviceAck.add(smartDevBase.mstrUid);
            timeoutLoadingDis();
            gatewayDeviceListAdapter.notifyDataSetChanged();

        }
    };

    @Override
    public void receive_7_CheckPasswordReport(String uid, int checkPassword, String newPassword) {
        // Only an accepted check (1) with a non-empty password saves that password to the database
        // and to the row's device below.
        if (checkPassword==1&&!TextUtils.isEmpty(newPassword)) {
            DatabaseManager db = new DatabaseManager(Activity_Gateway_List.this);
            db.updateDevicePasswordByDeviceUId(uid, newPassword);
        }
        Log.i("TocoText", "TYPE_7_CLIENT_AUTHENTICATION--receive_7_CheckPasswordReport  -----    uid:" + uid
                + "  ,amount:" + checkPassword);
        // Only the first row with this UID takes the new checkPassword value, which decides the
        // refresh-button action and whether the mode buttons work.
        for (SmartDevBase dev : smartDevBaseList) {
            if (dev.mstrUid.equals(uid)) {
                dev.checkPassword=checkPassword;
                if (checkPassword==1&&!TextUtils.isEmpty(newPassword)) {
                    dev.mstrPwd=newPassword;
                }
                break;
            }
        }

        // A password report for the dialog's gateway ends its pending check: the timeout is
        // cancelled and its spinner is cleared.
        if (smartDevBase != null && smartDevBase.mstrUid.equals(uid)) {
            timeoutLoadingCancel();
            waitDeviceAck.remove(smartDevBase.mstrUid);
        }
        runOnUiThread(rUIAdapter);
    }


}
