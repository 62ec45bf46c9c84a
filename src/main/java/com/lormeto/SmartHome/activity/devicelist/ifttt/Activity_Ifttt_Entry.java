/*
 * Shows and edits one IFTTT rule that arrives as a byte array in the "IFTTT" extra, and lays out
 * the screen from the rule's trigger type byte (index 6) and action type byte (index 7). onCreate
 * reads the uid, entry_type and record, decodes the stored name when entry_type is 0, and then
 * findView picks which prompts, icons, counts and buttons are visible. Clicks start device-list,
 * picker or list activities for results with request codes 11 to 22. onActivityResult swaps in the
 * returned record, sends it to the gateway with cmd38EditIfttt for some codes, and redraws through
 * findView. Saving writes the name into bytes 72 to 95 and sends the record, while deleting sends
 * cmd37DeleteIfttt with byte 0. Both then return to Activity_Ifttt_List, and before each command
 * the activity registers itself as the gateway's ifttt_Gateway, which onDestroy clears.
 */
package com.lormeto.SmartHome.activity.devicelist.ifttt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lormeto.SmartHome.utils.StringUtils;

import java.util.ArrayList;

public class Activity_Ifttt_Entry extends GiSherlockActivity implements IRegisterSmartDevListener,OnClickListener,IRegisterGatewaySensorListener,IRegisterGatewayIftttListener{
	String TAG="Activity_Ifttt_Entry";
	private String strUid = null;
	private boolean isEditMode = false;
	/**
	 * Holds the gateway most recently looked up by uid when sending a command, so onDestroy can
	 * detach this activity from it; it stays null if nothing was sent.
	 */
	private TUTK_Gateway gateway;
	/**
	 * The rule record: byte 0 goes to the delete command, byte 4 is set before an edit, bytes 6
	 * and 7 hold the trigger and action types, bytes 8 to 39 and 40 to 71 hold eight 4-byte
	 * trigger and action slots, and bytes 72 to 95 hold the name. onCreate replaces this 100-byte
	 * array with the extra, and onActivityResult replaces it with each returned copy.
	 */
	private byte []ifttt = new byte[100];
	private ImageButton button1;
	private Button button2;
	private Button button3;
	private ImageView img_trigger;
	private ImageView img_action;
	private TextView txt_trigger_count;
	private TextView txt_action_count;
	private TextView txt_ifttt_header;
	
	private TextView txt_name;
	private ImageButton imgBtn_trigger_settting = null;
	private ImageButton imgBtn_action_settting = null;
	private TextView  txt_trigger_prompt= null;
	private TextView txt_action_prompt= null;
	private EditText edit_name=null;
	/**
	 * Set only from button3 when entry_type is 1 and both types are chosen; it switches findView
	 * to the layout with name fields and makes button3 save.
	 */
	private boolean isEditName=false;
	/**
	 * Read from the extras, with 0 when absent. When 0 the screen gets a save button and a decoded
	 * name, and setting changes are sent at once (codes 17, 18, 21, 22); when 1 they only redraw
	 * (codes 13, 14, 19, 20).
	 */
	private int entry_type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects extras dev_uid, entry_type and the IFTTT byte array from the caller.
		Bundle bundle = getIntent().getExtras();
		strUid = bundle.getString("dev_uid");
		entry_type=bundle.getInt("entry_type");
		ifttt=getIntent().getByteArrayExtra("IFTTT");

		title.setText(getString(R.string.txt_ifttt));
		title.setTextSize(20);
		showLeftImageButton(true, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}, R.drawable.btn_back_n);

		// Only an existing rule (entry_type 0) gets the right-hand save button in the title bar.
		if (entry_type==0) {
			showRightButton(true, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveState();
				}
			}, getString(R.string.activity_gateway_sensor_setting_save));
		}
		// Save starts disabled; a name edit or a changed trigger or action (results 15 and 16)
		// enables it.
		setSaveUI(false);
		setContentView(R.layout.activity_ifttt_entry);
		txt_name=(TextView) findViewById(R.id.txtName);
		txt_name.setVisibility(View.GONE);
		edit_name=(EditText) findViewById(R.id.editName);
		edit_name.setVisibility(View.GONE);
		
		txt_ifttt_header = (TextView) findViewById(R.id.txtIftttName);
		if (entry_type==0) {
			// name is stored at offset 72 as 12 two-byte slots, low byte first
			byte[] name = new byte[24];
			System.arraycopy(ifttt, 72, name, 0, 24);
			// Decoding stops at the first zero slot. A full 12 slots with no zero also ends the loop.
			int len=0;
			for (int i = 0; i < 12; i++) {
				if (name[i*2] != 0 || name[i*2+1] != 0) {
					len++;
				} else {
					break;
				}
			}
			// Example: a name "AB" stored as 41 00 42 00 00 00 gives len 2, so 4 bytes are
			// decoded.
			String str = new String(name, 0, len*2, java.nio.charset.StandardCharsets.UTF_16LE);
			txt_ifttt_header.setText(str);
			edit_name.setText(str);
			txt_name.setVisibility(View.VISIBLE);
			edit_name.setVisibility(View.VISIBLE);
			txt_ifttt_header.setVisibility(View.GONE);
			// Registered after setText on edit_name above, so loading the stored name does not
			// itself enable save; only later typing does.
			edit_name.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					setSaveUI(true);
					
				}
			});
		} else {
			// A new rule has no stored name, so the header shows a fixed title instead.
			txt_ifttt_header.setText(getString(R.string.txt_ifttt_new));
		}
		// Every optional view starts hidden, and findView then shows only those that fit the
		// record's current state.
		img_trigger = (ImageView) findViewById(R.id.imgTrigger);
		img_trigger.setVisibility(View.GONE);
		img_action = (ImageView) findViewById(R.id.imgAction);
		img_action.setVisibility(View.GONE);
		txt_trigger_prompt=(TextView) findViewById(R.id.txtTriggerPrompt);
		txt_trigger_prompt.setVisibility(View.GONE);
		txt_action_prompt=(TextView) findViewById(R.id.txtActionPrompt);
		txt_action_prompt.setVisibility(View.GONE);
		txt_trigger_count= (TextView) findViewById(R.id.txtTriggerCount);
		txt_trigger_count.setVisibility(View.GONE);
		txt_action_count= (TextView) findViewById(R.id.txtActionCount);
		txt_action_count.setVisibility(View.GONE);
		button1 = (ImageButton) findViewById(R.id.button1);
		button1.setVisibility(View.GONE);
		button2 = (Button) findViewById(R.id.button2);
		button2.setVisibility(View.GONE);
		button3 = (Button) findViewById(R.id.button3);
		button3.setVisibility(View.GONE);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		imgBtn_trigger_settting = (ImageButton) findViewById(R.id.imgBtnTriggerSetting);
		imgBtn_trigger_settting.setVisibility(View.GONE);
		imgBtn_action_settting = (ImageButton) findViewById(R.id.imgBtnActionSetting);
		imgBtn_action_settting.setVisibility(View.GONE);
		imgBtn_trigger_settting.setOnClickListener(this);
		imgBtn_action_settting.setOnClickListener(this);
		findView();
	}
	
	
	/**
	 * Enables or disables the title bar's right text and colours it white or gray to match.
	 */
	private void setSaveUI(boolean enable) {
		txt_bar_right.setEnabled(enable);
		setRightTxtColor(getColor(enable?R.color.white:R.color.gray));
	}


	/**
	 * Validates the typed name, writes it into the record, sends the edit if the gateway is known,
	 * and goes back to the list whether or not it was sent.
	 */
	private void saveState() {
		Bundle bundle = new Bundle();	
		Intent intent = new Intent();
		String str=edit_name.getText().toString();
		byte[] name=str.getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
		int len=name.length;
		// Accepts 1 to 11 characters. At 11 characters 22 of the 24 bytes are used, so the last
		// slot stays zero and ends decoding in onCreate; for example "Lamp" writes 8 bytes and
		// leaves 16 zeros.
		if(str.length()==0||str.length()>=12)
		{
			Toast.makeText(this, getString(R.string.txt_ifttt_invalid_name), Toast.LENGTH_SHORT).show();
			return;
		}
		// All 24 name bytes are cleared first so a shorter name leaves no trailing characters from
		// the old one.
		for(int i=0;i<24;i++)
		{
			ifttt[72+i]=0;
		}
		for(int i=0;i<str.length();i++)
		{
			// Each character takes two bytes, low byte first (UTF-16LE).
			ifttt[72+i*2]=name[i*2];
			ifttt[73+i*2]=name[i*2+1];
		}
		// Byte 4 is set to 1 in the record sent by this save path.
		ifttt[4]=1;
		gateway = AllDeviceList.getGatewayByUID(strUid);
		if (gateway != null) {
			// Registering before the command lets gateway replies reach this activity's IFTTT
			// callbacks; onDestroy undoes it.
			gateway.ifttt_Gateway = this;
			gateway.cmd38EditIfttt(ifttt);
		}
		bundle.putString("dev_uid", strUid);
		intent.setClass(Activity_Ifttt_Entry.this,Activity_Ifttt_List.class);
		// With CLEAR_TOP, if an Activity_Ifttt_List is already in the task, the activities above
		// it, this one included, are closed instead of a new list being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


	/**
	 * Chooses one of three layouts: no trigger type yet, a trigger but no action type, or both. In
	 * the last layout isEditName and entry_type decide the buttons.
	 */
	private void findView() {
		// Type byte 0 means no trigger has been chosen, so only the prompt and a Next button that
		// opens the trigger device list are shown.
		if (ifttt[6] == 0) {
			txt_trigger_prompt.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
			button3.setText(getString(R.string.txt_next));
		} else {
			// A trigger is chosen but not an action, so its icon and slot count show with an
			// action prompt and Next.
			if (ifttt[7] == 0) {
				txt_trigger_prompt.setVisibility(View.GONE);
				txt_action_prompt.setVisibility(View.VISIBLE);
				button3.setVisibility(View.VISIBLE);
				button3.setText(getString(R.string.txt_next));
				showDevice(6, ifttt[6]);
				img_trigger.setVisibility(View.VISIBLE);
				txt_trigger_count.setText(String.valueOf(getDeviceCount(0)));
				txt_trigger_count.setVisibility(View.VISIBLE);
			} else {
				// Layout with name editing: both icons and counts, the setting buttons and the
				// name field, with button3 acting as save.
				if(isEditName)
				{
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					button3.setVisibility(View.VISIBLE);
					button3.setText(getString(R.string.activity_gateway_sensor_setting_save));
					txt_trigger_prompt.setVisibility(View.GONE);
					txt_action_prompt.setVisibility(View.GONE);
					imgBtn_trigger_settting.setVisibility(View.VISIBLE);
					imgBtn_action_settting.setVisibility(View.VISIBLE);
					showDevice(6, ifttt[6]);
					img_trigger.setVisibility(View.VISIBLE);
					showDevice(7, ifttt[7]);
					img_action.setVisibility(View.VISIBLE);
					txt_trigger_count.setText(String.valueOf(getDeviceCount(0)));
					txt_trigger_count.setVisibility(View.VISIBLE);
					txt_action_count.setText(String.valueOf(getDeviceCount(1)));
					txt_action_count.setVisibility(View.VISIBLE);
					txt_name.setVisibility(View.VISIBLE);
					edit_name.setVisibility(View.VISIBLE);
					txt_ifttt_header.setVisibility(View.GONE);
					
				}else
				{
				txt_trigger_prompt.setVisibility(View.GONE);
				txt_action_prompt.setVisibility(View.GONE);
				imgBtn_trigger_settting.setVisibility(View.VISIBLE);
				imgBtn_action_settting.setVisibility(View.VISIBLE);
				showDevice(6, ifttt[6]);
				img_trigger.setVisibility(View.VISIBLE);
				showDevice(7, ifttt[7]);
				img_action.setVisibility(View.VISIBLE);
				txt_trigger_count.setText(String.valueOf(getDeviceCount(0)));
				txt_trigger_count.setVisibility(View.VISIBLE);
				txt_action_count.setText(String.valueOf(getDeviceCount(1)));
				txt_action_count.setVisibility(View.VISIBLE);
				// A new rule shows only Next, which leads to the name-editing layout. An existing
				// rule shows delete (button1), change trigger (button2) and change action
				// (button3).
				if (entry_type==1) {
					button3.setVisibility(View.VISIBLE);
					button3.setText(getString(R.string.txt_next));
				} else {
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				button2.setText(getString(R.string.txt_ifttt_change_triger));
				button3.setVisibility(View.VISIBLE);
				button3.setText(getString(R.string.txt_ifttt_change_action));
				}
				}
			}
		}
	}


	/**
	 * The view is chosen by type, not by index: sensor types set the trigger icon, and plug,
	 * light, siren and radiator types set the action icon. Gateway, air conditioner and the listed
	 * types with empty branches leave both images as they are. Only an unmatched type uses index
	 * (6 trigger, 7 action) to pick which view gets the error icon.
	 */
	private void showDevice(int index, int dev_type) {
		if (dev_type == AccessoryType.GATEWAY.getTypeID() || dev_type == AccessoryType.AIR_CONDITIONER.getTypeID()) {
		} else if (dev_type == AccessoryType.PLUG.getTypeID()) {
			img_action.setImageResource(R.drawable.btn_smartplug_d);
		} else if (dev_type == AccessoryType.LIGHT.getTypeID()) {
			img_action.setImageResource(R.drawable.btn_lighting_d);
		} else if (dev_type == AccessoryType.PIR_SENSOR.getTypeID()) {
			img_trigger.setImageResource(R.drawable.btn_pir_d);
		} else if (dev_type == AccessoryType.DOOR_SENSOR.getTypeID()) {
			img_trigger.setImageResource(R.drawable.btn_door_d);
		} else if (dev_type == AccessoryType.WATERLEAK_SENSOR.getTypeID()) {
			img_trigger.setImageResource(R.drawable.btn_water_d);
		} else if (dev_type == AccessoryType.SMOKE_SENSOR.getTypeID()) {
			img_trigger.setImageResource(R.drawable.btn_smoke_d);
		} else if (dev_type == AccessoryType.SIREN_SENSOR.getTypeID()) {
			img_action.setImageResource(R.drawable.btn_siren_d);
		} else if (dev_type == AccessoryType.GAS_SENSOR.getTypeID()) {
			img_trigger.setImageResource(R.drawable.btn_gas_d);
		} else if (dev_type == AccessoryType.VIBRATE_SENSOR.getTypeID()) {
			img_trigger.setImageResource(R.drawable.btn_vibration_d);
		} else if (dev_type == AccessoryType.Plug_1_Dayang.getTypeID()) {
		} else if (dev_type == AccessoryType.Plug_2_Dayang.getTypeID()) {
		} else if (dev_type == AccessoryType.Light_1_Dayang.getTypeID()) {
		} else if (dev_type == AccessoryType.Light_2_Dayang.getTypeID()) {
		} else if (dev_type == AccessoryType.PIR_1_Dayang.getTypeID()) {
		} else if (dev_type == AccessoryType.Door_1_Dayang.getTypeID()) {
		} else if (dev_type == AccessoryType.IPCAM.getTypeID()) {
		} else if (dev_type == AccessoryType.BOX.getTypeID()) {
		} else if (dev_type == AccessoryType.Radiator_ZhongHan.getTypeID()) {
			img_action.setImageResource(R.drawable.btn_raditor_d);
		} else if (dev_type == AccessoryType.Temperature_ZhongHan.getTypeID()) {
			img_trigger.setImageResource(R.drawable.btn_temperature_d);
		} else if (dev_type == AccessoryType.SOS_SENSOR.getTypeID()) {
			img_trigger.setImageResource(R.drawable.btn_sos_d);
		} else {
			if (index == 7) {
				img_action.setImageResource(R.drawable.btn_error);
			} else if (index == 6) {
				img_trigger.setImageResource(R.drawable.btn_error);
			}
		}
	}


	/**
	 * Trigger slots start at byte 8 and action slots at byte 40 (8 + 32), eight 4-byte slots each.
	 * It counts leading slots whose first byte is non-zero and stops at the first empty one.
	 * Example: bytes 8 and 12 non-zero and byte 16 zero gives 2. The result is 0 to 8.
	 */
	private int getDeviceCount(int iftttIndex) {
		int count = 0;
		if (iftttIndex == 0) {
			for (int i = 0; i < 8; i++) {
				if (ifttt[8 + i*4] != 0) {
					count++;
				} else {
					break;
				}
			}
		} else {
			for (int i = 0; i < 8; i++) {
				if (ifttt[8 + 32 + i*4] != 0) {
					count++;
				} else {
					break;
				}
			}
		}
		return count;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result intent, for example when the child activity finishes without setting one,
		// the current record and layout are kept.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 11:
			ifttt = data.getByteArrayExtra("IFTTT");
			findView();
			break;
		case 12:
			ifttt = data.getByteArrayExtra("IFTTT");
			findView();
			break;
		// Codes 11 to 14, 19 and 20 only adopt the returned record and redraw; nothing is sent
		// until a later save.
		case 13:
		case 14:
			ifttt = data.getByteArrayExtra("IFTTT");
			findView();
			break;	
		// A changed trigger or action (15, 16) needs an explicit save, so the save button is
		// enabled here.
		case 15:
		case 16:
			ifttt = data.getByteArrayExtra("IFTTT");
			setSaveUI(true);
			findView();
			break;
		// Codes 17, 18, 21 and 22 come from settings changes on an existing rule and are sent
		// straight to the gateway; the redraw happens only if the gateway was found.
		case 17:
		case 18:
			ifttt = data.getByteArrayExtra("IFTTT");
			gateway = AllDeviceList.getGatewayByUID(strUid);
			if (gateway != null) {
				gateway.ifttt_Gateway = this;
				gateway.cmd38EditIfttt(ifttt);
				findView();
			}
			break;
		case 19:
		case 20:
			 ifttt = data.getByteArrayExtra("IFTTT");
			findView();
			break;
		case 21:
		case 22:
			ifttt = data.getByteArrayExtra("IFTTT");
			gateway = AllDeviceList.getGatewayByUID(strUid);
			if (gateway != null) {
				gateway.ifttt_Gateway = this;
				gateway.cmd38EditIfttt(ifttt);
				findView();
			}
			break;
		default:
			break;
		}
	}
	
	private void back() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	/**
	 * Only the first key-down of a back press is handled, so auto-repeat does nothing extra. For a
	 * new rule the activity finishes and the event still goes to super. For an existing rule the
	 * list is brought forward and the event is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (entry_type==1) {
				back();
			} else {
				Bundle bundle = new Bundle();	
				bundle.putString("dev_uid", strUid);
				Intent intent = new Intent(Activity_Ifttt_Entry.this,Activity_Ifttt_List.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		// With one action device, the picker opens with dev_offset 8. With several, a list
		// activity chosen by action type opens. With none, nothing happens.
		case R.id.imgBtnActionSetting:
			// single action device
			if (getDeviceCount(1) == 1) {
				bundle.putInt("dev_offset", 8);
				bundle.putString("dev_uid", strUid);
				intent.setClass(this, Activity_Ifttt_Picker_Setting.class);
				intent.putExtras(bundle);
				intent.putExtra("IFTTT", ifttt);
				if ( entry_type==1 ) {
					startActivityForResult(intent, 14);
				} else {
					startActivityForResult(intent, 18);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else if (getDeviceCount(1) > 1) {
				bundle.putString("dev_uid", strUid);
				// The class code comes from the type byte through getAccTypeById, then
				// TypeToClassCode. For example, the siren type id gives TUTK_Siren, and an
				// unmatched id gives null and then UNKNOWN.
				bundle.putShort("dev_classcode",
						(short) TypeToClassCode(getAccTypeById(ifttt[7])).getValue());
				bundle.putInt("type", ifttt[7]);
				// Siren and radiator actions use the same list screen as triggers; other action
				// types use the smart plug list.
				if (ifttt[7] ==AccessoryType.SIREN_SENSOR.getTypeID() || ifttt[7] == AccessoryType.Radiator_ZhongHan.getTypeID()) {
					intent.setClass(this, Activity_Ifttt_Pir_List.class);
				} else {
					intent.setClass(this, Activity_Ifttt_SmartPlug_List.class);
				}
				// The mode extra equals the request code, so the list screen and onActivityResult
				// agree on which flow is running.
				if (entry_type==1) {
					bundle.putInt("mode", 20);
					intent.putExtras(bundle);
					intent.putExtra("IFTTT", ifttt);
					startActivityForResult(intent, 20);
				} else {
					bundle.putInt("mode", 22);
					intent.putExtras(bundle);
					intent.putExtra("IFTTT", ifttt);
					startActivityForResult(intent, 22);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.imgBtnTriggerSetting:
			// single trigger device
			if (getDeviceCount(0) == 1) {
				// The trigger side passes dev_offset 0, where the action side passes 8.
				bundle.putInt("dev_offset", 0);
				bundle.putString("dev_uid", strUid);
				intent.setClass(this, Activity_Ifttt_Picker_Setting.class);
				intent.putExtras(bundle);
				intent.putExtra("IFTTT", ifttt);
				if ( entry_type==1 ) {
					startActivityForResult(intent, 13);
				} else {
					startActivityForResult(intent, 17);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else if (getDeviceCount(0) > 1) {// several trigger devices
				bundle.putString("dev_uid", strUid);
				bundle.putShort("dev_classcode",
						(short) TypeToClassCode(getAccTypeById(ifttt[6])).getValue());
				bundle.putInt("type", ifttt[6]);
				if (entry_type==1) {
					bundle.putInt("mode", 19);
					intent.putExtras(bundle);
					intent.putExtra("IFTTT", ifttt);
					intent.setClass(this, Activity_Ifttt_Pir_List.class);
					startActivityForResult(intent, 19);
				} else {
					bundle.putInt("mode", 21);
					intent.putExtras(bundle);
					intent.putExtra("IFTTT", ifttt);
					intent.setClass(this, Activity_Ifttt_Pir_List.class);
					startActivityForResult(intent, 21);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		// Changing the trigger works only for an existing rule. Its result (15) marks the screen
		// as unsaved instead of sending.
		case R.id.button2: //Change trigger
			if ( entry_type==0 ) {//编辑
				bundle.putString("dev_uid", strUid);
				bundle.putInt("TYPE", 0);	
				intent.setClass(this,Activity_Ifttt_Device_List.class );
				intent.putExtras(bundle);
				intent.putExtra("IFTTT", ifttt);
				startActivityForResult(intent, 15);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		// Moves through the steps: choose the trigger (11), then the action (12). Once both are
		// set, it saves when editing the name. Otherwise an existing rule changes its action (16)
		// and a new rule switches to the name-editing layout.
		case R.id.button3:
			if (ifttt[6] == 0) {
				bundle.putString("dev_uid", strUid);
				bundle.putInt("TYPE", 0);	
				intent.setClass(this,Activity_Ifttt_Device_List.class );
				intent.putExtras(bundle);
				intent.putExtra("IFTTT", ifttt);
				startActivityForResult(intent, 11);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (ifttt[7] == 0) {
				bundle.putString("dev_uid", strUid);
				bundle.putInt("TYPE", 1);	
				intent.setClass(this,Activity_Ifttt_Device_List.class );
				intent.putExtras(bundle);
				intent.putExtra("IFTTT", ifttt);
				startActivityForResult(intent, 12);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				if (isEditName) {
					saveState();
				} else {
				if (entry_type==0) {
					bundle.putString("dev_uid", strUid);
					bundle.putInt("TYPE", 1);	
					intent.setClass(this,Activity_Ifttt_Device_List.class );
					intent.putExtras(bundle);
					intent.putExtra("IFTTT", ifttt);
					startActivityForResult(intent, 16);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else
				{
					 isEditName=true;
					 
					 findView();
				
				}
				}
			}
			break;
		case R.id.button1:
			// Builds a delete confirmation. Its text view padding of 10 dp sideways and 20 dp
			// vertically is converted to pixels for the current screen density.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Ifttt_Entry.this, R.style.HoloAlertDialog));
			TextView tv=new TextView(this);
			int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
			int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
			tv.setPadding(left, top, right, bottom);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			tv.setText(getString(R.string.txt_ifttt_confirm_delete));
			builder.setView(tv);
			// Only OK deletes; Cancel has no listener and just closes the dialog.
			builder.setPositiveButton(StringUtils.setTxtColor(this, getString(R.string.ok)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						process_delete_task();
					}
				});
			builder.setNegativeButton(StringUtils.setTxtColor(this, getString(R.string.txt_ifttt_cancel)), null);
			builder.show();
			break;
		case R.id.txt_bar_right:
			// Flips isEditMode on each tap of the title bar's right text.
			if (isEditMode == false) {
				isEditMode = true;
			} else {
				isEditMode = false;
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void receive_27_28_AccessoryUpdate(String strUid,
			final int index, Accessory[] updateAccessories) {
	}
	@Override
	public void receiveSensorAllType(String strUid,
			ArrayList<Integer> sensorTypeNotImportantList) {
		Glog.E(TAG, "receiveSensorAllType"+strUid);
	}
	/**
	 * Merges the pushed data for this uid into the shared accessory list, replacing the global
	 * reference with the merged result.
	 */
	@Override
	public void receive_27_28_Only_N_DataInfo(String strUid, int command, byte[] payload, boolean isNeedResponse) {
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(strUid, AllDeviceList.mAccessoryList, command,  payload);
	}
	@Override
	public void didResponse_queryDevicePassword(String strUid, short resultCode) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}
	
	/**
	 * For each deleted id found in the database, the accessory is removed from the shared list,
	 * its gateway is disconnected, and its group links are deleted before the accessory row. Ids
	 * with no stored accessory are skipped. Groups left without members are removed at the end.
	 */
	@Override
	public void receiveDeleteAccessory(String strUid,int categoryId,
			int[] accessoryId) {
		DatabaseManager databaseManager=new DatabaseManager(this);
		for(int i:accessoryId){	
			Accessory acc=databaseManager.getAccessoryByUIDAID(strUid, i);	
			if(acc!=null){
			AllDeviceList.deleAccItem(strUid, i);
			TUTK_Gateway tutkg=AllDeviceList.getGatewayByUID(acc.getUID());
			if(tutkg!=null)tutkg.disconnect();
			databaseManager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
			databaseManager.deleteAccessoryByDBID((int)acc.getDatabasePrimaryKey());
			}
		}
		databaseManager.deleteNoUsedGroup();
	}
	
	@Override
	public void didCompleteReadData(String strUid, int acc_id,
			int category, int mMode, Object jsonObj) {
		Glog.E(TAG, "didCompleteReadData");
	}
	
	@Override
	public void didCompleteWriteData(int iResultCode, String strUid,
			int acc_id, int category, int mMode, Object jsonObj) {
		Glog.E(TAG, "didCompleteWriteData");
	}
	
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus,
			int connectionStatus) {
		Glog.E("Gianni", "connectionStatusChanged,strUid:"+strUid+",devConnStatus:"+devConnStatus.getValue());
		// Keeps the shared gateway's cached status in step with each reported change.
		TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(strUid);
		if (gateway != null) gateway.mConnStatus = devConnStatus;
	}
	
	/**
	 * Maps a connection status to display text; any status not listed falls back to the
	 * disconnected text.
	 */
	public static String getConnectionStatusString(Context context, DevConnStatus connStatus) {
		switch(connStatus) {
			case DevConnected:
				return context.getString(R.string.connConnected).toString();
			case DevConnecting:
				return context.getString(R.string.connConnecting).toString();
			case DevConntError:
				return context.getString(R.string.connstus_connection_failed).toString();
			case DevDisconnected:
				return context.getString(R.string.connDisconnect).toString();
			case DevConntPwdError:
				return context.getString(R.string.connPwdError).toString();
			default:
				return context.getString(R.string.connDisconnect).toString();
		}
	}
	@Override
	public void receiveAccessoryAll(String strUid, final int iResultCode,
			final int iClassCode, Accessory[] updateAccessories,
			boolean isNeedResponse) {
	}
	@Override
	public void receive_7_CheckPasswordReport(String strUid, int iErrorCode,
			String strDevPwd) {
	}
	@Override
	public void receive_30_Device_Report() {
		
	}
	@Override
	public void receive_32_Device_Push_To_Client_Function(String strUid,
			ArrayList<AccessoryDevicePushDataInfo> functionDataInfoList) {
		
	}
	@Override
	public void receive_33_Device_Push_To_Client_Function(String strUid,
			ArrayList<AccessoryDevicePushDataInfo> functionDataInfoList) {
		
	}
	@Override
	public void receive_29_DevVer(String strUid) {
		
	}
	
	@Override
	public void deleteGatewayIfttt(String uid, int ail) {
		
	}
	@Override
	public void editGatewayIfttt(String uid, int ail) {
		
	}
	@Override
	public void receiveGatewayIfttt(String uid, byte[] ifttt) {
		
	}
	
	/**
	 * The listener is cleared only if it still points here, so a screen that registered on the
	 * same gateway later keeps its registration.
	 */
	@Override
	protected void onDestroy() {
		if (gateway != null && gateway.ifttt_Gateway == this) {
			gateway.ifttt_Gateway = null;
		}
		super.onDestroy();
	}

	/**
	 * Sends the delete for the rule whose id is in byte 0 when the gateway is known, then returns
	 * to the list in either case.
	 */
	public void process_delete_task() {
				gateway =  AllDeviceList.getGatewayByUID(strUid);
				if (gateway != null) {
					gateway.ifttt_Gateway = this;
					gateway.cmd37DeleteIfttt((int)ifttt[0]);
				}				
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", strUid);
				Intent intent = new Intent(Activity_Ifttt_Entry.this,Activity_Ifttt_List.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	
 /**
  * Returns UNKNOWN for null, for IPCAMERA_SENSOR and AIR_CONDITIONER, and for any type not listed.
  * Both LEAK_SENSOR and WATERLEAK_SENSOR map to TUTK_Water.
  */
 ClassCode TypeToClassCode(AccessoryType type) {
		 if (type == null) return ClassCode.UNKNOWN;
		 switch(type) {
		 case GATEWAY : return ClassCode.TUTKGateway;
		 case LIGHT : return ClassCode.TUTK_Light;
		 case PLUG : return ClassCode.TUTK_Plug;
		 case IPCAM : return ClassCode.IP_Camera;
		 case DOOR_SENSOR : return ClassCode.TUTK_Door;
		 case SMOKE_SENSOR : return ClassCode.TUTK_Smoke;
		 case WATERLEAK_SENSOR : return ClassCode.TUTK_Water;
		 case PIR_SENSOR : return ClassCode.TUTK_PIR;
		 case GAS_SENSOR : return ClassCode.TUTK_Gas;
		 case VIBRATE_SENSOR : return ClassCode.TUTK_Vibrate;
		 case IPCAMERA_SENSOR : return ClassCode.UNKNOWN;
		 case LEAK_SENSOR : return ClassCode.TUTK_Water;
		 case AIR_CONDITIONER : return ClassCode.UNKNOWN;
		 case SIREN_SENSOR : return ClassCode.TUTK_Siren;
		 case Plug_1_Dayang : return ClassCode.Plug_1_Dayang;
		 case Plug_2_Dayang : return ClassCode.Plug_2_Dayang;
		 case Light_1_Dayang : return ClassCode.Light_1_Dayang;
		 case Light_2_Dayang : return ClassCode.Light_2_Dayang;
		 case PIR_1_Dayang : return ClassCode.PIR_1_Dayang;
		 case Door_1_Dayang : return ClassCode.Door_1_Dayang;
		 case Gateway_1_Dayang : return ClassCode.Gateway_1_Dayang;
		 case Siren_1_Dayang : return ClassCode.Siren_1_Dayang;
		 case Radiator_ZhongHan : return ClassCode.Radiator_ZhongHan;
		 case Temperature_ZhongHan : return ClassCode.Temperature_ZhongHan;
		 case SOS_SENSOR : return ClassCode.SOS_ZhongHan;
		 default: return ClassCode.UNKNOWN;
		 }
	}
 
 /**
  * Compares the id against each listed type in turn. Ids of types not tested here, such as
  * Gateway_1_Dayang, Siren_1_Dayang or LEAK_SENSOR, give null, which TypeToClassCode turns into
  * UNKNOWN.
  */
 AccessoryType getAccTypeById(int typeId) {
	 if (typeId == AccessoryType.GATEWAY.getTypeID())
	 	return  AccessoryType.GATEWAY;
	 else if (typeId == AccessoryType.AIR_CONDITIONER.getTypeID())
	 	return  AccessoryType.AIR_CONDITIONER;
	 else if (typeId == AccessoryType.PLUG.getTypeID())
		 return AccessoryType.PLUG;
	 else if (typeId == AccessoryType.LIGHT.getTypeID())
		 return AccessoryType.LIGHT;
	 else if (typeId == AccessoryType.PIR_SENSOR.getTypeID())
		 return AccessoryType.PIR_SENSOR;
	 else if (typeId == AccessoryType.DOOR_SENSOR.getTypeID())
		 return AccessoryType.DOOR_SENSOR;
	 else if (typeId == AccessoryType.WATERLEAK_SENSOR.getTypeID())
		 return AccessoryType.WATERLEAK_SENSOR;
	 else if (typeId == AccessoryType.SMOKE_SENSOR.getTypeID())
		 return AccessoryType.SMOKE_SENSOR;
	 else if (typeId == AccessoryType.SIREN_SENSOR.getTypeID())
		 return  AccessoryType.SIREN_SENSOR;
	 else if (typeId == AccessoryType.GAS_SENSOR.getTypeID())
		 return AccessoryType.GAS_SENSOR;
	 else if (typeId == AccessoryType.VIBRATE_SENSOR.getTypeID())
		 return AccessoryType.VIBRATE_SENSOR;
	 else if (typeId == AccessoryType.Plug_1_Dayang.getTypeID())
		 return AccessoryType.Plug_1_Dayang;
	 else if (typeId == AccessoryType.Plug_2_Dayang.getTypeID())
		 return AccessoryType.Plug_2_Dayang;
	 else if (typeId == AccessoryType.Light_1_Dayang.getTypeID())
		 return AccessoryType.Light_1_Dayang;
	 else if (typeId == AccessoryType.Light_2_Dayang.getTypeID())
		 return AccessoryType.Light_2_Dayang;
	 else if (typeId == AccessoryType.PIR_1_Dayang.getTypeID())
		 return AccessoryType.PIR_1_Dayang;
	 else if (typeId == AccessoryType.Door_1_Dayang.getTypeID())
		 return AccessoryType.Door_1_Dayang;
	 else if (typeId == AccessoryType.IPCAM.getTypeID())
		 return AccessoryType.IPCAM;
	 else if (typeId == AccessoryType.BOX.getTypeID())
		 return AccessoryType.BOX;
	 else if (typeId == AccessoryType.Radiator_ZhongHan.getTypeID())
		 return AccessoryType.Radiator_ZhongHan;
	 else if (typeId == AccessoryType.Temperature_ZhongHan.getTypeID())
		 return AccessoryType.Temperature_ZhongHan;
	 else if (typeId == AccessoryType.SOS_SENSOR.getTypeID())
		 return AccessoryType.SOS_SENSOR;
	 else
		 return null;
 }
}
