/*
 * Shows one smart-outlet accessory behind a gateway: its on/off state as a tappable image, its
 * watt, ampere and volt readings, and buttons to open sensor settings and, for the TUTKGateway
 * class code, schedules. onCreate reads the uid, class code, accessory type and AID from the
 * intent extras, finds the gateway and accessory in AllDeviceList, registers itself as the
 * gateway's sensor delegate and sends a CMD27 query. The gateway's device-report and raw 27/28
 * data callbacks lead to updateUI, which looks the accessory up again and redraws. A tap on the
 * image starts a busy animation, arms a timeout and sends the toggle; updateUI, whether called by
 * a reply or by the timeout, stops the animation.
 */
package com.lormeto.SmartHome.activity.devicelist;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_Sensor_Setting;
import com.lormeto.SmartHome.activity.settings.schedule.Schedule_Activity;
import com.lormeto.SmartHome.base.GiSherlockActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class view_device_abocom_outlet extends GiSherlockActivity implements IRegisterSmartDevListener, View.OnClickListener, Serializable, IRegisterGatewaySensorListener
{
	String TAG = "view_device_abocom_outlet";
	private RelativeLayout view_device_abocom_outlet_block_middle = null;

	private ImageView view_device_abocom_outlet_0_imageView = null;
	/**
	 * Busy animation started by a toggle tap and stopped by updateUI.
	 */
	private AnimationDrawable anim = null;

	private TextView view_device_abocom_outlet_watt_quantity = null;
	private TextView view_device_abocom_outlet_txtVoltage_quantity = null;
	private TextView view_device_abocom_outlet_txtCurrent_quantity = null;

	private Button btn_first = null;
	private Button btn_second = null;

	private String strUid = null;
	private ImageButton bar_left_btn, bar_right_btn;
	private Short classcode = 0;
	/**
	 * Only cancelled in back(); nothing here schedules it.
	 */
	private Timer timer = null;
	TUTK_Gateway mDevice = null;
	private int nAID = 0;

	/**
	 * At most one pending toggle timeout: timeOutCMD replaces it and updateUI cancels it.
	 */
	private Timer timerCMDTimeOut = null;
	/**
	 * Milliseconds to wait for a toggle reply before redrawing anyway.
	 */
	private int TIME_OUT = 5000;

	private Accessory CurrentAccessory;
	private ClassCode mClassCode;
	private AccessoryType nAccessoryType;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		// The title bar views can be looked up before setContentView because they belong to the
		// action bar's custom view, not the content layout.
		TextView title = (TextView) findViewById(R.id.bar_text);

		ImageButton back = (ImageButton) findViewById(R.id.bar_left_back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.btn_action_back);
		back.setOnClickListener((v) -> {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });

		setContentView(R.layout.kalay_view_device_abocom_outlet);

		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);

		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_log_switch);
		bar_right_btn.setOnClickListener(this);

		findView();

		// get value
		final Bundle bundle = this.getIntent().getExtras();
		// These keys must match what the launching screen put in the extras, and the same bundle
		// is forwarded whole to the sensor settings screen.
		strUid = bundle.getString("dev_uid");
		classcode = bundle.getShort("dev_classcode");
		nAccessoryType = AccessoryType.map(bundle.getInt("accessoryType"));
		nAID = bundle.getInt("accessoryAID");

		if (classcode != null)
		{
			mClassCode = ClassCode.map((short) classcode);

			// The schedule button only gets a click listener for the TUTKGateway class code, so
			// for other codes it never reacts.
			if (mClassCode == ClassCode.TUTKGateway)
			{
				btn_second.setVisibility(View.VISIBLE);
				btn_second.setOnClickListener(this);
			}
		}

		// The gateway is used at once, so the uid must name a gateway known to AllDeviceList.
		mDevice = AllDeviceList.getGatewayByUID(strUid);
		mDevice.delegate_Gateway_Sensor = this;

		CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
		// The accessory is given the gateway's mIotcHACtrl before any send call below uses it.
		CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);

		title.setText(CurrentAccessory.getName());

		try
		{
			// Initial state query; the answers come back through the delegate callbacks, which
			// redraw the screen.
			CurrentAccessory.sendCMD27QueryFunction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result whose extras carry "delete" is passed back up and this screen closes; any other
		// return re-registers as the gateway delegate, queries again and redraws.
		if(data == null || data.getExtras() == null || !data.getExtras().containsKey("delete"))
		{
			mDevice.delegate_Gateway_Sensor = this;
			// Message 1 is the only one the handler acts on; it resends the CMD27 query.
			handler_resendCMD27.sendEmptyMessage(1);
			updateUI();
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			{
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	}

	private View.OnClickListener btnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.view_device_abocom_outlet_0_imageView)
			{
				view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.kalay_ani_light_blue_onlineing);
				anim = (AnimationDrawable)view_device_abocom_outlet_0_imageView.getBackground();
				anim.start();

				// Armed before the send so that, even if the send throws and is caught below,
				// updateUI runs after five seconds and stops the animation.
				timeOutCMD(TIME_OUT);

				try
				{
					// Toggle: a status of 1 becomes 0 and any other value becomes 1. The local
					// copy changes only after the send succeeds.
					int newStatus = CurrentAccessory.getSmartPlugOpenStatus() == 1 ? 0 : 1;
					CurrentAccessory.sendChangeSmartPlugOpenStatus(newStatus);
					CurrentAccessory.setSmartPlugOpenStatus(newStatus);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};


	private void findView()
	{
		view_device_abocom_outlet_0_imageView = (ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);
		view_device_abocom_outlet_watt_quantity = (TextView)findViewById(R.id.view_device_abocom_outlet_watt_quantity);
		view_device_abocom_outlet_txtVoltage_quantity = (TextView)findViewById(R.id.view_device_abocom_outlet_txtVoltage_quantity);
		view_device_abocom_outlet_txtCurrent_quantity = (TextView)findViewById(R.id.view_device_abocom_outlet_txtCurrent_quantity);

		btn_first = (Button) findViewById(R.id.btn_first);
		btn_second= (Button) findViewById(R.id.btn_second);
		btn_first.setOnClickListener(this);
		view_device_abocom_outlet_0_imageView.setOnClickListener(btnListener);
	}


	/**
	 * Cancels any earlier timeout first; the TimerTask runs on the Timer's own thread, so the
	 * redraw is posted to the UI thread.
	 */
	private void timeOutCMD(int TIME_OUT)
	{
		if (timerCMDTimeOut != null)
		{
			timerCMDTimeOut.cancel();
			timerCMDTimeOut = null;
		}

		timerCMDTimeOut = new Timer();
		timerCMDTimeOut.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(() -> updateUI());
			}
		}, TIME_OUT);
	}
	private void timeOutCMDCancel()
	{
		if (timerCMDTimeOut != null)
		{
			timerCMDTimeOut.cancel();
			timerCMDTimeOut = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Clears the gateway's delegate only when it still points here, so a registration made by
		// another screen stays in place.
		if (mDevice != null && mDevice.delegate_Gateway_Sensor == this)
		{
			mDevice.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}

	private void back()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}

		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press closes the screen; repeats are skipped, and the superclass
		// still gets every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		final Intent intent = new Intent();
		switch (v.getId()) {
		// Opens sensor settings with request code 2; the result comes back through
		// onActivityResult.
		case R.id.btn_first: {
			intent.putExtras(getIntent().getExtras());
			intent.setClass(view_device_abocom_outlet.this, Activity_Gateway_Sensor_Setting.class);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		break;

		// Builds a fresh bundle for the schedule screen (request code 6) with class code, uid, AID
		// and the accessory type id.
		case R.id.btn_second: {
			Bundle kBundle = new Bundle();
			kBundle.putShort("dev_classcode", (short) mClassCode.getValue());
			kBundle.putString("dev_uid", strUid);
			kBundle.putInt("accessoryAID", nAID);
			kBundle.putInt("type", nAccessoryType.getTypeID());
			intent.putExtras(kBundle);
			startActivityForResult(intent.setClass(this, Schedule_Activity.class), 6);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		break;

		case R.id.bar_left_btn: {
			back();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		break;
		}
	}

	protected Handler handler_resendCMD27 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Other message codes are ignored; with no accessory loaded no query is sent.
			if(msg.what == 1)
			{
				if(CurrentAccessory != null)
				{
					try
					{
						CurrentAccessory.sendCMD27QueryFunction();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void receive_7_CheckPasswordReport(String uid, int result, String password)
	{

	}

	/**
	 * The full accessory list, delete and sensor-type callbacks are logged and otherwise ignored
	 * on this screen.
	 */
	@Override
	public void receiveAccessoryAll(String UID, int aid, int pid, Accessory[] accList, boolean isChange)
	{
		Glog.D(TAG, "Ignore - receiveAccessoryAll!!! UID:" + UID);
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String UID, int aid, Accessory[] accList)
	{

	}

	@Override
	public void receive_29_DevVer(String uid)
	{

	}

	@Override
	public void receive_30_Device_Report()
	{
		// A device report only triggers a redraw from the data already held in AllDeviceList.
		updateUI();
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> accessoryList)
	{

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> accessoryList)
	{

	}

	@Override
	public void receiveDeleteAccessory(String UID, int aid, int[] iDevIOTypeAry)
	{
		Glog.D(TAG, "Ignore - receiveDeleteAccessory!!! UID:" + UID);
	}

	@Override
	public void receiveSensorAllType(String UID, ArrayList<Integer> iSensorTypeList)
	{
		Glog.D(TAG, "Ignore - receiveSensorAllType!!! UID:" + UID);
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String UID, int aid, byte[] data, boolean isAlarm)
	{
		// The raw 27/28 bytes are merged into the global accessory list, which is then replaced,
		// before the redraw reads from it.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(UID, AllDeviceList.mAccessoryList, aid, data);
		updateUI();
	}

	private void updateUI()
	{
		// Looked up again on every redraw because the merge above may have replaced the accessory
		// objects in the global list.
		CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
		if(anim != null)
		{
			anim.stop();
		}

		// Any reply that leads here also disarms the pending toggle timeout.
		timeOutCMDCancel();

		if(CurrentAccessory != null)
		{

			try
			{
				// Status 0 shows the off image; any other value shows the on image.
				if(CurrentAccessory.getSmartPlugOpenStatus() == 0)
				{
					view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.btn_lightcontrol_off);
					Glog.D(TAG, "receive_27_28_AccessoryUpdate = nIsOpen = " + String.valueOf(CurrentAccessory.getSmartPlugOpenStatus()));
				}
				else
				{
					view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.btn_lightcontrol_on);
					Glog.D(TAG, "receive_27_28_AccessoryUpdate = nIsOpen = " + String.valueOf(CurrentAccessory.getSmartPlugOpenStatus()));
				}

				view_device_abocom_outlet_watt_quantity.setText(CurrentAccessory.getWatt() + " W");
				view_device_abocom_outlet_txtCurrent_quantity.setText(CurrentAccessory.getAmpere() + " A");
				// Example: a volt string "-20" gives -20.0 + 256 = 236.0, shown as "236.0 V"; a
				// string containing "-" that does not parse throws, and the catch leaves the
				// voltage text unchanged.
				if(!CurrentAccessory.getVolt().contains("-"))
				{
					view_device_abocom_outlet_txtVoltage_quantity.setText(CurrentAccessory.getVolt() + " V");
				}
				else
				{
					// Negative voltage readings are shown offset by 256
					view_device_abocom_outlet_txtVoltage_quantity.setText(Double.parseDouble(CurrentAccessory.getVolt()) + 0x100 + " V");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void connectionStatusChanged(String UID, DevConnStatus connectionStatus, int resultCode)
	{
		// Logged only; the connection status does not change the screen.
		Glog.E(TAG, "connectionStatusChanged");
	}

	@Override
	public void didCompleteReadData(String UID, int function, int ry, int count, Object values)
	{
		Glog.E(TAG, "didCompleteReadData");
	}

	@Override
	public void didCompleteWriteData(int mRequestID, String UID, int function, int ry, int result, Object values)
	{
		Glog.E(TAG, "didCompleteWriteData");
	}

	@Override
	public void didResponse_queryDevicePassword(String UID, short AdministratorPassword)
	{
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}
}
