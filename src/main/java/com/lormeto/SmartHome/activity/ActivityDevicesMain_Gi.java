/*
 * Main device dashboard. It loads saved gateways and cameras from the local SQLite table into the
 * shared AllDeviceList.mDeviceList and mCameraList lists, reusing objects that are still online,
 * and starts connections for newly created gateways. Gateway listener callbacks buffer accessory
 * batches per uid on worker threads, persist them through DatabaseManager and rebuild
 * AllDeviceList.mAccessoryList. refreshUI then counts accessories by type and enables or greys out
 * each category tile. A sliding side menu and the tiles open list, add-device and info screens,
 * and onActivityResult drives the multi-step add-gateway flow by request code. connectCount, a
 * 15-second timer and disconnectCount decide when the loading dialog closes and when init may run.
 */
package com.lormeto.SmartHome.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;
import com.tutk.SmartHome.dev.Accessory.Function_Status;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.addDevices.Activity_AddDevice_Gi_11;
import com.lormeto.SmartHome.activity.addDevices.Activity_AddDevice_Gi_12;
import com.lormeto.SmartHome.activity.addDevices.Activity_AddDevice_Gi_16;
import com.lormeto.SmartHome.activity.addDevices.Activity_AddDevice_Gi_9;
import com.lormeto.SmartHome.activity.addDevices.QrCodeActivity;
import com.lormeto.SmartHome.activity.devicelist.Activity_Pir_List;
import com.lormeto.SmartHome.activity.devicelist.Activity_SmartPlug_List;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_List;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Ifttt_Gateway_List;
import com.lormeto.SmartHome.activity.devicelist.group.Activity_GroupList;
import com.lormeto.SmartHome.activity.devicelist.radiator.Activity_Radiator_List;
import com.lormeto.SmartHome.activity.slidingmenu.Activity_Event_GatewayList;
import com.lormeto.SmartHome.activity.slidingmenu.SlidingmenuScheduleActivity;
import com.lormeto.SmartHome.base.KalayHomeApplication;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.fcm.ThreadTPNS;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements IRegisterSmartDevListener so that gateways built by SmartDevFactory in init, which
 * receive this activity, can report connection changes to connectionStatusChanged. The data and
 * password callbacks at the end of the class are empty.
 */
public class ActivityDevicesMain_Gi extends FragmentActivity implements View.OnClickListener, IRegisterSmartDevListener {

	private static final String TAG = "ActivityDevicesMain";

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult. That switch
	 * acts only on the values it names, so a new screen needs its own case there; every other code
	 * falls through to the closing UI refresh.
	 */
	private static final int REQUEST_CODE_ACCESSORY_LIST = 11;
	private static final int REQUEST_CODE_GATEWAY_LIST = 16;
	/**
	 * REQUEST_CODE_KALAYCAM_VIEW and REQUEST_CODE_DEVICELIST are both 101. A result from
	 * DeviceListActivity therefore runs the REQUEST_CODE_KALAYCAM_VIEW case, which disconnects
	 * every camera in mCameraList.
	 */
	private static final int REQUEST_CODE_KALAYCAM_VIEW = 101;
	private static final int REQUEST_CODE_DEVICELIST = 101;
	private static final int OPEN_SLIDINGMENU = 103;
	private static final int ADD_PROHOME_QR_OK = 118;
	private static final int ADD_PROHOME_CHECK = 119;
	private static final int ADD_PROHOME_OKOK = 120;
	private static final int ADD_PROHOME_FAIL = 121;
	private static final int ADD_GATEWAY_KALAYCAM_RESULT = 122;

	/**
	 * Holds the loading dialog while it is up. It is reset to null on dismiss or on cancel, so a
	 * null value means no dialog is on screen. It is read and written only inside runOnUiThread
	 * blocks.
	 */
	private IOTCProgressDialog ProgressDialog = null;
	/**
	 * Static and public, so it outlives this activity instance. init clears and refills it from
	 * the database, initByRestart and onActivityResult disconnect its cameras, and onCreate
	 * searches it when a push notification is opened.
	 */
	public static List<HomeAutomationCamera> mCameraList = new ArrayList<>();
	private SharedPreferences preferences;

	private Button button_smartplug;
	private Button button_sos;
	private ImageButton button_gateway;
	private Button button_ipcam;
	private Button button_doorbell;
	private Button button_doorsensor;
	private Button button_smoke;
	private Button button_pir;
	private Button button_vibrationsensor;
	private Button button_siren;
	private Button button_radiator;
	private Button button_temperature;
	private Button button_watersensor;
	/**
	 * Guards tempAcc and cmdCountTag. The listener callbacks below start a new thread for each
	 * report, so several threads can touch these at once.
	 */
	private final Object lock = new Object();
	/**
	 * Running sum of the values returned by AllDeviceList.get17CMDInfo across receiveSensorAllType
	 * calls. It is changed only while holding lock, and a UI refresh is posted when the sum comes
	 * back to 0.
	 */
	public int cmdCountTag = 0;

	private SlidingMenu slidingMenu;
	/**
	 * SharedPreferences file and key for the newsletter popup flag. The flag is read with a
	 * default of true, so the popup shows until the user taps OK once in setup_dialog.
	 */
	public static final String PROHOME_INFO = "ProHome Info";
	public static final String INFO_POPUP = "Info";
	private Boolean info_popup = true;
	public static final int CLASS_CODE_IPCAM = 1023;

	private TextView textView_sos_count = null;
	private TextView textView_ipcam_count = null;
	private TextView textView_smartplug_count = null;
	private TextView textView_vibration_count = null;
	private TextView textView_doorsensor_count = null;
	private TextView textView_watersensor_count = null;
	private TextView textView_siren_count = null;
	private TextView textView_radiator_count = null;
	private TextView textView_temperature_count = null;
	/**
	 * Both handlers are created while the activity is being constructed on the main thread, so
	 * their posted runnables run on the UI thread. timerHandle delays the jump to the camera list,
	 * and timerHandleInfo delays the popup and the first gateway commands.
	 */
	private final Handler timerHandle = new Handler();
	private final Handler timerHandleInfo = new Handler();
	private TextView textView_smoke_count = null;
	private TextView textView_pir_count = null;

	private TextView header = null;
	private TextView prompt1 = null;
	/**
	 * Tracks which step the add prompt is at. The first tap on button1 only sets it and changes
	 * the prompt text; the second tap shows the reset-first dialog. refresh_view sets it back to
	 * false while no gateway or camera exists.
	 */
	private boolean lastPrompt = false;
	/**
	 * Set after a gateway is added. The gateway list opens once, and the flag is cleared, when an
	 * accessory list completes in receiveAccessoryAll or when init's 15-second timer fires,
	 * provided at least one gateway is known.
	 */
	private boolean toGatewayList = false;

	/**
	 * Fallback that closes the loading dialog 15 seconds after init. It is replaced on every init
	 * and cancelled when all gateways report offline, when a full accessory list arrives, or in
	 * onDestroy.
	 */
	private Timer timerConnectionTimeOut;
	
	/**
	 * Appended to the query's order clause in init, so at most 1000 device rows are read.
	 */
	public static final int DEVICE_MAX_LIMITS = 1000;

	/**
	 * Number of device disconnects still pending after a restart. While it is nonzero, init and
	 * initByRestart return at once, so the lists are not rebuilt while old sessions are still
	 * closing.
	 */
	private final AtomicInteger disconnectCount = new AtomicInteger();

	/**
	 * Number of gateways that have not yet reported a non-connecting status. init sets it to the
	 * size of mDeviceList, and connectionStatusChanged closes the dialog when it reaches 0.
	 */
	private final AtomicInteger connectCount = new AtomicInteger();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestFeature before setContentView. The built-in action bar is then
		// hidden because setupActionBar wires the title bar from the layout instead.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_devices_main);

		// Order matters. runOnUiThread called from the UI thread runs immediately, so init ends
		// with a synchronous refreshUI. That call needs header from setupActionBar and the tile
		// views from findView to be set first.
		setupActionBar();
		setupSlideMenu();
		findView();
		init();

		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two-tap prompt. The first tap only advances the hint text. The second asks the
				// user to reset the device and then opens the QR scanner, whose result returns as
				// ADD_PROHOME_QR_OK.
				if (lastPrompt) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDevicesMain_Gi.this);
					builder.setTitle(R.string.tips_reset_the_device_first_title);
					builder.setMessage(R.string.tips_reset_the_device_first);
					builder.setPositiveButton(R.string.ok,
							(dialog, which) -> {
								Intent intent2 = new Intent();
								startActivityForResult(intent2.setClass(ActivityDevicesMain_Gi.this, QrCodeActivity.class), ADD_PROHOME_QR_OK);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							})
							.show();
				} else {
					lastPrompt = true;
					prompt1.setText(getText(R.string.adddev_tips_prompt21));
				}

			}
		});

		// prompt1 is looked up only after init has already run refresh_view, which skips it while
		// it is null. The refresh_view call that follows sets its starting text.
		prompt1 = (TextView) findViewById(R.id.text_prompt1);

		refresh_view();

		LinearLayout layout_smartplug = (LinearLayout) findViewById(R.id.layout_plug);
		// Shifts each tile up by 18 pixels. Before layout, a view's top is still 0, so getY()
		// returns only its translation and setY leaves an offset of -18 that survives layout.
		layout_smartplug.setY(layout_smartplug.getY() - 18);

		LinearLayout layout_ipcamera = (LinearLayout) findViewById(R.id.layout_ipcamera);
		layout_ipcamera.setY(layout_ipcamera.getY() - 18);

		LinearLayout layout_sos = (LinearLayout) findViewById(R.id.layout_sos);
		layout_sos.setY(layout_sos.getY() - 18);

		LinearLayout layout_door = (LinearLayout) findViewById(R.id.layout_door);
		layout_door.setY(layout_door.getY() - 18);

		LinearLayout layout_smoke = (LinearLayout) findViewById(R.id.layout_smoke);
		layout_smoke.setY(layout_smoke.getY() - 18);

		LinearLayout layout_pir = (LinearLayout) findViewById(R.id.layout_pir);
		layout_pir.setY(layout_pir.getY() - 18);

		LinearLayout layout_vibrate = (LinearLayout) findViewById(R.id.layout_vibrate);
		layout_vibrate.setY(layout_vibrate.getY() - 18);

		LinearLayout layout_water = (LinearLayout) findViewById(R.id.layout_water);
		layout_water.setY(layout_water.getY() - 18);

		LinearLayout layout_siren = (LinearLayout) findViewById(R.id.layout_siren);
		layout_siren.setY(layout_siren.getY() - 18);

		LinearLayout layout_temperature = (LinearLayout) findViewById(R.id.layout_temperature);
		layout_temperature.setY(layout_temperature.getY() - 18);

		LinearLayout layout_radiator = (LinearLayout) findViewById(R.id.layout_radiator);
		layout_radiator.setY(layout_radiator.getY() - 18);

		// With a German locale, the door sensor label is shrunk to 13.6; setTextSize with a single
		// float uses scaled pixels.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
			LinearLayout layout_doorsensor = (LinearLayout) findViewById(R.id.layout_door);
			TextView textView_doorsensor_name = (TextView) layout_doorsensor.findViewById(R.id.textView_doorsensor_name);
			textView_doorsensor_name.setTextSize((float) 13.6);
		}

		SharedPreferences settings00 = getSharedPreferences(PROHOME_INFO, MODE_PRIVATE);
		if (settings00 != null) {
			info_popup = settings00.getBoolean(INFO_POPUP, true);
		}

		if (info_popup) {
			// The newsletter dialog is posted 200 ms later rather than built inline. setup_dialog
			// shows it, and the stored flag keeps it from coming back once the user confirms.
			timerHandleInfo.postDelayed(timerRunInfo, 200);
		}

		// Requests the push token on every creation. startFcm stores the token and starts
		// ThreadTPNS only if the fetch succeeds.
		startFcm();

		// Handles a launch from a notification tap. Gateways are searched first, and a match opens
		// the gateway list and returns from onCreate; otherwise a camera match opens the device
		// list. Both screens receive the full extras. If no uid matches, or dev_uid is missing
		// (equals(null) is false), the dashboard just stays open.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			boolean isPushClick = extras.getBoolean("push_click");
			if (isPushClick) {
				String devuid = extras.getString("dev_uid");
				for (SmartDevBase item : AllDeviceList.mDeviceList) {
					if (item.mstrUid.equals(devuid)) {
						Intent intent = new Intent(ActivityDevicesMain_Gi.this,
								Activity_Gateway_List.class);
						intent.putExtras(extras);
						startActivityForResult(intent, REQUEST_CODE_GATEWAY_LIST);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						return;
					}
				}

				for (HomeAutomationCamera item : mCameraList) {
					if (item.getCamera().uid.equals(devuid)) {
						Intent intent = new Intent(ActivityDevicesMain_Gi.this,
								DeviceListActivity.class);
						intent.putExtras(extras);
						startActivityForResult(intent, REQUEST_CODE_DEVICELIST);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds the newsletter dialog from a layout. OK dismisses it and writes INFO_POPUP as false
	 * with a synchronous commit, so later creations skip it. Cancel only dismisses, so the dialog
	 * appears again the next time the activity is created.
	 */
	private void setup_dialog() {
		final View layout_newsletter = getLayoutInflater().inflate(R.layout.activity_newsletter, null);
		final Dialog dialog = new AlertDialog.Builder(this).setView(layout_newsletter).show();

		LinearLayout llayout_ok = (LinearLayout) layout_newsletter.findViewById(R.id.llayout_ok);
		LinearLayout cancle = (LinearLayout) layout_newsletter.findViewById(R.id.llayout_cancle);
		llayout_ok.setOnClickListener(v -> {
			dialog.dismiss();
			SharedPreferences settings2 = getSharedPreferences(PROHOME_INFO, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings2.edit();
			editor.putBoolean(INFO_POPUP, false);

			// Commit the edits!
			editor.commit();
		});

		cancle.setOnClickListener(v -> dialog.dismiss());
	}

	private final Runnable timerRunInfo = new Runnable() {
		public void run() {
			setup_dialog();
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Every return to this screen after it was stopped goes through initByRestart, which
		// either rebuilds the lists directly or first tears down all sessions.
		initByRestart();
	}

	/**************************************************
	 * ActionBar
	 **************************************************/
	private void setupActionBar() {
		RelativeLayout layout_bar = (RelativeLayout) findViewById(R.id.title_bar_layout);

		header = (TextView) layout_bar.findViewById(R.id.bar_text);
		header.setText(getText(R.string.title_activity_devicelist));
		header.setTextSize(20);

		ImageButton button_bar_back = (ImageButton) layout_bar.findViewById(R.id.bar_left_back);
		button_bar_back.setVisibility(View.VISIBLE);
		button_bar_back.setBackgroundResource(R.drawable.btn_action_back);
		button_bar_back.setOnClickListener(this);

		ImageButton button_bar_left = (ImageButton) layout_bar.findViewById(R.id.bar_left_btn);
		button_bar_left.setVisibility(View.VISIBLE);
		button_bar_left.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
		button_bar_left.setOnClickListener(this);
	}

	/************************************************************************
	 * SlideMenu
	 ************************************************************************/
	private void setupSlideMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setMenu(R.layout.slide_menu);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		Button btnAllDevices = (Button) findViewById(R.id.btnAllDevices);
		btnAllDevices.setTag("btnAllDevices");
		btnAllDevices.setOnClickListener(this);

		Button btnGroup = (Button) findViewById(R.id.btnGroups);
		btnGroup.setTag("btnGroups");
		btnGroup.setOnClickListener(this);

		Button btnSchedule = (Button) findViewById(R.id.btnschedule);
		btnSchedule.setTag("btnschedule");
		btnSchedule.setOnClickListener(this);

		Button btneventlist = (Button) findViewById(R.id.btneventlist);
		btneventlist.setTag("btneventlist");
		btneventlist.setOnClickListener(this);

		Button btnAddGateway = (Button) findViewById(R.id.btnAddGateway);
		btnAddGateway.setTag("btnAddGateway");
		btnAddGateway.setOnClickListener(this);

		Button btnAddCamera = (Button) findViewById(R.id.btnAddCamera);
		btnAddCamera.setTag("btnAddCamera");
		btnAddCamera.setOnClickListener(this);

		Button btnAddDoorbell = (Button) findViewById(R.id.btnAddDoorbell);
		btnAddDoorbell.setTag("btnAddDoorbell");
		btnAddDoorbell.setOnClickListener(this);

		Button btnIfttt = (Button) findViewById(R.id.btnIfttt);
		btnIfttt.setTag("btnIfttt");
		btnIfttt.setOnClickListener(this);

		Button btnHelp = (Button) findViewById(R.id.btnHelp);
		btnHelp.setTag("btnHelp");
		btnHelp.setOnClickListener(this);

		Button btnInformation = (Button) findViewById(R.id.btnInformation);
		btnInformation.setTag("btnInformation");
		btnInformation.setOnClickListener(this);

		Button btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setTag("btnInfo");
		btnInfo.setOnClickListener(this);
	}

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

		/*******************************************************
		 * 设备计数刷新
		 ******************************************************/
		textView_sos_count.setVisibility(View.GONE);
		textView_ipcam_count.setVisibility(View.GONE);
		textView_smartplug_count.setVisibility(View.GONE);
		textView_doorsensor_count.setVisibility(View.GONE);
		textView_watersensor_count.setVisibility(View.GONE);
		textView_vibration_count.setVisibility(View.GONE);
		textView_smoke_count.setVisibility(View.GONE);
		textView_pir_count.setVisibility(View.GONE);
		textView_siren_count.setVisibility(View.GONE);
		textView_radiator_count.setVisibility(View.GONE);
		textView_temperature_count.setVisibility(View.GONE);

	}

	/**
	 * Reads the onTrimMemory flag from the default preferences. If reading fails, the
	 * application's restartOnBackground decides instead. A true value means every camera and
	 * gateway is disconnected and init rebuilds the lists afterwards; false means init runs at
	 * once and reuses objects that are still online.
	 */
	private void initByRestart() {
		if (disconnectCount.get() != 0) {
			return;
		}
		boolean onTrimMemory;
		try {
			if (preferences == null) {
				preferences = PreferenceManager.getDefaultSharedPreferences(this);
			}
			onTrimMemory = preferences.getBoolean("onTrimMemory", false);
		} catch (Exception e) {
			e.printStackTrace();
			onTrimMemory = KalayHomeApplication.restartOnBackground();
		}
		Log.i(TAG, "initByRestart restartOnBackground: " + onTrimMemory);
		if (onTrimMemory) {
			// Set the count to the total before any disconnect starts. Each callback counts down
			// and init returns until the count is 0 (a gateway callback calls it only then), so
			// only the last callback rebuilds the lists. Example: 2 gateways and 1 camera give 3,
			// and the third callback does the reload.
			disconnectCount.set(AllDeviceList.mDeviceList.size() + mCameraList.size());
			// With no devices at all, there is nothing to disconnect, so only the UI is refreshed;
			// the count stays 0 for later calls.
			if (disconnectCount.get() == 0) {
				runOnUiThread(rUIAdapter);
				return;
			}
			setProgressDialogShow();
			// Cameras are disconnected one by one on this thread and counted down right away. The
			// init posted after each one returns until the count reaches 0. Example: with 2
			// cameras and no gateways, the count goes 2, 1, 0, and only the second init runs.
			for (HomeAutomationCamera c : mCameraList) {
				c.disconnectCamera();
				Log.i("InitCamActivity",
						"IOTCamera--disconnect" + "  dev_uid = " + c.getCamera().uid);
				disconnectCount.getAndDecrement();
				runOnUiThread(ActivityDevicesMain_Gi.this::init);
			}
			for (SmartDevBase d : AllDeviceList.mDeviceList) {
				// A gateway counts down in its disconnect callback. Only the callback that brings
				// the count to 0 posts init, on the UI thread because the callback may come from
				// another thread.
				d.disconnect(() -> {
					if (disconnectCount.decrementAndGet() == 0) {
						runOnUiThread(ActivityDevicesMain_Gi.this::init);
					}
				});
			}
		} else {
			init();
		}
	}

	/**
	 * Rebuilds the three shared lists from the database. It returns at once while disconnectCount
	 * is nonzero, because initByRestart calls it several times during a teardown.
	 */
	private void init() {
		if (disconnectCount.get() != 0) {
			return;
		}
		Log.i(TAG, "init");
		// Snapshots the old lists before clearing them, so that gateways and cameras that are
		// still connected can be moved into the new lists instead of being reconnected.
		List<SmartDevBase> oldDevices = new ArrayList<>(AllDeviceList.mDeviceList);
		List<HomeAutomationCamera> oldCameras = new ArrayList<>(mCameraList);
		AllDeviceList.mAccessoryList.clear();
		AllDeviceList.mDeviceList.clear();
		mCameraList.clear();
		DatabaseManager dataManager = new DatabaseManager(this);
		// Accessories come straight from the database here. They are replaced per gateway once
		// receiveAccessoryAll gets a full list.
		AllDeviceList.mAccessoryList.addAll(dataManager.getAccessories());

		SQLiteDatabase db = dataManager.getReadableDatabase();
		// Column order must match the cursor indexes 0 to 10 read below. The LIMIT clause rides
		// inside the order-by argument, giving "ORDER BY _id LIMIT 1000".
		Cursor cursor = db.query("SmartDevBase", new String[]{
						"_id", "mstrUid", "musClassCode", "mstrProdName",
						"mstrName", "mstrPwd", "mnSmartLoc",
						"event_notification", "camera_channel", "snapshot","ask_format_sdcard"
				}, null, null, null,
				null, "_id LIMIT " + DEVICE_MAX_LIMITS);
		// Becomes true only when a new gateway object is created. That is the case where a
		// connection must be awaited, so the loading dialog is shown.
		boolean isConnect = false;
		while (cursor.moveToNext()) {
			long _id = cursor.getLong(0);
			String dev_uid = cursor.getString(1);
			ClassCode eClassCode = ClassCode.map((short) cursor.getInt(2));
			String strProdName = cursor.getString(3);
			String mstrName = cursor.getString(4);
			String strPwd = cursor.getString(5);
			int mnSmartLoc = cursor.getInt(6);
			int eventNotification = cursor.getInt(7);
			int camera_channel = cursor.getInt(8);
			byte[] snapshot = cursor.getBlob(9);
			int askFormatSdcard = cursor.getInt(10);
			Log.i(TAG,
					"init usClassCode = " + eClassCode + " dev_uid = " + dev_uid +
							"  ,strProdName:" + strProdName + "  ,mstrName:" + mstrName
			);

			// For IP_Camera rows, an old camera with the same uid is reused only if its session is
			// still connected. Otherwise the row falls through to the factory below and a new
			// camera object is built.
			if (eClassCode == ClassCode.IP_Camera) {
				HomeAutomationCamera cam = null;
				for (HomeAutomationCamera c : oldCameras) {
					if (c.getCamera().uid.equals(dev_uid)) {
						cam = c;
						break;
					}
				}
				// reuse a camera that is still online
				if (cam != null && cam.getCamera().isSessionConnected()) {
					// Refreshes the fields that are stored in the database, because the row may
					// have been edited while the camera stayed connected. Only a stored value of 1
					// turns on the SD-card format tip.
					cam.getCamera().DBID = _id;
					cam.getCamera().status = "";
					cam.getCamera().eventNotification = eventNotification;
					cam.getCamera().channel = camera_channel;
					cam.getCamera().showTipsForFormatSDCard = askFormatSdcard==1;
					mCameraList.add(cam);
					continue;
				}
			} else {
				TUTK_Gateway tempGatway = null;
				for (SmartDevBase sd : oldDevices) {
					// Only an old entry that is a TUTK_Gateway with the same uid qualifies; any
					// other device type is always rebuilt.
					if (sd.mstrUid.equals(dev_uid) && sd instanceof TUTK_Gateway) {
						tempGatway = (TUTK_Gateway) sd;
						break;
					}
				}

				// reuse a gateway that is still online
				if (tempGatway != null && tempGatway.mIsOnline) {
					Log.i(TAG, "init tempGatway mIsOnline dev_uid = " + dev_uid);
					// Copies the row values onto the live gateway and points its sensor and
					// connection listeners at this activity instance. After a restart, the reused
					// object would otherwise still report to the previous instance.
					tempGatway.mstrPwd = strPwd;
					tempGatway.mstrProdName = strProdName;
					tempGatway.mstrName = mstrName;
					tempGatway.mnSmartLoc = mnSmartLoc;
					tempGatway.musClassCode = eClassCode;
					tempGatway.delegate_Gateway_Sensor = mIRegisterGatewaySensorListener;
					tempGatway.listener = this;

					// Because the gateway is already online, the version and accessory queries are
					// sent right away. The gateway is still counted in connectCount below.
					tempGatway.cmd29QueryDeviceVersionFunction();
					tempGatway.cmd31GetAllTypeandAccessoryItems();
					AllDeviceList.mDeviceList.add(tempGatway);
					continue;
				}
			}

			// Reached for new rows and for devices that are offline or absent from the old lists.
			// A null from the factory is skipped. A device that is neither a camera nor a
			// TUTK_Gateway is added to no list, so it does not appear on this screen.
			SmartDevBase newDev = SmartDevFactory.onStart_NewSmartDev(dev_uid, eClassCode, strPwd, strProdName, mstrName, mnSmartLoc, this);
			if (newDev != null) {
				if (eClassCode == ClassCode.IP_Camera) {
					HomeAutomationCamera cam = (HomeAutomationCamera) newDev;
					cam.getCamera().DBID = _id;
					cam.getCamera().status = "";
					cam.getCamera().eventNotification = eventNotification;
					cam.getCamera().channel = camera_channel;
					cam.getCamera().showTipsForFormatSDCard = askFormatSdcard==1;
					mCameraList.add(cam);
				} else if (newDev instanceof TUTK_Gateway) {
					Log.i(TAG, "init create TUTK_Gateway dev_uid = " + dev_uid);

					TUTK_Gateway finalTempGatway = (TUTK_Gateway) newDev;
					finalTempGatway.delegate_Gateway_Sensor = mIRegisterGatewaySensorListener;
					// For a newly created gateway, the first commands are sent 200 ms later on the
					// UI thread instead of immediately.
					timerHandleInfo.postDelayed(() -> {
						finalTempGatway.cmd29QueryDeviceVersionFunction();
						finalTempGatway.cmd31GetAllTypeandAccessoryItems();
					}, 200);
					AllDeviceList.mDeviceList.add(finalTempGatway);
					isConnect = true;
				}
			}

		}
		// Both the cursor and the database are closed before any UI work. The database is opened
		// again by each DatabaseManager the callbacks create.
		cursor.close();
		db.close();

		// Counts every gateway in the rebuilt list, reused online ones included. Each must report
		// a status other than connecting or connected before connectionStatusChanged closes the
		// dialog early.
		connectCount.set(AllDeviceList.mDeviceList.size());
		for (SmartDevBase item : AllDeviceList.mDeviceList) {
			Log.i("init usClassCode", "-- dev_uid = " + item.mstrUid);
		}
		Log.i("Text_Toco", "initDeviceList---connectCount.get(): " + connectCount.get());
		// Runs refreshUI at once when init is on the UI thread, which also closes any dialog
		// already shown. The dialog is then shown again just below if a new gateway is connecting.
		runOnUiThread(rUIAdapter);

		if (isConnect) {
			setProgressDialogShow();
		}

		// Only one timeout may run at a time. A repeated init cancels the earlier timer before
		// scheduling its own 15-second one.
		if (timerConnectionTimeOut != null) {
			timerConnectionTimeOut.cancel();
		}
		timerConnectionTimeOut = new Timer();
		// Runs on the Timer's own thread. setProgressDialogDismiss posts its work to the UI
		// thread, and the gateway list opens only if an add set toGatewayList and at least one
		// gateway exists.
		timerConnectionTimeOut.schedule(new TimerTask() {
			@Override
			public void run() {
				setProgressDialogDismiss();
				if (toGatewayList && getGatewayNumber() > 0) {
					toGatewayList = false;
					Intent gatewayList = new Intent(ActivityDevicesMain_Gi.this, Activity_Gateway_List.class);
					startActivityForResult(gatewayList, REQUEST_CODE_GATEWAY_LIST);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}, 15 * 1000);
	}

	/**
	 * Posted 1.5 seconds after a camera or doorbell is added successfully. It opens the camera
	 * device list under REQUEST_CODE_DEVICELIST.
	 */
	private final Runnable toDeviceListActivity = () -> {
		Intent intent = new Intent();

		startActivityForResult(intent.setClass(ActivityDevicesMain_Gi.this, DeviceListActivity.class), REQUEST_CODE_DEVICELIST);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A single intent is reused by whichever case needs to start the next step of the add
		// flow.
		Intent actvityIntent = new Intent();
		switch (requestCode) {
			case REQUEST_CODE_KALAYCAM_VIEW: {
				Log.i("IOTCamera", "onActivityResult---REQUEST_CODE_KALAYCAM_VIEW----" +
						" requestCode:" + requestCode + "  ,resultCode:" + resultCode);
				// Emits every camera on the calling thread, while observeOn moves each
				// disconnectCamera call onto an RxJava io thread, so the UI thread is not blocked
				// by the teardown.
				Observable.<HomeAutomationCamera>create(emitter -> {
							for (HomeAutomationCamera cc : mCameraList) {
								emitter.onNext(cc);
							}
						})
						.observeOn(Schedulers.io())
						.subscribe(new Consumer<HomeAutomationCamera>() {
							@Override
							public void accept(HomeAutomationCamera v) throws Throwable {
								v.disconnectCamera();
							}
						});
				break;
			}

			// No action is taken here; the shared refresh after the switch updates the tiles after
			// the gateway list closes.
			case REQUEST_CODE_GATEWAY_LIST: {
				break;
			}

			// Result of the Activity_AddDevice_Gi_9 check step. "ok" leads to
			// Activity_AddDevice_Gi_12 under ADD_PROHOME_OKOK, and "fail" leads to
			// Activity_AddDevice_Gi_11 under ADD_PROHOME_FAIL. Missing data or any other value
			// ends the flow with no new screen.
			case ADD_PROHOME_CHECK: {
				Log.i("Eric4444", "ADD_PROHOME_CHECK");
				if (data != null) {
					if (data.getExtras() != null) {
						Log.i("Eric4444", "ADD_PROHOME_NOT_NULL");
						if (data.hasExtra("result")) {
							if (data.getStringExtra("result").equals("ok")) {
								actvityIntent.setClass(ActivityDevicesMain_Gi.this, Activity_AddDevice_Gi_12.class);
								startActivityForResult(actvityIntent, ADD_PROHOME_OKOK);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							} else if (data.getStringExtra("result").equals("fail")) {
								actvityIntent.setClass(ActivityDevicesMain_Gi.this, Activity_AddDevice_Gi_11.class);
								startActivityForResult(actvityIntent, ADD_PROHOME_FAIL);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}
					}
				}

				break;
			}

			case ADD_PROHOME_FAIL: {
				Log.i("Eric4444", "ADD_PROHOME_FAIL");
				break;
			}

			// Final success of a new gateway. The push token is registered again, and
			// toGatewayList makes the gateway list open once the gateway is known.
			case ADD_PROHOME_OKOK: {
				Log.i("Eric4444", "ADD_PROHOME_OKOK");
				startFcm();
				toGatewayList = true;

				Toast.makeText(this, getText(R.string.adddev_ok).toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Camera and doorbell adds share this code. Only RESULT_OK triggers the delayed jump
			// to the device list and the success toast.
			case ADD_GATEWAY_KALAYCAM_RESULT: {
				if (resultCode == RESULT_OK)  //为RESULT_OK才执行
				{
					timerHandle.postDelayed(toDeviceListActivity, 1500);

					//设备配置ok
					Toast.makeText(this, getText(R.string.adddev_ok).toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Result of the QR scan. "new" continues to the Gi_9 check step, while "old" counts as
			// already added: it only sets toGatewayList and shows the success toast. The token is
			// refreshed whenever the result carries extras.
			case ADD_PROHOME_QR_OK: {
				if (data != null) {
					if (data.getExtras() != null) {
						startFcm();
						if (data.hasExtra("new")) {
							actvityIntent.putExtras(data.getExtras());
							startActivityForResult(actvityIntent.setClass(ActivityDevicesMain_Gi.this, Activity_AddDevice_Gi_9.class),
									ADD_PROHOME_CHECK);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else if (data.hasExtra("old")) {
							toGatewayList = true;
							Toast.makeText(this, getText(R.string.adddev_ok).toString(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			}

			// A screen opened from the side menu can return the tag of another menu button.
			// onClickByTag replays it as if that button had been tapped. With RESULT_OK, data is
			// expected to be present.
			case OPEN_SLIDINGMENU:
				if (resultCode == RESULT_OK) {
					String btntag = data.getStringExtra("tag");
					onClickByTag(btntag);
				}
				break;

			default:
				break;
		}

		// Every result, including unhandled codes, ends with a UI refresh, which also closes the
		// loading dialog.
		runOnUiThread(rUIAdapter);
	}

	private int getCameraNumber() {
		return mCameraList.size();
	}

	/**
	 * Counts entries whose class code is TUTKGateway, holding the list's monitor because
	 * receiveAccessoryAll walks the same list by index on a worker thread.
	 */
	private int getGatewayNumber() {
		int nCE=0;
		synchronized (AllDeviceList.mDeviceList) {
		for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
			SmartDevBase dev = AllDeviceList.mDeviceList.get(i);
			if (dev.musClassCode == ClassCode.TUTKGateway) {
				nCE++;
			}
		}
		}
		return nCE;
	}

	/**
	 * Returns counts per tile index: 0 gateway, 1 light, 2 plug, 3 camera, 4 door, 5 smoke, 6
	 * water or leak, 7 PIR, 8 gas, 9 vibration, 10 camera sensor, 12 air conditioner, 13 siren, 14
	 * radiator, 15 temperature, 16 SOS. Index 11 stays 0, and types not listed are ignored.
	 * Example: PLUG, Plug_1_Dayang and DOOR_SENSOR give num[2]=2 and num[4]=1.
	 */
	private int[] getDeviceNumber() {
		int[] num = new int[17];

		if (AllDeviceList.mAccessoryList != null) {
			synchronized (AllDeviceList.mAccessoryList) {
			for (int i = 0; i < AllDeviceList.mAccessoryList.size(); i++) {
				switch (AllDeviceList.mAccessoryList.get(i).getType()) {
					case GATEWAY:
						num[0] += 1;
						break;
					case LIGHT:
					case Light_1_Dayang:
					case Light_2_Dayang:
						num[1] += 1;
						break;
					case PLUG:
					case Plug_1_Dayang:
					case Plug_2_Dayang:
						num[2] += 1;
						break;
					case IPCAM:
						num[3] += 1;
						break;
					case DOOR_SENSOR:
					case Door_1_Dayang:
						num[4] += 1;
						break;
					case SMOKE_SENSOR:
						num[5] += 1;
						break;
					case WATERLEAK_SENSOR:
					case LEAK_SENSOR:
						num[6] += 1;
						break;
					case PIR_SENSOR:
					case PIR_1_Dayang:
						num[7] += 1;
						break;
					case GAS_SENSOR:
						num[8] += 1;
						break;
					case VIBRATE_SENSOR:
						num[9] += 1;
						break;
					case IPCAMERA_SENSOR:
						num[10] += 1;
						break;
					case AIR_CONDITIONER:
						num[12] += 1;
						break;
					case SIREN_SENSOR:
						num[13] += 1;
						break;
					case Radiator_ZhongHan:
						num[14] += 1;
						break;
					case Temperature_ZhongHan:
						num[15] += 1;
						break;
					case SOS_SENSOR:
						num[16] += 1;
						break;
					default:
						break;
				}
			}
			}
		}

		return num;
	}

	/**
	 * Safe to call from any thread, since the work is posted to the UI thread. Clearing the field
	 * lets the next setProgressDialogShow build a fresh dialog.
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
	 * Does nothing if a dialog is already showing, so repeated calls from init and initByRestart
	 * leave one dialog. A cancel by the user clears the field through the listener.
	 */
	void setProgressDialogShow() {
		runOnUiThread(() -> {
			if (ProgressDialog == null || !ProgressDialog.isShowing()) {
				ProgressDialog = new IOTCProgressDialog(this).show(null,
						getString(R.string.activity_add_device_progress_loading), false, true,
						30000L);
				ProgressDialog.setCanceledOnTouchOutside(false);

				ProgressDialog.setOnCancelListener(dialog -> ProgressDialog = null);
			}
		});

	}

	/**
	 * Wrapped as a Runnable so worker threads and onActivityResult can hand refreshUI to
	 * runOnUiThread.
	 */
	private final Runnable rUIAdapter = new Runnable() {
		@Override
		public void run() {
			refreshUI();
		}
	};

	/**
	 * Closes the loading dialog, switches between the tile grid and the add prompt, and greys out
	 * every tile when all three lists are empty. Otherwise each tile is active, with a click
	 * listener and a visible count, only when its count from getDeviceNumber is above 0. The
	 * camera tile counts mCameraList instead.
	 */
	private void refreshUI() {
		Log.i(TAG, "refreshUI");
		setProgressDialogDismiss();
		refresh_view();
		if (AllDeviceList.mDeviceList.size() == 0 &&
				AllDeviceList.mAccessoryList.size() == 0 &&
				mCameraList.size() == 0) {
			initViewNum();
			return;
		}

		int[] devnum = getDeviceNumber();

		if (getCameraNumber() > 0) {
			button_ipcam.setBackgroundResource(R.drawable.btn_ipcam);
			button_ipcam.setOnClickListener(this);
			textView_ipcam_count.setVisibility(View.VISIBLE);
			textView_ipcam_count.setText("" + getCameraNumber());
		} else {
			button_ipcam.setBackgroundResource(R.drawable.btn_ipcam_d);
			button_ipcam.setOnClickListener(null);
			textView_ipcam_count.setVisibility(View.INVISIBLE);
		}

		// The gateway button has no greyed-out drawable. Only its click listener is added or
		// removed.
		if (getGatewayNumber() > 0) {
			button_gateway.setOnClickListener(this);
		} else {
			button_gateway.setOnClickListener(null);
		}

		if (devnum[1] > 0) {
			button_sos.setBackgroundResource(R.drawable.btn_main_lighting_switch);
			button_sos.setOnClickListener(this);
			textView_sos_count.setVisibility(View.VISIBLE);
			textView_sos_count.setText("" + devnum[1]);
		} else {
			button_sos.setBackgroundResource(R.drawable.btn_sos_d);
			button_sos.setOnClickListener(null);
			textView_sos_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[2] > 0) {
			button_smartplug.setBackgroundResource(R.drawable.btn_main_smartplug_switch);
			button_smartplug.setOnClickListener(this);
			textView_smartplug_count.setVisibility(View.VISIBLE);
			textView_smartplug_count.setText("" + devnum[2]);
		} else {
			button_smartplug.setBackgroundResource(R.drawable.btn_smartplug_d);
			button_smartplug.setOnClickListener(null);
			textView_smartplug_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[4] > 0) {
			button_doorsensor.setBackgroundResource(R.drawable.btn_main_door_switch);
			button_doorsensor.setOnClickListener(this);
			textView_doorsensor_count.setVisibility(View.VISIBLE);
			textView_doorsensor_count.setText("" + devnum[4]);
		} else {
			button_doorsensor.setBackgroundResource(R.drawable.btn_door_d);
			button_doorsensor.setOnClickListener(null);
			textView_doorsensor_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[5] > 0) {
			button_smoke.setBackgroundResource(R.drawable.btn_main_smoke_switch);
			button_smoke.setOnClickListener(this);
			textView_smoke_count.setVisibility(View.VISIBLE);
			textView_smoke_count.setText("" + devnum[5]);
		} else {
			button_smoke.setBackgroundResource(R.drawable.btn_smoke_d);
			button_smoke.setOnClickListener(null);
			textView_smoke_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[6] > 0) {
			button_watersensor.setBackgroundResource(R.drawable.btn_main_water_switch);
			button_watersensor.setOnClickListener(this);
			textView_watersensor_count.setVisibility(View.VISIBLE);
			textView_watersensor_count.setText("" + devnum[6]);
		} else {
			button_watersensor.setBackgroundResource(R.drawable.btn_water_d);
			button_watersensor.setOnClickListener(null);
			textView_watersensor_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[7] > 0) {
			button_pir.setBackgroundResource(R.drawable.btn_main_pir_switch);
			button_pir.setOnClickListener(this);
			textView_pir_count.setVisibility(View.VISIBLE);
			textView_pir_count.setText("" + devnum[7]);
		} else {
			button_pir.setBackgroundResource(R.drawable.btn_pir_d);
			button_pir.setOnClickListener(null);
			textView_pir_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[9] > 0) {
			button_vibrationsensor.setBackgroundResource(R.drawable.btn_main_vibrate_switch);
			button_vibrationsensor.setOnClickListener(this);
			textView_vibration_count.setVisibility(View.VISIBLE);
			textView_vibration_count.setText("" + devnum[9]);
		} else {
			button_vibrationsensor.setBackgroundResource(R.drawable.btn_vibration_d);
			button_vibrationsensor.setOnClickListener(null);
			textView_vibration_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[13] > 0) {
			button_siren.setBackgroundResource(R.drawable.btn_main_siren_switch);
			button_siren.setOnClickListener(this);
			textView_siren_count.setVisibility(View.VISIBLE);
			textView_siren_count.setText("" + devnum[13]);
		} else {
			button_siren.setBackgroundResource(R.drawable.btn_siren_d);
			button_siren.setOnClickListener(null);
			textView_siren_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[14] > 0) {
			button_radiator.setBackgroundResource(R.drawable.btn_main_radiator_switch);
			button_radiator.setOnClickListener(this);
			textView_radiator_count.setVisibility(View.VISIBLE);
			textView_radiator_count.setText("" + devnum[14]);
		} else {
			button_radiator.setBackgroundResource(R.drawable.btn_raditor_d);
			button_radiator.setOnClickListener(null);
			textView_radiator_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[15] > 0) {
			button_temperature.setBackgroundResource(R.drawable.btn_main_temperature_switch);
			button_temperature.setOnClickListener(this);
			textView_temperature_count.setVisibility(View.VISIBLE);
			textView_temperature_count.setText("" + devnum[15]);
		} else {
			button_temperature.setBackgroundResource(R.drawable.btn_temperature_d);
			button_temperature.setOnClickListener(null);
			textView_temperature_count.setVisibility(View.INVISIBLE);
		}

		if (devnum[16] > 0) {
			button_sos.setBackgroundResource(R.drawable.btn_main_sos_switch);
			button_sos.setOnClickListener(this);
			textView_sos_count.setVisibility(View.VISIBLE);
			textView_sos_count.setText("" + devnum[16]);
		} else {
			button_sos.setBackgroundResource(R.drawable.btn_sos_d);
			button_sos.setOnClickListener(null);
			textView_sos_count.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Any gateway or camera shows the four tile rows and hides the add prompt. With neither, even
	 * if accessories are listed, the header switches to the add-device title, the prompt returns
	 * to its first step, and the rows are hidden.
	 */
	void refresh_view() {
		LinearLayout layout_prompt2 = (LinearLayout) findViewById(R.id.layout_prompt2);
		LinearLayout layout_button1 = (LinearLayout) findViewById(R.id.layout_button1);
		LinearLayout relativeLayout_first = (LinearLayout) findViewById(R.id.relativeLayout_firstlayer);
		LinearLayout relativeLayout_second = (LinearLayout) findViewById(R.id.relativeLayout_secondlayer);
		LinearLayout relativeLayout_third = (LinearLayout) findViewById(R.id.relativeLayout_thirdlayer);
		LinearLayout relativeLayout_fourth = (LinearLayout) findViewById(R.id.relativeLayout_fourthlayer);

		if (getGatewayNumber() > 0 || getCameraNumber() > 0) {
			header.setText(getText(R.string.title_activity_devicelist));
			layout_prompt2.setVisibility(View.GONE);
			layout_button1.setVisibility(View.GONE);
			relativeLayout_first.setVisibility(View.VISIBLE);
			relativeLayout_second.setVisibility(View.VISIBLE);
			relativeLayout_third.setVisibility(View.VISIBLE);
			relativeLayout_fourth.setVisibility(View.VISIBLE);
		} else {
			lastPrompt = false;
			if (prompt1 != null) {
				prompt1.setText(getText(R.string.adddev_tips_prompt11));
			}
			header.setText(getText(R.string.title_activity_add_device));
			layout_prompt2.setVisibility(View.VISIBLE);
			layout_button1.setVisibility(View.VISIBLE);
			relativeLayout_first.setVisibility(View.GONE);
			relativeLayout_second.setVisibility(View.GONE);
			relativeLayout_fourth.setVisibility(View.GONE);
			relativeLayout_third.setVisibility(View.GONE);
		}

	}

	/**
	 * Applies the same disabled state as the else branches in refreshUI to every tile at once. It
	 * is used when no device of any kind is known.
	 */
	void initViewNum() {

		button_ipcam.setBackgroundResource(R.drawable.btn_ipcam_d);
		button_ipcam.setOnClickListener(null);
		textView_ipcam_count.setVisibility(View.INVISIBLE);

		button_gateway.setOnClickListener(null);

		button_sos.setBackgroundResource(R.drawable.btn_sos_d);
		button_sos.setOnClickListener(null);
		textView_sos_count.setVisibility(View.INVISIBLE);

		button_smartplug.setBackgroundResource(R.drawable.btn_smartplug_d);
		button_smartplug.setOnClickListener(null);
		textView_smartplug_count.setVisibility(View.INVISIBLE);

		button_doorsensor.setBackgroundResource(R.drawable.btn_door_d);
		button_doorsensor.setOnClickListener(null);
		textView_doorsensor_count.setVisibility(View.INVISIBLE);

		button_smoke.setBackgroundResource(R.drawable.btn_smoke_d);
		button_smoke.setOnClickListener(null);
		textView_smoke_count.setVisibility(View.INVISIBLE);

		button_watersensor.setBackgroundResource(R.drawable.btn_water_d);
		button_watersensor.setOnClickListener(null);
		textView_watersensor_count.setVisibility(View.INVISIBLE);

		button_pir.setBackgroundResource(R.drawable.btn_pir_d);
		button_pir.setOnClickListener(null);
		textView_pir_count.setVisibility(View.INVISIBLE);

		button_vibrationsensor.setBackgroundResource(R.drawable.btn_vibration_d);
		button_vibrationsensor.setOnClickListener(null);
		textView_vibration_count.setVisibility(View.INVISIBLE);

		button_siren.setBackgroundResource(R.drawable.btn_siren_d);
		button_siren.setOnClickListener(null);
		textView_siren_count.setVisibility(View.INVISIBLE);

		button_radiator.setBackgroundResource(R.drawable.btn_raditor_d);
		button_radiator.setOnClickListener(null);
		textView_radiator_count.setVisibility(View.INVISIBLE);

		button_temperature.setBackgroundResource(R.drawable.btn_temperature_d);
		button_temperature.setOnClickListener(null);
		textView_temperature_count.setVisibility(View.INVISIBLE);
	}

	@Override
	public void connectionStatusChanged(String uid, DevConnStatus mConnStatus, int reason) {
		// Only gateways found in AllDeviceList are tracked; reports for other uids change nothing
		// here.
		TUTK_Gateway gatewayDevice = AllDeviceList.getGatewayByUID(uid);
		if (gatewayDevice != null) {
			//连接断开、在连接、重连
			gatewayDevice.mConnStatus = mConnStatus;
			// Every report other than connecting or connected counts down once, including repeats
			// from the same gateway. Example: with 2 gateways that both fail, the count goes 2, 1,
			// 0; the timeout is then cancelled and the dialog closed without waiting 15 seconds.
			if (mConnStatus != DevConnStatus.DevConnecting && mConnStatus != DevConnStatus.DevConnected) {
				connectCount.getAndDecrement();
				Log.i("ActivityDevicesMain", "connectionStatusChanged---设备离线，连接状态减1: " + connectCount.get());
			}

			if (connectCount.get() == 0) {
				Log.i("ActivityDevicesMain", "connectionStatusChanged---当所有连接状态都离线时，马上取消logding");
				if (timerConnectionTimeOut != null){
					timerConnectionTimeOut.cancel();
					timerConnectionTimeOut = null;
				}

				setProgressDialogDismiss();
			}

		}
	}

	/**
	 * Per-gateway buffer of accessories collected from several receiveAccessoryAll batches until
	 * the batch flagged as last arrives. It is guarded by lock.
	 */
	private HashMap<String, ArrayList<Accessory>> tempAcc = new HashMap<>();
	private final IRegisterGatewaySensorListener mIRegisterGatewaySensorListener = new IRegisterGatewaySensorListener() {
		@Override
		public void receive_7_CheckPasswordReport(String uid, int report, String strPassword) {

		}

		@Override
		public void receive_27_28_AccessoryUpdate(String uid, int mode, Accessory[] pAccessory) {
			if (pAccessory != null) {
				try {
					Accessory mGateway = AllDeviceList.getAccByUIDAID(uid, 0);
					if (mGateway == null || TextUtils.isEmpty(mGateway.getName())) {
						return;
					}
					Glog.D("Sven", "27-28-----  getUID:" + mGateway.getUID() + "  ,getName:" + mGateway.getName());
					DatabaseManager dbMgr = new DatabaseManager(ActivityDevicesMain_Gi.this);
					dbMgr.updateDeviceNameByDeviceUId(uid, mGateway.getName());

					// The arm state and last mode are taken from the first element only, when it
					// carries the arm function.
					if (pAccessory[0] != null) {
						for (Function_Status fs : pAccessory[0].getFunctionStatus()) {
							if (fs.nFunctionCode == FUNCTION_CODE.GATEWAY_GET_ALARM_MODE || fs.nFunctionCode == FUNCTION_CODE.GATEWAY_EDIT_ALARM_MODE) {
								mGateway.setArm(pAccessory[0].getArm());
								mGateway.setLast_mode(pAccessory[0].getLast_mode());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void receive_27_28_Only_N_DataInfo(String uid, int n, byte[] pData, boolean isLastCMD) {
		}

		@Override
		public void receiveAccessoryAll(String uid, int mLast_mode, int mArm, Accessory[] pAccessory, boolean isLastCMD) {
			Log.i(TAG, "receiveAccessoryAll: uid = " + uid + " paringStatus = " + mLast_mode + " isLastCMD = " + isLastCMD);
			if (pAccessory == null) {
				return;
			}
			new Thread(() -> {
				synchronized (lock) {
					if (tempAcc == null) {
						tempAcc = new HashMap<>();
					}
					ArrayList<Accessory> mAccessoryList = tempAcc.get(uid);
					if (mAccessoryList == null) {
						mAccessoryList = new ArrayList<>();
						tempAcc.put(uid, mAccessoryList);
					}
					for (Accessory acc : pAccessory) {
						for (Iterator<Accessory> iterator = mAccessoryList.iterator(); iterator.hasNext(); ) {
							Accessory next = iterator.next();
							if (next.getUID().equals(acc.getUID())
									&& next.getAID() == acc.getAID()
									&& next.getType() == acc.getType()) {
								iterator.remove();
							}
						}
						mAccessoryList.add(acc);
					}
					if (!isLastCMD) {
						return;
					}
					// On the last batch, the buffer entry is dropped so the next full report for
					// this gateway starts empty.
					tempAcc.remove(uid);

					DatabaseManager dataManager = new DatabaseManager(ActivityDevicesMain_Gi.this);
					// The shared lists are locked while they are walked by index and rebuilt, as
					// init and refreshUI may change or read them on the UI thread meanwhile.
					synchronized (AllDeviceList.mDeviceList) {
					for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
						SmartDevBase mGateway = AllDeviceList.mDeviceList.get(i);
						if (uid.equalsIgnoreCase(mGateway.mstrUid)) {
							TUTK_Gateway d = (TUTK_Gateway) mGateway;
							// The gateway takes the merged list. In the shared list, its entries
							// with AID other than 0 are removed and the merged ones added; the
							// gateway's own AID-0 entry is kept. j-- keeps the index on the
							// element that moved into the removed slot.
							d.pAccessory = mAccessoryList;

							synchronized (AllDeviceList.mAccessoryList) {
							for (int j = 0; j < AllDeviceList.mAccessoryList.size(); j++) {
								if (AllDeviceList.mAccessoryList.get(j).getUID().equals(uid) && AllDeviceList.mAccessoryList.get(j).getAID() != 0) {
									AllDeviceList.mAccessoryList.remove(j);
									j--;
								}
							}
							AllDeviceList.mAccessoryList.addAll(mAccessoryList);
							}
							// For a TUTKGateway, an AID-0 GATEWAY accessory is created if none
							// exists, and then it is inserted into or updated in the database
							// depending on haveAccessory.
							if (d.musClassCode == ClassCode.TUTKGateway) {
								Accessory mAccessory = AllDeviceList.getAccByUIDAID(uid, 0);
								if (mAccessory == null) {
									mAccessory = AccessoryFactory.newAccessory(uid, 0, AccessoryType.GATEWAY, 0);
									AllDeviceList.mAccessoryList.add(mAccessory);
									Glog.D("Sven", "-----add  getUID:" + mAccessory.getUID() + "  ,getName:" + mAccessory.getName() + "  ,getAID:" + mAccessory.getAID());
								} else {
									Glog.D("Sven", "-----  getUID:" + mAccessory.getUID() + "  ,getName:" + mAccessory.getName() + "  ,getAID:" + mAccessory.getAID());

								}
								if (!dataManager.haveAccessory(mAccessory.getUID(), mAccessory.getAID(), mAccessory.getType())) {
									dataManager.addAccessory(mAccessory.getUID(), mAccessory.getAID(), mAccessory.getType(), null,
											mAccessory.getName(), mAccessory.getFWVersion(), mAccessory.getAvatorPath());
								} else {
									dataManager.updateAccessory(mAccessory.getUID(), mAccessory.getAID(), mAccessory.getType(), null,
											mAccessory.getName(), mAccessory.getFWVersion(), mAccessory.getAvatorPath());
								}
							}
							//用于删除未连接上的设备
							dataManager.deleteDisconnectAccessoryByAccList(d.mstrUid, mAccessoryList);

							// Each reported accessory is inserted if the database lacks its uid,
							// AID and type, and updated otherwise. This runs after
							// deleteDisconnectAccessoryByAccList has pruned rows for this gateway
							// that are not in the list.
							for (Accessory mAccessory : mAccessoryList) {
								if (!dataManager.haveAccessory(mAccessory.getUID(), mAccessory.getAID(), mAccessory.getType())) {
									dataManager.addAccessory(mAccessory.getUID(), mAccessory.getAID(), mAccessory.getType(), null,
											mAccessory.getName(), mAccessory.getFWVersion(), mAccessory.getAvatorPath());
								} else {
									dataManager.updateAccessory(mAccessory.getUID(), mAccessory.getAID(), mAccessory.getType(), null,
											mAccessory.getName(), mAccessory.getFWVersion(), mAccessory.getAvatorPath());
								}
							}
						}
					}
					}
					// Nested runOnUiThread calls made from the UI thread run immediately. The
					// order is therefore: cancel the timeout, refresh the tiles, then open the
					// gateway list if an add is pending.
					runOnUiThread(() -> {
						if (timerConnectionTimeOut != null) {
							timerConnectionTimeOut.cancel();
							timerConnectionTimeOut = null;
						}
						runOnUiThread(rUIAdapter);
						runOnUiThread(() -> {
							if (toGatewayList && getGatewayNumber() > 0) {
								toGatewayList = false;
								Intent gatewayList = new Intent(ActivityDevicesMain_Gi.this, Activity_Gateway_List.class);
								startActivityForResult(gatewayList, REQUEST_CODE_GATEWAY_LIST);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						});
					});
				}
			}).start();
		}

		@Override
		public void receive_29_DevVer(String uid) {
			Log.i("TocoText", "receive_29_DevVer: uid = " + uid);
		}

		@Override
		public void receive_30_Device_Report() {
		}

		@Override
		public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfos) {
			Log.i("TocoText", "receive_32_Device_Push_To_Client_Function: uid = " + uid);
		}

		@Override
		public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfos) {
			Log.i("TocoText", "receive_33_Device_Push_To_Client_Function: uid = " + uid);

		}

		@Override
		public void receiveSensorAllType(String uid, ArrayList<Integer> pType) {
			Log.i(TAG, "receiveSensorAllType: uid = " + uid);
			if (pType != null) {
				new Thread(() -> {
					int count;
					synchronized (lock) {
						// Inside this lambda "this" is the enclosing listener object, not the
						// activity, so the listener is what get17CMDInfo receives. cmdCountTag is
						// only changed while holding lock; the check below uses a copy taken
						// under the lock.
						cmdCountTag += AllDeviceList.get17CMDInfo(this, uid, pType, 0);
						count = cmdCountTag;
					}
					if ((pType.size() == 0) || (count == 0)) {
						runOnUiThread(rUIAdapter);
					}
				}).start();
			} else {
				new Thread(() -> {
					int tag;
					synchronized (lock) {
						tag = AllDeviceList.get17CMDInfo(this, uid, pType, 0);
						cmdCountTag += tag;
					}
					DatabaseManager manager = new DatabaseManager(ActivityDevicesMain_Gi.this);
					manager.deleteAccessoryByUID(uid);
					runOnUiThread(rUIAdapter);

				}).start();
			}
		}

		@Override
		public void receiveDeleteAccessory(String uid,int dType, int[] pAID) {
		}
	};

	/**************************************************
	 * SlideMenu OnClick
	 **************************************************/
	@Override
	public void onClick(View view) {
		// Both dispatchers run for every click. Tiles and title buttons carry no tag, so
		// onClickByTag returns for them; menu buttons have ids that match no case, so only their
		// tag acts.
		onClickById(view.getId());
		onClickByTag((String) view.getTag());
	}

	/**
	 * Each tile opens its list screen under REQUEST_CODE_ACCESSORY_LIST. Activity_Pir_List serves
	 * several sensor kinds and is told which one through the short "dev_classcode" extra. The
	 * plug, gateway and camera buttons pass no class code.
	 */
	private void onClickById(int id) {
		Intent actvityIntent = new Intent();
		Bundle bData = new Bundle();
		switch (id) {
			case R.id.bar_left_back:
				quit();
				break;

			case R.id.bar_left_btn:
				// Opens or closes the side menu. Its touch mode is TOUCHMODE_NONE, so this button
				// is the only way to open it by hand.
				slidingMenu.toggle();
				break;

			case R.id.button_smartplug:
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_SmartPlug_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_doorsensor:
				bData.putShort("dev_classcode", (short) ClassCode.TUTK_Door.getValue());
				actvityIntent.putExtras(bData);
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Pir_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_siren:
				bData.putShort("dev_classcode", (short) ClassCode.TUTK_Siren.getValue());
				actvityIntent.putExtras(bData);
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Pir_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_pir:
				bData.putShort("dev_classcode", (short) ClassCode.TUTK_PIR.getValue());
				actvityIntent.putExtras(bData);
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Pir_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_vibrationsensor:
				bData.putShort("dev_classcode", (short) ClassCode.TUTK_Vibrate.getValue());
				actvityIntent.putExtras(bData);
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Pir_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_smoke:
				bData.putShort("dev_classcode", (short) ClassCode.TUTK_Smoke.getValue());
				actvityIntent.putExtras(bData);
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Pir_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_watersensor:
				bData.putShort("dev_classcode", (short) ClassCode.TUTK_Water.getValue());
				actvityIntent.putExtras(bData);
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Pir_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_sos:
				bData.putShort("dev_classcode", (short) ClassCode.SOS_ZhongHan.getValue());
				actvityIntent.putExtras(bData);
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Pir_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_gateway:
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Gateway_List.class), REQUEST_CODE_GATEWAY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_ipcam:
				startActivityForResult(actvityIntent.setClass(this, DeviceListActivity.class), REQUEST_CODE_DEVICELIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_radiator:
				bData.putShort("dev_classcode", (short) ClassCode.Radiator_ZhongHan.getValue());
				actvityIntent.putExtras(bData);
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Radiator_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.button_temperature:
				bData.putShort("dev_classcode", (short) ClassCode.Temperature_ZhongHan.getValue());
				actvityIntent.putExtras(bData);
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Pir_List.class), REQUEST_CODE_ACCESSORY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			default:
				break;
		}
	}

	/**
	 * Menu actions close the menu without animation before leaving, while btnAllDevices only
	 * closes it with animation. Only btnGroups uses OPEN_SLIDINGMENU, so only that screen can hand
	 * a tag back through onActivityResult. A null tag means the click came from a tile.
	 */
	private void onClickByTag(String tag) {
		if (tag == null) {
			return;
		}
		Intent actvityIntent = new Intent();
		switch (tag) {
			case "btnAllDevices":
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle();
				}
				break;

			case "btnGroups":
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}
				actvityIntent.setClass(ActivityDevicesMain_Gi.this, Activity_GroupList.class);
				startActivityForResult(actvityIntent, OPEN_SLIDINGMENU);
				break;

			case "btnschedule":
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}
				actvityIntent.setClass(ActivityDevicesMain_Gi.this, SlidingmenuScheduleActivity.class);
				startActivity(actvityIntent);
				break;

			case "btneventlist":
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}
				actvityIntent.setClass(ActivityDevicesMain_Gi.this, Activity_Event_GatewayList.class);
				startActivity(actvityIntent);
				break;

			case "btnAddGateway":
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}
				// The same entry point as the second tap on button1, so both paths share the QR,
				// check and result steps in onActivityResult.
				startActivityForResult(actvityIntent.setClass(ActivityDevicesMain_Gi.this, QrCodeActivity.class), ADD_PROHOME_QR_OK);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			// Camera and doorbell share one add screen, told apart by the boolean
			// "is_add_doorbell" extra. Both results return as ADD_GATEWAY_KALAYCAM_RESULT.
			case "btnAddCamera": {
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}

				actvityIntent.setClass(ActivityDevicesMain_Gi.this, Activity_AddDevice_Gi_16.class);
				actvityIntent.putExtra("is_add_doorbell", false);
				startActivityForResult(actvityIntent, ADD_GATEWAY_KALAYCAM_RESULT);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}

			case "btnAddDoorbell": {
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}

				actvityIntent.setClass(ActivityDevicesMain_Gi.this, Activity_AddDevice_Gi_16.class);
				actvityIntent.putExtra("is_add_doorbell", true);
				startActivityForResult(actvityIntent, ADD_GATEWAY_KALAYCAM_RESULT);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}

			case "btnHelp":
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}
				// Opens a fixed help page in the external browser through ACTION_VIEW.
				actvityIntent = new Intent(Intent.ACTION_VIEW).setData(Uri
						.parse("http://productip.com/?f=69ce5"));
				startActivity(actvityIntent);
				break;

			case "btnInformation":
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}
				// Picks the German newsletter page when the locale language is "de" and the
				// English one otherwise.
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
					actvityIntent = new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse("https://www.vendor.example/de/newsletter.html"));
				} else {
					actvityIntent = new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse("https://www.vendor.example/en/newsletter.html"));
				}
				startActivity(actvityIntent);
				break;

			case "btnInfo":
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}
				actvityIntent = new Intent(this,AboutActivity.class);
				startActivity(actvityIntent);
				break;

			case "btnIfttt":
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}
				startActivityForResult(actvityIntent.setClass(
						ActivityDevicesMain_Gi.this, Activity_Ifttt_Gateway_List.class), REQUEST_CODE_GATEWAY_LIST);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			default:
				break;
		}
	}

	/**
	 * The token fetch completes asynchronously. On failure it only logs, and the previous value of
	 * the static s_GCM_token stays. On success it stores the token and starts a new ThreadTPNS
	 * each time, so each call of startFcm can start one thread.
	 */
	private void startFcm() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					if (!task.isSuccessful()) {
						Log.e("zed_test", "Fetching FCM registration token failed", task.getException());
						return;
					}
					DatabaseManager.s_GCM_token = task.getResult();
					Log.i("zed_test", "token = " + DatabaseManager.s_GCM_token);
					new ThreadTPNS(ActivityDevicesMain_Gi.this,1,null).start();
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through quit instead of the default finish, and the key is reported as not
		// consumed after quit has already run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cleans up the dialog and timeout on every destroy. The application receiver is
		// unregistered unless quit moved to MainActivity and set isquit.
		super.onDestroy();
		setProgressDialogDismiss();
		if (timerConnectionTimeOut != null) {
			timerConnectionTimeOut.cancel();
			timerConnectionTimeOut = null;
		}
		if (!isquit) {
			KalayHomeApplication.getInstance().unregisterReceiver();
		}
	}

	/**
	 * Set only on the path of quit that opens MainActivity. onDestroy then leaves the application
	 * receiver registered.
	 */
	private boolean isquit = false;

	/**
	 * With no gateways, it cancels notifications 0 and 1, shuts down the IOTC layer, finishes and
	 * kills the whole process. Otherwise it goes back to MainActivity, finishes and plays a
	 * slide-out animation.
	 */
	private void quit() {
		if (AllDeviceList.mDeviceList.size() == 0) {
			NotificationManager m = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			m.cancel(0);
			m.cancel(1);
			IOTCHomeAutomationCtrl.deinitIOTC();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			isquit = true;

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			ActivityDevicesMain_Gi.this.overridePendingTransition(0,
					R.anim.push_right_out);
		}
	}

	/**
	 * The read, write and password callbacks of IRegisterSmartDevListener have no handling on this
	 * screen.
	 */
	@Override
	public void didCompleteReadData(String uid, int cmd, int offset, int length, Object params) {

	}

	@Override
	public void didCompleteWriteData(int msgId, String uid, int cmd, int offset, int length, Object params) {

	}

	@Override
	public void didResponse_queryDevicePassword(String arg0, short arg1) {
		
	}

}
