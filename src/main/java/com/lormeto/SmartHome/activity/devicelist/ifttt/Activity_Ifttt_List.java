/*
 * Shows the IFTTT rules stored on one gateway as a list, and lets the user add a rule, open one,
 * or turn one on or off. On creation the activity registers itself as the gateway's IFTTT receiver
 * and requests the rules. Each reply arrives in receiveGatewayIfttt, which copies it into one of
 * eight 100-byte slots chosen by the record's own slot number and then redraws the list. The
 * adapter reads those slots directly, giving one row per filled slot with name, trigger and action
 * icons and counts, plus either an enable switch or, in setting mode, a button that opens
 * Activity_Ifttt_Entry with the record. Toggling a switch edits the slot in place and sends it
 * back to the gateway, while the add button opens the same entry screen with the next rule number.
 */
package com.lormeto.SmartHome.activity.devicelist.ifttt;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.lormeto.SmartHome.view.wheel.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/**
 * Receives gateway, sensor and IFTTT callbacks; view updates from those callbacks go through
 * runOnUiThread, either in UIRefresh or in receiveGatewayIfttt.
 */
public class Activity_Ifttt_List extends GiSherlockActivity implements IRegisterSmartDevListener, View.OnClickListener, IRegisterGatewaySensorListener, IRegisterGatewayIftttListener {
	String TAG = "Activity_Pir_List";
	private ImageButton button_plus;
	private List<Accessory> accList;
	/**
	 * Eight rule slots of 100 bytes; slot i holds the record whose byte 3 is i+1. Bytes read here:
	 * 0 rule number (slot 0's is also taken as the total), 3 slot number with 0 meaning empty, 4
	 * enable state with 2 meaning off, 6 trigger type, 7 action type, 8–39 eight 4-byte triggers,
	 * 40–71 eight 4-byte actions, 72–95 name.
	 */
	private final byte ifttt[][] = new byte[8][100];
	private PIRAccessoryListAdapter mPIRAccessoryListAdapter;
	/**
	 * Always UNKNOWN, so the lookup in onActivityResult falls to the default branch of
	 * getAccTypeByClassCode and loads the IPCAM list.
	 */
	private final ClassCode mClassCode = ClassCode.UNKNOWN;
	/**
	 * When true, each row shows its reconnect, status and delete controls.
	 */
	private boolean isEditMode = false;
	private String strUid = null;
	private TUTK_Gateway gateway;
	/**
	 * Accessory id sent with the rule request in refreshData.
	 */
	private int nAID = 0;
	private int ifttt_count = 0;
	/**
	 * Rule total from byte 0 of slot 0; the add button numbers a new rule from it.
	 */
	private int ifttt_count_total = 0;
	/**
	 * Scratch value in onBindViewHolder, holding the trigger type and then the action type.
	 */
	private int type=0;
	/**
	 * Setting mode: rows show an edit button in place of the enable switch.
	 */
	private boolean isSetting = false;

	/**
	 * When run on a Timer, queries every accessory in accList through sendCMD27.
	 */
	private final TimerTask task = new TimerTask() {
		public void run() {
			sendCMD27();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are required; dev_uid selects the gateway in refreshData and is passed on to
		// the entry screen.
		Bundle bundle = getIntent().getExtras();
		strUid = bundle.getString("dev_uid");
		nAID = bundle.getInt("accessoryAID");
		ActionBar ab = getActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.titlebar);
		TextView txt_title = (TextView) findViewById(R.id.bar_text);
		txt_title.setText(getString(R.string.txt_ifttt_list));
		txt_title.setTextSize(20);
		ImageButton img = (ImageButton) findViewById(R.id.bar_btn);
		img.setVisibility(View.VISIBLE);
		img.setBackgroundResource(R.drawable.btn_action_back);
		img.setOnClickListener(view -> {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		});
		setContentView(R.layout.activity_ifttt_list);
		button_plus = (ImageButton) findViewById(R.id.btnAdd);
		button_plus.setOnClickListener(this);
		// Requests the rules before findView creates the adapter; replies touch the adapter only
		// inside the runOnUiThread task in receiveGatewayIfttt.
		refreshData();
		findView();
		ImageButton img2 = (ImageButton) findViewById(R.id.bar_right_imgBtn);
		img2.setVisibility(View.VISIBLE);
		img2.setBackgroundResource(R.drawable.btn_setting);
		img2.setOnClickListener(view -> {
			// Flips setting mode and rebinds every row, so each shows either the edit button or
			// the switch.
			isSetting = isSetting ? false : true;
			UIRefresh();
		});
	}

	void quit() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		// Clears the gateway's IFTTT receiver only if it is still this activity, so a screen that
		// registered itself later keeps receiving.
		if (gateway != null && gateway.ifttt_Gateway == this) {
			gateway.ifttt_Gateway = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads accList for the type mapped from mClassCode before looking at the result.
		accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));
		if (data != null && data.getExtras() != null) {
			// A result with a delete extra closes this screen only when no accessory of that type
			// remains; in that case the list is not redrawn.
			boolean _del = data.getExtras().containsKey("delete");
			if (_del) {
				if (accList.size() == 0) {
					quit();
				}
			} else {
				UIRefresh();
			}
		} else {
			UIRefresh();
		}
	}

	void UIRefresh() {
		// Rebinds every row on the UI thread, so callbacks can call this from any thread.
		runOnUiThread(() -> mPIRAccessoryListAdapter.notifyDataSetChanged());
	}

	private void findView() {
		// Loads the water leak accessories; sendCMD27 walks this list.
		accList = AllDeviceList.getAcclist(getAccTypeByClassCode(ClassCode.TUTK_Water));
		RecyclerView listView = findViewById(R.id.iftttList);
		mPIRAccessoryListAdapter = new PIRAccessoryListAdapter(this);
		// One vertical column, so it behaves as a plain list.
		StaggeredGridLayoutManager mSGLM = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		listView.setLayoutManager(mSGLM);
		listView.setAdapter(mPIRAccessoryListAdapter);
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes with the slide-out animation; the event still goes on
		// to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Sized like a slot; only byte 0 is filled, and only for the add button.
		byte ab[] = new byte[100];
		switch (v.getId()) {
		case R.id.btnAdd:
			Bundle b = new Bundle();
			b.putString("dev_uid", strUid);
			// entry_type 1 marks a new rule; the row edit button sends 0.
			b.putInt("entry_type", 1);
			Intent intent = new Intent(this, Activity_Ifttt_Entry.class);
			intent.putExtras(b);
			// the new rule gets the number after the current total
			ab[0] = (byte) ifttt_count_total;
			// Example: a total of 3 sends rule number 4. The value is a byte, so 127 wraps to
			// -128.
			ab[0]++;
			intent.putExtra("IFTTT", ab);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.txt_bar_right:
			isEditMode = !isEditMode;
			UIRefresh();
			break;
		}
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String TUTKUID, int nAID, byte[] _array, boolean isMotionDetect) {
		Log.i("TocoText", "receive_27_28_Only_N_DataInfo................1   ");
		// Replaces the shared accessory list with the merged result before redrawing.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(TUTKUID, AllDeviceList.mAccessoryList, nAID, _array);
		UIRefresh();
	}

	@Override
	public void receive_30_Device_Report() {
		// A device report triggers a fresh query of every accessory in accList.
		sendCMD27();
	}

	@Override
	public void receiveDeleteAccessory(String uid, int resCode, int[] aids) {
		Log.i("TocoText", "receiveDeleteAccessory................1   ");
		DatabaseManager dataBaseManager = new DatabaseManager(this);
		// For each deleted id the database knows, drops it from the in-memory list, disconnects
		// its gateway, and then deletes its group links before the accessory row. Ids with no
		// stored accessory are skipped.
		for (int i : aids) {
			Accessory acc = dataBaseManager.getAccessoryByUIDAID(uid, i);
			if (acc != null) {
				AllDeviceList.deleAccItem(uid, i);
				TUTK_Gateway gw = AllDeviceList.getGatewayByUID(acc.getUID());
				if (gw != null) {
					gw.disconnect();
				}
				dataBaseManager.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
				dataBaseManager.deleteAccessoryByDBID((int) acc.getDatabasePrimaryKey());
			}
		}
		// Once all ids are handled, groups left with no accessories are removed.
		dataBaseManager.deleteNoUsedGroup();
		UIRefresh();
	}

	/**
	 * Keeps no data of its own and binds rows straight from the ifttt slots, so any slot change
	 * needs notifyDataSetChanged afterwards.
	 */
	private class PIRAccessoryListAdapter extends RecyclerView.Adapter<PIRAccessoryListAdapter.ViewHolder> {
		private final Context mContext;

		public PIRAccessoryListAdapter(Context context) {
			mContext = context;
		}
		
		private final class ViewHolder extends RecyclerView.ViewHolder {
			public RelativeLayout root;
			public ImageView img;
			public ImageView reconnect;
			public TextView title;
			public TextView status;
			public ImageView img_connectionStatus;
			public ImageView img_status;
			public CheckBox img_del;
			public ImageView img_trigger;
			public ImageView img_action;
			public TextView name;
			public ImageButton imgBtnSwitch;
			public SwitchButton mSwitchButton;
			public TextView txt_trigger_count;
			public TextView txt_action_count;
			public ViewHolder(View view) {
				super(view);
				root = (RelativeLayout) view.findViewById(R.id.itemRoot);
				img = (ImageView) view.findViewById(R.id.img);
				reconnect = (ImageView) view.findViewById(R.id.reconnect);
				title = (TextView) view.findViewById(R.id.title);
				status = (TextView) view.findViewById(R.id.status);
				img_connectionStatus = (ImageView) view.findViewById(R.id.img_connectionStatus);
				img_status = (ImageView) view.findViewById(R.id.img_status);
				img_del = (CheckBox) view.findViewById(R.id.cbx);
				img_trigger = (ImageView) view.findViewById(R.id.imgTrigger);
				img_action = (ImageView) view.findViewById(R.id.imgAction);
				name = (TextView) view.findViewById(R.id.label);
				imgBtnSwitch = (ImageButton) view.findViewById(R.id.imgBtnSwitch);
				mSwitchButton = (SwitchButton) view.findViewById(R.id.mSwitchButton);
				txt_trigger_count = (TextView) view.findViewById(R.id.txtTriggerCount);
				txt_action_count = (TextView) view.findViewById(R.id.txtActionCount);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.gateway_ifttt_list, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public int getItemCount() {
			// One row for each slot that holds a received record.
			int n = 0;
			for (byte[] r : ifttt) {
				if (r[3] != 0) {
					n++;
				}
			}
			return n;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// Keeps this holder out of the recycle pool, so the listeners and visibility set below
			// are not handed to another row.
			holder.setIsRecyclable(false);
			// Maps the row position to the slot of the matching filled record, skipping empty
			// slots.
			int slot = slotAt(position);
			byte[] temp = ifttt[slot];
			// rule name: 24 bytes at offset 72, two bytes per character, UTF-16LE
			byte[] temp1 = new byte[24];
			System.arraycopy(temp, 72, temp1, 0, 24);
			// After the loop, i holds the character count: the index of the first zero character,
			// or 12.
			int i = 0;
			for (i = 0; i < 12; i++) {
				// Stops at the first zero character. For example, "A\0B\0\0\0" gives "AB",
				// and at most 12 characters are kept.
				if (temp1[i * 2] == 0 && temp1[i * 2 + 1] == 0) {
					break;
				}
			}
			// Decodes only those i characters; a name that fills all 24 bytes gives 12 characters.
			String name = new String(temp1, 0, i * 2, java.nio.charset.StandardCharsets.UTF_16LE);
			holder.name.setText(name);
			// An unmatched trigger type sets no image, so the view keeps whatever it showed
			// before.
			type=temp[6];
			if (type == AccessoryType.PIR_SENSOR.getTypeID()) {
				holder.img_trigger.setImageResource(R.drawable.btn_pir_n);
			} else if (type == AccessoryType.DOOR_SENSOR.getTypeID()) {
				holder.img_trigger.setImageResource(R.drawable.btn_door_n);
			} else if (type == AccessoryType.WATERLEAK_SENSOR.getTypeID()) {
				holder.img_trigger.setImageResource(R.drawable.btn_water_n);
			} else if (type == AccessoryType.SMOKE_SENSOR.getTypeID()) {
				holder.img_trigger.setImageResource(R.drawable.btn_smoke_n);
			} else if (type == AccessoryType.GAS_SENSOR.getTypeID()) {
				holder.img_trigger.setImageResource(R.drawable.btn_gas_n);
			} else if (type == AccessoryType.VIBRATE_SENSOR.getTypeID()) {
				holder.img_trigger.setImageResource(R.drawable.btn_vibration_n);
			} else if (type == AccessoryType.Temperature_ZhongHan.getTypeID()) {
				holder.img_trigger.setImageResource(R.drawable.btn_temperature_n);
			} else if (type == AccessoryType.SOS_SENSOR.getTypeID()) {
				holder.img_trigger.setImageResource(R.drawable.btn_sos_n);
			}
			// Any action type that is not listed shows the error icon.
			type=temp[7];
			if (type == AccessoryType.PLUG.getTypeID()) {
				holder.img_action.setImageResource(R.drawable.btn_smartplug_n);
			} else if (type == AccessoryType.LIGHT.getTypeID()) {
				holder.img_action.setImageResource(R.drawable.btn_lighting_n);
			} else if (type == AccessoryType.SIREN_SENSOR.getTypeID()) {
				holder.img_action.setImageResource(R.drawable.btn_siren_n);
			} else if (type == AccessoryType.Radiator_ZhongHan.getTypeID()) {
				holder.img_action.setImageResource(R.drawable.btn_raditor_n);
			} else {
				holder.img_action.setImageResource(R.drawable.btn_error);
			}
			// count triggers (4-byte entries from offset 8)
			int tc = 0;
			// Counts the leading entries whose first byte is nonzero and stops at the first zero
			// entry, so a gap hides the entries after it. Example: first bytes at 8 and 12 set and
			// 16 zero gives 2.
			for (int t = 0; t < 8; t++) {
				if (temp[8 + t * 4] != 0) {
					tc++;
				} else {
					break;
				}
			}
			holder.txt_trigger_count.setText(String.valueOf(tc));
			// count actions (4-byte entries from offset 40)
			tc = 0;
			for (int t = 0; t < 8; t++) {
				// Entry t's first byte sits at 40 + 4t, so the last byte checked is 68.
				if (temp[8 + t * 4 + 32] != 0) {
					tc++;
				} else {
					break;
				}
			}
			holder.txt_action_count.setText(String.valueOf(tc));
			if (isSetting) {
				holder.imgBtnSwitch.setVisibility(View.VISIBLE);
				holder.mSwitchButton.setVisibility(View.GONE);
				// Opens the entry screen with entry_type 0 and the slot's record; getIfttt first
				// stamps byte 0 with the slot number plus 1.
				holder.imgBtnSwitch.setOnClickListener(v -> {
					Bundle b = new Bundle();
					b.putString("dev_uid", strUid);
					b.putInt("entry_type", 0);
					Intent intent = new Intent().setClass(Activity_Ifttt_List.this, Activity_Ifttt_Entry.class);
					intent.putExtras(b);
					intent.putExtra("IFTTT", getIfttt(slot));
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				});
			} else {
				holder.imgBtnSwitch.setVisibility(View.GONE);
				holder.mSwitchButton.setVisibility(View.VISIBLE);

				// A value of 2 means off; 1 or any other value shows the switch as on.
				if (temp[4] == 2) {
					Log.i("TocoText", "mSwitchButton     --   .setChecked(false)    position:" + position + "    ,ret:" + temp[4]);
					holder.mSwitchButton.setChecked(false);
				} else {
					Log.i("TocoText", "mSwitchButton     --   .setChecked(true)" + "     position:" + position + "    ,ret:" + temp[4]);
					holder.mSwitchButton.setChecked(true);
				}
				// Attached after setChecked and acting only while the switch is pressed, so the
				// programmatic check above sends no edit.
				holder.mSwitchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (buttonView == null) {
						return;
					}
					if (buttonView.isPressed()) {
						Log.i("TocoText", "mSwitchButton     --   isChecked:" + isChecked + "   ," + "position:" + position);
						// Uses the slot captured at bind time, not the row position.
						toggle_ifttt_enable(slot);
					}
				});
			}
			if (!isEditMode) {
				holder.reconnect.setVisibility(View.INVISIBLE);
				holder.img_del.setVisibility(View.INVISIBLE);
				holder.img_status.setVisibility(View.INVISIBLE);
				holder.status.setVisibility(View.INVISIBLE);
			} else {
				holder.reconnect.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.img_status.setVisibility(View.VISIBLE);
				holder.img_del.setVisibility(View.VISIBLE);
				// Tints the parent row while it is touched, with alpha 26 of 255 on down, and
				// clears the tint on up or cancel.
				holder.img_del.setOnTouchListener((v, event) -> {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						RelativeLayout fl = ((RelativeLayout) v.getParent());
						fl.setBackgroundColor(Color.argb(26, 0, 0, 0));
						// Returning false on down and up lets the checkbox still handle its own
						// click; cancel and other actions are consumed.
						return false;
					case MotionEvent.ACTION_UP:
						RelativeLayout fl2 = ((RelativeLayout) v.getParent());
						fl2.setBackgroundColor(Color.argb(0, 0, 0, 0));
						return false;
					case MotionEvent.ACTION_CANCEL:
						RelativeLayout fl3 = ((RelativeLayout) v.getParent());
						fl3.setBackgroundColor(Color.argb(0, 0, 0, 0));
						return true;
					}
					return true;
				});
			}
			// Captures the gateway held at bind time; reconnect drops that connection and opens it
			// again.
			TUTK_Gateway gw = gateway;
			holder.reconnect.setOnClickListener(v -> {
				gw.disconnect();
				gw.connect(12000);
			});
		}
	}
	
	void sendCMD27() {
		// For every accessory in accList, finds its gateway by UID, registers this activity for
		// that gateway's callbacks, and hands the accessory the gateway's mIotcHACtrl before
		// sending the query. A failing send is printed and the loop moves on; an empty list sends
		// nothing.
		for (int i = 0; i < accList.size(); i++) {
			TUTK_Gateway gw = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			gw.listener = this;
			gw.delegate_Gateway_Sensor = this;
			accList.get(i).setIotcHACtrl(gw.mIotcHACtrl);
			try {
				accList.get(i).sendCMD27QueryFunction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Password, update and version reports are not acted on here.
	 */
	@Override
	public void receive_7_CheckPasswordReport(String strTUTKUID, int tutkRet, String version) {
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String strTUTKUID, int nResCode, Accessory[] accs) {
	}

	@Override
	public void receive_29_DevVer(String strTUTKUID) {
	}

	@Override
	public void receiveSensorAllType(String strTUTKUID, ArrayList<Integer> types) {
		Glog.E(TAG, "receiveSensorAllType" + strTUTKUID);
	}
	
	/**
	 * Maps a class code to an accessory type; any code not listed, UNKNOWN included, gives IPCAM.
	 */
	AccessoryType getAccTypeByClassCode(ClassCode mClassCode) {
		AccessoryType mType = null;
		switch (mClassCode) {
		case TUTK_PIR:
			mType = AccessoryType.PIR_SENSOR;
			break;
		case TUTK_Door:
			mType = AccessoryType.DOOR_SENSOR;
			break;
		case TUTK_Water:
			mType = AccessoryType.WATERLEAK_SENSOR;
			break;
		case TUTK_Smoke:
			mType = AccessoryType.SMOKE_SENSOR;
			break;
		case TUTK_Siren:
			mType = AccessoryType.SIREN_SENSOR;
			break;
		case TUTK_Gas:
			mType = AccessoryType.GAS_SENSOR;
			break;
		case TUTK_Vibrate:
			mType = AccessoryType.VIBRATE_SENSOR;
			break;
		case Temperature_ZhongHan:
			mType = AccessoryType.Temperature_ZhongHan;
			break;
		case Radiator_ZhongHan:
			mType = AccessoryType.Radiator_ZhongHan;
			break;
		case SOS_ZhongHan:
			mType = AccessoryType.SOS_SENSOR;
			break;
		default:
			mType = AccessoryType.IPCAM;
			break;
		}
		return mType;
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int devType) {
		Glog.E("Gianni", "connectionStatusChanged,strUid:" + strUid + ",devConnStatus:" + devConnStatus.getValue());
		// Stores the new status on the gateway found for the UID, then redraws the rows.
		TUTK_Gateway gw = AllDeviceList.getGatewayByUID(strUid);
		gw.mConnStatus = devConnStatus;
		UIRefresh();
	}

	@Override
	public void didCompleteReadData(String uid, int command, int base, int length, Object obj) {
		Glog.E(TAG, "didCompleteReadData");
	}

	@Override
	public void didCompleteWriteData(int result, String strUID, int aid, int command, int base, Object obj) {
		Glog.E(TAG, "didCompleteWriteData");
	}

	@Override
	public void didResponse_queryDevicePassword(String uid, short result) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	/**
	 * Maps a connection state to its display text; DevDisconnected and any state not listed both
	 * give the disconnected text.
	 */
	public static String getConnectionStatusString(Context mContext, DevConnStatus devConnStatus) {
		String statusStr = "";
		switch (devConnStatus) {
		case DevConnected:
			statusStr = mContext.getString(R.string.connConnected);
			break;
		case DevConnecting:
			statusStr = mContext.getString(R.string.connConnecting);
			break;
		case DevDisconnected:
			statusStr = mContext.getString(R.string.connDisconnect);
			break;
		case DevConntError:
			statusStr = mContext.getString(R.string.connstus_connection_failed);
			break;
		case DevConntPwdError:
			statusStr = mContext.getString(R.string.connPwdError);
			break;
		default:
			statusStr = mContext.getString(R.string.connDisconnect);
			break;
		}
		return statusStr;
	}

	@Override
	public void receiveAccessoryAll(String strTUTKUID, int iRetCode, int accessoryCount, Accessory[] tmpAccs, boolean isNew) {
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfos) {
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfos) {
	}

	@Override
	public void receiveGatewayIfttt(String uid, byte[] _array) {
		// Drops a null record, one too short to hold byte 3, or one whose slot number is 0.
		if(_array == null || _array.length < 4 || _array[3]==0) {
			return;
		}
		// Byte 3 is the slot number counted from 1; for example, 3 goes to slot 2. Bytes are
		// signed, so negative values and anything above 8 fail this range check.
		int index=_array[3]-1;
		if (index < 0 || index >= ifttt.length) {
			return;
		}
		// Copies to exactly 100 bytes, padding a short record with zeros or cutting a long one, so
		// the adapter's offsets up to 95 stay in range.
		final byte[] rec = Arrays.copyOf(_array, 100);
		// The slot write and the redraw happen together on the UI thread, where the adapter reads
		// the slots.
		runOnUiThread(() -> {
			ifttt[index]=rec;
			// This counts every record received, including repeats for the same slot, so it can exceed
			// the number of distinct rules. getItemCount does not use it.
			ifttt_count++;
			// Reads byte 0 of slot 0, so the total stays 0 until that slot is filled or stamped by
			// getIfttt or toggle_ifttt_enable.
			ifttt_count_total=ifttt[0][0];
			mPIRAccessoryListAdapter.notifyDataSetChanged();
		});
	}

	public void refreshData() {
		// With no gateway for the UID, nothing is requested and the list stays empty.
		TUTK_Gateway g = AllDeviceList.getGatewayByUID(strUid);
		gateway = g;
		if (gateway != null) {
			// Registers as the IFTTT receiver before requesting, so the replies reach
			// receiveGatewayIfttt.
			gateway.ifttt_Gateway = this;
			gateway.cmd36GetIfttt(0, nAID);
			try {
				// Blocks the calling thread for 100 ms after the request; from onCreate this is
				// the UI thread.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public byte[] getIfttt(int index) {
		// Stamps byte 0 with the 1-based rule number and returns the stored slot array itself, so
		// later changes to the result also change the slot.
		ifttt[index][0]=(byte) (index+1);
		return ifttt[index];
	}

	private int slotAt(int position) {
		// Walks the slots in order and counts position down only on filled ones, because the &&
		// skips the decrement on empty slots. Example: with slots 0 and 2 filled, position 1
		// returns 2; with too few filled slots the result is -1.
		for (int i = 0; i < ifttt.length; i++) {
			if (ifttt[i][3] != 0 && position-- == 0) {
				return i;
			}
		}
		return -1;
	}

	public void toggle_ifttt_enable(int index) {
		// Swaps 1 and 2; any other value is left unchanged but still sent.
		if (ifttt[index][4] == 2) {
			ifttt[index][4] = 1;
		} else if (ifttt[index][4] == 1) {
			ifttt[index][4] = 2;
		}
		ifttt[index][0] = (byte) (index + 1);
		// Sends the live slot array, so the row already shows the new state whatever the gateway
		// answers. With no gateway, nothing is sent but the slot stays changed.
		byte[] ab = ifttt[index];
		ab[0] = (byte) (index + 1);
		if(gateway!=null) {
			// Re-registers as the receiver so any reply to the edit comes back here.
			gateway.ifttt_Gateway = this;
			gateway.cmd38EditIfttt(ab);
			Log.i("IFTTT", "toggle_ifttt_enable...."+Arrays.toString(ab));
		}
	}

	/**
	 * Delete and edit results are not acted on here.
	 */
	@Override
	public void deleteGatewayIfttt(String uid, int result) {
	}

	@Override
	public void editGatewayIfttt(String uid, int result) {
	}
}
