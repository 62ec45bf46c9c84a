/*
 * Shows the accessories paired with one gateway, chosen by the "dev_uid" extra, and lets the user
 * open, switch, select and delete them. It also checks the published Wi-Fi and GSM firmware
 * versions. refreshGatewaySensorStatus shows a progress dialog and starts a two-stage 10 s
 * timeout. It registers this screen as the gateway's delegate and listener, then asks the gateway
 * for its accessories, either all at once (command 31) or type by type. The replies arrive in
 * receiveAccessoryAll, which gathers them in receivedAccessorys and writes them to
 * gateway.pAccessory, AllDeviceList.mAccessoryList and the database. rUIAdapter then copies
 * gateway.pAccessory into sensorList, the list the adapter draws. In onCreate, two TransTask
 * downloads fetch version JSON; the Wi-Fi result schedules timerRun_wifi, which hands on to
 * timerRun_gsm.
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.lighting.Activity_Lighting_Adjusting;
import com.lormeto.SmartHome.activity.devicelist.radiator.Activity_Radiator_Setting;
import com.lormeto.SmartHome.activity.devicelist.view_device_abocom_outlet;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.utils.StringUtils;
import com.lormeto.SmartHome.view.FloatingSwipeListView;
import com.lormeto.SmartHome.view.FloatingSwipeListView.OnRefreshListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the gateway callback interfaces so replies reach this screen. The registration is
 * made on each refresh, and onDestroy removes it only while it still points at this instance.
 */
public class Activity_Gateway_Sensor_List extends GiSherlockActivity implements IRegisterSmartDevListener, 
	IRegisterGatewaySensorListener, OnRefreshListener {
	private static final String TAG_VERSION = "version";
	/**
	 * Help link shown as the text of the GSM dialog's button4. A click opens it in a browser and a
	 * long press copies it.
	 */
	private static final String OPC_HELP_URL = "https://www.smarthome-help.example";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_URL = "url";
	/**
	 * Keys read by TransTask.parseJSON: a "productmodel" object holding "description", "version"
	 * and "url" strings.
	 */
	private static final String TAG_PRODUCT = "productmodel";
	/**
	 * onActivityResult reloads the list after either request returns. The settings screen may
	 * instead return a "delete" extra, which closes this screen too.
	 */
	private final static int REQUESTCODE_GATEWAY_SETTINGS = 5;
	private final static int REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL = 1;

	/**
	 * Taken from the "dev_uid" extra. It keys the DeviceInfoHelper record and is compared with
	 * gateway.mstrUid before type requests are sent.
	 */
	private String strUid = null;
	private FloatingSwipeListView listView;
	/**
	 * Reads sensorList, isEditMode, sensorWantDelete and the gateway field of the activity each
	 * time a row is drawn.
	 */
	private GatewayDeviceListAdapter gatewayDeviceListAdapter;
	/**
	 * Only rUIAdapter refills this list, on the UI thread, and syncAccessorys removes from it. The
	 * same instance is kept for the adapter's whole life.
	 */
	private List<Accessory> sensorList = new ArrayList<Accessory>();
	/**
	 * Looked up again on the worker thread of every refresh, so other methods always see the
	 * latest AllDeviceList entry for strUid.
	 */
	private TUTK_Gateway gateway;
	private LinearLayout bottomBar;
	/**
	 * Toggled by the action bar's right button. While true, rows show checkboxes, hide their
	 * controls and banners, and ignore taps.
	 */
	private boolean isEditMode;
	private ImageButton deleteGatewaySensor;
	/**
	 * Keys are the accessory UID with its AID appended as text, so UID "ABC" with AID 3 gives
	 * "ABC3". Each key is added when its checkbox is ticked and removed when it is cleared, and
	 * the list is emptied when edit mode ends.
	 */
	private final ArrayList<String> sensorWantDelete = new ArrayList<String>();
	private TextView actionBarRightBtn;
	/**
	 * Null whenever no loading dialog is owned. It is cleared on dismiss and on cancel, so the
	 * next refresh creates a new dialog.
	 */
	private IOTCProgressDialog ProgressDialog = null;
	/**
	 * Number of per-type replies still awaited in the path without command 31.
	 * receiveSensorAllType sets it and receiveAccessoryAll counts it down; with three types, the
	 * third reply brings it to zero.
	 */
	private int cmdCount = 0;
	/**
	 * Chosen on each refresh from the gateway's devVer. It decides whether receiveAccessoryAll
	 * counts replies down or waits for isLast.
	 */
	private boolean supportCMD31 = false;
	/**
	 * Set only in the command 31 path, to the isLast flag of the latest reply. While true,
	 * onResume does not start a new load.
	 */
	private boolean isRefresh = false;
	/**
	 * Holds the most recently created update dialog. The Wi-Fi and GSM button handlers close it
	 * through this field.
	 */
	private AlertDialog diag;
	/**
	 * Stored firmware record for this UID: installed and ignored Wi-Fi and GSM versions plus
	 * deviceType. The dialogs change it and save it back with putInfo.
	 */
	private DeviceInfoHelper.Info mInfo;
	/**
	 * Created with the activity on the main thread, so the version-check runnables posted to it
	 * run on the UI thread.
	 */
	private final Handler timerHandle = new Handler();
	/**
	 * The versions and URLs stay "0" until TransTask parses the matching response. The Wi-Fi
	 * version keeps its dots, while the GSM one has them stripped.
	 */
	private String jsonFwWifi = "0";
	private String jsonFwGsm = "0";
	private String jsonUrlWifi = "0";
	private String jsonUrlGsm = "0";
	/**
	 * Becomes true once timerRun_gsm has run. A GSM response that arrives after that point then
	 * schedules its own check.
	 */
	private boolean isGsmChecked = false;
	/**
	 * Collects the accessories of the load in progress across several replies. It is guarded by
	 * its own monitor, because each reply is handled on a new thread.
	 */
	private final List<Accessory> receivedAccessorys = new ArrayList<Accessory>();
	/**
	 * Base address for the firmware JSON. The system property "ota.url" can override it. onCreate
	 * appends deviceType plus "_OTA" or "_GSM", so deviceType "X" gives base + "X_OTA".
	 */
	private String OTA_URL = System.getProperty("ota.url", "https://kota.kalayservice.com/ota/GET/i/OLP/Gateway/");
	
    /**
     * Reads the UID, looks up the stored firmware info and the gateway, and builds the title bar
     * and the two action buttons. It then starts both version downloads; the list itself is first
     * loaded by onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // The launching intent must carry extras with "dev_uid", or getExtras() returns null and
        // this line throws.
        strUid = getIntent().getExtras().getString("dev_uid");
        // mInfo is dereferenced on the next line, so DeviceInfoHelper must return a record for
        // this UID.
        mInfo = DeviceInfoHelper.getInfo(strUid);
        Log.i("ann_test","onCreate: jsonFwWifi = "+jsonFwWifi+" fwWifi = "+mInfo.fwWifi+" ignoreFwWifi = "+mInfo.deviceType + " ignoreFwWifi = " + mInfo.deviceType+ "  \uff0cstrUid:"+strUid);
        gateway = AllDeviceList.getGatewayByUID(strUid);
        if (null != gateway) {
            Log.i("init usClassCode", "init usClassCode 2  dev_uid = " + gateway.mstrUid);
        }
       
        initActionBar();
        setContentView(R.layout.activity_gateway_sensor_list);
     
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        deleteGatewaySensor = (ImageButton) findViewById(R.id.deleteGatewaySensor);
        // Does nothing while no row is ticked. Otherwise it asks for confirmation, and only the OK
        // button runs syncAccessorys.
        deleteGatewaySensor.setOnClickListener(new OnClickListener() {   
            @Override
            public void onClick(View v) {
                if (sensorWantDelete.size() == 0)
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                        Activity_Gateway_Sensor_List.this, R.style.HoloAlertDialog));               
                TextView tx = new TextView(Activity_Gateway_Sensor_List.this);
                // The padding is given in dp and converted to pixels for this screen; 10 dp at
                // density 2.0 becomes 20 px, with the fraction truncated by the cast.
                int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, Activity_Gateway_Sensor_List.this.getResources().getDisplayMetrics());
                int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        Activity_Gateway_Sensor_List.this.getResources().getDisplayMetrics());
                int rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, Activity_Gateway_Sensor_List.this.getResources().getDisplayMetrics());
                int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        20, Activity_Gateway_Sensor_List.this.getResources().getDisplayMetrics());
                tx.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                // setTextSize with one argument uses sp units.
                tx.setTextSize(20);
                tx.setGravity(Gravity.CENTER);
                tx.setText(getString(R.string.listView_Device_MENU_Remove2));
                builder.setView(tx);
                builder.setPositiveButton(StringUtils.setTxtColor(Activity_Gateway_Sensor_List.this,
                        getString(R.string.ok)), new AlertDialog.OnClickListener() {    
                            public void onClick(DialogInterface dialog, int which) {
                                syncAccessorys();
                            }
                        });
                // A null listener makes Cancel just close the dialog, leaving the selection as it
                // was.
                builder.setNegativeButton(StringUtils.setTxtColor(Activity_Gateway_Sensor_List.this,
                        getString(R.string.cancel)), null);
                builder.show();
            }
        });
        
        gatewayDeviceListAdapter = new GatewayDeviceListAdapter(this);
        listView = (FloatingSwipeListView) findViewById(R.id.floatingSwipeListView);
        // Pull-to-refresh on the list calls refresh(), which reloads through
        // refreshGatewaySensorStatus.
        listView.setListViewAdapter(gatewayDeviceListAdapter);
        listView.setOnRefershListener(this);             
        // Opens the gateway settings for this gateway; onActivityResult handles what it returns
        // under REQUESTCODE_GATEWAY_SETTINGS.
        Button btn = (Button) findViewById(R.id.btn_first);
        btn.setOnClickListener(new OnClickListener() {     
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", gateway.mstrUid);
                // The class code is narrowed from int to short to fit the bundle entry the
                // settings screen reads.
                bundle.putShort("dev_classcode", (short) gateway.musClassCode.getValue());
                intent.putExtras(bundle);
                intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Gateway_Sensor_Setting.class);
                startActivityForResult(intent, REQUESTCODE_GATEWAY_SETTINGS);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // The fourth bottom button is repurposed to open sensor pairing, with "AddDevice" set to
        // 0; its result triggers a reload.
        btn = (Button) findViewById(R.id.btn_fourth);
        btn.setBackgroundResource(R.drawable.btn_add_sensor_switch);
        btn.setOnClickListener(new OnClickListener() {           
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", gateway.mstrUid);
                bundle.putShort("dev_classcode", (short) gateway.musClassCode.getValue());
                bundle.putInt("AddDevice", 0);
                intent.putExtras(bundle);
                intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Add_Sensor_Pairing.class);
                startActivityForResult(intent, REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
        // INVISIBLE keeps the two unused buttons' space, so the first and fourth buttons stay
        // where the layout puts them.
        findViewById(R.id.btn_second).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_third).setVisibility(View.INVISIBLE);
        // Each download runs in its own TransTask. parseJSON tells the two results apart by the
        // content of their "url" field, not by which request they came from.
        String otaURL = OTA_URL+mInfo.deviceType+"_OTA";
        String gsmURL = OTA_URL+mInfo.deviceType+"_GSM";
        Log.i("ann_test","onCreate: otaUrl = "+otaURL);
        Log.i("ann_test","onCreate: gsmUrl = "+gsmURL);
        new TransTask().execute(otaURL);
        new TransTask().execute(gsmURL);
       
    }

    /**
     * The pending load timeout, or null. Only one is kept, because timeOutProgressStart cancels
     * the previous one.
     */
    private Timer timerTimeOut = null;
    /**
     * Two-stage timeout flag. It is true at the start, so the first 10 s without data retries the
     * load and sets it false. A second 10 s without data dismisses the dialog, shows the failure
     * toast and resets it to true.
     */
    private boolean isFireTimeOut = true;
    @Override
    protected void onResume() {
        super.onResume(); 
        if(!isRefresh)
              refreshGatewaySensorStatus();
        
    }

    /**
     * Runs on the UI thread once data has arrived. It cancels the timeout, closes the dialog and
     * copies the gateway field's pAccessory, read at run time, into sensorList.
     */
    private final Runnable rUIAdapter = new Runnable() {
        @Override
        public void run() {

            timeOutProgressStop();
            dismissProgressDialog();
            // Clearing and refilling the same list keeps the adapter bound to the instance it
            // already reads.
            sensorList.clear();
            sensorList.addAll(gateway.pAccessory);
            listView.refreshListView();
            listView.showPullDownHint();
        }
    };

    /**
     * Builds one or two fade animations on the banner container and plays them one after the
     * other, the triggered one first. Each runs 500 ms and repeats 4 times in reverse, so each
     * lasts 2.5 s and both together 5 s. The returned set is kept in the row so getView can ask
     * whether it is still running.
     */
    private Animator initAndStartAnim(final View target, final View banner,
            final boolean triggered, final boolean lowBattery) {
        List<Animator> list = new ArrayList<Animator>();
        if (triggered) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
            alphaAnimator.setDuration(500);
            // Four reverse repeats give five passes, 0→1, 1→0, 0→1, 1→0 and 0→1, so the banner
            // ends fully opaque.
            alphaAnimator.setRepeatCount(4);
            alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // A German locale selects the German banner images. Each animator sets its own
                    // image when it starts, so the banner switches when the second one begins.
                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
                        banner.setBackgroundResource(R.drawable.bg_triggered_german);
                    }else{
                        banner.setBackgroundResource(R.drawable.bg_triggered);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Redrawing after the fade lets getView see a stopped set and swap the banner
                    // for the status icon.
                    gatewayDeviceListAdapter.notifyDataSetChanged();
                }
            });
            list.add(alphaAnimator);

        }

        if (lowBattery) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
            alphaAnimator.setDuration(500);
            alphaAnimator.setRepeatCount(4);
            alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
                        banner.setBackgroundResource(R.drawable.bg_triggered_german_batterie_low);
                    }else{
                        banner.setBackgroundResource(R.drawable.bg_triggered_english_batterie_low);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    gatewayDeviceListAdapter.notifyDataSetChanged();
                }
            });
            list.add(alphaAnimator);
        }

        AnimatorSet set = new AnimatorSet();
        // playSequentially runs the list in insertion order.
        set.playSequentially(list);
        set.start();

        return set;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_GATEWAY_SETTINGS:
                // The settings screen reports a deleted gateway through a "delete" extra. That
                // intent is passed on to this screen's caller and the screen closes, since its
                // gateway is gone.
                if (null != data && null != data.getExtras() && data.getExtras().containsKey("delete")) {
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else refreshGatewaySensorStatus();
                break;
            case REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL:
            	refreshGatewaySensorStatus();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * init AcitonBar
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText(getText(R.string.title_activity_gateway));
        ImageButton BarLeftBtn = (ImageButton) findViewById(R.id.bar_left_back);
        BarLeftBtn.setVisibility(View.VISIBLE);
        BarLeftBtn.setBackgroundResource(R.drawable.btn_action_back);
        BarLeftBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                back();

            }
        });
        
        actionBarRightBtn = (TextView) findViewById(R.id.bar_right_text_btn);
        actionBarRightBtn.setVisibility(View.VISIBLE);
        actionBarRightBtn.setText(getString(R.string.activity_gateway_list_select));
        actionBarRightBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Leaving edit mode discards all ticks, hides the delete button and slides the
                // bottom bar back in. Entering it hides the bottom bar and slides the delete
                // button in.
                if (isEditMode) {
                    sensorWantDelete.clear();
                    isEditMode = false;
                    deleteGatewaySensor.setVisibility(View.INVISIBLE);
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(Activity_Gateway_Sensor_List.this,
                            R.anim.bottombar_slide_show));
                    bottomBar.setVisibility(View.VISIBLE);
                    actionBarRightBtn.setText(getString(R.string.activity_gateway_list_select));
                } else {
                    isEditMode = true;          
                    bottomBar.setVisibility(View.INVISIBLE);
                    deleteGatewaySensor.startAnimation(AnimationUtils.loadAnimation(Activity_Gateway_Sensor_List.this,
                            R.anim.bottombar_slide_show));
                    deleteGatewaySensor.setVisibility(View.VISIBLE);
                    actionBarRightBtn.setText(getString(R.string.activity_gateway_list_cancel));
                }
                
                // Redraws all rows so getView can add or remove the checkboxes.
                listView.refreshListView();

            }
        });

    }

    /**
     * Posted to the UI thread because the timeout timer and the worker threads call it too.
     * Clearing the field lets the next refresh show a fresh dialog.
     */
    private void dismissProgressDialog() {
		this.runOnUiThread(new Runnable() {
		    public void run() {
		        if (ProgressDialog != null && ProgressDialog.isShowing()) {
		            ProgressDialog.dismiss();
                    ProgressDialog = null;
		        }
		    }
		});
    }

    /**
     * Restarts the single 10 s timeout. Its task runs once on the Timer's own thread and either
     * retries the load or gives up, depending on isFireTimeOut.
     */
    private void timeOutProgressStart() {
        if( timerTimeOut != null )
        {
            timerTimeOut.cancel();
        }
        timerTimeOut = new Timer();        
        timerTimeOut.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isFireTimeOut) {
                    isFireTimeOut = false;
                    // The retry calls refreshGatewaySensorStatus again, which restarts this timer.
                    // The second expiry then takes the other branch.
                    refreshGatewaySensorStatus();
                } else {
                    dismissProgressDialog();
                    isFireTimeOut = true;
                    Activity_Gateway_Sensor_List.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Activity_Gateway_Sensor_List.this,
                                    getString(R.string.text_loading_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }, 10000);
    }

    /**
     * Called when data arrives or the screen is destroyed. Resetting isFireTimeOut gives the next
     * load its own retry again.
     */
    private void timeOutProgressStop() {
        if (timerTimeOut != null) {
            timerTimeOut.cancel();
            timerTimeOut = null;
        }
        isFireTimeOut = true;
    }

    /**
     * Called from onResume, onActivityResult, pull-to-refresh and the first timeout. It shows a
     * dialog unless one is already showing, starts the timeout, and sends the request on a worker
     * thread. The reply comes back through receiveSensorAllType or receiveAccessoryAll.
     */
    private void refreshGatewaySensorStatus() {
    	// This check only guards the dialog; the timeout and the request below still start on a
    	// finishing screen.
    	if(!isFinishing() && !isDestroyed()){
      	  	if (ProgressDialog == null || !ProgressDialog.isShowing())
      	  	{
		        Activity_Gateway_Sensor_List.this.runOnUiThread(new Runnable() {
		            public void run() {
		                ProgressDialog = new IOTCProgressDialog(Activity_Gateway_Sensor_List.this).show(null,
		                        getString(R.string.activity_add_device_progress_loading), false, true, 30 * 1000);
		                ProgressDialog.setCanceledOnTouchOutside(false);
		                ProgressDialog.setOnCancelListener(new OnCancelListener() {
		                    @Override
		                    public void onCancel(DialogInterface dialog) {
		                        // A user cancel drops the reference, so the next refresh builds a
		                        // new dialog instead of treating this one as shown.
		                        ProgressDialog = null;
		                    }
		                });
		            }
		        });
      	  	}
    	}

        timeOutProgressStart();
        new Thread() {
            public void run() {
                gateway = AllDeviceList.getGatewayByUID(strUid);
                if (null != gateway) {
                    // Registering before sending means the gateway's replies to this request reach
                    // this screen's callbacks.
                    gateway.delegate_Gateway_Sensor = Activity_Gateway_Sensor_List.this;
                    gateway.listener = Activity_Gateway_Sensor_List.this;

                    // Both lists are emptied before the request, so the replies rebuild them from
                    // nothing.
                    gateway.pAccessory.clear();
                    synchronized (receivedAccessorys) {
                        receivedAccessorys.clear();
                    }

                    char[] devVer = gateway.mIotcHACtrl.devVer;
                    // Command 31 needs exactly three version parts with the first two at least 1.
                    // Values {1, 1, 0} qualify, while {2, 0, 5} do not because the second part is
                    // 0, so the type-by-type path is used.
                    if (devVer != null && devVer.length == 3 && devVer[0] >= 1 && devVer[1] >= 1) {
                        supportCMD31 = true;
                        // With command 31 the gateway sends everything through
                        // receiveAccessoryAll, possibly in several replies, and marks the final
                        // one with isLast.
                        gateway.cmd31GetAllTypeandAccessoryItems();
                    } else {
                        supportCMD31 = false;
                        // Without command 31 the gateway first answers with its type list in
                        // receiveSensorAllType, which then asks for each type's items.
                        gateway.cmdGetAllType();
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeOutProgressStop();
        if (gateway != null) {
            if (gateway.delegate_Gateway_Sensor == this)
                gateway.delegate_Gateway_Sensor = null;
            if (gateway.listener == this)
                gateway.listener = null;
        }
        dismissProgressDialog();
    }

    private void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Only the first back key event, with repeat count 0, calls back(); the event is then passed
     * on to the superclass as well.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built for each row in getView with the row position and a command id, which is always 1
     * there. The position is checked again at click time, because sensorList may have shrunk since
     * the row was bound.
     */
    private class DeviceListItem_OnClickListener implements OnClickListener {

        private final int mnPos;
        private final int mnCmdId;

        public DeviceListItem_OnClickListener(int pos, int cmd_id) {
            mnPos = pos;
            mnCmdId = cmd_id;
           
        }

        @Override
        public void onClick(View v) {
            if (mnPos >= sensorList.size()) {
                return;
            }
            Accessory sensor = sensorList.get(mnPos);

            Bundle bundle = new Bundle();
            Intent intent = new Intent();

            switch (mnCmdId) {
                case 1:
                  
                    // Class code 244 is put in the bundle before the edit mode check, but no
                    // screen opens while edit mode is on, so a tap on a row does nothing then.
                    bundle.putShort("dev_classcode", (short) 244);
                    if(!isEditMode){           	
                    	bundle.putString("dev_uid", sensor.getUID());
                        bundle.putInt("accessoryType", sensor.getType().getTypeID());
                        bundle.putInt("accessoryAID", sensor.getAID());
                        intent.putExtras(bundle);
                    	// Types that are not listed open nothing.
                    	switch(sensor.getType()){
                    	case LIGHT:
                        	intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Lighting_Adjusting.class);
                    		break; 
                    	case DOOR_SENSOR:
                    	case SMOKE_SENSOR:
                    	case WATERLEAK_SENSOR: 
                    	case PIR_SENSOR:		
                    	case GAS_SENSOR:		
                    	case VIBRATE_SENSOR:		
                    	case SIREN_SENSOR: 	
                    	case LEAK_SENSOR:	
                    	case SOS_SENSOR:	
                    	case Temperature_ZhongHan:
                        	intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
                    		break; 
                      	case PLUG:
                        	intent.setClass(Activity_Gateway_Sensor_List.this, view_device_abocom_outlet.class);
                        	break;				
                    	case Radiator_ZhongHan:
                    		intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Radiator_Setting.class);
                    		break;
	                    default:
	                    	return;
                    	}   
                    	// Every detail screen is started with the same request code, so returning
                    	// from any of them reloads the list.
                    	startActivityForResult(intent, REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL);
	                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);          	
                    } 
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * Downloads the text at one URL on a background thread and parses it on the UI thread in
	 * onPostExecute.
	 */
	private class TransTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
                     
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(params[0]);
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(url.openStream()));
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                            // Lines are joined without separators, which JSON parsing does not
                            // need.
                            stringBuilder.append(line);
                    }
                } catch (IOException e) {
                        e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
                super.onPostExecute(result);
                parseJSON(result);

        }
         
        /**
         * Expects a "productmodel" object with "description", "version" and "url". Any missing key
         * throws JSONException, which is caught, so nothing changes. A "url" containing "ota.bin"
         * marks the Wi-Fi image and "Default.vxp" the GSM one; other responses are ignored.
         */
        private void parseJSON(String result) {
        		if(result!=null){
        			  Log.i("ann_test","parseJSON: s = "+result);
        			 
	                   try {
		                    JSONObject jObj = new JSONObject(result);
		                    JSONObject Product = jObj.getJSONObject(TAG_PRODUCT);
		                    String description = Product.getString(TAG_DESCRIPTION);
		                    String version = Product.getString(TAG_VERSION);   
		                    String urlversion = Product.getString(TAG_URL); 
		                    if(urlversion.contains("ota.bin")){
		                    	  	// Spaces are removed and the dots kept, so the version
		                    	  	// compares part by part: "2.0" is greater than "1.10".
		                    	  	jsonFwWifi = version.replaceAll("[ ]", "");
		                    	  	jsonUrlWifi =  Product.getString(TAG_URL); 
		                    		// The Wi-Fi response schedules the checks. The GSM check
		                    		// runs from timerRun_wifi, 1 s after its dialog is closed
		                    		// or skipped, and again if the GSM response comes later.
		                    		timerHandle.postDelayed(timerRun_wifi, 1000);
		                    }else if(urlversion.contains("Default.vxp")){
		                    		// Dots and spaces are both removed from the GSM version, so
		                    		// "1.2.3" becomes "123". timerRun_gsm then compares it as a
		                    		// single integer.
		                    		jsonFwGsm = version.replaceAll("[. ]", "");
		                    		// If the Wi-Fi chain has already run the GSM check, this late
		                    		// response schedules it once more. Otherwise the Wi-Fi chain
		                    		// will reach it.
		                    		if (isGsmChecked)
		                    			timerHandle.postDelayed(timerRun_gsm, 1000);
		                    		jsonUrlGsm =  Product.getString(TAG_URL); 
		                    }
	            		} catch (JSONException e) {
	            			
	            		}     			
        		}

    }
} 
    
    /**
     * Posted 1 s after a Wi-Fi response and run on the UI thread. It either shows the Wi-Fi update
     * dialog or goes straight on to the GSM check, so at most one dialog is on screen at a time.
     */
    private final Runnable timerRun_wifi = new Runnable() {
        public void run() {

        		// A closing screen skips the dialog and the GSM check that would follow it.
        		if(isFinishing())
       	            return;
        		
              	Log.i("ann_test","timerRun_wifi: jsonFwWifi = "+jsonFwWifi+" fwWifi = "+mInfo.fwWifi+" ignoreFwWifi = "+mInfo.ignoreFwWifi);
              	// The prompt appears only when the published version is greater than both the
              	// installed version and the ignored version, and the installed version is not 0.
              	// Each part must parse as an integer, or parseInt throws.
              	if(!isDestroyed()&&compareVersion(jsonFwWifi, mInfo.fwWifi)>0&&compareVersion(jsonFwWifi, mInfo.ignoreFwWifi)>0&&compareVersion(mInfo.fwWifi, "0")!=0){  
		        	   // The upgarde_wifi layout supplies three buttons: button1 upgrades, button2
		        	   // postpones and button3 ignores this version.
		        	   LayoutInflater inflater = getLayoutInflater();
		               final View dialoglayout = inflater.inflate(R.layout.upgarde_wifi, null);
			           
			           AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Gateway_Sensor_List.this);
			           builder.setMessage(getText(R.string.tips_wifi_update).toString());		          	
			           builder.setView(dialoglayout);				    
			               
			           Button button1 = (Button)dialoglayout.findViewById(R.id.button1);
			           button1.setOnClickListener(new OnClickListener(){
			               		
			               public void onClick(View v) {
			                   // Upgrade saves the published version as installed and returns the
			                   // UID and image URL to the caller under RESULT_CODE_UPGRADE. It
			                   // then closes the screen, so the GSM check is not chained from this
			                   // button.
			                   diag.dismiss();
			                   mInfo.fwWifi = jsonFwWifi;
			                   DeviceInfoHelper.putInfo(mInfo);
			                   Intent intent = new Intent();
			                   Bundle bundle = new Bundle();
			                   bundle.putString("uid", strUid);
			                   bundle.putString("url", jsonUrlWifi);
			                   intent.putExtras(bundle);
			                   setResult(AppConfig.RESULT_CODE_UPGRADE,intent);
			                   finish();
							   overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			               }
			           });
			           Button button2 = (Button)dialoglayout.findViewById(R.id.button2);
			           button2.setOnClickListener(new OnClickListener(){
			               
			               public void onClick(View v) {
			            	   // Postpone saves nothing, so the same prompt returns next time. It
			            	   // then moves on to the GSM check.
			            	   diag.dismiss();
			                   timerHandle.postDelayed(timerRun_gsm, 1000);
			               }
			           });		           
			           Button button3 = (Button)dialoglayout.findViewById(R.id.button3);
			           button3.setOnClickListener(new OnClickListener(){
			               
			               public void onClick(View v) {
			            	   diag.dismiss();
			            	   // The ignored version is raised to the published one, so the prompt
			            	   // returns only for a higher version.
			            	   mInfo.ignoreFwWifi = jsonFwWifi;
			            	  
			                   DeviceInfoHelper.putInfo(mInfo);
			                   timerHandle.postDelayed(timerRun_gsm, 1000);
			               }
			           });
			           diag = builder.create();
			           diag.show();
			           diag.getWindow().getAttributes();
			           // The standard message view exists only after show(), so its text size is
			           // changed here, to 16 sp.
			           TextView tv1 = (TextView)diag.findViewById(android.R.id.message);
			           tv1.setTextSize(16);  	
              	}else{
              		// With no Wi-Fi prompt the GSM check runs after the usual 1 s.
              		timerHandle.postDelayed(timerRun_gsm, 1000);
              	}
        }
    };
    
    /**
     * Compares two dotted versions part by part as numbers, so "2.0" is above "1.10". A missing
     * part counts as 0.
     */
    private static int compareVersion(String a, String b) {
        // split on a literal dot, so "1.2.0" gives three parts and "1.2" two.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0. "1.2" and "1.2.0" compare equal after three steps, while
            // "1.10" beats "1.9" at index 1 because 10 > 9.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    /**
     * Posted from the Wi-Fi dialog's buttons, from the no-prompt branch of timerRun_wifi or from a
     * late GSM response. It runs on the UI thread and shows the GSM dialog only when an update
     * applies.
     */
    private final Runnable timerRun_gsm = new Runnable() {
        public void run() {
      	  	if(isFinishing())
	            return;
      	  	
      	  	Log.i("ann_test","timerRun_gsm: jsonFwGsm = "+jsonFwGsm+" fwGsm = "+mInfo.fwGsm+" ignoreFwGsm = "+mInfo.ignoreFwGsm);
      	  	// Set before the comparison, so a GSM response that arrives later schedules this check
      	  	// again itself.
      	  	isGsmChecked = true;
            // Each value is parsed as a whole integer. With "124" published, "123" installed and
            // "0" ignored, the dialog shows. While jsonFwGsm is still "0", or when fwGsm is "0",
            // it does not.
            if(!isDestroyed()&&Integer.parseInt(jsonFwGsm)>Integer.parseInt(mInfo.fwGsm)&&Integer.parseInt(jsonFwGsm)>Integer.parseInt(mInfo.ignoreFwGsm)&&Integer.parseInt(mInfo.fwGsm)!=0){                            	
	           	    LayoutInflater inflater = getLayoutInflater();
		            final View dialoglayout = inflater.inflate(R.layout.upgarde_gsm, null);            
		            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Gateway_Sensor_List.this);
		            builder.setMessage(getText(R.string.tips_gsm_update_1).toString());		          	
		            builder.setView(dialoglayout);
		            // Unlike the Wi-Fi dialog, this one offers no in-app upgrade. button4 shows
		            // the help link, opens it in a browser on click and copies it on a long press.
		            Button button4 = (Button)dialoglayout.findViewById(R.id.button4);
		            button4.setText(OPC_HELP_URL);
		            button4.setOnClickListener(new OnClickListener(){
		                		
		                public void onClick(View v) {		                	
	                    	diag.dismiss();                 	
							Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(OPC_HELP_URL));
							startActivity(intent);
		                }
		            });        
		            button4.setOnLongClickListener(new OnLongClickListener() {
		                
		                @Override
		                public boolean onLongClick(View v) {
		                    // Before API 11 only the text-based clipboard exists. Later versions
		                    // take a ClipData with a plain-text item.
		                    if (Build.VERSION.SDK_INT < 11) {
		                        ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		                        myClipboard.setText(OPC_HELP_URL);
		                    } else {
		                        android.content.ClipboardManager myClipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		                        ClipData myClip = ClipData.newPlainText("myLabel", OPC_HELP_URL);
		                        myClipboard.setPrimaryClip(myClip);
		                    }
		                    Toast.makeText(Activity_Gateway_Sensor_List.this, OPC_HELP_URL + " is copied",
		                            Toast.LENGTH_SHORT).show();

		                    // Returning true consumes the long press, so the click handler does
		                    // not also open the link.
		                    return true;
		                }
		            });
		            // button2 only closes the dialog, so the prompt returns on the next check.
		            Button button2 = (Button)dialoglayout.findViewById(R.id.button2);
		            button2.setOnClickListener(new OnClickListener(){
		                
		                public void onClick(View v) {	                   
		                	diag.dismiss();
		                }
		            });
		            Button button3 = (Button)dialoglayout.findViewById(R.id.button3);
		            button3.setOnClickListener(new OnClickListener(){
		                
		                public void onClick(View v) {	  
		                   	// Saving the published number as ignored hides the prompt until a
		                   	// higher GSM version is published.
		                   	mInfo.ignoreFwGsm = jsonFwGsm;			            			    			                   
		                   	DeviceInfoHelper.putInfo(mInfo);
		                    diag.dismiss();
		                }
		            });            
		            diag = builder.create();
		            diag.show();
		            diag.getWindow().getAttributes();
		            TextView tv1 = (TextView)diag.findViewById(android.R.id.message);
		            tv1.setTextSize(16);
            }

        }
    };
    
	@Override
	public void didCompleteReadData(String pstrUid, int cmd_id, int dataCount, int result,
			Object obj) {
		
	}

	@Override
	public void didCompleteWriteData(int cmd_id, String pstrUid, int dataCount, int result,
			int writeType, Object dataObj) {

	}
	
	/**
	 * A null or empty type list means there is nothing to ask for, so the UI is refreshed at once.
	 * Otherwise there is one request per type, 1 s apart. Five types take about 5 s.
	 */
	@Override
	public void receiveSensorAllType(final String uid, final ArrayList<Integer> types) {
	    if (types != null && !types.isEmpty()) {
	        new Thread() {
	            public void run() {
	                // The counter is set before any request is sent, so receiveAccessoryAll can
	                // count the replies down against it.
	                cmdCount = types.size();
	                for (int i = 0; i < types.size(); i++) {
	                    // If the gateway field no longer matches this screen's UID, the request
	                    // for that type is not sent. The loop moves on without the pause.
	                    if (strUid.equalsIgnoreCase(gateway.mstrUid)) {
	                        // AccessoryType.map turns the numeric id from the reply into the type
	                        // that cmdGetAccessoryItems takes.
	                        gateway.cmdGetAccessoryItems(AccessoryType.map(types.get(i)));
	                       
	                        try {
	                            Thread.sleep(1000);
	                        } catch (InterruptedException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }
	            }
	        }.start();
	    } else {
	        runOnUiThread(rUIAdapter);
	    }
	}
	
    @Override
    public synchronized void receiveAccessoryAll(final String uid, final int amount, final int index, final Accessory[] accessorys,
            final boolean isLast) {
        new Thread() {
            public void run() {

                List<Accessory> accessoryList = new ArrayList<Accessory>();

                if (null != accessorys) {
                    // A null array counts as an empty reply, but it still takes part in the
                    // count-down below.
                    accessoryList.addAll(Arrays.asList(accessorys));

                }

                // Without command 31 the gateway sends one reply per accessory type. cmdCount
                // starts at the number of types, and only the reply that brings it to zero goes on
                // to store the list and update the database. The earlier replies return here.
                // Every reply first adds its accessories to receivedAccessorys.
                synchronized (receivedAccessorys) {
                    receivedAccessorys.addAll(accessoryList);
                    if (!supportCMD31) {
                        cmdCount--;
                        if (cmdCount != 0)
                            return;
                    }
                    // The copy lets the database work below run outside the lock. With command 31
                    // the list is cleared only on the last reply, so each partial reply sees
                    // everything so far. Parts of 3 and then 2 accessories give 3, then 5.
                    accessoryList = new ArrayList<Accessory>(receivedAccessorys);
                    if (!supportCMD31 || isLast)
                        receivedAccessorys.clear();
                }
                DatabaseManager myDM = new DatabaseManager(Activity_Gateway_Sensor_List.this);

                // The gateway is found in the global device list by UID, ignoring case. This local
                // gateway hides the field of the same name.
                for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
                    if (uid.equalsIgnoreCase(AllDeviceList.mDeviceList.get(i).mstrUid)) {
                        TUTK_Gateway gateway = (TUTK_Gateway) (AllDeviceList.mDeviceList.get(i));
                        if (gateway != null && gateway.pAccessory != null) {
                            // This replaces the gateway's list with the accessories gathered
                            // so far in this load.
                            gateway.pAccessory = (ArrayList<Accessory>) accessoryList;

                            // Every global entry of this UID except AID 0 is removed before the
                            // fresh list is added, so no accessory appears twice. j-- keeps the
                            // index on the element that moved into the removed slot.
                            for (int j = 0; j < AllDeviceList.mAccessoryList.size(); j++) {
                                if (AllDeviceList.mAccessoryList.get(j).getUID().equals(uid)
                                		     && AllDeviceList.mAccessoryList.get(j).getAID() != 0) {
                                    AllDeviceList.mAccessoryList.remove(j);
                                    j--;
                                }
                            }

                            AllDeviceList.mAccessoryList.addAll(accessoryList);
                            // For this class code the gateway is also kept as an AID 0 GATEWAY
                            // accessory, created if absent and always inserted or updated in the
                            // database.
                            if (gateway.musClassCode == ClassCode.TUTKGateway) {
                                Accessory acc = AllDeviceList.getAccByUIDAID(uid, 0);
                                if (acc == null) {
                                    acc = AccessoryFactory.newAccessory(uid, 0,
                                            AccessoryType.GATEWAY, 0);
                                    AllDeviceList.mAccessoryList.add(acc);
                                    Log.i("Otto", "    add  mAcc---  acc==null   = "
                                            + AllDeviceList.mAccessoryList.size());

                                }
                                if (!myDM.haveAccessory(acc.getUID(), acc.getAID(), acc.getType())) {
                                    myDM.addAccessory(acc.getUID(), acc.getAID(), acc.getType(),
                                            null, acc.getName(), acc.getFWVersion(), acc.getAvatorPath());
                                } else {
                                    myDM.updateAccessory(acc.getUID(), acc.getAID(), acc.getType(),
                                            null, acc.getName(), acc.getFWVersion(), acc.getAvatorPath());
                                }
                            }

                            // Stored accessories of this gateway that are absent from the fresh
                            // list are deleted first, once the list is complete. The loop below
                            // then inserts or updates each one that remains.
                            if (!supportCMD31 || isLast)
                                myDM.deleteDisconnectAccessoryByAccList(gateway.mstrUid, accessoryList);

                            // Each accessory gets a row: inserted when the database has none for
                            // its UID, AID and type, otherwise updated with the current name,
                            // firmware and picture path.
                            for (int k = 0; k < accessoryList.size(); k++) {
                                Accessory acc = accessoryList.get(k);
                                if (!myDM.haveAccessory(acc.getUID(), acc.getAID(), acc.getType())) {
                                    myDM.addAccessory(acc.getUID(), acc.getAID(), acc.getType(),
                                            null, acc.getName(), acc.getFWVersion(), acc.getAvatorPath());
                                } else {
                                    myDM.updateAccessory(acc.getUID(), acc.getAID(), acc.getType(),
                                            null, acc.getName(), acc.getFWVersion(), acc.getAvatorPath());
                                }
                            }
                        }
                    }
                }

                // With command 31 every reply refreshes the list, and isRefresh records whether it
                // was the last. Without it, only a reply whose count-down reached zero gets past
                // the early return, so that reply refreshes the list.
                if (supportCMD31) {
                    isRefresh = isLast;
                    runOnUiThread(rUIAdapter);
                } else if (cmdCount == 0) {
                    runOnUiThread(rUIAdapter);
                }

            }
        }.start();
    }

	@Override
    public void receiveDeleteAccessory(String uid, int result, int[] aids) {

    }


	@Override
	public void didResponse_queryDevicePassword(String uid, short devPassword) {

	}


	@Override
	public void receive_7_CheckPasswordReport(String uid, int results,
			String description) {

	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, final int amount,
			Accessory[] accessorys) {

	}

    /**
     * Maps 0 to the disconnected text and 1 to the connected text; any other status gives "!".
     * getView compares this text against the connected string to decide whether a row can be
     * tapped.
     */
    public static String getSensorConnectionStatusString(Context context, int connStatus) {
        String s = "!";

        switch (connStatus) {
            case 0:
                s = context.getString(R.string.connDisconnect);
                break;
            case 1:
                s = context.getString(R.string.connConnected);
                break;
        }
        return s;
    }
	
	/**
	 * Binds each accessory in sensorList to a gateway_senser_list row. The layout depends on the
	 * accessory type, the connection states and edit mode.
	 */
	class GatewayDeviceListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public GatewayDeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return sensorList.size();
		}

		@Override
		public Object getItem(int position) {
			return sensorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(sensorList.size()==0)
			{
				return convertView;
			}
			View v = convertView;
	        ViewHolder holder = null;
			
			final Accessory sensor = sensorList.get(position);
			if (null == sensor) return null;
			
            // The gateway's mIotcHACtrl is handed to the accessory before drawing, and again
            // before each power toggle.
            if (gateway.mIotcHACtrl != null) {
                sensor.setIotcHACtrl(gateway.mIotcHACtrl);
            }
      	  // The catch is required because a called accessory method declares
      	  // NoSuchMethodException; the line only logs.
      	  try {  
    		  Log.d("mira","mClassCode =  getType = "+ (sensor.getType())+" OpenStatus = "+sensor.getTriggeredTypeOpenStatus());  
    		}
    		catch (NoSuchMethodException e) {
    		  e.printStackTrace();  
    		  }
			int iconResource = SmartDevFactory.getIconResIdByAccessoryType(sensor.getType());
			// New rows cache their child views in a ViewHolder stored as the view's tag. Recycled
			// rows drop the banner animation and hide the status icon and banner, so nothing
			// carries over from the sensor that used the view before.
			if (v == null) {
                v = mInflater.inflate(R.layout.gateway_senser_list, null);
                holder = new ViewHolder();

                holder.infoBody = (RelativeLayout) v.findViewById(R.id.itemInfoBody);
                holder.img = (ImageView) v.findViewById(R.id.img);
                holder.imgStatus = (ImageView) v.findViewById(R.id.img_status);
                holder.connectionStatus = (ImageView) v.findViewById(R.id.img_connectionStatus);
                holder.cbx = (CheckBox) v.findViewById(R.id.cbx);
                holder.btnNext = (ImageView) v.findViewById(R.id.btn_next);
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.status = (TextView) v.findViewById(R.id.status);
                holder.info = (TextView) v.findViewById(R.id.info);
                holder.more = (ImageView) v.findViewById(R.id.img_more);
                holder.imgPowerStatus = (ImageView) v.findViewById(R.id.img_powerStatus);
                
                holder.imgLineU = (ImageView) v.findViewById(R.id.imgLineU);
                holder.seekbarRoot = (LinearLayout) v.findViewById(R.id.seekbarRoot);

                holder.seekbar = (SeekBar) v.findViewById(R.id.seekbar);
                holder.triggeredBanner = (FrameLayout) v.findViewById(R.id.triggeredBanner);
                holder.imageTriggeredBanner = (ImageView) v
                        .findViewById(R.id.imageTriggeredBanner);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
                holder.triggeredBanner.setAnimation(null);
                holder.imgStatus.setVisibility(View.GONE);
                holder.triggeredBanner.setVisibility(View.GONE);
            }
			try {
                // A closed door sensor, with open status 0, gets the closed-door picture as its
                // background; every other case uses the type's icon.
                if (sensor.getType() == AccessoryType.DOOR_SENSOR && sensor.getTriggeredTypeOpenStatus() == 0) {
                    holder.img.setBackgroundResource(R.drawable.icon_doorclose_list);
                } else {
                    holder.img.setImageResource(iconResource);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // A picture path stored for this UID and AID replaces the icon, but only when it names
            // an existing regular file.
            DatabaseManager myDM = new DatabaseManager(Activity_Gateway_Sensor_List.this);
            String avatorPath = myDM.getAccessoryPicPathByUIDAID(sensor.getUID(), sensor.getAID());
            if (avatorPath != null) {
                File file = new File(avatorPath);
                if (file.isFile()) {
                    if (file.exists()) {
                        String uri = Uri.fromFile(file).toString();
                        ImageLoader.getInstance().displayImage(uri, holder.img);
                    }
                }
            }
			holder.title.setText(sensor.getName());
			
			// Default status text. PLUG and LIGHT rows replace it with the gateway's connection
			// text, and sensor rows compute it again.
			String status = getSensorConnectionStatusString(Activity_Gateway_Sensor_List.this, sensor.getStatus());
			switch (sensor.getType()) {
			// Plugs use the connection state of the gateway with the plug's UID. The name icon is
			// grey by default, green when the gateway field is connected and red when it is
			// disconnected.
			case PLUG:
			    TUTK_Gateway gateway2 = AllDeviceList.getGatewayByUID(sensor.getUID());

			    if (null != gateway2) {
	                status = Activity_Gateway_List.getConnectionStatusString(Activity_Gateway_Sensor_List.this, gateway2.mConnStatus);
	                holder.status.setText(status);
	                holder.imgStatus.setVisibility(View.INVISIBLE);
	                holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
	                if (gateway.mConnStatus == DevConnStatus.DevConnected){
	                    holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
	                } else if (gateway.mConnStatus == DevConnStatus.DevDisconnected) {
	                    holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
	                }

	                holder.btnNext.setVisibility(View.INVISIBLE);
	                holder.more.setVisibility(View.VISIBLE);
	                holder.imgPowerStatus.setVisibility(View.VISIBLE);
                    holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_d);
	                // A tap sends the opposite of the plug's current state: 1 sends 0, and
	                // anything else sends 1. The row changes only when a later redraw reads the
	                // new state.
	                holder.imgPowerStatus.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            sensor.setIotcHACtrl(gateway.mIotcHACtrl);
                            try {
                                sensor.sendChangeSmartPlugOpenStatus(sensor.getSmartPlugOpenStatus() == 1 ? 0 : 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
	                });
	                try {
                        // Status 1 shows the on image and 0 the off image. Any other value keeps
                        // the disabled image set above.
                        if (sensor.getSmartPlugOpenStatus() == 1) {
                            holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_n);
                        } else if (sensor.getSmartPlugOpenStatus() == 0) {
                            holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweroff_n);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
	                
	                holder.imgLineU.setVisibility(View.GONE);
	                holder.seekbarRoot.setVisibility(View.GONE);
	                // The brightness bar is hidden and its listener removed, so a recycled light
	                // row cannot send brightness for a plug.
	                holder.seekbar.setOnSeekBarChangeListener(null);
			    }
			    break;
			case LIGHT:
				TUTK_Gateway gateway1 = AllDeviceList.getGatewayByUID(sensor.getUID());

                if (null != gateway1) {
                    status = Activity_Gateway_List.getConnectionStatusString(Activity_Gateway_Sensor_List.this, gateway1.mConnStatus);
                    holder.status.setText(status);
                    holder.imgStatus.setVisibility(View.INVISIBLE);
                    holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
                    if (gateway.mConnStatus == DevConnStatus.DevConnected) {
                        holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
                    } else if (gateway.mConnStatus == DevConnStatus.DevDisconnected) {
                        holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                    }

                    holder.btnNext.setVisibility(View.INVISIBLE);
                    holder.more.setVisibility(View.VISIBLE);
                    holder.imgPowerStatus.setVisibility(View.VISIBLE);
                    holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_d);
                    holder.imgPowerStatus.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            sensor.setIotcHACtrl(gateway.mIotcHACtrl);
                            try {
                                sensor.sendChangeLightingOpenStatus(sensor
                                        .getLightingOpenStatus() == 1 ? 0 : 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        if (sensor.getLightingOpenStatus() == 1) {
                            holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_n);
                        } else if (sensor.getLightingOpenStatus() == 0) {
                            holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweroff_n);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    holder.imgLineU.setVisibility(View.VISIBLE);
                    holder.seekbarRoot.setVisibility(View.VISIBLE);
                    
                    try {
                        // Brightness is sent only when the finger leaves the bar, in
                        // onStopTrackingTouch, so dragging does not send a command for every step.
                        holder.seekbar.setProgress(sensor.getBrightness());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    holder.seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            try {
                                sensor.sendChangeBrightness(seekBar.getProgress());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
                        }
                    });

                }
				
				break;
			case PIR_SENSOR:
			case DOOR_SENSOR:
			case SMOKE_SENSOR:
			case GAS_SENSOR:
			case VIBRATE_SENSOR:
			case SIREN_SENSOR:
			case WATERLEAK_SENSOR:
			case LEAK_SENSOR:
			case SOS_SENSOR:
                holder.btnNext.setVisibility(View.VISIBLE);
                holder.more.setVisibility(View.INVISIBLE);
                holder.imgPowerStatus.setVisibility(View.INVISIBLE);
                status = getSensorConnectionStatusString(Activity_Gateway_Sensor_List.this, sensor.getStatus());
                holder.status.setText(status);

                try {
                    // A trigger value of 1 counts as triggered. Power at or below 20 counts as low
                    // battery, so 20 is low and 21 is not.
                    boolean isTrigger = sensor.getTrigger() == 1 ? true : false;
                    boolean isBatteryLow = sensor.getPower() <= 20 ? true : false;
                    if (isTrigger || isBatteryLow) {
                        
                        // The animator is kept in the banner's tag, and the image's tag holds the
                        // sensor and flags it was made for. It is made again only when these
                        // differ, so redrawing the same row does not start it again.
                        Animator anim = (Animator) holder.triggeredBanner.getTag();
                        String animKey = sensor.getUID() + sensor.getAID() + isTrigger + isBatteryLow;
                        if (anim == null || !animKey.equals(holder.imageTriggeredBanner.getTag())) {
                            if (anim != null)
                                anim.cancel();
                            anim = initAndStartAnim(holder.triggeredBanner,
                                    holder.imageTriggeredBanner, isTrigger, isBatteryLow);
                            holder.triggeredBanner.setTag(anim);
                            holder.imageTriggeredBanner.setTag(animKey);
                        }

                        // The banner shows only while the animation runs and edit mode is off;
                        // otherwise the status icon takes its place.
                        if (anim.isRunning() && !isEditMode) {
                            holder.imgStatus.setVisibility(View.INVISIBLE);
                            holder.triggeredBanner.setVisibility(View.VISIBLE);
                        } else {
                            holder.imgStatus.setVisibility(View.VISIBLE);
                            holder.triggeredBanner.setVisibility(View.GONE);
                        }
                        
                    } else {
                        holder.imgStatus.setVisibility(View.INVISIBLE);
                        holder.triggeredBanner.setVisibility(View.GONE);
                        // Clearing the key makes the next trigger on this row start a new
                        // animation.
                        holder.imageTriggeredBanner.setTag(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                
        		holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
        		// The name icon is green only when the gateway is connected and the sensor's own
        		// status is 1; otherwise it is red.
        		if(gateway.mConnStatus == DevConnStatus.DevConnected && sensor.getStatus()==1){
        			holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
        		}else{
                    holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                }
                holder.imgLineU.setVisibility(View.GONE);
                holder.seekbarRoot.setVisibility(View.GONE);

                holder.seekbar.setOnSeekBarChangeListener(null);
                break;
			// Temperature and radiator rows show the status text and connection icon like sensors,
			// but never a banner, a power button or a brightness bar.
			case Temperature_ZhongHan:
				holder.btnNext.setVisibility(View.VISIBLE);
				holder.more.setVisibility(View.INVISIBLE);
				holder.imgPowerStatus.setVisibility(View.INVISIBLE);
			    status = getSensorConnectionStatusString(Activity_Gateway_Sensor_List.this, sensor.getStatus());
				holder.status.setText(status);
				holder.imgStatus.setVisibility(View.INVISIBLE);
				holder.triggeredBanner.setVisibility(View.GONE);	
        		holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
        		if(gateway.mConnStatus == DevConnStatus.DevConnected && sensor.getStatus()==1){
        			holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
        		}else{
                    holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                }
        		
                holder.imgLineU.setVisibility(View.GONE);
                holder.seekbarRoot.setVisibility(View.GONE);
                holder.seekbar.setOnSeekBarChangeListener(null);
				break;
			case Radiator_ZhongHan:
                holder.btnNext.setVisibility(View.VISIBLE);
                holder.more.setVisibility(View.INVISIBLE);
                holder.imgPowerStatus.setVisibility(View.INVISIBLE);
			    status = getSensorConnectionStatusString(Activity_Gateway_Sensor_List.this, sensor.getStatus());
                holder.status.setText(status);
                holder.imgStatus.setVisibility(View.INVISIBLE);
                holder.triggeredBanner.setVisibility(View.GONE);
                holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
                if(gateway.mConnStatus == DevConnStatus.DevConnected && sensor.getStatus()==1){
                    holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
                }else{
                    holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                }
                
                holder.imgLineU.setVisibility(View.GONE);
                holder.seekbarRoot.setVisibility(View.GONE);
                holder.seekbar.setOnSeekBarChangeListener(null);
                break;
			default:
				break;
			}
			// Edit mode replaces the row's controls with a checkbox whose state comes from
			// sensorWantDelete.
			if (!isEditMode) {
                holder.cbx.setVisibility(View.INVISIBLE);
            } else {// edit mode
				holder.imgPowerStatus.setVisibility(View.INVISIBLE);
				holder.cbx.setVisibility(View.VISIBLE);
				holder.btnNext.setVisibility(View.INVISIBLE);
				holder.more.setVisibility(View.INVISIBLE);
				// The old listener is removed before setChecked, so binding a recycled row does
				// not add or remove selection keys.
				holder.cbx.setOnCheckedChangeListener(null);
				holder.cbx.setChecked(sensorWantDelete.contains(sensor.getUID() + sensor.getAID()));
				holder.cbx.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							sensorWantDelete.add(sensor.getUID() + sensor.getAID());
						} else {
							sensorWantDelete.remove(sensor.getUID() + sensor.getAID());
						}

						// Redraws the list after each tick.
						gatewayDeviceListAdapter.notifyDataSetChanged();
					}
				});
				
				
				// The checkbox's parent, which must be a RelativeLayout, gets a light grey
				// highlight on press and loses it on release or cancel. DOWN and UP return false,
				// so the checkbox still toggles; CANCEL and other actions are consumed.
				holder.cbx.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
	                      
	                    case MotionEvent.ACTION_UP:
	                    		((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
	                        return false;
	                    case MotionEvent.ACTION_CANCEL:
	                    	((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
	                    	return true;
	                    case MotionEvent.ACTION_DOWN:
	                    	((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0x1a, 0, 0, 0));
	                        return false;
	                    }
	                    return true;
					}
				});
				 
			}
			
			
			// listener item
            if (status.equals(getString(R.string.connConnected))) {
                holder.infoBody.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
                holder.infoBody.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {

                            case MotionEvent.ACTION_UP:
                            	v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                return false;
                            case MotionEvent.ACTION_CANCEL:
                                v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                return true;
                            case MotionEvent.ACTION_DOWN:
                            	 v.setBackgroundColor(Color.argb(0x1a, 0, 0, 0));
                                return false;

                        }
                        return true;
                    }
                });
            } 
            else 
            {
                // Rows that are not connected lose both listeners, so a recycled view cannot open
                // the sensor that used it before.
                holder.infoBody.setOnClickListener(null);
                holder.infoBody.setOnTouchListener(null);
            }
			
			
			
			return v;
			
		}
		
		
		  /**
		   * Shows the "picSmall" file of a fetched object in the row's image, but only when the
		   * fetch reported no error and returned an object.
		   */
		  private void displaySmallPicture(ViewHolder holder, ParseObject accessory, ParseException e) {
	            if (null == e && accessory != null) {
	                ParseFile accessoryPic = accessory.getParseFile("picSmall");
	                if (accessoryPic != null) {
	                    String uri = accessoryPic.getUrl();
	                    ImageLoader.getInstance().displayImage(uri, holder.img);
	                }
	            }
	        }
		  
		  public final class ViewHolder {
	            public RelativeLayout infoBody;
	            public ImageView img;
	            public ImageView imgStatus;
	            public ImageView connectionStatus;
	            public CheckBox cbx;
	            public ImageView btnNext;
	            public TextView title;
	            public TextView status;
	            public TextView info;
	            public ImageView more;
	            public ImageView imgPowerStatus;
	            public ImageView imgLineU;
	            public LinearLayout seekbarRoot;
	            public SeekBar seekbar;
	            
	            public FrameLayout triggeredBanner;
	            public ImageView imageTriggeredBanner;
	        }
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void connectionStatusChanged(String uid, DevConnStatus connStatus, int reportcode) {
		TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(uid);
		gateway.mConnStatus = connStatus;
	}

    @Override
    public void refresh() {
        refreshGatewaySensorStatus();
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(final String uid, final int nResult, final byte[] _N_DataInfo, boolean isSetType) {
        new Thread() {
            @Override
            public void run() {
                if (null != _N_DataInfo) {
                    AllDeviceList.mAccessoryList = AccessoryFactory
                            ._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList,
                                    nResult, _N_DataInfo);
                    if (uid.equalsIgnoreCase(gateway.mstrUid)) {
                        gateway.pAccessory = (ArrayList<Accessory>) AccessoryFactory
                                ._N_27_28_DataInfoMergerAcc(uid, gateway.pAccessory, nResult,
                                        _N_DataInfo);
                    }
                    runOnUiThread(rUIAdapter);
                }
            }
        }.start();
    }

    @Override
    public void receive_29_DevVer(String uid) {

    }

    @Override
    public void receive_30_Device_Report() {
        if (listView != null) {
            listView.refreshListView();
        }
    }

    /**
     * Runs on the UI thread after confirmation. Each row is checked against every selected key,
     * and a matching accessory is deleted on the gateway, in the lists and in the database.
     * Deleting AID 0 also disconnects the gateway.
     */
    private void syncAccessorys() {
        for (int i = 0; i < sensorList.size(); i++) {
            for (int j = 0; j < sensorWantDelete.size(); j++) {
                final Accessory sensor = sensorList.get(i);
                String refreshUid = sensor.getUID() + sensor.getAID();

                if (!refreshUid.equals(sensorWantDelete.get(j))) {
                    continue;
                }

                int[] aids = new int[] { sensor.getAID() };
                // One delete command per accessory, each carrying a single AID.
                gateway.cmd20DeleteAccessoryItems(1, aids);

                if (sensor.getAID() == 0) {
                    gateway.disconnect();
                }
                sensorList.remove(sensor);
                // the next sensor has moved into slot i
                i--;

                syncAccessoryList(sensor);

                DatabaseManager dataManager = new DatabaseManager(Activity_Gateway_Sensor_List.this);
                // The database record must still exist here, because its primary key is used to
                // remove the accessory's group links before the record itself is deleted.
                int groupType = (int) dataManager.getAccessoryByUIDAID(sensor.getUID(), sensor.getAID())
                        .getDatabasePrimaryKey();
                dataManager.deleteGroupAccessory(groupType);

                // Groups left without accessories are removed next, and only then the accessory
                // row.
                dataManager.deleteNoUsedGroup();

                dataManager.deleteAccessoryByUIDAID(sensor.getUID(), sensor.getAID(), false);
                // Each row matches at most one key, so the search moves on to the next row. After
                // the i-- above, that row is at the same index.
                break;
            }
        }
        // Deletion only happens in edit mode, since sensorWantDelete is empty outside it. The
        // simulated click therefore leaves edit mode, clears the selection and redraws the list.
        actionBarRightBtn.performClick();
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String mstrUid,
            ArrayList<AccessoryDevicePushDataInfo> arrayList) {

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String mstrUid,
            ArrayList<AccessoryDevicePushDataInfo> arrayList) {

    }
	
	/**
	 * Removes the accessory from the global lists kept by AllDeviceList through deleAccItem.
	 */
	private void syncAccessoryList(Accessory accessory) {
		AllDeviceList.deleAccItem(accessory);
    }
	
}
