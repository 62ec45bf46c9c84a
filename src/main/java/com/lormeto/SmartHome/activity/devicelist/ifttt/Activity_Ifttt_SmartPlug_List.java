/*
 * Lists the smart plug accessories of one gateway UID for an IFTTT rule editor and edits the
 * rule's byte array, which arrives in the intent extra "IFTTT" and is handed back as the activity
 * result. In the normal mode the user ticks plugs and Continue writes their AIDs into the array.
 * In setting mode (mode 20 or 22) only plugs already named in the array are shown, and each opens
 * a picker that returns an updated array. setListrner rebuilds accList and registers this activity
 * with each plug's gateway, so gateway callbacks can merge data and status into the list and
 * redraw the adapter. The adapter renders accList and changes accessoryWantDelete and aid_list
 * through its checkboxes; the delete button and Continue read those lists.
 */
package com.lormeto.SmartHome.activity.devicelist.ifttt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lormeto.SmartHome.activity.devicelist.view_device_abocom_outlet;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both gateway listener interfaces so that gateways registered in setListrner call back
 * here; many of the callbacks only log or are empty.
 */
public class Activity_Ifttt_SmartPlug_List extends GiSherlockActivity implements
		IRegisterSmartDevListener, OnClickListener,
		IRegisterGatewaySensorListener {

	String TAG_ActivityLife = "Activity_Life";
	private final String TAG = "Activity_Ifttt_SmartPlug_List";
	private final boolean isEditMode = true;

	private ImageButton btnDeleteAccessory;
	/**
	 * Keys are the UID string joined to the AID number, for example UID "ABC" and AID 3 give
	 * "ABC3"; the checkbox listener and syncAccessorys build keys the same way.
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();
	/**
	 * Rows shown by the adapter; it is replaced as a whole by syncAcclist and by
	 * receive_27_28_Only_N_DataInfo rather than edited in place, except for removals in
	 * syncAccessorys.
	 */
	List<Accessory> accList = new ArrayList<Accessory>();
	private Button btn_continue = null;

	private String strUid = null;
	private ListView listView;
	private SmartplugDeviceListAdapter smartplugDeviceListAdapter;
	/**
	 * Set to the PLUG type ID in onCreate and written into ifttt[7] when Continue is pressed.
	 */
	private int sensor_type = 0;
	/**
	 * Read from the "mode" extra; 20 or 22 selects setting mode, and the same value is the request
	 * code used to start the picker, which is why onActivityResult checks for 20 and 22.
	 */
	private int mode = 0;
	private boolean isSetting = false;
	/**
	 * Replaced in onCreate by the intent's array; as used here, byte 7 holds the accessory type
	 * and bytes 40, 44, ..., 68 hold up to eight AIDs, each followed by three bytes that Continue
	 * clears.
	 */
	private byte[] ifttt = new byte[100];
	/**
	 * AIDs as decimal strings, in the order their checkboxes were ticked; Continue copies the
	 * first eight into the IFTTT slots.
	 */
	private final ArrayList<String> aid_list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle v) {
		super.onCreate(v);
		Bundle bundle = this.getIntent().getExtras();
		strUid = bundle.getString("dev_uid");
		ifttt = getIntent().getByteArrayExtra("IFTTT");
		sensor_type = AccessoryType.PLUG.getTypeID();
		mode = bundle.getInt("mode");
		// Only setting mode adds the bar OK button; its clicks go to this activity's onClick.
		if (mode != 20 && mode != 22) {
			isSetting = false;
		} else {
			isSetting = true;
			showRightButton(true, this,
					getString(R.string.activity_gateway_list_ok));
		}

		title.setText(getText(R.string.txt_ifttt_action_list));
		title.setTextSize(20);

		showLeftImageButton(true, new OnClickListener() {
			public void onClick(View v) {
				quit();
			}
		}, R.drawable.btn_back_n);

		Log.i("IFTTT", "Activity_Ifttt_SmartPlug_List.....");
		setContentView(R.layout.activity_ifttt_smartplug_list);
		btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
		btnDeleteAccessory.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The confirmation dialog appears only when at least one plug is ticked; otherwise
				// the button does nothing.
				if (accessoryWantDelete.size() != 0) {
					AlertDialog.Builder b = new AlertDialog.Builder(
							new ContextThemeWrapper(
									Activity_Ifttt_SmartPlug_List.this,
									R.style.HoloAlertDialog));
					TextView tv1 = new TextView(Activity_Ifttt_SmartPlug_List.this);
					// Padding is 10dp left and right and 20dp top and bottom, converted to pixels;
					// at a density of 2.0 that is 20 and 40 px.
					tv1.setPadding(
							(int) TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 10,
											getResources().getDisplayMetrics()),
							(int) TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 20,
											getResources().getDisplayMetrics()),
							(int) TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 10,
											getResources().getDisplayMetrics()),
							(int) TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 20,
											getResources().getDisplayMetrics()));
					tv1.setTextSize(20);
					tv1.setGravity(Gravity.CENTER);
					tv1.setText(getString(R.string.listView_Device_MENU_Remove2));
					b.setView(tv1);

					b.setPositiveButton(
							StringUtils.setTxtColor(
									Activity_Ifttt_SmartPlug_List.this,
									getString(R.string.ok)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes every ticked plug; if none remain the screen closes,
									// since there is nothing left to list.
									syncAccessorys();
									if (accList.size() == 0) {
										quit();
									}
								}
							});

					b.setNegativeButton(
							StringUtils.setTxtColor(
									Activity_Ifttt_SmartPlug_List.this,
									getString(R.string.cancel)), null);
					b.show();
				}
			}
		});

		listView = (ListView) findViewById(R.id.lstSmartplugList);
		smartplugDeviceListAdapter = new SmartplugDeviceListAdapter(this);
		listView.setAdapter(smartplugDeviceListAdapter);
		btn_continue = (Button) findViewById(R.id.btnContinue);
		// Continue is handled in onClick; it is hidden in setting mode, where the chosen plugs
		// come from the existing IFTTT slots instead of checkboxes.
		btn_continue.setOnClickListener((OnClickListener) this);
		if (isSetting) {
			btn_continue.setVisibility(View.GONE);
		}
		setListrner();
	}

	/**
	 * Rebuilds accList first, then for each plug makes this activity both listeners on its
	 * gateway, gives the accessory the gateway's control object and sends a CMD27 function query;
	 * a send failure is printed and the loop moves on. It runs from onCreate, onRestart and
	 * onActivityResult.
	 */
	protected void setListrner() {
		syncAcclist();
		for (int i = 0; i < accList.size(); i++) {
			TUTK_Gateway myAbocom = AllDeviceList.getGatewayByUID(accList.get(i)
					.getUID());
			myAbocom.listener = this;
			myAbocom.delegate_Gateway_Sensor = this;
			accList.get(i).setIotcHACtrl(myAbocom.mIotcHACtrl);

			try {
				accList.get(i).sendCMD27QueryFunction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes PLUG and Plug_1_Dayang accessories from the global list and keeps those whose UID
	 * equals strUid; in setting mode an accessory must also match one of the eight AID slots.
	 */
	private void syncAcclist() {
		ArrayList<AccessoryType> accType = new ArrayList<AccessoryType>();

		accType.add(AccessoryType.PLUG);
		accType.add(AccessoryType.Plug_1_Dayang);
		accList = AllDeviceList.getAcclist(accType);
		List<Accessory> tmpAcc = new ArrayList<Accessory>();
		for (Accessory acc : accList) {
			if (acc.getUID().equals(strUid)) {
				if (isSetting) {
					for (int i = 0; i < 8; i++) {
						// Slots are checked at offsets 40, 44, ..., 68; with ifttt[40]=3,
						// ifttt[44]=5 and the rest 0, plugs 3 and 5 are kept, and an AID 0 plug
						// also matches an empty slot.
						if (acc.getAID() == ifttt[40 + i * 4]) {
							tmpAcc.add(acc);
							break;
						}
					}
				} else
					tmpAcc.add(acc);
			}
		}
		accList = tmpAcc;
	}

	/**
	 * For each plug whose key is pending deletion, sends a CMD20 delete to its gateway, drops it
	 * from accList, the pending keys, aid_list and the global list, then removes its group links,
	 * unused groups and its database row.
	 */
	final void syncAccessorys() {
		for (int i = 0; i < accList.size(); i++) {
			for (int j = 0; j < accessoryWantDelete.size(); j++) {
				Accessory acc = accList.get(i);
				if ((acc.getUID() + acc.getAID()).equals(accessoryWantDelete
						.get(j))) {
					TUTK_Gateway myAbocom = AllDeviceList
							.getGatewayByUID(acc.getUID());

					int[] deleteID = new int[1];
					deleteID[0] = acc.getAID();
					myAbocom.cmd20DeleteAccessoryItems(1, deleteID);

					accList.remove(acc);
					// Removing by index j is sound here because the break right after ends the
					// inner loop before j is used again.
					accessoryWantDelete.remove(j);
					aid_list.remove(String.valueOf(acc.getAID()));
					AllDeviceList.deleAccItem(acc);

					if (acc.getAID() == 0) {
						// An AID of 0 also disconnects the gateway after the delete command.
						myAbocom.disconnect();
					}
					DatabaseManager dbManager = new DatabaseManager(this);
					Accessory accDB = dbManager.getAccessoryByUIDAID(
							acc.getUID(), acc.getAID());
					int accId = (int) accDB.getDatabasePrimaryKey();
					dbManager.deleteGroupAccessory(accId);
					dbManager.deleteNoUsedGroup();

					myAbocom = AllDeviceList.getGatewayByUID(acc.getUID());
					// The last flag is false only when the gateway's class code is TUTKGateway.
					dbManager.deleteAccessoryByUIDAID(acc.getUID(), acc.getAID(), 
							myAbocom.musClassCode == ClassCode.TUTKGateway ? false : true);

					// the next accessory has moved into this index, check it again
					i--;
					break;
				}
			}
		}
		UIRefresh();
	}

	void UIRefresh() {
		smartplugDeviceListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 20 || requestCode == 22) && data != null) {
			ifttt = data.getByteArrayExtra("IFTTT");
			setListrner();
			UIRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the listener registrations made in setListrner before the activity goes away.
		AllDeviceList.releaseGatewayListeners(this);
		super.onDestroy();
	}

	final void quit() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onRestart() {
		Glog.E(TAG_ActivityLife,
				"+++onRestart:" + "Activity_Ifttt_SmartPlug_List");
		setListrner();
		// Called on the UI thread, so runOnUiThread runs the refresh at once rather than queueing
		// it.
		this.runOnUiThread(rUIAdapter);
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSetting) {
				Bundle bunde = new Bundle();
				Intent intent = new Intent();
				bunde.putString("dev_uid", strUid);
				intent.putExtras(bunde);
				intent.putExtra("IFTTT", ifttt);
				this.setResult(0, intent);
			}
			quit();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		Bundle bunde = new Bundle();
		Intent intent = new Intent();
		int resultCode = 0;
		switch (v.getId()) {
		case R.id.btnContinue:
			// Continue needs at least one ticked plug; otherwise a toast asks for a selection.
			if (aid_list.size() > 0) {
				ifttt[7] =(byte)sensor_type;
				// All eight four-byte slots (bytes 40 to 71) are cleared before filling, so slots
				// left from an earlier selection don't survive; for aid_list ["3","5"] the result
				// is ifttt[40]=3, ifttt[44]=5 and zeros elsewhere.
				for (int i = 0; i < 8; i++) {
					ifttt[40 + (i * 4)] = 0;
					ifttt[40 + (i * 4) + 1] = 0;
					ifttt[40 + (i * 4) + 2] = 0;
					ifttt[40 + (i * 4) + 3] = 0;
				}
				for(int i=0;i<aid_list.size() && i<8;i++){
					ifttt[40 + i * 4] =  (byte) Integer.parseInt(aid_list.get(i));
				}
				bunde.putString("dev_uid", strUid);
				intent.putExtras(bunde);
				intent.putExtra("IFTTT", ifttt);
				Activity_Ifttt_SmartPlug_List.this.setResult(resultCode, intent);
				// Ends with plain finish, without the slide animation quit adds.
				finish();
			} else {
				Toast.makeText(this, getString(R.string.txt_ifttt_select_action), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.txt_bar_right:// OK
			// The OK button only acts in setting mode, returning the array as it stands.
			if (isSetting) {
				bunde.putString("dev_uid", strUid);
				intent.putExtras(bunde);
				intent.putExtra("IFTTT", ifttt);
				this.setResult(resultCode, intent);
				finish();
				overridePendingTransition(R.anim.ani_slide_left_in,
						R.anim.ani_slide_left_out);
			}
			break;
		}
	}

	@Override
	public void connectionStatusChanged(String uid,
			DevConnStatus devConnStatus, int channel) {
		Glog.E("Gianni", "Plug" + "+++++connectionStatusChanged,UID:" + uid
				+ "  ,devConnStatus:" + devConnStatus.getValue());
		// Stores the new status on the gateway, because getView reads mConnStatus for the status
		// text, icons and whether a row is clickable.
		AllDeviceList.getGatewayByUID(uid).mConnStatus = devConnStatus;
		smartplugDeviceListAdapter.notifyDataSetChanged();
	}

	@Override
	public void didCompleteReadData(String uid, int numberOfIO,
			int bufferLength, int timeOutCount, Object Obj) {
		// Read and write completion and password query reports are logged and dropped on this
		// screen.
		Glog.D(TAG, "Ignore - didCompleteReadData!!!");
		return;
	}

	@Override
	public void didCompleteWriteData(int mchannel, String uid, int numberOfIO,
			int bufferLength, int timeOutCount, Object Obj) {
		Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
		return;
	}

	@Override
	public void didResponse_queryDevicePassword(String uid,
			short newPasswordFlag) {
		Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
		return;
	}

	@Override
	public void receiveAccessoryAll(String uid, int total, int index,
			Accessory[] accessoryAll, boolean iPushAccessoryAll_IsVerified) {
		Glog.D(TAG, "receiveAccessoryAll!!! UID:" + uid);

	}

	/**
	 * Unlisted statuses fall back to the disconnected text; getView compares the result with the
	 * connConnected string to decide whether a row is clickable.
	 */
	public static String getConnectionStatusString(Context context,
			DevConnStatus cs) {
		String strConnectionStatus = "";
		switch (cs) {
		case DevConntPwdError:
			strConnectionStatus = context.getString(R.string.connPwdError);
			break;
		case DevConntError:
			strConnectionStatus = context
					.getString(R.string.connstus_connection_failed);
			break;
		case DevDisconnected:
			strConnectionStatus = context.getString(R.string.connDisconnect);
			break;
		case DevConnecting:
			strConnectionStatus = context.getString(R.string.connConnecting);
			break;
		case DevConnected:
			strConnectionStatus = context.getString(R.string.connConnected);
			break;
		default:
			strConnectionStatus = context.getString(R.string.connDisconnect);
			break;
		}
		return strConnectionStatus;
	}

	/**
	 * Holds a row position and a command, 0 for a row click, 1 for the power button and 2 for
	 * "more"; the accessory is looked up in accList when clicked, so the position must still index
	 * the current list.
	 */
	private class DeviceListItem_OnClickListener implements OnClickListener {
		private final int mnPos;
		private final int mnCmdId;
		private final boolean misGateway;

		public DeviceListItem_OnClickListener(int nPos, int nCmdId,
				boolean isGateway) {
			mnPos = nPos;
			mnCmdId = nCmdId;
			misGateway = isGateway;
		}

		public void onClick(View v) {
			final Accessory acc = accList.get(mnPos);
			TUTK_Gateway myAbocom = AllDeviceList.getGatewayByUID(acc.getUID());
			switch (mnCmdId) {
			case 0:// click
				if(isSetting){
					int index = 0;
					// Finds the slot holding this plug's AID and adds 8 to get the offset passed
					// to the picker; a match at ifttt[44] gives index 1 and offset 9, and no match
					// ends the loop at 8, giving offset 16.
					for (index = 0; index < 8 && (acc.getAID() != ifttt[40 + index * 4]); index++) {
					}
					index+=8;
					Bundle bunde = new Bundle();

					Intent intent = new Intent();
					bunde.putInt("dev_offset", index);
					bunde.putString("dev_uid", strUid);
					intent.putExtras(bunde);
					intent.putExtra("IFTTT", ifttt);
					intent.setClass(
							Activity_Ifttt_SmartPlug_List.this,
							Activity_Ifttt_Picker_Setting.class);
					// Started with mode as the request code, so onActivityResult takes the
					// returned array.
					Activity_Ifttt_SmartPlug_List.this.startActivityForResult(
							intent, mode);
					Activity_Ifttt_SmartPlug_List.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case 1:// control
				// The power toggle only acts for these three gateway class codes and for plug-type
				// accessories.
				switch (myAbocom.musClassCode) {
				case TUTKGateway:
				case TUTK_Plug:
				case Plug_1_Dayang:
					if (acc.getType() == AccessoryType.PLUG
							|| acc.getType() == AccessoryType.Plug_1_Dayang) {
						Glog.E(TAG, "myAbocom1.mbON:" + myAbocom.mbON);
					
						acc.setIotcHACtrl(myAbocom.mIotcHACtrl);

						try {
						
							// Flips the stored status from 1 to 0, or from anything else to 1,
							// sends the new value and stores it once the send returns.
							int newStatus = acc.getSmartPlugOpenStatus() == 1 ? 0 : 1;
							
							acc.sendChangeSmartPlugOpenStatus(newStatus);
							acc.setSmartPlugOpenStatus(newStatus);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					break;

				}
				break;
			case 2:// More
				switch (myAbocom.musClassCode) {
				case TUTKGateway:
				case TUTK_Plug:
				case Plug_1_Dayang:
					// The "more" screen opens only for a connected gateway; otherwise a toast is
					// shown.
					if (myAbocom.mConnStatus == DevConnStatus.DevConnected) {
						Bundle bunde = new Bundle();
						bunde.putString("dev_uid", myAbocom.mstrUid);
						Intent intent = new Intent();
						intent.putExtras(bunde);
						intent.setClass(Activity_Ifttt_SmartPlug_List.this,
								view_device_abocom_outlet.class);
						Activity_Ifttt_SmartPlug_List.this.startActivityForResult(intent,11);
						Activity_Ifttt_SmartPlug_List.this.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

					} else
						Toast.makeText(Activity_Ifttt_SmartPlug_List.this,
								"NOT ready!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

	class SmartplugDeviceListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public SmartplugDeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return accList.size();
		}

		@Override
		public Object getItem(int position) {

			return accList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the passed view unchanged when the gateway for the row's UID is not found.
		 */
		public View getView(final int position, View contentView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final Accessory item = (Accessory) getItem(position);
			TUTK_Gateway myAbocom = AllDeviceList.getGatewayByUID(item
					.getUID());
			if (item == null || myAbocom == null)
				return contentView;
			// A new row is inflated only when no view is recycled, and its child views are cached
			// in a ViewHolder tag.
			if (contentView == null) {
				contentView = mInflater.inflate(
						R.layout.smartplug_device_list, null);

				holder = new ViewHolder();
				holder.root = (RelativeLayout) contentView
						.findViewById(R.id.itemRoot);
				holder.img = (ImageView) contentView.findViewById(R.id.img);
				holder.title = (TextView) contentView.findViewById(R.id.title);
				holder.info = (TextView) contentView.findViewById(R.id.info);
				holder.status = (TextView) contentView
						.findViewById(R.id.status);
				holder.img_connectionStatus = (ImageView) contentView
						.findViewById(R.id.img_connectionStatus);
				holder.img_status = (ImageView) contentView
						.findViewById(R.id.power_button_list);
				holder.img_del = (CheckBox) contentView
						.findViewById(R.id.cbx);
				holder.more = (ImageView) contentView
						.findViewById(R.id.img_more);
				holder.imgBtn_setting = (ImageButton) contentView
						.findViewById(R.id.imgBtnSetting);
				contentView.setTag(holder);
			} else {

				holder = (ViewHolder) contentView.getTag();
			}

			if (holder != null) {
				int img = SmartDevFactory.getIconResIdByAccessoryType(item
						.getType());
				// Setting mode hides the checkbox and shows the setting button, which opens the
				// picker the same way a row click does.
				if(isSetting){
					holder.img_del.setVisibility(View.GONE);
					holder.imgBtn_setting.setVisibility(View.VISIBLE);
					holder.imgBtn_setting.setTag(Integer.valueOf(position));
					holder.imgBtn_setting.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							int index = 0;
							// Same slot search as the row click: the AID's slot number plus 8, or
							// 16 when absent.
							for (index = 0; index < 8 && (item.getAID() != ifttt[40 + index * 4]); index++) {
							}
							index += 8;
							Bundle bunde = new Bundle();

							Intent intent = new Intent();
							bunde.putInt("dev_offset", index);
							bunde.putString("dev_uid", strUid);
							intent.putExtras(bunde);
							intent.putExtra("IFTTT", ifttt);
							intent.setClass(Activity_Ifttt_SmartPlug_List.this,
									Activity_Ifttt_Picker_Setting.class);
							Activity_Ifttt_SmartPlug_List.this
									.startActivityForResult(intent, mode);
							Activity_Ifttt_SmartPlug_List.this
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
						}
					});
				} else {
					// The listener is cleared before setChecked so restoring the state of a
					// recycled row doesn't fire the old listener and add or remove list entries.
					holder.img_del.setOnCheckedChangeListener(null);
					holder.img_del.setChecked(accessoryWantDelete
							.contains(item.getUID() + item.getAID()));
			
					holder.img_status.setVisibility(View.GONE);

					
				
						holder.img_del.setVisibility(View.VISIBLE);
						holder.img_del
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// Ticking adds both the delete key and the AID string;
										// unticking removes the first matching entry from each.
										if (isChecked) {
											accessoryWantDelete.add(item
													.getUID() + item.getAID());
											aid_list.add(String.valueOf(item.getAID()));
										} else {
											accessoryWantDelete
													.remove(item.getUID()
															+ item.getAID());
											aid_list.remove(String.valueOf(item.getAID()));
										}
										smartplugDeviceListAdapter
												.notifyDataSetChanged();
									}
								});
						holder.img_del
								.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										// Shades the parent row with black at alpha 26 of 255 on
										// press and clears it on release or cancel; returning
										// false on down and up leaves the checkbox its own
										// handling of the touch.
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(26,
																	0, 0, 0));
											return false;
										case MotionEvent.ACTION_CANCEL:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0, 0, 0, 0));
											break;
										case MotionEvent.ACTION_UP:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0, 0, 0, 0));
											return false;
										}
										return true;
									}
								});
						holder.more.setVisibility(View.GONE);
				}
				if (img != 0) {
					holder.img.setImageResource(img);
				}

				// Load the stored picture, if any, into the icon view
				DatabaseManager dbManager = new DatabaseManager(Activity_Ifttt_SmartPlug_List.this);
				String picPath = null;
				// AID 0 takes the picture stored for the device UID; other AIDs use the picture
				// stored for the UID and AID pair.
				if (item.getAID() == 0) {
					picPath = dbManager.getPicPathByDeviceUID(myAbocom.mstrUid);
				} else {
					picPath = dbManager.getAccessoryPicPathByUIDAID(
							item.getUID(), item.getAID());
				}
				if (picPath != null) {
					File file = new File(picPath);
					// The image is loaded only when the path names an existing file; otherwise the
					// type icon set above stays.
					if (file.isFile() && file.exists()) {
						ImageLoader.getInstance().displayImage(
								Uri.fromFile(file).toString(), holder.img);
					}
				}

				// A plug with no name shows the plug type's name instead.
				if (item.getName() == null)
					holder.title.setText(getString(SmartDevFactory
							.getTypeStringByClassCode(ClassCode.TUTK_Plug)));
				else
					holder.title.setText(item.getName());

				boolean isGateway = SmartDevFactory
						.getisWiFiOrGatewayByClassCode(myAbocom.musClassCode);
				holder.info.setVisibility((isGateway ? View.INVISIBLE
						: View.VISIBLE));
				holder.info.setText(item.getUID());

				String strConnectionStatus = getConnectionStatusString(
						Activity_Ifttt_SmartPlug_List.this,
						myAbocom.mConnStatus);
				holder.status.setText(strConnectionStatus);

				// Not connected gives the grey name icon and the disabled power image; connected
				// gives the green icon and a power image chosen from the plug's state.
				if (myAbocom.mConnStatus != DevConnStatus.DevConnected) {
					holder.img_status
							.setBackgroundResource(R.drawable.btn_poweron_d);
					holder.img_connectionStatus
							.setBackgroundResource(R.drawable.icon_name_gr);
				} else if (myAbocom.mConnStatus == DevConnStatus.DevConnected) {
					holder.img_connectionStatus
							.setBackgroundResource(R.drawable.icon_name_g);
					switch (myAbocom.musClassCode) {
					case TUTKGateway:
					case TUTK_Plug:
					case Plug_1_Dayang:
						if (item.getType() == AccessoryType.PLUG
								|| item.getType() == AccessoryType.Plug_1_Dayang) {
							try {
								// Any state other than 1 is shown as off and stored back as 0.
								if (item
										.getSmartPlugOpenStatus() == 1) {
									holder.img_status
											.setBackgroundResource(R.drawable.btn_poweron_n);
								} else {
									item.setSmartPlugOpenStatus(0);
									holder.img_status
											.setBackgroundResource(R.drawable.btn_poweroff_n);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					}
				} else {
					holder.img_connectionStatus
							.setBackgroundResource(R.drawable.icon_name_r);
				}
				// The power button always gets command 1, the power toggle.
				holder.img_status
						.setOnClickListener(new DeviceListItem_OnClickListener(
								position, 1, isGateway));
				// Only connected rows get the click and touch handlers; other rows have them
				// removed so a recycled view doesn't keep old ones.
				if (strConnectionStatus
						.equals(getString(R.string.connConnected))) {
					holder.img_del.setEnabled(true);
					holder.status.setVisibility(View.GONE);
					holder.root
							.setOnClickListener(new DeviceListItem_OnClickListener(
									position, 0, isGateway));
					holder.root.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.setBackgroundColor(Color.argb(26,
										0, 0, 0));
								return false;
							case MotionEvent.ACTION_CANCEL:
								v.setBackgroundColor(Color.argb(0, 0, 0, 0));
								break;
							case MotionEvent.ACTION_UP:
								v.setBackgroundColor(Color.argb(0, 0, 0, 0));
								return false;
							}

							return true;
						}
					});
				} else {
					holder.root.setOnClickListener(null);
					holder.root.setOnTouchListener(null);
				}

				// These settings override the earlier ones: the info line shows the gateway UID,
				// the status text and connection icon are hidden, and the checkbox stays enabled.
				holder.info.setText(myAbocom.mstrUid);
				holder.status
						.setText(getConnectionStatusString(
								Activity_Ifttt_SmartPlug_List.this,
								myAbocom.mConnStatus));
				holder.status.setVisibility(View.GONE);
				holder.img_connectionStatus.setVisibility(View.GONE);
				holder.img_del.setEnabled(true);
			}

			return contentView;
		}

		/**
		 * Child views of one row, cached in the row's tag so getView doesn't search for them on
		 * every bind.
		 */
		public final class ViewHolder {
			public RelativeLayout root;
			public ImageView img;
			public TextView title;
			public TextView info;
			public ImageView img_status;
			public CheckBox img_del;
			public ImageView img_connectionStatus;
			public TextView status;
			public ImageView more;
			public ImageButton imgBtn_setting;

		}
	}

	/**
	 * Redraws the list; onRestart posts it to the UI thread.
	 */
	Runnable rUIAdapter = new Runnable() {
		@Override
		public void run() {
			smartplugDeviceListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int accessoryID,
			byte[] data, boolean isMergeToDB) {
		Glog.D(TAG, "receive_27_28_Only_N_DataInfo!!! UID:" + uid);

		// The same incoming data is merged into both this screen's list and the global accessory
		// list, so the two stay consistent before the redraw.
		accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accList,
				accessoryID, data);
		AllDeviceList.mAccessoryList = AccessoryFactory
				._N_27_28_DataInfoMergerAcc(uid,
						AllDeviceList.mAccessoryList, accessoryID, data);
		smartplugDeviceListAdapter.notifyDataSetChanged();

	}

	@Override
	public void receive_30_Device_Report() {
		// The null check covers a report that arrives before onCreate has built the adapter.
		if (smartplugDeviceListAdapter != null)
			smartplugDeviceListAdapter.notifyDataSetChanged();
	}

	@Override
	public void receive_7_CheckPasswordReport(String uid, int newPasswordFlag,
			String devicePassword) {

	}

	@Override
	public void receiveDeleteAccessory(String uid, int total, int[] accessoryID) {
		Glog.D(TAG, "Ignore - receiveDeleteAccessory!!! UID:" + uid);
		return;
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> sensorList) {
		Glog.D(TAG, "Ignore - receiveSensorAllType!!! UID:" + uid);
	}

	@Override
	public void receive_29_DevVer(String uid) {

	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> list) {

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> list) {

	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int accessoryID,
			Accessory[] accList) {

	}
}
