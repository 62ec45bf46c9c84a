/*
 * Pairs new sensors (accessories) to a gateway. onCreate reads the flow type, UID, class code and
 * optional version from the intent extras. It then takes the gateway from AllDeviceList, or builds
 * one with SmartDevFactory and adds it there, and registers this activity as the gateway's sensor
 * delegate. Tapping the pairing image starts a looping animation, sends cmdAddAccessoryItems and
 * schedules a 25-second timeout. receiveAccessoryAll stops both, and for status 1 merges the
 * reported accessories into the shared lists and the database on a background thread. The result
 * extra "enterGatewaySensorListPage" is true only after at least one accessory was newly stored.
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.factory.SmartDevFactory;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_Add_Sensor_Pairing extends GiSherlockActivity implements
		IRegisterSmartDevListener, OnClickListener, Serializable, IRegisterGatewaySensorListener {
	private static final String TAG = "Activity_Add_Sensor_Pairing";
	/**
	 * Delay in milliseconds before MSG_WHAT_PAIRING_TIMEOUT reports failure: 25000 ms is 25
	 * seconds.
	 */
	private static final int TIMEOUT_PAIRING = 25000;
	private static final int MSG_WHAT_PAIRING_TIMEOUT = 1;

	/**
	 * Values of the "AddDevice" extra. Any other value reads the "UID" and "DEVICE_CLASS_CODE"
	 * keys instead.
	 */
	public static final int FLOW_TYPE_FIND_DEVICE = 0;
	public static final int FLOW_TYPE_ADD_NEW_GATEWAY = 1;

	private TUTK_Gateway mGateway;

	/**
	 * Stays UNKNOWN unless the extras give a class code. The pairing tap only acts when this is
	 * TUTKGateway.
	 */
	private ClassCode classcode = ClassCode.UNKNOWN;
	private ImageView view_device_abocom_outlet_0_imageView;
	CustomAnimationDrawable cad;
	/**
	 * True from a pairing tap until stopPairing. It blocks a second start, keeps the animation
	 * looping, and makes receiveAccessoryAll ignore reports that arrive while it is false.
	 */
	private boolean pairing = false;
	/**
	 * Three characters built from the "DEVICEVERSION" extra and handed to the gateway's controller
	 * at the end of onCreate.
	 */
	private char devVer[];

	private final OnClickListener btnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_device_abocom_outlet_0_imageView:
				if (classcode == ClassCode.TUTKGateway) {// 网关添加传感器
					if (mGateway == null) {
						return;
					}

					// A tap while pairing is already running does nothing, so no second command
					// and no second timeout are sent.
					if (!pairing) {
						// The subclass restarts the animation each time a full cycle has elapsed,
						// for as long as pairing stays true. After stopPairing clears the flag,
						// the loop ends at the next cycle end.
						cad = new CustomAnimationDrawable(
								(AnimationDrawable) getResources().getDrawable(
										R.drawable.kalay_ani_light_pairing)) {
							@Override
							void onAnimationFinish() {
								if (pairing) {
									stop();
									start();
								}
							}
						};
						pairing = true;
						view_device_abocom_outlet_0_imageView
								.setImageResource(R.drawable.kalay_ani_light_pairing);
						view_device_abocom_outlet_0_imageView
								.setBackgroundDrawable(cad);

						cad.start();
						mGateway.cmdAddAccessoryItems();
						// This pending message is removed when a report arrives in
						// receiveAccessoryAll and in onDestroy.
						handlerUI.sendEmptyMessageDelayed(MSG_WHAT_PAIRING_TIMEOUT, TIMEOUT_PAIRING);
					}
				}
				break;
			}
		}
	};

	protected Handler handlerUI = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_PAIRING_TIMEOUT:
				// cad is set only by a pairing tap, so this message has no effect before the first
				// tap.
				if (cad != null) {
					Toast.makeText(Activity_Add_Sensor_Pairing.this,
							getString(R.string.txt_pairing_failed),
							Toast.LENGTH_SHORT).show();
					stopPairing();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and back button belong to the action bar's custom view, so they are looked up
		// before setContentView installs the screen layout.
		ActionBar ab = getActionBar();
		// 设置样式
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.view_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_add_sensor));
		tv.setTextSize(20);

		RelativeLayout uiBottomBar;

		ImageButton btn_back = (ImageButton) findViewById(R.id.bar_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.btn_back_n);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		setContentView(R.layout.activity_add_sensor_pairing);
		ImageButton btnLeft = (ImageButton) findViewById(R.id.bar_left_btn);
		btnLeft.setVisibility(View.INVISIBLE);
		ImageButton btnRight = (ImageButton) findViewById(R.id.bar_right_btn);
		btnRight.setVisibility(View.INVISIBLE);
		uiBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		TextView uiLaterTxt = (TextView) findViewById(R.id.txt_Later);
		uiLaterTxt.setOnClickListener(this);

		findView();

		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		String dev_uid = null;
		// The flow type decides which extras keys hold the UID and class code, and whether the
		// bottom bar with the "Later" text is shown.
		int type = b.getInt("AddDevice");
		switch (type) {
		case FLOW_TYPE_FIND_DEVICE:// FindDevice
			dev_uid = b.getString("dev_uid");
			classcode = ClassCode.map(b.getShort("dev_classcode"));
			uiBottomBar.setVisibility(View.GONE);
			break;
		case FLOW_TYPE_ADD_NEW_GATEWAY:// AddNewGateway
			dev_uid = b.getString("dev_uid");
			classcode = ClassCode.map(b.getShort("dev_classcode"));
			uiBottomBar.setVisibility(View.VISIBLE);
			break;
		// The default case leaves the bottom bar as the layout defines it.
		default:
			dev_uid = b.getString("UID");
			classcode = ClassCode.map(b.getShort("DEVICE_CLASS_CODE"));
			break;
		}

		if (b.containsKey("DEVICEVERSION")) {
			int ver[] = b.getIntArray("DEVICEVERSION");
			// Only the first three entries are used, each narrowed to a char. For example, {1, 2,
			// 3} becomes the chars with codes 1, 2 and 3.
			devVer = new char[] { (char) ver[0], (char) ver[1], (char) ver[2] };
		}

		if (dev_uid != null) {
			mGateway = AllDeviceList.getGatewayByUID(dev_uid);
		}

		if (mGateway == null) {// 如果没有找到网关 使用SmartDevFactory 创建出要来进行配对的设备 并添加到数组中
			String dev_pwd = b.getString("dev_pwd");
			String dev_proName = b.getString("dev_prodName");
			String dev_Name = b.getString("dev_Name");
			SmartDevBase setObj = SmartDevFactory.onStart_NewSmartDev(dev_uid,
					classcode, dev_pwd, dev_proName, dev_Name, 0, this);
			// If the device is an IP camera or the factory returns null, mGateway stays null and
			// the pairing tap returns without doing anything. Any other result is cast to
			// TUTK_Gateway.
			if (classcode != ClassCode.IP_Camera && setObj != null) {
				mGateway = (TUTK_Gateway) setObj;
				mGateway.delegate_Gateway_Sensor = this;
				// The new gateway is asked for its version before it is added to the shared device
				// list.
				mGateway.cmd29QueryDeviceVersionFunction();

				AllDeviceList.mDeviceList.add(mGateway);
			}
		} else {
			mGateway.delegate_Gateway_Sensor = this;
		}
		// The version from the extras is applied whichever way the gateway was obtained.
		if (devVer != null && mGateway != null) {

			mGateway.mIotcHACtrl.devVer = devVer;
		}
	}

	private void findView() {
		view_device_abocom_outlet_0_imageView = (ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);
		view_device_abocom_outlet_0_imageView
				.setImageResource(R.drawable.btn_pairing_n);
		view_device_abocom_outlet_0_imageView.setOnClickListener(btnListener);
	}

	/**
	 * The flag is cleared first so the animation's finish callback stops restarting. The drawable
	 * is reset to frame 0 and the idle image. cad must have been set by a tap.
	 */
	private void stopPairing() {
		pairing = false;
		cad.stop();
		cad.selectDrawable(0);
		view_device_abocom_outlet_0_imageView
				.setImageResource(R.drawable.btn_pairing_n);
	}

	@Override
	protected void onDestroy() {
		if (handlerUI != null) {
			// Removes a pending timeout so it cannot show a toast or touch views after the
			// activity is gone.
			handlerUI.removeMessages(MSG_WHAT_PAIRING_TIMEOUT);
		}
		super.onDestroy();
	}

	@Override
	public void receive_7_CheckPasswordReport(String uid, int result,
			String encPwd) {
	}

	@Override
	public void receive_29_DevVer(String dev_Version) {
	}

	@Override
	public void receive_30_Device_Report() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reports false to the caller, then the default key handling still runs.
			back(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_Later:
			back(false);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	/**
	 * The result code is always RESULT_OK. The boolean tells the caller whether to open the
	 * gateway's sensor list.
	 */
	private void back(boolean enterGatewaySensorListPage) {
		Intent intent = new Intent();
		intent.putExtra("enterGatewaySensorListPage", enterGatewaySensorListPage);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> list) {
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> list) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int nAID, byte[] data,
			boolean isHisData) {
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int nAID,
			Accessory[] accessory) {
	}

	@Override
	public void connectionStatusChanged(String uid, DevConnStatus status,
			int result) {
		Glog.E(TAG, "connectionStatusChanged");
	}

	@Override
	public void didCompleteWriteData(int cmd, String uid, int len, int nAID,
			int retCode, Object userData) {
		Glog.E(TAG, "didCompleteWriteData");
	}

	@Override
	public void didCompleteReadData(String uid, int cmd, int len, int nAID,
			Object userData) {
		Glog.E(TAG, "didCompleteReadData");
	}

	@Override
	public void didResponse_queryDevicePassword(String uid, short pwdResult) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int value,
			final Accessory[] accessory, boolean isSNTPOn) {
		// Reports that arrive while not pairing are dropped, for example after the timeout has
		// already fired.
		if (!pairing) {
			return;
		}
		handlerUI.removeMessages(MSG_WHAT_PAIRING_TIMEOUT);
		// The animation is stopped through runOnUiThread, so the view changes run on the UI thread
		// whichever thread delivers this callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopPairing();
			}
		});
		Log.i("Sven", " paringStatus = " + paringStatus);
		if (paringStatus == 1) {
			// Database work runs off the UI thread. isExist starts true and turns false as soon as
			// any reported accessory is missing from the database.
			new Thread() {
				public void run() {
					boolean isExist = true;
					DatabaseManager dbMng = new DatabaseManager(
							Activity_Add_Sensor_Pairing.this);
					if (accessory != null && mGateway != null) {
						// An item is added to both the shared accessory list and the gateway's
						// pAccessory only when mAccessoryList does not already contain it.
						// Independently of that, the database gets an insert for an unknown
						// UID/AID/type, or an update otherwise.
						for (Accessory item : accessory) {
							// ***对比AllDeviceList中有无accessory,如无则添加到AllDeviceList***
							if (AllDeviceList.mAccessoryList.contains(item) == false) {
								AllDeviceList.mAccessoryList.add(item);
								mGateway.pAccessory.add(item);
							}
							// ***对比DB中有无accessory,如无则添加到DB***
							if (dbMng.haveAccessory(item.getUID(),
									item.getAID(), item.getType()) == false) {
								isExist = false;
								dbMng.addAccessory(
										item.getUID(),
										item.getAID(),
										item.getType(),
										null,
										item.getName(),
										item.getFWVersion(),
										item.getAvatorPath());
							} else {
								dbMng.updateAccessory(item.getUID(),
										item.getAID(), item.getType(), null,
										item.getName(), item.getFWVersion(),
										item.getAvatorPath());
							}
						}
						// If nothing new was stored, pairing starts again as a tap would, so the
						// next report is read and timed out. Otherwise the screen shows success
						// and returns true.
						if (isExist) {
							runOnUiThread(() -> btnListener.onClick(view_device_abocom_outlet_0_imageView));
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											Activity_Add_Sensor_Pairing.this,
											getString(R.string.txt_add_device_success),
											Toast.LENGTH_SHORT).show();

									back(true);
								}
							});
						}
					} else if (mGateway != null) {
						// A null accessory array with a gateway present also restarts pairing, the
						// same way a tap does.
						runOnUiThread(() -> btnListener.onClick(view_device_abocom_outlet_0_imageView));
					}

				};
			}.start();
		} else if (paringStatus == 3) {
			runOnUiThread(() -> Toast.makeText(Activity_Add_Sensor_Pairing.this,
					getString(R.string.txt_pairing_repeated), Toast.LENGTH_SHORT)
					.show());
		} else if (paringStatus == 4) {
			runOnUiThread(() -> Toast.makeText(Activity_Add_Sensor_Pairing.this,
					getString(R.string.txt_pairing_full), Toast.LENGTH_SHORT)
					.show());
		} else if (paringStatus == 5) {
			runOnUiThread(() -> Toast.makeText(Activity_Add_Sensor_Pairing.this,
					getString(R.string.txt_pairing_timeout), Toast.LENGTH_SHORT)
					.show());
		} else if (paringStatus == 6) {
			runOnUiThread(() -> Toast.makeText(Activity_Add_Sensor_Pairing.this,
					getString(R.string.txt_pairing_busy), Toast.LENGTH_SHORT)
					.show());
		} else {
			runOnUiThread(() -> Toast.makeText(Activity_Add_Sensor_Pairing.this,
					getString(R.string.txt_pairing_failed), Toast.LENGTH_SHORT)
					.show());
		}
	}

	@Override
	public void receiveSensorAllType(String uid,
			ArrayList<Integer> listSensorType) {
	}

	@Override
	public void receiveDeleteAccessory(String uid, int value, int[] aid) {
	}

	/**
	 * 配对动画
	 */
	public static abstract class CustomAnimationDrawable extends
			AnimationDrawable {
		/**
		 * A new Handler is created on each start, bound to the calling thread's looper.
		 */
		Handler mAnimationHandler;

		public CustomAnimationDrawable(AnimationDrawable aniDrawable) {
			/* Add each frame to our animation drawable */
			for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
				// Copies every frame and its duration, so this drawable plays the same sequence as
				// the resource.
				this.addFrame(aniDrawable.getFrame(i),
						aniDrawable.getDuration(i));
			}
		}

		@Override
		public void start() {
			super.start();
			/*
			 * Call super.start() to call the base class start animation method.
			 * Then add a handler to call onAnimationFinish() when the total
			 * duration for the animation has passed
			 */
			mAnimationHandler = new Handler();
			// Fires once per start after one full cycle. For example, frames of 100, 200 and 300
			// ms give a callback after 600 ms.
			mAnimationHandler.postDelayed(new Runnable() {
				public void run() {
					onAnimationFinish();
				}
			}, getTotalDuration_2());

		}

		/**
		 * Gets the total duration of all frames.
		 * 
		 * @return The total duration.
		 */
		public int getTotalDuration_2() {
			// Sums the frame durations. With no frames this returns 0 and the callback fires at
			// once.
			int iDuration = 0;
			for (int i = 0; i < this.getNumberOfFrames(); i++) {
				iDuration += this.getDuration(i);
			}
			return iDuration;
		}

		abstract void onAnimationFinish();
	}
}
