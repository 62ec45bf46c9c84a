/*
 * Edits one slot of an IFTTT rule byte array that the calling screen passes in, and hands the
 * edited array back as the activity result. onCreate reads the uid, the slot offset and the array
 * from the intent extras. It shows the action buttons that fit the slot (plug, radiator or DI/DO),
 * highlights the stored action and loads two number pickers from the stored time byte. onClick
 * writes each button choice into the array as it is pressed, but only the confirm button also
 * writes the time and returns the array to the caller. The gateway and sensor callbacks, when
 * invoked, keep the shared device list and database in step with gateway reports.
 */
package com.lormeto.SmartHome.activity.devicelist.ifttt;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewayIftttListener;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;

import java.util.ArrayList;

public class Activity_Ifttt_Picker_Setting extends GiSherlockActivity implements IRegisterSmartDevListener, View.OnClickListener, IRegisterGatewaySensorListener, IRegisterGatewayIftttListener {

	String TAG = "Activity_Ifttt_Picker_Setting";
	private String strUid = null;
	private Button btn_cancel, btn_confirm,btn_button0,btn_button1,btn_button2,btn_button3,btn_button4;
	private boolean isEditMode = false;
	/**
	 * The 100-byte default is replaced in onCreate by the array from the intent, so every index
	 * below depends on the caller's array length.
	 */
	private byte ifttt [] =  new byte [100];
	/**
	 * Slot index into the rule array: the slot's action byte sits at device_offset*4+9 and its
	 * time byte at device_offset*4+10. For example, offset 0 uses bytes 9 and 10, and offset 8
	 * uses bytes 41 and 42.
	 */
	private int device_offset;
	private int device_id = 0;
	/**
	 * Picker indices: hr is 0..10, and min is a 5-minute step index 0..11, not minutes.
	 */
	private int hr;
	private int min;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The intent must carry extras holding dev_uid, dev_offset and the IFTTT array; the array
		// read next replaces the field's default.
		Bundle bundle = this.getIntent().getExtras();
		strUid = bundle.getString("dev_uid");
		device_offset = bundle.getInt("dev_offset");
		ifttt = getIntent().getByteArrayExtra("IFTTT");
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView text_bar = (TextView) findViewById(R.id.bar_text);
		text_bar.setText(this.getString(R.string.txt_ifttt));
		text_bar.setTextSize(20);
		
		// Back button
		View button_bar_back = findViewById(R.id.bar_left_btn);
		button_bar_back.setVisibility(View.VISIBLE);
		button_bar_back.setBackgroundResource(R.drawable.btn_action_back);
		button_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
        Log.i("IFTTT","Activity_Ifttt_Setting_Picker.....");
		setContentView(R.layout.activity_ifttt_picker);
		
		btn_cancel = (Button)findViewById(R.id.btnCancel);
		btn_cancel.setOnClickListener(this);
		btn_confirm = (Button)findViewById(R.id.btnConfirm);
		btn_confirm.setOnClickListener(this);
		
		btn_button0 = (Button)findViewById(R.id.button0);
		btn_button1 = (Button)findViewById(R.id.button1);
		btn_button2 = (Button)findViewById(R.id.button2);
		btn_button3 = (Button)findViewById(R.id.button3);
		btn_button4 = (Button)findViewById(R.id.button4);
		// Offsets 8 and above take the device type from byte 7 of the rule, and only plug and
		// radiator types get buttons. Offsets below 8 show the two DI/DO buttons whatever byte 7
		// holds.
		if( device_offset >= 8) //is plug or Zhonghan
		{
			device_id = ifttt[7];
			if( device_id ==  AccessoryType.PLUG.getTypeID())
			{
				btn_button0.setVisibility(View.VISIBLE);
				btn_button1.setVisibility(View.VISIBLE);
				btn_button2.setVisibility(View.VISIBLE);
				btn_button0.setText(getString(R.string.txt_ifttt_on));
				btn_button1.setText(getString(R.string.txt_ifttt_off));
				btn_button2.setText(getString(R.string.txt_ifttt_toggle));
				
				// Plug action byte: 0 highlights on, 1 highlights off, and any other value falls
				// to toggle.
				if( ifttt[device_offset*4+9] == 0 ) // on 
				{
					btn_button0.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
					btn_button1.setBackgroundColor(getResources().getColor(R.color.light_gray));
					btn_button2.setBackgroundColor(getResources().getColor(R.color.light_gray));
				}
				else if( ifttt[device_offset*4+9] == 1 ) // off 
				{
					btn_button0.setBackgroundColor(getResources().getColor(R.color.light_gray));
					btn_button1.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
					btn_button2.setBackgroundColor(getResources().getColor(R.color.light_gray));
				}
				else // toggle 
				{
					btn_button0.setBackgroundColor(getResources().getColor(R.color.light_gray));
					btn_button1.setBackgroundColor(getResources().getColor(R.color.light_gray));
					btn_button2.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
				}
			}
			else if( device_id ==  AccessoryType.Radiator_ZhongHan.getTypeID()) // top Temp and low Temp
			{
				btn_button3.setVisibility(View.VISIBLE);
				btn_button4.setVisibility(View.VISIBLE);
				// Only 0 counts as top; every other value shows low as selected.
				if( ifttt[device_offset*4+9] == 0 ) // top
				{
					btn_button3.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
					btn_button4.setBackgroundColor(getResources().getColor(R.color.light_gray));
				}
				else // low
				{
					btn_button3.setBackgroundColor(getResources().getColor(R.color.light_gray));
					btn_button4.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
				}
			}
		}
		else if( device_offset < 8) // is DI or DO
		{
		
			btn_button1.setVisibility(View.VISIBLE);
			btn_button2.setVisibility(View.VISIBLE);
			
			// For DI/DO only the value 2 selects button2. Both 0 and 1 highlight button1, which
			// itself writes 0 when pressed.
			if( ifttt[device_offset*4+9] == 2) 
			{
				btn_button2.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
				btn_button1.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			else // on or off
			{
				btn_button1.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
				btn_button2.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
		}
		btn_button0.setOnClickListener(this);
		btn_button1.setOnClickListener(this);
		btn_button2.setOnClickListener(this);
		btn_button3.setOnClickListener(this);
		btn_button4.setOnClickListener(this);
		
		// stored as hr*12+min, read back as unsigned byte
		hr = (ifttt[device_offset*4+10] & 0xFF)/12;
		min = (ifttt[device_offset*4+10] & 0xFF)%12;
				
		
		NumberPicker np = (NumberPicker) findViewById(R.id.pickerHr);

        // Labels 0..10 match the picker values one for one, so the value is the hour itself.
        String[] nums = new String[11];

        for(int i=0; i < nums.length ;i++){

                nums[i] = Integer.toString(i);

        }
        np.setMinValue(0);

        np.setMaxValue(10);
        
        // With wrapping off, the wheel stops at 0 and 10 instead of cycling.
        np.setWrapSelectorWheel(false);

        np.setDisplayedValues(nums);
        
        np.setValue(hr);
        
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                   @Override
                   public void onValueChange( NumberPicker picker, int oldVal, int newVal ){
                           // Only the field changes here; the array is written on confirm.
                           hr = newVal;
                           
                   }
                });
        
        NumberPicker np2 = (NumberPicker) findViewById(R.id.pickerMin);

        // Labels read 0, 5, ... 55, but the picker value stays the index. For example, choosing
        // "15" sets min to 3.
        String[] nums2 = new String[12];

        for(int i=0; i < nums2.length ;i++){

                nums2[i] = Integer.toString(i*5);

        }
        np2.setMinValue(0);

        np2.setMaxValue(11);
        
        np2.setWrapSelectorWheel(false);

        np2.setDisplayedValues(nums2);
        
        np2.setValue(min);
        
        np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                   @Override
                   public void onValueChange( NumberPicker picker, int oldVal, int newVal ){
                           min = newVal;
                   }
                });
	}
	
	//返回鈕
	private void back(){
		finish();
    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first press runs back(); repeats from a held key skip it, and the key is still
	    // passed to the superclass afterwards.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
	    {
		    back();
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) 
	{
		Bundle bundle;
		Intent result;
		bundle = new Bundle();
		result = new Intent();
		switch (v.getId()) {
		case R.id.txt_bar_right:
			isEditMode = !isEditMode;
			break;
		// Cancel goes through onBackPressed, so nothing from this screen is put in a result
		// intent.
		case R.id.btnCancel:
			onBackPressed();
			break;
		case R.id.btnConfirm:
			// Packs both pickers into one byte as hr*12 plus the step index. The largest value,
			// 10*12+11 = 131, casts to -125 and reads back as 131 through the 0xFF mask on the
			// next load.
			ifttt[device_offset*4+10] = (byte) ((hr*12)+min);
			
			bundle.putString("dev_uid", strUid);
			result.putExtras(bundle);
			// The whole rule array goes back, including any action byte already changed by the
			// buttons.
			result.putExtra("IFTTT",ifttt);
			setResult(RESULT_CANCELED, result);
			finish();
            overridePendingTransition(R.anim.ani_slide_left_in,R.anim.ani_slide_left_out);
			break;
		// button0 writes only for offsets 8 and above, the only case in which onCreate shows it.
		case R.id.button0:
			if( device_offset >= 8 ) // plug on
			{
				ifttt[device_offset*4+9] = 0;
				btn_button0.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
				btn_button1.setBackgroundColor(getResources().getColor(R.color.light_gray));
				btn_button2.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.button1:
			if( device_offset >= 8 ) // plug off
			{
				ifttt[device_offset*4+9] = 1;
				btn_button0.setBackgroundColor(getResources().getColor(R.color.light_gray));
				btn_button1.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
				btn_button2.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			else //DI or DO
			{
				// For DI/DO the first choice stores 0, while the plug branch above stores 1 for
				// the same button.
				ifttt[device_offset*4+9] = 0;
				btn_button1.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
				btn_button2.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.button2:
			if( device_offset >= 8 ) //plug toggle
			{
				ifttt[device_offset*4+9] = 2;
				btn_button0.setBackgroundColor(getResources().getColor(R.color.light_gray));
				btn_button1.setBackgroundColor(getResources().getColor(R.color.light_gray));
				btn_button2.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
			}
			else //DI or DO
			{
				ifttt[device_offset*4+9] = 2;
				btn_button2.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
				btn_button1.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		// Radiator top stores 0 and low stores 1. Neither button checks the offset, because
		// onCreate shows them only for a radiator slot.
		case R.id.button3:
			ifttt[device_offset*4+9] = 0;
			btn_button3.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
			btn_button4.setBackgroundColor(getResources().getColor(R.color.light_gray));
			break;	
		case R.id.button4:
			ifttt[device_offset*4+9] = 1;
			btn_button3.setBackgroundColor(getResources().getColor(R.color.light_gray));
			btn_button4.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
			break;	
		default:
			break;
		}
	}

	/**
	 * The empty callbacks below are required by the listener interfaces and do nothing on this
	 * screen.
	 */
	@Override
	public void receiveGatewayIfttt(String strUid, byte[] ifttt) {
		
	}

	@Override
	public void deleteGatewayIfttt(String strUid, int ifttt_id) {
		
	}

	@Override
	public void editGatewayIfttt(String strUid, int ifttt_id) {
		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String strUid,
			int _27_accessory_count, Accessory[] childAccArray) {
		
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String strUid,
			int iCount, byte[] itemData, boolean doNextNo) {
		Log.i("Eric414", "receive_27_28_Only_N_DataInfo................1   ");
		// Replaces the shared accessory list with the result of merging iCount item records from
		// itemData into it.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(strUid,
				AllDeviceList.mAccessoryList, iCount, itemData); 		
	}

	@Override
	public void receive_30_Device_Report() {
		
	}

	@Override
	public void receiveAccessoryAll(String strUid, int count, int i,
			Accessory[] accAll, boolean doNextNo) {
		
	}

	@Override
	public void receiveDeleteAccessory(String strUid, int i, int[] id) {
		Log.i("Eric414", "receiveDeleteAccessory................1   " + strUid+ " "+ i);
		// Each id is looked up in the database first. Ids with no stored accessory are skipped, so
		// their in-memory entries are not removed here.
		DatabaseManager dbMgr = new DatabaseManager(this);
		for(int accId : id) {
			Accessory acc = dbMgr.getAccessoryByUIDAID(strUid, accId);
			if( acc != null ) {
				AllDeviceList.deleAccItem(strUid, accId);
				// The gateway is found by the accessory's own UID, and disconnect is called only
				// when the shared list still holds it.
				TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(acc.getUID());
				if(gateway!=null){
					gateway.disconnect();
				}
				// The group link is deleted before the accessory row, both by the same database
				// key.
				dbMgr.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
				dbMgr.deleteAccessoryByDBID((int) acc.getDatabasePrimaryKey());
			}
		}
		// Runs once after every listed id has been handled, rather than per accessory.
		dbMgr.deleteNoUsedGroup();
	}

	@Override
	public void receive_29_DevVer(String strUid) {
		
	}

	@Override
	public void didCompleteReadData(String strUid, int iOffset, int iType, int ikind, Object object) {
		Glog.E(TAG, "didCompleteReadData");
	}

	@Override
	public void didCompleteWriteData(int iOffset, String strUid, int iType, int iBlock, int iLength, Object object) {
		Glog.E(TAG, "didCompleteWriteData");
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short iRetCode) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	@Override
	public void receiveSensorAllType(String strUid, ArrayList<Integer> t) {
		Glog.E(TAG, "receiveSensorAllType" + strUid);
	}
	
	/**
	 * Maps a gateway class code to the app's accessory type. Any class code not listed, including
	 * plug or radiator codes, falls to IPCAM.
	 */
	AccessoryType getAccTypeByClassCode(ClassCode classCode) {
		switch(classCode) {
		case TUTK_PIR:
			return AccessoryType.PIR_SENSOR;
		case TUTK_Door:
			return AccessoryType.DOOR_SENSOR;
		case TUTK_Water:
			return AccessoryType.WATERLEAK_SENSOR;
		case TUTK_Smoke:
			return AccessoryType.SMOKE_SENSOR;
		case TUTK_Siren:
			return AccessoryType.SIREN_SENSOR;
		case TUTK_Gas:
			return AccessoryType.GAS_SENSOR;
		case TUTK_Vibrate:
			return AccessoryType.VIBRATE_SENSOR;
		case Temperature_ZhongHan:
			return AccessoryType.Temperature_ZhongHan;
		case SOS_ZhongHan:
			return AccessoryType.SOS_SENSOR;
		
		default:
			return AccessoryType.IPCAM;
		
		}
	}
	
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus connStatus, int sourceState) {
         Glog.E("Gianni", "connectionStatusChanged,strUid:"+strUid+",devConnStatus:" + connStatus.getValue() );
         
         // Stores the new status on the gateway object held in AllDeviceList, so any code reading
         // that shared object sees the change.
         AllDeviceList.getGatewayByUID(strUid).mConnStatus = connStatus;
     }
	
	/**
	 * Turns a connection status into display text using the caller's context for resources.
	 * Unknown statuses get the same text as DevDisconnected.
	 */
	public static String getConnectionStatusString(Context c, DevConnStatus status) {
        String statusString;
        switch(status) {
        case DevConnected:
            statusString = c.getString(R.string.connConnected);
            break;
        case DevConnecting:
            statusString = c.getString(R.string.connConnecting);
            break;
        case DevConntPwdError:
            statusString = c.getString(R.string.connPwdError);
            break;
        case DevConntError:
            statusString = c.getString(R.string.connstus_connection_failed);
            break;
        case DevDisconnected:
            statusString = c.getString(R.string.connDisconnect);
            break;
        default:
            statusString = c.getString(R.string.connDisconnect);
                break;
        }
        return statusString;
    }

	@Override
	public void receive_32_Device_Push_To_Client_Function(String strUid, ArrayList<AccessoryDevicePushDataInfo> pushs) {
		
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String strUid, ArrayList<AccessoryDevicePushDataInfo> pushs) {
		
	}

	@Override
	public void receive_7_CheckPasswordReport(String strUid, int passwordLength, String device_password) {
		
	}
}
