/*
 * Shows and edits one radiator accessory that sits behind a gateway. onCreate reads the gateway
 * UID, class code and accessory AID from the intent, looks up both objects in AllDeviceList,
 * registers as the gateway's sensor delegate, draws the cached values and sends a query. Reports
 * come back through receive_27_28_Only_N_DataInfo and receive_30_Device_Report, which post
 * updateUI to the UI thread so it re-reads the shared list and redraws. Releasing the seek bar
 * sends the target temperature, the switch sends the key switch state, and the rows open picker
 * screens seeded with the current values. Each resume schedules a re-query after 3 s, and onPause
 * cancels it.
 */
package com.lormeto.SmartHome.activity.devicelist.radiator;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_Sensor_Setting;
import com.lormeto.SmartHome.activity.settings.schedule.Schedule_Activity;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.view.BubbleSeekBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;

public class Activity_Radiator_Setting extends GiSherlockActivity implements 
                                                                        IRegisterSmartDevListener,
                                                                        View.OnClickListener, Serializable,
                                                                        IRegisterGatewaySensorListener,
                                                                        BubbleSeekBar.OnProgressChangedListener
{
	String TAG = "view_device_sample_outlet";
	/**
	 * Unicode degree-Celsius sign, appended to every temperature shown except the offset.
	 */
	private final String celsiusSymbol = "\u2103";
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
    private ImageView image_anim;
    private BubbleSeekBar bubble_seekbar;
    private TextView text_temperature;
    
    private LinearLayout low_setting;
    private LinearLayout heat_setting;
    private LinearLayout offset_setting;
    private LinearLayout Window_detection;
    private TextView text_low;
    private TextView text_heat;
    private TextView text_offset;
    private Button btn_first ,btn_second;
    private Switch Keyswitch_setting;
    /**
     * Set only while setView changes the switch in code, so the change listener can tell a device
     * report apart from a user tap.
     */
    private boolean mUpdatingKeySwitch = false;
    private LinearLayout llayout_battery;
     
    
	/**
	 * These three identify the gateway and accessory and are filled from the intent extras in
	 * onCreate.
	 */
	private String strUid = null;
	private Short classcode = 0;
	private Timer timer = null;
	TUTK_Gateway mDevice = null;
	  
	private int nAID = 0;
   
    /**
     * Always re-fetched from AllDeviceList before use, because a merge replaces
     * AllDeviceList.mAccessoryList and can leave an older reference stale.
     */
    private Accessory CurrentAccessory;
    
    /**
     * These request codes only tag the picker launches; onActivityResult does not branch on them.
     */
    private static final int REQUEST_LOW = 1;
    private static final int REQUEST_HEAT = 2;
    private static final int REQUEST_Offset = 3;
    private static final int REQUEST_WINDOWDETECTION = 4;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      ActionBar actionBar = getActionBar();
      
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      actionBar.setCustomView(R.layout.view_titlebar);
      // The title text and back button are looked up in the custom title bar that was just
      // installed.
      TextView title = (TextView) findViewById(R.id.bar_text);
      title.setTextSize(19);
      //------- left button -------
      ImageButton left = (ImageButton) findViewById(R.id.bar_left_back);
      left.setVisibility(View.VISIBLE);
      left.setBackgroundResource(R.drawable.btn_action_back);
      left.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              finish();
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
          }
      });
    
    setContentView(R.layout.kalay_view_radiator_setting);
    findView();
    // Expects the extras dev_uid, dev_classcode and accessoryAID, and expects AllDeviceList to
    // already hold that gateway and accessory.
    Bundle data_info = this.getIntent().getExtras();
	this.strUid = data_info.getString("dev_uid");
	this.classcode = data_info.getShort("dev_classcode");
	this.nAID = data_info.getInt("accessoryAID");
		
	mDevice = AllDeviceList.getGatewayByUID(strUid);
	// Routes the gateway's sensor callbacks, including the accessory reports below, to this
	// screen.
	mDevice.delegate_Gateway_Sensor = this;
	
	CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
	// Gives the accessory the gateway's control channel, so its send methods go out through this
	// gateway.
	CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
	// Shows cached values at once; the reply to the query below redraws them.
	setView();
	if(CurrentAccessory.getName() != null )
	{	
		title.setText(CurrentAccessory.getName());
	}else{
		title.setText(getText(R.string.lb_radiator));
	}
			
	try {
		// A failed query is only logged, and the screen stays up with the cached values.
		CurrentAccessory.sendCMD27QueryFunction();
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// Message 1 is the only case the handler acts on. The 3 s delay also applies when
    	// returning from a picker, so values changed there are queried again.
    	handler_resendCMD27.sendMessageDelayed(handler_resendCMD27.obtainMessage(1), 3000);
    }
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	// Drops a pending re-query so nothing is sent while the screen is not visible.
    	handler_resendCMD27.removeMessages(1);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {

		// Results from the pickers are not read here. The view refreshes from the re-query in
		// onResume and from device reports. A "delete" from the settings screen is passed up, and this screen closes.
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries a "delete" extra matters; it is passed to the caller
		// unchanged before closing.
		if (data != null && data.getExtras() != null && data.getExtras().containsKey("delete")) {
			setResult(RESULT_OK, data);
			back();
		}

	}

    private void findView()
    {
       
    	image_anim = (ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);
    	bubble_seekbar = (BubbleSeekBar) findViewById(R.id.bubble_seekbar);
        text_temperature = (TextView) findViewById(R.id.text_temperature);
        
        low_setting = (LinearLayout) findViewById(R.id.low_setting);
        heat_setting = (LinearLayout) findViewById(R.id.Heat_setting);
        offset_setting = (LinearLayout) findViewById(R.id.Offset_setting);
        Window_detection = (LinearLayout) findViewById(R.id.Window_detection);
        
        text_low = (TextView) findViewById(R.id.text_low);
        text_heat = (TextView) findViewById(R.id.text_heat);
        text_offset= (TextView) findViewById(R.id.text_offset);
        
        Keyswitch_setting = (Switch) findViewById(R.id.Keyswitch_setting);
        llayout_battery = (LinearLayout) findViewById(R.id.llayout_battery);
        
        btn_first = (Button) findViewById(R.id.btn_first);
        btn_second = (Button) findViewById(R.id.btn_second);
        btn_first.setOnClickListener(btnListener);
        btn_second.setOnClickListener(btnListener);
        
        low_setting.setOnClickListener(btnListener);
        heat_setting.setOnClickListener(btnListener);
        offset_setting.setOnClickListener(btnListener);
        Window_detection.setOnClickListener(btnListener);
        
        Keyswitch_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                    // Ignores the echo of a programmatic setChecked, so a state read from the
                    // device is not sent back to it.
                    if (mUpdatingKeySwitch)
                    {
                    	return;
                    }
                    try 
                    {
                    	if(isChecked) 
                    	{
                    		// The radiator takes 1 for on and 0 for off.
                    		CurrentAccessory.sendKeySwitchRadiator(1);
                    		
                    	}
                    	else
                    	{	
                    		CurrentAccessory.sendKeySwitchRadiator(0);
						}
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
            }
        });
    }
    
    private void setView()
    {
    	try {
			// string2float turns the stored temperature string into an index into
			// BubbleSeekBar.mNumber, which is the bar position.
			bubble_seekbar.setProgress(string2float(CurrentAccessory.getTemprature()));
			
    		bubble_seekbar.setOnProgressChangedListener(this);	
    		
			text_temperature.setText(CurrentAccessory.getPresentTemprature()+celsiusSymbol);
			
			Log.i("Tester", "CurrentAccessory.getLow() = " + CurrentAccessory.getLow());
			// The value "127.0" is shown as ON and "0.0" as OFF; any other value, for example
			// "21.5", is shown as "21.5℃". The heat value below follows the same rule.
			if(CurrentAccessory.getLow().equals("127.0"))
			{
				text_low.setText("ON");
			}
			else if(CurrentAccessory.getLow().equals("0.0"))
			{
				text_low.setText("OFF");
			}
			else
			{
				text_low.setText(CurrentAccessory.getLow()+celsiusSymbol);
			}
			
			Log.i("Tester", "CurrentAccessory.getHeat() = " + CurrentAccessory.getHeat());
			if(CurrentAccessory.getHeat().equals("127.0"))
			{
				text_heat.setText("ON");
			}
			else if(CurrentAccessory.getHeat().equals("0.0"))
			{
				text_heat.setText("OFF");
			}
			else
			{
				text_heat.setText(CurrentAccessory.getHeat()+celsiusSymbol);
			}
			
			Log.i("Tester", "CurrentAccessory.getOffset() = " + CurrentAccessory.getOffset());
			// The offset is shown as the raw string, without the degree sign.
			text_offset.setText(CurrentAccessory.getOffset());
			
			// setChecked fires the OnCheckedChangeListener whenever the state actually changes; the
			// listener ignores changes made here, so a reported value is not sent back.
			boolean keySwitchOn = (CurrentAccessory.getKeySwitch()==0) ? false:true;
			mUpdatingKeySwitch = true;
			Keyswitch_setting.setChecked(keySwitchOn);
			mUpdatingKeySwitch = false;
			
			// The battery warning appears at a power of 20 or below. For example, 20 shows it and
			// 21 hides it; INVISIBLE keeps its layout space.
			if(CurrentAccessory.getPower()<=20)
			{
				llayout_battery.setVisibility(LinearLayout.VISIBLE);
			}
			else
			{
				llayout_battery.setVisibility(LinearLayout.INVISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    ////////////////////////////////////////////////////////////////////
    ///////-------------interface CallBack------///////////////////////
    ////////////////////////////////////////////////////////////////////
	
	@Override
	public void didCompleteReadData(String s, int i, int i2, int i3, Object o) {
		// These gateway callbacks only log or do nothing; this screen reacts only to the accessory
		// data and device reports below.
		Glog.E(TAG,"didCompleteReadData");
		 
	}

	@Override
	public void receiveAccessoryAll(String arg0, int arg1, int arg2,
			Accessory[] arg3, boolean arg4) {
		Glog.D(TAG, "Ignore - receiveAccessoryAll!!! UID:" + arg0);
	}

	@Override
	public void receive_7_CheckPasswordReport(String s, int i, String s2) {
	}

	@Override
	public void receiveSensorAllType(String arg0, ArrayList<Integer> arg1) {
		Glog.D(TAG, "Ignore - receiveSensorAllType!!! UID:" + arg0);
	}

	@Override
	public void didResponse_queryDevicePassword(String arg0, short arg1) {
		Glog.E(TAG,"didResponse_queryDevicePassword");
	}

	@Override
	public void connectionStatusChanged(String uid, DevConnStatus arg1, int arg2) 
	{
		Glog.E(TAG,"connectionStatusChanged");
	}

	@Override
	public void didCompleteWriteData(int arg0, String arg1, int arg2, int arg3,
			int arg4, Object arg5) {
		Glog.E(TAG,"didCompleteWriteData");
		
	}

	@Override
	public void receiveDeleteAccessory(String arg0, int arg1, int[] arg2) {
		Glog.D(TAG, "Ignore - receiveDeleteAccessory!!! UID:" + arg0);
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int nAccessoryID,
			byte[] data, boolean isFinalData) {
		// Merges the raw bytes for this accessory into a new list and stores it back as the shared
		// list. isFinalData is not checked, so every chunk causes a redraw.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, nAccessoryID, data);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateUI();
			}
		});
	}

	@Override
	public void receive_30_Device_Report() {
		
		// The report carries no data, so the redraw reads whatever the shared list holds now.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateUI();
			}
		});
	}

	@Override
	public void receive_29_DevVer(String uid) {
		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int classCode, Accessory[] accessories) {
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> acc) {
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> acc) {
		
	}
	
	/**
	 * Runs on the looper of the thread that creates the activity, the main thread, so the view
	 * code it reaches runs there.
	 */
	protected Handler handler_resendCMD27 = new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
				case 1:
				// Repeats the lookup and delegate registration from onCreate. This restores the
				// delegate if another screen took it while this one was paused, and picks up a
				// replaced accessory list.
				mDevice = AllDeviceList.getGatewayByUID(strUid);
				mDevice.delegate_Gateway_Sensor = Activity_Radiator_Setting.this;
				
				CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
				CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
				
				try{
					CurrentAccessory.sendCMD27QueryFunction();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	private void back() 
    {
    	// Cancels the timer only if one is set and clears it, so calling back twice is harmless.
    	if(timer != null) 
    	{
			timer.cancel();
			timer = null;
		}
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	 // 攔截返回鍵
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
        {
            // back() on the first press gives the slide-out animation; the event still goes to the
            // default handling afterwards.
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View v) 
    {
    	Intent it = new Intent();
    	switch (v.getId()) 
    	{
	    	// bar_left_btn closes the screen with the left-slide animation, which replaces the one
	    	// back() set.
	    	case R.id.bar_left_btn:
	    		back();
	            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    		break;
	    }
    	
    	switch (v.getId()) 
    	{
	    	case R.id.btn_first:

	    		// Forwards this screen's own extras unchanged to the gateway sensor settings, with
	    		// request code 2.
	    		it.putExtras(this.getIntent().getExtras());
	    		it.setClass(this,Activity_Gateway_Sensor_Setting.class);
				startActivityForResult(it,2);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
	    		break;
	    } 
    }

     private void updateUI() 
     {
    	// Re-fetches the accessory because the merge may have replaced the list. If it is no
    	// longer present, the screen keeps what it shows.
    	CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
 		if (CurrentAccessory != null) 
 		{
 			setView();
 		}
     }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Clears the delegate only if it still points here, so a screen registered later keeps its
        // callbacks.
        if (mDevice != null && mDevice.delegate_Gateway_Sensor == this)
        {
            mDevice.delegate_Gateway_Sensor = null;
        }
    }
    
    /**
     * Each row opens a picker whose bundle names the row, carries the gateway UID, class code and
     * AID, and carries the current value as a string under "Temperature".
     */
    private final View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			switch (v.getId()) 
			{
					case R.id.low_setting:
		       		{
						
						// The picker learns which value it edits from "type": low, heat or offset.
						bundle.putString("title", getString(R.string.title_low));
						bundle.putString("type", "low");
						bundle.putShort("dev_classcode", classcode);
						bundle.putString("dev_uid", strUid);
						try {
							Log.i("tester","Temperature = "+ CurrentAccessory.getLow());
							bundle.putString("Temperature", CurrentAccessory.getLow());
						} catch (Exception e) {
							e.printStackTrace();
						}
						bundle.putInt("accessoryAID", nAID);
						it.putExtras(bundle);
						it.setClass(Activity_Radiator_Setting.this,Activity_Radiator_numberpicker.class);
						startActivityForResult(it,REQUEST_LOW);
		                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
		            }
					break;
					case R.id.Heat_setting:
					{
						
						bundle.putString("title", getString(R.string.txt_comfort_temp));
						bundle.putString("type", "heat");
						bundle.putShort("dev_classcode", classcode);
						bundle.putString("dev_uid", strUid);
						try {
							Log.d("debugger","Temperature = "+ CurrentAccessory.getHeat());
							bundle.putString("Temperature", CurrentAccessory.getHeat());
						} catch (Exception e) {
							e.printStackTrace();
						}
						bundle.putInt("accessoryAID", nAID);
						it.putExtras(bundle);
						it.setClass(Activity_Radiator_Setting.this,Activity_Radiator_numberpicker.class);
						startActivityForResult(it,REQUEST_HEAT);
		                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
					
					}
					break;
					case R.id.Offset_setting:
					{
						
						bundle.putString("title", "Offset");
						bundle.putString("type", "offset");
						bundle.putShort("dev_classcode", classcode);
						bundle.putString("dev_uid", strUid);
						try {
							bundle.putString("Temperature", CurrentAccessory.getOffset());
						} catch (Exception e) {
							e.printStackTrace();
						}
						bundle.putInt("accessoryAID", nAID);
						it.putExtras(bundle);
						it.setClass(Activity_Radiator_Setting.this,Activity_Radiator_numberpicker.class);
						startActivityForResult(it,REQUEST_Offset);
		                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
						
					}
					break;
					case R.id.Window_detection:
					{
						// Window detection passes its threshold and timer as ints instead of a
						// "Temperature" string. If reading them throws, they are left out of the
						// bundle.
						bundle.putShort("dev_classcode", classcode);
						bundle.putString("dev_uid", strUid);
						try {
							bundle.putInt("windowthreshold", CurrentAccessory.getWindowThreshold());
							bundle.putInt("windowtimer", CurrentAccessory.getWindowTimer());
						} catch (Exception e) {
							e.printStackTrace();
						}
						bundle.putInt("accessoryAID", nAID);
						
						it.putExtras(bundle);
						it.setClass(Activity_Radiator_Setting.this,Activity_Radiator_windowdetection.class);
						startActivityForResult(it,REQUEST_WINDOWDETECTION);
		                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
						
					}
					break;
					case R.id.btn_first:
					{
						// Takes the UID and class code from the gateway object rather than the
						// intent, and adds the accessory type ID.
						bundle.putString("dev_uid", mDevice.mstrUid);
						bundle.putShort("dev_classcode", (short) mDevice.musClassCode.getValue());
						bundle.putInt("accessoryType", CurrentAccessory.getType().getTypeID());
						bundle.putInt("accessoryAID", CurrentAccessory.getAID());
						it.putExtras(bundle);
						it.setClass(Activity_Radiator_Setting.this, Activity_Gateway_Sensor_Setting.class);
						startActivityForResult(it, 2);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	
					}
					break;
					case R.id.btn_second:
					{
						// The schedule screen gets the accessory type ID under "type" and uses
						// request code 6.
						Bundle bundle1 = new Bundle();
						bundle1.putString("dev_uid", strUid);
						bundle1.putShort("dev_classcode", classcode);
						bundle1.putInt("accessoryAID", nAID);
						bundle1.putInt("type", CurrentAccessory.getType().getTypeID());
						it.putExtras(bundle1);
						it.setClass(Activity_Radiator_Setting.this,Schedule_Activity.class);
						startActivityForResult(it, 6);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					}
					break;
                }
		  }
 	};
	///////----------------BubbleSeekBar 
 	
 	// Maps a temperature string to its seek bar position: "0.0" is OFF, "127.0" is ON
 	private float string2float(String data)
 	{
 		// "0.0" maps to position 0 (OFF) and "127.0" to position 42 (ON). Any other string maps to
 		// the index of the matching label, so a value found at index 12 gives 12.
 		if(data.equalsIgnoreCase("0.0"))
 			return 0.0f;
 		else if(data.equalsIgnoreCase("127.0"))
 			return 42.0f;
 		else
 			for(int i=0;i<BubbleSeekBar.mNumber.length;i++)
 				if(BubbleSeekBar.mNumber[i].equalsIgnoreCase(data))
 					return i;
 					
 		// A string with no matching label falls back to 0, the same position as OFF.
 		return 0.0f;
 	}
	/**
	 * Nothing is sent while dragging; only the touch-up handler below sends.
	 */
	@Override
	public void onProgressChanged(int progress, float progressFloat)
	{
		
	}
	@Override
	public void getProgressOnFinally(int progress, float progressFloat)
	{
		
	}
	@Override
	public void getProgressOnActionUp(int progress, float progressFloat)
	{
		// The label at the released position decides what is sent, as a whole part and a fraction
		// digit.
		String temp = BubbleSeekBar.mNumber[progress];
		int s1 =0;
		int s2 =0;
		if(temp.equalsIgnoreCase("OFF"))  //0
		{
			s1 =0;
			s2 =0;
		}
		else if(temp.equalsIgnoreCase("ON"))  //127
		{
			// ON is sent as 127 with fraction 0; OFF is sent as 0 with fraction 0.
			s1 =127;
			s2 =0;
		}
		else
		{
			// Other labels are expected to have the form whole.fraction. For example, "21.5" gives
			// s1 = 21 and s2 = 5.
			s1 =Integer.parseInt(temp.split("\\.")[0]);
			s2 =Integer.parseInt(temp.split("\\.")[1]);
		}
		
		try {
			// A failed send is only logged. The bar stays where the user left it until a report
			// redraws it.
			CurrentAccessory.sendTempratureSetRadiator(s1, s2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
