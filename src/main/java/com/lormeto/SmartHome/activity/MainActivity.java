/*
 * Main screen for home-alarm gateways. On create or restart it disconnects every device in the
 * shared AllDeviceList and counts the callbacks in disconnectCount. After the last one it rebuilds
 * the gateway list from the SQLite SmartDevBase table and registers this activity's two listeners
 * on each gateway. Connection, password and state callbacks pick the current gateway at index
 * mPosition and redraw the arm/disarm buttons and the SOS and panic sliders from its stored
 * accessory (aid 0). Arm and disarm commands show a progress dialog under a 10-second timer, and
 * the matching reply callback cancels it.
 */
package com.lormeto.SmartHome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lormeto.SmartHome.base.KalayHomeApplication;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.Custom_Pwd_Dialog;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.utils.SystemUtils;
import com.lormeto.SmartHome.view.MenuItem;
import com.lormeto.SmartHome.view.SlideLockView;
import com.lormeto.SmartHome.view.TopRightMenu;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主界面
 *
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Panel with the three arm-mode choices. A click on text_disarm shows it; picking a mode or
	 * pressing Back hides it.
	 */
	private RelativeLayout rl_disarm;
	private TextView text_disarm;
	private TextView text_undisarm;

	private TopRightMenu topRightMenu;
	private List<MenuItem> menuItems = new ArrayList<>();
	private ImageButton bar_right_btn;
	/**
	 * Gateway the screen currently shows, taken from the TUTKGateway list at index mPosition. The
	 * slider and click handlers cast it to TUTK_Gateway.
	 */
	private SmartDevBase currentSmartDevBase;
	/**
	 * Index into AllDeviceList.getSDBlistByClassCode(TUTKGateway), set from the dropdown menu.
	 * updateItem adds menu rows only for gateways that have a stored accessory, so menu positions
	 * match list indexes only while every gateway has one.
	 */
	private int mPosition = 0;
	private IOTCProgressDialog ProgressDialog = null;
	/**
	 * Number of disconnect callbacks still pending. While it is non-zero a reload is running, and
	 * initDeviceList and init both return at once.
	 */
	private final AtomicInteger disconnectCount = new AtomicInteger();
	private LinearLayout ll_connect;
	private SlideLockView sosLock;
	private SlideLockView panicAlarmLock;
	/**
	 * Built on the main thread with the activity, so the delayed init posted from disconnect
	 * callbacks runs on the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Panic slider. It reads the gateway's own accessory (uid, aid 0) and sends cmd28SetPanicAlarm
	 * only when the requested state differs from the stored one, so sliding to the current state
	 * sends nothing. A missing accessory throws inside the try and is only printed.
	 */
	private final SlideLockView.SliderSwitchListener panicAlarmLockListener = new SlideLockView.SliderSwitchListener() {
		@Override
		public void open() {
			TUTK_Gateway gateway = (TUTK_Gateway) currentSmartDevBase;
			try {
				Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);
				if (acc.getPanicAlarm() == 0) {
					gateway.cmd28SetPanicAlarm(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void close() {
			TUTK_Gateway gateway = (TUTK_Gateway) currentSmartDevBase;
			try {
				Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);
				if (acc.getPanicAlarm() == 1) {
					gateway.cmd28SetPanicAlarm(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * SOS slider. It follows the same pattern as the panic slider, with getSos and cmd28SetSos.
	 */
	private final SlideLockView.SliderSwitchListener sosLockListener = new SlideLockView.SliderSwitchListener() {
		@Override
		public void open() {
			TUTK_Gateway gateway = (TUTK_Gateway) currentSmartDevBase;
			try {
				Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);
				if (acc.getSos() == 0) {
					gateway.cmd28SetSos(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void close() {
			TUTK_Gateway gateway = (TUTK_Gateway) currentSmartDevBase;
			try {
				Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);
				if (acc.getSos() == 1) {
					gateway.cmd28SetSos(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * True while the progress dialog waits on a password check. Whichever comes first clears it
	 * and dismisses the dialog: receive_7_CheckPasswordReport or the 5-second timer in
	 * timeoutLoadingDis.
	 */
	private boolean checkPasswordDialog = false;
	private Disposable mDisposableCheckPasswordDis = null;
	private Custom_Pwd_Dialog dlg = null;
	/**
	 * Called with the text typed into the password dialog. A result of -1 reopens the dialog. Any
	 * other result shows the progress dialog and waits for the device's check report, for at most
	 * 5 seconds.
	 */
	private Custom_Pwd_Dialog.PwdDialogListener mPwdDialogListener = s -> {
		if(currentSmartDevBase!=null){
			int ret = currentSmartDevBase.checkThePassword(s);
			Log.i("Sven", "showChangePasswordDialog" + "  --" + "checkThePassword" + "--" + "  ret:" + ret);
			if(ret==-1){
				showChangePasswordDialog();
			}else {
				checkPasswordDialog = true;
				mDiaShow();
				timeoutLoadingDis();
			}
		}
	};
	/**
	 * One-shot timer for arm commands, with TIME_OUT = 10,000 ms. receive_27_28_AccessoryUpdate
	 * cancels it; if it is not cancelled, it shows the loading-failed message.
	 */
	private Timer timerCMDTimeOut = null;
	private int TIME_OUT = 1000 * 10;
	/**
	 * The builders double as "dialog is open" flags. While one is non-null, the matching show
	 * method does nothing, and the OK button clears it.
	 */
	AlertDialog.Builder dialogNoConnection = null;
	private AlertDialog.Builder dialogLoadingFailed = null;
	/**
	 * Counts consecutive connection errors or timeouts for the current gateway. The first failure
	 * offers a reconnect. The second disconnects, shows the no-connection message and resets the
	 * count to 0.
	 */
	private volatile int reConectDeviceNum =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_main);
		findView();
		KalayHomeApplication.getInstance().registerReceiver();
		// 初始化设备列表
		initDeviceList();

		KalayHomeApplication.getInstance().saveLogToSD();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen reloads the devices. The disconnectCount guard skips this if a
		// reload is still running.
		initDeviceList();
	}

	/**
	 * findView
	 */
	private void findView() {
		ll_connect = (LinearLayout) findViewById(R.id.ll_connect);
		sosLock = (SlideLockView) findViewById(R.id.sosLock);
		sosLock.setSliderListener(sosLockListener);
		panicAlarmLock = (SlideLockView) findViewById(R.id.panicAlarmLock);
		panicAlarmLock.setSliderListener(panicAlarmLockListener);

		bar_right_btn = (ImageButton)findViewById(R.id.bar_right_btn);
		text_disarm = (TextView)findViewById(R.id.text_disarm);
		text_undisarm = (TextView)findViewById(R.id.text_undisarm);
		rl_disarm = (RelativeLayout)findViewById(R.id.rl_disarm); 
		
		bar_right_btn.setOnClickListener(this);
		text_disarm.setOnClickListener(this);
		text_undisarm.setOnClickListener(this);

		rl_disarm.setOnClickListener(this);
		findViewById(R.id.bottom_bar).setOnClickListener(this);
		findViewById(R.id.ll_disarm1).setOnClickListener(this);
		findViewById(R.id.ll_disarm2).setOnClickListener(this);
		findViewById(R.id.ll_disarm3).setOnClickListener(this);
		config();
	}
	
	/**
	 * On phones in landscape the connect area is top-aligned and at least 700 dp tall. dp holds
	 * the pixels per dip; at density 3.0 the minimum height is 2100 px. Tablets and portrait use a
	 * centred layout with no minimum.
	 */
	private void config() {
		if (!SystemUtils.isTabletDevice(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, Resources.getSystem().getDisplayMetrics());
			ll_connect.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			ll_connect.setMinimumHeight(700 * dp);
		} else {
			ll_connect.setGravity(Gravity.CENTER);
			ll_connect.setMinimumHeight(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		config();
	}
	private void initDeviceList() {
		// A reload is already in progress, so a second one would double-count the disconnect
		// callbacks.
		if(disconnectCount.get()!=0){return;}
		mDiaShow();
		// The count is set before any disconnect starts. With 3 devices, each callback decrements
		// it, and the third reaches 0 and posts init 1500 ms later. With none, init runs
		// immediately.
		disconnectCount.set(AllDeviceList.mDeviceList.size());
		Log.i("Text_Toco", "init---" + " disconnectCount.get():" + disconnectCount.get());
		if (disconnectCount.get() == 0) {
			init();
			return;
		}
		Log.i("Text_Toco", "initDeviceList---" + "disconnectCount.get(): " + disconnectCount.get());

		DatabaseManager mDbManager = new DatabaseManager(this);
		// The accessory list is reloaded from the database before devices are rebuilt, so the
		// aid-0 lookups in init see stored records.
		AllDeviceList.mAccessoryList.clear();
		AllDeviceList.mAccessoryList.addAll(mDbManager.getAccessories());

		for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
			AllDeviceList.mDeviceList.get(i).disconnect(() -> {
				if (disconnectCount.decrementAndGet() == 0) {
					mHandler.postDelayed(() -> init(), 1500);
				}
			});
		}

	}
	private void init() {
		Log.i("Text_Toco", "initDeviceList---init()----" + "disconnectCount.get(): " + disconnectCount.get());
		// Repeats the guard, because init must not clear the device list while disconnects are
		// still pending.
		if(disconnectCount.get()!=0){return;}
		// 清空列表
		AllDeviceList.mDeviceList.clear();
		// SQLite Read
		DatabaseManager mDbManager = new DatabaseManager(this);
		SQLiteDatabase db = mDbManager.getReadableDatabase();
		// The "LIMIT 1000" travels inside the orderBy argument, so rows come ordered by _id and
		// capped at 1000.
		Cursor cursor = db.query("SmartDevBase",
				new String[] {"_id", "mstrUid", "musClassCode",
						"mstrProdName", "mstrName", "mstrPwd", "mnSmartLoc",
						"event_notification", "camera_channel", "snapshot",
						"ask_format_sdcard" }, null, null, null, null,
				"_id " + "LIMIT 1000");
		while (cursor.moveToNext()) {
			@SuppressWarnings("unused")
			long id;
			String mstrUid;
			ClassCode musClassCode;
			String mstrProdName;
			String mstrName;
			String mstrPwd;
			int mnSmartLoc;
			@SuppressWarnings("unused")
			int event_notification;
			@SuppressWarnings("unused")
			int camera_channel;
			byte[] snapshot;
			@SuppressWarnings("unused")
			int ask_format_sdcard;
			id = cursor.getLong(0);
			mstrUid = cursor.getString(1);
			musClassCode = ClassCode.map((short) cursor.getInt(2));
			mstrProdName = cursor.getString(3);
			mstrName = cursor.getString(4);
			mstrPwd = cursor.getString(5);
			mnSmartLoc = cursor.getInt(6);
			event_notification = cursor.getInt(7);
			camera_channel = cursor.getInt(8);
			snapshot = cursor.getBlob(9);
			ask_format_sdcard = cursor.getInt(10);
			if (snapshot != null && snapshot.length > 0) {
				DatabaseManager.getBitmapFromByteArray(snapshot);
			}
			
			// IP cameras are skipped before any device object is created.
			if(musClassCode ==ClassCode.IP_Camera){
				continue;
			}
			
			SmartDevBase smartDevBase = SmartDevFactory.onStart_NewSmartDev(
					mstrUid, musClassCode, mstrPwd, mstrProdName, mstrName,
					mnSmartLoc, mIRegisterSmartDevListener);

			// Only gateways are shown here; outlets and power strips are skipped.
			if (!(smartDevBase instanceof TUTK_Gateway)) {
				continue;
			}
			TUTK_Gateway gateway = (TUTK_Gateway) smartDevBase;

			// The sensor listener is attached before the first command goes out, so the gateway's
			// replies reach this activity's callbacks.
			gateway.delegate_Gateway_Sensor = mIRegisterGatewaySensorListener;

			gateway.cmd29QueryDeviceVersionFunction();

			AllDeviceList.mDeviceList.add(gateway);
			Log.i("Text_Toco", "mDeviceList.add(gateway)" + " gateway:"
					+ gateway.mstrUid);
			// Makes sure each gateway has its own accessory record with aid 0. Every
			// getAccByUIDAID(uid, 0) call on this screen depends on that record.
			if (gateway.musClassCode == ClassCode.TUTKGateway) {
				boolean gatewayIsHave = AllDeviceList.haveAccessory(gateway.mstrUid, 0);
				if (!gatewayIsHave) {
					Accessory acc = AccessoryFactory.newAccessory(gateway.mstrUid, 0,
							AccessoryType.GATEWAY, 0);
					AllDeviceList.mAccessoryList.add(acc);
				}
			}
		}
		cursor.close();
		db.close();

		// With no gateways the app opens the device screen and closes this one. Without network it
		// hides the progress and offers a reconnect. Otherwise the progress stays up until
		// connectionStatusChanged reports the current gateway.
		if (AllDeviceList.mDeviceList.size() == 0) {
			startActivity(new Intent(this, ActivityDevicesMain_Gi.class));
			finish();
		} else if(!KalayHomeApplication.getInstance().isConnectNet()){
			mDiaDismiss();
			showDialogLoadingFailed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the command timer so it cannot post a dialog after the activity is gone.
		timeOutCMDCancel();
		mDiaDismiss();
	}

	/**
	 * Posts to the UI thread, so callers on any thread can use it. A new dialog is built only when
	 * none is showing, which keeps repeated calls from stacking dialogs. The cancel listener
	 * clears the field so the next call builds a fresh one.
	 */
	void mDiaShow() {
		runOnUiThread(() -> {
			if (ProgressDialog == null || !ProgressDialog.isShowing()) {
				ProgressDialog = new IOTCProgressDialog(MainActivity.this)
						.show(null, getString(R.string.progress_add_device_msg1),
						false, true, 1000L * 180);
				ProgressDialog.setCanceledOnTouchOutside(false);
				ProgressDialog.setOnCancelListener(dialog -> ProgressDialog = null);
			}
		});

	}

	/**
	 * Posts to the UI thread and clears the field, so a later mDiaShow builds a new dialog.
	 */
	void mDiaDismiss() {
		runOnUiThread(() -> {
			if (ProgressDialog != null && ProgressDialog.isShowing()) {
				ProgressDialog.dismiss();
				ProgressDialog = null;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right_btn:
			updateItem();
			topRightMenu = new TopRightMenu(this);
            //添加菜单项
            if(menuItems.size()>4){
            	topRightMenu.setHeight(480);
            }else {
            	topRightMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			topRightMenu.setWidth(320);
            topRightMenu
                    .showIcon(false)
					.dimBackground(true)
					.needAnimationStyle(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(position -> {
						// The chosen row index becomes the gateway index, which refreshView uses
						// to switch gateways.
						mPosition =  position ;
						refreshView();
					})
                    .showAsDropDown(bar_right_btn, -(bar_right_btn.getWidth()/2), 0);
			break;
			
		// The three mode buttons send arm = 1 with modes 0, 2 and 1 in that order. refreshView
		// maps last_mode 0, 1 and 2 to drawables disarm01, disarm03 and disarm02, so each button
		// matches its icon. A command goes out only when Alarming_Status is 0; otherwise a toast
		// asks the user to unlock first.
		case R.id.ll_disarm1:
			rl_disarm.setVisibility(View.GONE);
			TUTK_Gateway gateway = (TUTK_Gateway) currentSmartDevBase;
			try {
				Accessory gatewayAcc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);
				if (gatewayAcc.getAlarming_Status() == 0) {
					gateway.cmd28SetArmAndmode(1, 0);
					mDiaShow();
					// The progress dialog stays up until receive_27_28_AccessoryUpdate cancels
					// this timer, or the timer fires after 10 s.
					timeOutCMD(TIME_OUT);
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_disarm2:
			rl_disarm.setVisibility(View.GONE);
			TUTK_Gateway gateway2 = (TUTK_Gateway) currentSmartDevBase;
			try {
				Accessory gatewayAcc = AllDeviceList.getAccByUIDAID(gateway2.mstrUid, 0);
				if (gatewayAcc.getAlarming_Status() == 0) {
					gateway2.cmd28SetArmAndmode(1, 2);
					mDiaShow();
					timeOutCMD(TIME_OUT);
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_disarm3:
			rl_disarm.setVisibility(View.GONE);
			TUTK_Gateway gateway3 = (TUTK_Gateway) currentSmartDevBase;
			try {
				Accessory gatewayAcc = AllDeviceList.getAccByUIDAID(gateway3.mstrUid, 0);
				if (gatewayAcc.getAlarming_Status() == 0) {
					gateway3.cmd28SetArmAndmode(1, 1);
					mDiaShow();
					timeOutCMD(TIME_OUT);
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.text_disarm:
			rl_disarm.setVisibility(View.VISIBLE);
			break;

		// Disarms only when the gateway is armed, and keeps its last mode. No progress dialog or
		// timer is started here.
		case R.id.text_undisarm:
			TUTK_Gateway gateway4 = (TUTK_Gateway) currentSmartDevBase;

			try {
				Accessory gatewayAcc = AllDeviceList.getAccByUIDAID(gateway4.mstrUid, 0);
				if (gatewayAcc.getArm() == 1) {
					gateway4.cmd28SetArmAndmode(0, gatewayAcc.getLast_mode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Leaves this screen for the device screen; the devices stay connected.
		case R.id.bottom_bar:
			startActivity(new Intent(this, ActivityDevicesMain_Gi.class));
			finish();
			break;
		default:
			break;
		}
	}
	/** 密码校验等待5秒，超时则关闭加载框 */
	private void timeoutLoadingDis() {
		// Disposes of any earlier timer first, so only one 5-second countdown runs. The timer
		// result is observed on the main thread.
		timeoutLoadingCancel();
		mDisposableCheckPasswordDis = Observable.timer(5, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(aLong -> {
					if(checkPasswordDialog){
						checkPasswordDialog = false;
						mDiaDismiss();
					}
				});
	}
	private void timeoutLoadingCancel() {
		if (mDisposableCheckPasswordDis != null && !mDisposableCheckPasswordDis.isDisposed()) {
			mDisposableCheckPasswordDis.dispose();
		}
	}
	
	private void showChangePasswordDialog() {
		// The dialog is built once; the listener is registered on every show, since other screens
		// register theirs on the same static slot.
		Custom_Pwd_Dialog.SetDialogListener(mPwdDialogListener);
		if (dlg == null) {
			dlg = new Custom_Pwd_Dialog(MainActivity.this, getText(R.string.connPwdError).toString());
		    dlg.setCanceledOnTouchOutside(true);
		    dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
		    dlg.show();
		} else  if (!dlg.isShowing()) {
		    dlg.show();
		}
	}
	/**
	 * Neutral look used while the password is unchecked or wrong: both buttons are dimmed to 0.5
	 * and the disarm button is disabled.
	 */
	private void initState() {
		text_disarm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.protection_d, 0, 0);
		text_disarm.setText(getText(R.string.txt_arm_activate_ist));
		text_disarm.setScaleX(1.0f);
		text_disarm.setScaleY(1.0f);
		text_disarm.setAlpha(0.5f);
		
		text_undisarm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.protection_h, 0, 0);
		text_undisarm.setText(getText(R.string.txt_arm_activate_ist_lock));
		text_undisarm.setEnabled(false);
		text_undisarm.setScaleX(1.0f);
		text_undisarm.setScaleY(1.0f);
		text_undisarm.setAlpha(0.5f);
	}

	private void refreshView(){
		List<SmartDevBase> deviceList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
		// mPosition must be a valid index into the gateway list; this line is outside the try. The
		// screen keeps its current look when the gateway is not connected or has no aid-0
		// accessory.
		currentSmartDevBase = deviceList.get(mPosition);
		if(currentSmartDevBase.mConnStatus!=DevConnStatus.DevConnected){
			return;
		}
		Accessory gatewayAcc = AllDeviceList.getAccByUIDAID(currentSmartDevBase.mstrUid, 0);
		if(gatewayAcc==null){return;}
		try {
			Log.i("Sven", "refreshView" + "--" + "  strUid:" + currentSmartDevBase.mstrUid + "-------gatewayAcc.getArm()\uff1a" + gatewayAcc.getArm() + "  ,checkPassword:" + currentSmartDevBase.checkPassword);
			// checkPassword -1 gives the normal click handler but a locked look. 0 makes the arm
			// button reopen the password dialog and also shows that dialog now. Any other value
			// draws the real arm state below.
			if(currentSmartDevBase.checkPassword==-1){
				text_disarm.setOnClickListener(this);
				initState();
				return;
			}else if(currentSmartDevBase.checkPassword==0){
				text_disarm.setOnClickListener((v)-> showChangePasswordDialog());
				showChangePasswordDialog();
				initState();
				return;
			}else {
				text_disarm.setOnClickListener(this);
			}
			// When armed, the arm button shows the mode icon at 1.2 scale and full opacity, and
			// disarm becomes enabled. When disarmed, the disarm button is enlarged but disabled.
			if (gatewayAcc.getArm() == 1) {
				switch (gatewayAcc.getLast_mode()) {
				case 0:
					text_disarm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.disarm01, 0, 0);
					break;
				case 1:
					text_disarm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.disarm03, 0, 0);
					break;
				case 2:
					text_disarm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.disarm02, 0, 0);
					break;
				default:
					break;
				}
				text_disarm.setText(getText(R.string.txt_arm_deactivate_ist));
				text_disarm.setScaleX(1.2f);
				text_disarm.setScaleY(1.2f);
				text_disarm.setAlpha(1.0f);

				text_undisarm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.protection_n, 0, 0);
				text_undisarm.setText(getText(R.string.txt_arm_activate_ist_lock));
				text_undisarm.setEnabled(true);
				text_undisarm.setScaleX(1.0f);
				text_undisarm.setScaleY(1.0f);
				text_undisarm.setAlpha(0.5f);
			} else if (gatewayAcc.getArm() == 0) {
				text_disarm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.protection_d, 0, 0);
				text_disarm.setText(getText(R.string.txt_arm_activate_ist));
				text_disarm.setScaleX(1.0f);
				text_disarm.setScaleY(1.0f);
				text_disarm.setAlpha(0.5f);

				text_undisarm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.protection_n, 0, 0);
				text_undisarm.setText(getText(R.string.txt_arm_deactivate_ist_lock));
				text_undisarm.setEnabled(false);
				text_undisarm.setScaleX(1.2f);
				text_undisarm.setScaleY(1.2f);
				text_undisarm.setAlpha(1.0f);
			} else {
				gatewayAcc.getArm();
			}


			// The sliders follow the stored state: 0 puts the knob at the start and anything else
			// at the end.
			if (gatewayAcc.getSos() == 0) {
				sosLock.init2start();
			} else {
				sosLock.init2end();
			}
			if (gatewayAcc.getPanicAlarm() == 0) {
				panicAlarmLock.init2start();
			} else {
				panicAlarmLock.init2end();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void timeOutCMD(int timeOutTime) {
		// Replaces any running timer, so only the latest command's timeout can fire.
		if (timerCMDTimeOut != null) {
			timerCMDTimeOut.cancel();
			timerCMDTimeOut = null;
		}
		timerCMDTimeOut = new Timer();
		timerCMDTimeOut.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the dialogs are posted to the UI
				// thread.
				runOnUiThread(() -> {
					mDiaDismiss();
					showDialogMessage(getString(R.string.text_loading_failed));
				});
			}
		}, timeOutTime);
	}
	private void timeOutCMDCancel() {
		if (timerCMDTimeOut != null) {
			timerCMDTimeOut.cancel();
			timerCMDTimeOut = null;
		}
	}
	
	/**
	 * While a message dialog is open, later messages are dropped, because the builder stays
	 * non-null until OK is pressed.
	 */
	private void showDialogMessage(final String message) {
		mDiaDismiss();
		runOnUiThread(() -> {
			if (dialogNoConnection == null) {
				dialogNoConnection = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.HoloAlertDialog));
				dialogNoConnection.setTitle(getString(R.string.text_message));
				dialogNoConnection.setMessage(message);
				dialogNoConnection.setPositiveButton(getString(R.string.activity_accessorylist_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialogNoConnection = null;
					}
				});
				dialogNoConnection.setCancelable(false);
				dialogNoConnection.show();
			}
		});
	}
	
	private void showDialogLoadingFailed() {
		runOnUiThread(() -> {
			if (dialogLoadingFailed == null) {
				dialogLoadingFailed = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.HoloAlertDialog));
				dialogLoadingFailed.setTitle(getString(R.string.text_message));
				dialogLoadingFailed.setMessage(getString(R.string.text_no_connection));
				// OK starts a reconnect of the current gateway. The builder is cleared so a later
				// failure can show the dialog again.
				dialogLoadingFailed.setPositiveButton(getString(R.string.activity_accessorylist_ok), (dialog, which) -> {
					dialog.dismiss();
					reConectDevice();
					dialogLoadingFailed = null;
				});
				dialogLoadingFailed.setCancelable(false);
				dialogLoadingFailed.show();
			}
		});
	}
	private void reConectDevice(){
		Log.i("Text_Toco", "reConectDevice---");
		// Falls back to the gateway at mPosition when none is selected yet.
		if(currentSmartDevBase==null){
			List<SmartDevBase> deviceList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
			currentSmartDevBase = deviceList.get(mPosition);
		}
		runOnUiThread(this::mDiaShow);
		// connect(2000) is called from the disconnect callback, so the new connection starts only
		// after the old one has closed.
		currentSmartDevBase.disconnect(() -> currentSmartDevBase.connect(2000));
	}

	/**
	 * Rebuilds the menu rows from the gateway list. Each row uses the accessory's name, or the
	 * device's mstrName when that name is empty. Gateways with no aid-0 accessory get no row.
	 */
	private void updateItem() {
		menuItems.clear();
		List<SmartDevBase> deviceList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
		for (int i = 0; i < deviceList.size(); i++) {
			SmartDevBase smartDevBase = deviceList.get(i);
			Accessory realEyeAcc = AllDeviceList.getAccByUIDAID(smartDevBase.mstrUid, 0);
			if (realEyeAcc!=null){
				String name = realEyeAcc.getName();
				if (!TextUtils.isEmpty(name)){
					menuItems.add(new MenuItem(R.drawable.btn_action_title_gateway_switch, name));
				}else {
					menuItems.add(new MenuItem(R.drawable.btn_action_title_gateway_switch, smartDevBase.mstrName));
				}

			}
		}
	}
	
	private final IRegisterSmartDevListener mIRegisterSmartDevListener = new IRegisterSmartDevListener() {

		@Override
		public void didCompleteReadData(String strUid, int service_type,
				int nSuccessN, int nErrorN, Object vResultInfo) {

		}

		@Override
		public void didResponse_queryDevicePassword(final String strUid,
				final short amount) {
		}

		@Override
		public void didCompleteWriteData(final int requestCode, String strUid,
				int dst_serID, int fail_length, int fail_serNs, Object vResultInfo) {

		}

		// Runs for each gateway's status change. Error code -101 only shows the no-connection
		// message. Otherwise it records the status on the gateway, starts a delayed function query
		// on connect, and drives the dialogs and UI only when the event is for the current
		// gateway.
		@Override
		public void connectionStatusChanged(final String strUid,
			DevConnStatus devConnStatus,final int nIotcErrCode) {
			if(isFinishing()){
				return;
			}
			Log.i("Sven", "connectionStatusChanged" + "--"
					+ "  strUid:" + strUid+ "---devConnStatus:" + devConnStatus+ "  ,nIotcErrCode:" + nIotcErrCode);
			if (nIotcErrCode==-101) {
				showDialogMessage(getString(R.string.text_no_connection));
				return;
			}

			TUTK_Gateway gatewayByUID = AllDeviceList.getGatewayByUID(strUid);
			if (gatewayByUID == null) {
				Log.i("Text_Toco", "connectionStatusChanged" + "--"
						+ "  strUid:" + strUid+ "-------mDevice == null");
				return ;
			}
			gatewayByUID.mConnStatus = devConnStatus;
			if(devConnStatus==DevConnStatus.DevConnected){
				// Waits 1500 ms, then gives the accessory the gateway's control object and sends
				// the function query. The reply arrives in receive_27_28_Only_N_DataInfo.
				new Handler().postDelayed(() -> {
					try {
						Accessory gatewayAcc = AllDeviceList.getAccByUIDAID(gatewayByUID.mstrUid, 0);
						if (gatewayByUID.mIotcHACtrl==null){
							Log.i("Text_Toco", "connectionStatusChanged" + "--"
									+ "  strUid:" + strUid + "-------mDevice.mIotcHACtrl" + "==null");
						}
						if (gatewayAcc==null){
							Log.i("Text_Toco", "connectionStatusChanged" + "--"
									+ "  strUid:" + strUid + "-------acc" + "==null");
						}
						gatewayAcc.setIotcHACtrl(gatewayByUID.mIotcHACtrl);
						gatewayAcc.sendCMD27QueryFunction();
						Log.i("Sven", "connectionStatusChanged" + "--"
								+ "  strUid:" + strUid + "-------" + "sendCMD27QueryFunction()");
					} catch (Exception e) {
						Log.i("Text_Toco", "connectionStatusChanged" + "--"
								+ "  strUid:" + strUid + "-------" + "sendCMD27QueryFunction()"+" -error:"+e.getMessage());
						e.printStackTrace();
					}
				}, 1500);//延时做校验

			}
			
			// Recomputed on every event, so menu changes since the last event are taken into
			// account.
			currentSmartDevBase = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).get(mPosition);
			Log.i("Sven", "connectionStatusChanged" + "---"
					+ "mDevice != null   currentSmartDevBase.mstrUid:" + currentSmartDevBase.mstrUid+ "  ,reConectDeviceNum:" + reConectDeviceNum);
			if (currentSmartDevBase.mstrUid.equalsIgnoreCase(strUid)) {

				if (devConnStatus == DevConnStatus.DevConnected) {
					mDiaDismiss();
					refreshView();
				} else if(devConnStatus == DevConnStatus.DevConntError || devConnStatus == DevConnStatus.DevConntTimeOut){
					mDiaDismiss();
					if(reConectDeviceNum==0) {
						reConectDeviceNum++;
						showDialogLoadingFailed();
					}else {
						reConectDeviceNum = 0;
						currentSmartDevBase.disconnect();
						showDialogMessage(getString(R.string.text_no_connection));
					}
				} else if (nIotcErrCode != -103 && devConnStatus == DevConnStatus.DevDisconnected) {
					mDiaDismiss();
					Log.i("Sven", "connectionSta" + " .mstrUid:"
							+ currentSmartDevBase.mstrUid +"  ,text_loading_failed"+ "   ,devConnStatus:"+devConnStatus+"  ,nIotcErrCode:"+nIotcErrCode);
					showDialogMessage(getString(R.string.text_loading_failed));
				}
			}

		}

	};

	private final IRegisterGatewaySensorListener mIRegisterGatewaySensorListener = new IRegisterGatewaySensorListener() {
		@Override
		public void receiveSensorAllType(final String strUid,
				ArrayList<Integer> sensorType) {

		}

		@Override
		public void receiveAccessoryAll(final String strUid, int nResult,
				int nTotal, Accessory[] accessories, boolean isLearning) {

		}

		@Override
		public void receiveDeleteAccessory(String strUid, int result,
				int[] deleteSensorInfo) {

		}

		@Override
		public void receive_27_28_AccessoryUpdate(final String strUid,
				int nResult, Accessory[] accessories) {
			// Any reply cancels the arm timeout. Only arm and last_mode from the first returned
			// accessory, when it carries the arm function, are copied into the stored gateway accessory.
			timeOutCMDCancel();
			mDiaDismiss();
			try{
				// An empty array throws on accessories[0] inside the try. The error is only
				// printed, and refreshView still runs after it.
				if (accessories!=null) {
					Accessory acc = AllDeviceList.getAccByUIDAID(strUid, 0);
					if (accessories[0] != null && acc !=null) {
						for (Function_Status fs : accessories[0].getFunctionStatus()) {
							if (fs.nFunctionCode == FUNCTION_CODE.GATEWAY_GET_ALARM_MODE || fs.nFunctionCode == FUNCTION_CODE.GATEWAY_EDIT_ALARM_MODE) {
								acc.setArm(accessories[0].getArm());
								acc.setLast_mode(accessories[0].getLast_mode());
							}
						}
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			refreshView();
		}

		@Override
		public void receive_30_Device_Report() {
			refreshView();
		}

		@Override
		public void receive_29_DevVer(final String strUid) {

		}

		@Override
		public void receive_32_Device_Push_To_Client_Function(final String strUid,
														ArrayList<AccessoryDevicePushDataInfo> dataInfo) {
		}

		@Override
		public void receive_33_Device_Push_To_Client_Function(final String strUid,
														ArrayList<AccessoryDevicePushDataInfo> dataInfo) {
		}

		@Override
		public void receive_27_28_Only_N_DataInfo(final String strUid, int nResult,
				byte[] responseData, boolean success) {
			// Merges the raw reply into the stored gateway accessories. Once the menu has been
			// opened, its rows are rebuilt as well, so renamed gateways show up.
			AccessoryFactory._N_27_28_DataInfoMergerAcc(strUid, AllDeviceList.getAcclist(AccessoryType.GATEWAY),
					nResult, responseData);
			if (topRightMenu!=null){
				updateItem();
				topRightMenu.addMenuList(menuItems);
				topRightMenu.updateItem();
			}
			refreshView();
		}

		@Override
		public void receive_7_CheckPasswordReport(final String strUid, final int amount,final String newPassword) {

			Log.i("Sven", "receive_7_CheckPasswordReport" + "--"
					+ "  uid:" + strUid+ "---amount:" + amount);

			// amount 1 with a non-empty password stores the new password in the database and on
			// the in-memory device. Every amount is copied to checkPassword on the first device
			// whose uid matches, and refreshView reads it there.
			if (amount == 1 && !TextUtils.isEmpty(newPassword)) {
				new DatabaseManager(MainActivity.this).updateDevicePasswordByDeviceUId(strUid, newPassword);
			}
			for (SmartDevBase sdb : AllDeviceList.mDeviceList) {
				if(!sdb.mstrUid.equals(strUid)){continue;}
				sdb.checkPassword = amount;
				if (amount == 1 && !TextUtils.isEmpty(newPassword)) {
					sdb.mstrPwd = newPassword;
				}
				break;
			}
			// Ends a pending password wait: the progress dialog is dismissed and the 5-second
			// timer is disposed.
			if(checkPasswordDialog){
				checkPasswordDialog = false;
				mDiaDismiss();
				timeoutLoadingCancel();
			}
			refreshView();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes the mode panel; only a second Back quits. Returning false means
			// the key is not reported as handled.
			if (rl_disarm.getVisibility() == View.VISIBLE) {
				rl_disarm.setVisibility(View.GONE);
			} else {
				quit();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shuts the app down rather than only closing the screen. It disconnects every device, clears
	 * notifications 0 and 1, releases the device library, then finishes and kills the process.
	 */
	private void quit() {
		for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
			AllDeviceList.mDeviceList.get(i).disconnect();
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
		mNotificationManager.cancel(1);

		IOTCHomeAutomationCtrl.deinitIOTC();

		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}
