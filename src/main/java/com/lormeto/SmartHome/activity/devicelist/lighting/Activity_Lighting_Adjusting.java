/*
 * Control screen for one lighting accessory behind a gateway, with a power switch, a colour picker
 * with saturation and brightness, and a colour-temperature slider. onCreate reads the UID, class
 * code, accessory id and type from the intent. For the listed class codes it finds the gateway and
 * accessory, registers as the gateway's sensor delegate and asks for all accessories of that type.
 * Replies replace or merge the accessory and post updateUI, which redraws power, temperature,
 * colour and title. User actions re-attach the gateway's control object to the accessory before
 * sending, and the powerON flag drives the switch image and the masks.
 */
package com.lormeto.SmartHome.activity.devicelist.lighting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.HSVMediator;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_Sensor_Setting;
import com.lormeto.SmartHome.base.GiSherlockActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Activity_Lighting_Adjusting extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewaySensorListener{
	
	private Button openSetting;
	private Button removeAccessory;
	/**
	 * Request code for the settings screen; onActivityResult decides by the "delete" extra, not by
	 * this code.
	 */
	private static final int REQUESTCODE_LIGHTINT_SETTING = 0;
	/**
	 * Colours for the picker's circle: power on, power off, and waiting for the device.
	 */
	private static final int COLOR_DEVICE_OPEN = Color.rgb(140, 193, 31);
	private static final int COLOR_DEVICE_OFF = Color.rgb(233, 87, 22);
	private static final int COLOR_DEVICE_LOADING = Color.rgb(200, 200,	200);

	private AnimationDrawable powerSwitchAnim = null;
	private ImageView powerSwitch;
	private Accessory accessory;
	private boolean autoColorIsON;
	private AccessoryType type;
	private ColorPicker picker;
	private SaturationBar saturation;
	private SeekBar temperatureCtrl;
	private HSVMediator lightColorCtrl;
	private int prevColor;
	private ImageButton colorPickerMask;
	private ImageButton brightnessMask;
	private ImageButton saturationMask;
	private ImageButton temperatureMask;
	private TUTK_Gateway gateway = null;
	private String uid;
	
	/**
	 * Message 1 asks the gateway again for all accessories of this accessory's type; 2 and other
	 * values are ignored.
	 */
	protected Handler handler_resendCMD27 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(accessory != null)
					gateway.cmd24GetAllAccessory(accessory.getType());
				break;
			case 2:
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Stays UNKNOWN when there is no intent, so no gateway is looked up.
	 */
	private ClassCode classCode = ClassCode.UNKNOWN;
	private int aid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("");
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}, R.drawable.btn_back_n);	
		setContentView(R.layout.activity_lighting_adjusting);
		
		if(getIntent() != null) {
			Bundle b = getIntent().getExtras();
			uid = b.getString("dev_uid");
			// Only the four class codes below look up the gateway. Any other code leaves gateway
			// and accessory null, so the screen shows but sends nothing.
			classCode = ClassCode.map(b.getShort("dev_classcode"));
			aid = b.getInt("accessoryAID");
			type = AccessoryType.map(b.getInt("accessoryType"));
			
			switch(classCode) {
				case TUTKGateway:
				case TUTK_Light:
				case Light_1_Dayang:
				case Light_2_Dayang:
					gateway = AllDeviceList.getGatewayByUID(uid);
					if (gateway != null) {
						gateway.delegate_Gateway_Sensor = this;
						accessory = AllDeviceList.getAccByUIDAID(uid, aid);
						// Gives the accessory this gateway's control object, which its send
						// methods use.
						if (accessory != null)
							accessory.setIotcHACtrl(gateway.mIotcHACtrl);
					}
					if (gateway != null && accessory != null)
						gateway.cmd24GetAllAccessory(accessory.getType());
					break;
				default:
					break;
			}
		}

		saturation = (SaturationBar)findViewById(R.id.saturationbar);
		picker = (ColorPicker)findViewById(R.id.picker);
		
		// With a null accessory getColor throws, the exception is caught and lightColorCtrl stays
		// null, which is why later uses check it.
		colorPickerSetting();

		powerSwitch = (ImageView)findViewById(R.id.power_button);
		powerSwitch.setOnClickListener (this);
		
		openSetting = (Button)findViewById(R.id.btn_stg);
		openSetting.setOnClickListener (this);
		removeAccessory = (Button)findViewById(R.id.btn_dlt);
		removeAccessory.setVisibility(View.INVISIBLE);
		
		
		colorPickerMask = (ImageButton)findViewById(R.id.pickerMask);
		brightnessMask = (ImageButton)findViewById(R.id.valuebarMask);
		saturationMask = (ImageButton)findViewById(R.id.saturationbarMask);
		temperatureMask = (ImageButton)findViewById(R.id.seekBarTemperatureMask);
		

		// Starts in the waiting state; powerON is false here, so the masks are visible until the
		// first reply sets the real state.
		updatePowerStatus(true);
		
		if(gateway != null && accessory != null)
			title.setText(accessory.getName());
		
		temperatureCtrl = (SeekBar)findViewById(R.id.seekBarTemperature);
		temperatureCtrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the position where the finger lifts is sent as colour temperature; moves
				// while dragging are not sent.
				try {
					if(accessory != null) {
						accessory.setIotcHACtrl(gateway.mIotcHACtrl);
						accessory.sendChangeColorTemperature(seekBar.getProgress());
					}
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
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(gateway != null) {
			gateway.delegate_Gateway_Sensor = this;
			if(accessory != null) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				gateway.cmd24GetAllAccessory(accessory.getType());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the settings screen returns a "delete" extra, the result is passed up with
		// RESULT_OK and this screen closes as well.
		if(data != null && data.getExtras() != null && data.getExtras().containsKey("delete"))
		{
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * true means a command was just sent: it shows the animated image and the waiting colour.
	 * false stops the animation and shows the image and colour for powerON. It is called with
	 * false from setPowerOn when device state arrives.
	 */
	private void updatePowerStatus(boolean notifyDevice) {
		switchMaskVisibilityByIsPowerOn();
		if (notifyDevice) {
			powerSwitch.setImageResource(R.drawable.kalay_ani_light_blue_onlineing);
			if (lightColorCtrl != null)
				lightColorCtrl.setCircleColor(COLOR_DEVICE_LOADING);
			powerSwitchAnim = (AnimationDrawable)powerSwitch.getDrawable();
			powerSwitchAnim.start();
		}else {
			if (powerSwitchAnim != null)
				powerSwitchAnim.stop();

			powerSwitch.setImageResource(powerON ? R.drawable.btn_powerswitch_on : R.drawable.btn_powerswitch_off);
			if (lightColorCtrl != null)
				lightColorCtrl.setCircleColor(powerON ? COLOR_DEVICE_OPEN : COLOR_DEVICE_OFF);
		}
	}
	
	/**
	 * Each mask is visible while power is off and gone while it is on.
	 */
	private void switchMaskVisibilityByIsPowerOn() {
		colorPickerMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
		brightnessMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
		saturationMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
		temperatureMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
		
	}
	
	public void colorPickerSetting () {
		try {
			lightColorCtrl = new HSVMediator(
					picker,
					saturation,
					(SeekBar)findViewById(R.id.seekBarBrightness),
					accessory.getColor(),
					this.accessory
					);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v)
	{	
		Intent intent = new Intent();
		Bundle bundle = getIntent().getExtras();
		switch (v.getId()) {
			case R.id.power_button:
				// The flag is flipped before the reply arrives; the confirmed state comes back
				// through updateUI and setPowerOn.
				switchIsPowerOn();
				updatePowerStatus(true);
				try {
					if(accessory != null) {
						accessory.setIotcHACtrl(gateway.mIotcHACtrl);
						// Example: powerON was false, the tap makes it true, and 1 is sent.
						accessory.sendChangeLightingOpenStatus( convertIsPowerOntoOpenStatus(powerON) );
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case R.id.btn_stg:				
				// Forwards the same extras, so the settings screen gets the UID, class code and
				// accessory id.
				intent.putExtras(bundle);					
				intent.setClass(this, Activity_Gateway_Sensor_Setting.class);
				startActivityForResult(intent, REQUESTCODE_LIGHTINT_SETTING);
				doTransitionNext();
				break;
		}
	}
	
	private boolean powerON = false;
	private void switchIsPowerOn() {
		if (powerON)
			powerON = false;
		else 
			powerON = true;
	}
	
	private Timer timer = null;
	@Override
	protected void onDestroy() {
		if(this.timer != null) {
			timer.cancel();
			this.timer = null;				
		} 
		// Cleared only while this screen is still the delegate.
		if (gateway != null && gateway.delegate_Gateway_Sensor == this)
			gateway.delegate_Gateway_Sensor = null;
		super.onDestroy();
	}
	@Override
	public void receive_7_CheckPasswordReport(String uid, int result,
			String localEncpwd) {}
	@Override
	public void receiveSensorAllType(String UID, ArrayList<Integer> encodeType) {}
	@Override
	public void receive_27_28_Only_N_DataInfo(String US, int AID, byte[] data,
			boolean debug) {

		// The merge factory takes a one-element list and returns the updated accessory as its
		// first element, which replaces the field.
		if(AID > 0 && data != null && accessory != null) {
			List<Accessory> accs = new ArrayList<Accessory>();
			accs.add(accessory);
			List accs_updata = AccessoryFactory._N_27_28_DataInfoMergerAcc(US, accs, AID, data);
			accessory = (Accessory) accs_updata.get(0);
			runOnUiThread( new Runnable() {
				public void run() {
					updateUI();
				}
			});
		}
	
	}
	
	@Override
	public void receive_29_DevVer(String uid) {	}

	@Override
	public void receive_30_Device_Report() {
		// Like the other callbacks, this one refreshes the UI through runOnUiThread.
		runOnUiThread( new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}
	
	private void updateUI() {
		if(accessory != null) {
			// One try block covers every step, so an exception in an early step skips the rest of
			// that refresh.
			try{
				setPowerOn();
				temperatureCtrl.setProgress(accessory.getColorTemperature());
				lightColorCtrl.setColorUI(this.accessory);
				title.setText(accessory.getName());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setPowerOn() throws NoSuchMethodException {
		if(accessory != null) {
			// Status 1 turns power on and 0 turns it off; any other value keeps powerON, but the
			// redraw still ends the waiting animation.
			if(accessory.getLightingOpenStatus() == 1) 
				powerON = true;
			else if(accessory.getLightingOpenStatus() == 0) 
				powerON = false;
			updatePowerStatus(false);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 runOnUiThread( new Runnable() {
				public void run() {
					
				}
			});
		 }

		return super.onKeyUp(keyCode, event);
	}
	
	private int convertIsPowerOntoOpenStatus(boolean power) {
		return power ? 1 : 0;
	}

	@Override
	public void receiveAccessoryAll(String UID, int MAX_AID, int AID,
			Accessory[] acc, boolean debug) {
		// The reply lists every accessory of the type: only the one this screen was opened for is taken.
		if(acc != null && UID.equals(uid)) for(Accessory a : acc) if(a != null && a.getAID() == aid) accessory = a;
		// Posted even when no accessory matched, and then it redraws from the current accessory.
		runOnUiThread( new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int AID, Accessory[] acc) {
		
	}
	
	@Override
	public void receive_32_Device_Push_To_Client_Function(
			String UID, ArrayList<AccessoryDevicePushDataInfo> acc) {
	

	}
	
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> acc) {
	
	}

	@Override
	public void receiveDeleteAccessory(String UID, int act, int[] aid) {
		
	}
}
