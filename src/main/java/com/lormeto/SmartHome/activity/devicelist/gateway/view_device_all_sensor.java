/*
 * Shows the state of one accessory attached to a gateway. onCreate reads the gateway UID, class
 * code, accessory type and AID from the intent extras, then looks up the gateway and the accessory
 * in AllDeviceList. It registers this activity as the gateway's sensor delegate and sends a query
 * command to the accessory. updateUI shows or hides the triggered and low-battery panels from the
 * accessory's cached values, and findView sets the icon, the status text and the buttons. Two
 * gateway callbacks, the N-data merge and the device report, call updateUI again. The delegate is
 * set in onCreate and onActivityResult and cleared in onDestroy.
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.factory.SmartDevFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

/**
 * Receives gateway and device callbacks through the two listener interfaces; most of these
 * callbacks only log or do nothing.
 */
public class view_device_all_sensor extends GiSherlockActivity implements IRegisterSmartDevListener,
View.OnClickListener,Serializable,IRegisterGatewaySensorListener{
	String TAG="view_device_abocom_outlet";
	private TextView txt_triggered_time,txt_sensor_status;
	private ImageView view_device_abocom_outlet_0_imageView=null;
	private Button btn_first = null, btn_second = null, btn_third = null, btn_fourth = null;
	private AccessoryType  nAccessoryType;
	private String strUid=null;
	private ClassCode mClassCode =ClassCode.UNKNOWN;
	private int nAID=0;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	private LinearLayout lin_top;
	private LinearLayout llayout_battery,lin_triggered;
	private TUTK_Gateway mDevice;
	private Accessory CurrentAccessory;
    private Timer timer = null;;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // getExtras() returns null when the intent carries no extras, and the next line would then
	    // throw, so the launching screen must supply all four keys.
	    Bundle extras = getIntent().getExtras();
	    mClassCode =ClassCode.map(extras.getShort("dev_classcode"));
	    strUid=extras.getString("dev_uid");
	    nAccessoryType =AccessoryType.map(extras.getInt("accessoryType"));
	    nAID=extras.getInt("accessoryAID");

		getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.view_titlebar);
		
		TextView title_txt =(TextView) findViewById(R.id.bar_text);
		// The gateway must already be in AllDeviceList for this UID; assigning the delegate routes
		// sensor callbacks such as receive_30_Device_Report to this activity.
		mDevice=AllDeviceList.getGatewayByUID(strUid);
		mDevice.delegate_Gateway_Sensor=this;
		CurrentAccessory=AllDeviceList.getAccByUIDAID(strUid, nAID);
		// The accessory is given the gateway's control object before the query is sent. A failed
		// query is only printed, and the screen still opens with the accessory's cached values.
		CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
		try {
			CurrentAccessory.sendCMD27QueryFunction();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ImageButton btn_back = (ImageButton) findViewById(R.id.bar_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.btn_action_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_device_all_sensor.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// Views from the content layout, such as img_triggered and the panels used by updateUI,
		// are looked up only after this call.
		setContentView(R.layout.kalay_view_device_all_sensor);
		Log.i("SensorView", "kalay_view_device_all_sensor...........");
		ImageView img=(ImageView)findViewById(R.id.img_triggered);
		// A German default locale selects a separate triggered background; every other language
		// uses the standard one.
		final String language = Locale.getDefault().getLanguage();	 
		 if (language.equalsIgnoreCase("de")){  
			 img.setBackgroundResource(R.drawable.bg_triggered_german);
		 }else{
			 img.setBackgroundResource(R.drawable.bg_triggered);
		 }
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		// Both title-bar buttons are hidden but keep this activity as their click listener.
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_log_switch);
		bar_right_btn.setOnClickListener(this);
		
		lin_triggered = (LinearLayout) findViewById(R.id.lin_triggered);
		llayout_battery = (LinearLayout) findViewById(R.id.llayout_battery);
		// updateUI runs before findView because it needs only lin_triggered and llayout_battery,
		// which were looked up just above.
		updateUI();
		
		Glog.E("Live","onCreate:"+TAG);
			// A stored accessory name takes priority over the title. Otherwise the title comes
			// from the accessory type, and types with no case here leave the title text as the
			// layout sets it.
			if (CurrentAccessory.getName() != null) {
				title_txt.setText(CurrentAccessory.getName());
				}else{
			switch (nAccessoryType) {
			case LIGHT:
				title_txt.setText(getText(R.string.title_activity_lighting));
				break;
			case PLUG:
				title_txt.setText(getText(R.string.title_activity_plug));
				break;
			case IPCAM:
				title_txt.setText(getText(R.string.title_activity_ipcamera));
				break;
			case DOOR_SENSOR:
				title_txt.setText(getText(R.string.title_activity_door));
				break;
			case SMOKE_SENSOR:
				title_txt.setText(getText(R.string.title_activity_smoke));
				break;
			case WATERLEAK_SENSOR:
				title_txt.setText(getText(R.string.title_activity_water));
				break;
			case PIR_SENSOR:
				title_txt.setText(getText(R.string.title_activity_PIR));
				break;
			case GAS_SENSOR:
				title_txt.setText(getText(R.string.title_activity_GAS));
				break;
			case VIBRATE_SENSOR:
				title_txt.setText(getText(R.string.title_activity_vibrate));
				break;
			case Temperature_ZhongHan:
				title_txt.setText(getText(R.string.title_activity_temperature));
				break;
			case SOS_SENSOR:
				title_txt.setText(getText(R.string.title_activity_sos));
				break;
			default:
				break;
				}
			}
		
		findView();
	}


	/**
	 * On return from the settings screen the delegate is pointed back at this activity. A result
	 * carrying a "delete" extra is passed on with RESULT_OK and this screen closes; any other
	 * result, or no data at all, refreshes the views.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mDevice.delegate_Gateway_Sensor=this;
		if (data != null&&data.getExtras() != null) {
			if (data.getExtras().containsKey("delete")) {
				setResult(RESULT_OK, data);
				this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}else {
				findView();
				updateUI();
			}
		}else {
			findView();
			updateUI();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Fetches the accessory again on every call, so it picks up the list replaced in
	 * receive_27_28_Only_N_DataInfo. The battery panel shows at a power of 20 or less: 20 shows
	 * it, 21 hides it. If no accessory is found, the views keep their state. If getTrigger throws,
	 * the battery check is skipped as well.
	 */
	private void updateUI(){
		CurrentAccessory=AllDeviceList.getAccByUIDAID(strUid, nAID);
		if(CurrentAccessory!=null){
			try {
				if(CurrentAccessory.getTrigger()==1){
					lin_triggered.setVisibility(View.VISIBLE);
				}else{
					lin_triggered.setVisibility(View.INVISIBLE);
				}
				
				if(CurrentAccessory.getPower()<=20){
					llayout_battery.setVisibility(View.VISIBLE);
				}else{
					llayout_battery.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private void findView() {
		//initialize your UI
		
		lin_top = (LinearLayout) findViewById(R.id.lin_top);
		txt_triggered_time = (TextView) findViewById(R.id.txt_triggered_time);
		txt_sensor_status = (TextView) findViewById(R.id.txt_sensor_status);
		view_device_abocom_outlet_0_imageView = (ImageView)findViewById(R.id.view_device_abocom_outlet_0_imageView);
		Log.i("SensorView", "findView..........."+mClassCode);
		
		// The icon chosen by type is the default. A stored picture loaded further down replaces
		// it.
		int iconResid=SmartDevFactory.getIconResIdByAccessoryType(nAccessoryType);
		view_device_abocom_outlet_0_imageView.setBackgroundResource(iconResid);
		// Online status is shown only for this accessory type; for every other type the status text
		// is left unchanged.
		switch(nAccessoryType)
		{
		// The status reads "Online" only when the connect status equals 1; any other value shows
		// "Offline".
		case Temperature_ZhongHan:
			
			try {
				if(CurrentAccessory.getTemperatureConnectStatus()==1){
					txt_sensor_status.setText("Online");
				}else{
					txt_sensor_status.setText("Offline");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;	
		}				
		
		// The picture path is stored per UID and AID, and it is shown only when it names an
		// existing regular file, loaded through ImageLoader as a file URI.
		DatabaseManager dbManager=new DatabaseManager(view_device_all_sensor.this);
		String Path=dbManager.getAccessoryPicPathByUIDAID(strUid, nAID);
		if(Path!=null)
		{
			File f=new File(Path);
			if(f.isFile()&&f.exists())
			{
				ImageLoader imageLoader=ImageLoader.getInstance();
				imageLoader.displayImage(Uri.fromFile(f).toString(), view_device_abocom_outlet_0_imageView);
		}
		
	}
		
		// The fourth button is hidden, and the second and third buttons get no background. Only
		// btn_first has a matching case in onClick.
		btn_first = (Button)findViewById(R.id.btn_first);
		btn_second = (Button)findViewById(R.id.btn_second);
		btn_third = (Button)findViewById(R.id.btn_third);
		btn_fourth = (Button)findViewById(R.id.btn_fourth);
		btn_fourth.setVisibility(View.INVISIBLE);
		btn_first.setOnClickListener(this);
		btn_fourth.setOnClickListener(this);
			btn_second.setBackgroundResource(0);
			
			btn_third.setBackgroundResource(0);
		
	}
	/**
	 * The delegate is cleared only if it still points here, so a screen that registered later
	 * keeps its own registration.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDevice.delegate_Gateway_Sensor == this) {
			mDevice.delegate_Gateway_Sensor = null;
		}
		
		
	}
	/**
	 * Cancels any pending timer before closing the screen with the right-slide animation.
	 */
	private void back() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		view_device_all_sensor.this.finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not auto-repeats, runs back(). The event is still passed to
		// the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		
		case R.id.bar_left_btn:
			back();
			break;	
		// Forwards every incoming extra (UID, class code, type and AID) to the settings screen,
		// whose result arrives in onActivityResult.
		case R.id.btn_first:
				intent.putExtras(getIntent().getExtras());
				intent
						.setClass(view_device_all_sensor.this, Activity_Gateway_Sensor_Setting.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			break;
		}
	}


	@Override
	public void didResponse_queryDevicePassword(String dev_uid, short setPwd) {
		Glog.E(TAG,"didResponse_queryDevicePassword");
		
	}

	@Override
	public void connectionStatusChanged(String dev_uid, DevConnStatus status,
			int devIconType) {
		Glog.E(TAG,"connectionStatusChanged");
		
	}

	@Override
	public void didCompleteWriteData(int cmd, String dev_uid, int success,
			int channel, int index, Object userData) {
		Glog.E(TAG,"didCompleteWriteData");
		
	}

	/**
	 * Copies bytes up to the first zero byte or the end of the buffer, casting each one to a char:
	 * {65, 66, 0, 67} yields "AB".
	 */
	private static String getString(byte[] buffer) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < buffer.length && buffer[i] != 0) {
			sb.append((char) buffer[i]);
			i++;
		}
		return sb.toString();
	}

	@Override
	public void didCompleteReadData(String dev_uid, int aid, int cmd_ID,
			int result, Object userData) {
		Glog.E(TAG,"didCompleteReadData");
		
	}

	@Override
	public void receive_7_CheckPasswordReport(String uid, int ret,
			String devPwd) {
		
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int nCount,
			byte[] pN_DataInfo, boolean bIsReport) {
		

		Log.i("SensorView", "receive_27_28_Only_N_DataInfo...........");
		// Merges the reported data into the global accessory list and replaces
		// AllDeviceList.mAccessoryList with the result before the views are refreshed from it.
		AllDeviceList.mAccessoryList=AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, nCount, pN_DataInfo);
		updateUI();

		
		
	}

	@Override
	public void receive_30_Device_Report() {
		// Refreshes from the accessory list as it currently stands; this report brings no data of
		// its own.
		updateUI();
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int nCount,
			Accessory[] pAccArr) {
		
		
	}

	@Override
	public void receive_29_DevVer(String uid) {
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfos) {
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfos) {
		
	}

	@Override
	public void receiveAccessoryAll(String uid, int groupId, int nCount,
			Accessory[] pAccArr, boolean bHasMore) {
		
	}

	@Override
	public void receiveDeleteAccessory(String uid, int nCount, int[] pAid) {
		
	}

	@Override
	public void receiveSensorAllType(String uid,
			ArrayList<Integer> sensorNumberArray) {
		Glog.E(TAG,"receiveSensorAllType"+uid);
	}

	
}
