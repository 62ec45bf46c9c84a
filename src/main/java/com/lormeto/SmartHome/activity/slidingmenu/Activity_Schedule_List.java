/*
 * Lists the accessories of one device class (smart plugs or radiators) and lets the user open a
 * schedule, toggle a plug's power or re-enter a gateway password from each row. onCreate reads the
 * class code, builds an adapter over accList, then setListrner registers this activity as listener
 * on each accessory's gateway and sends a password check and a query. Gateway callbacks update
 * accList or gateway fields and repaint the list. Row clicks go through
 * DeviceListItem_OnClickListener by list position. The password dialog, its 5-second timeout and
 * receive_7_CheckPasswordReport share smartDevBase and isCheckPassword.
 */
package com.lormeto.SmartHome.activity.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.view_device_abocom_outlet;
import com.lormeto.SmartHome.activity.settings.schedule.Schedule_Activity;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.Custom_Pwd_Dialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Activity_Schedule_List extends GiSherlockActivity implements IRegisterSmartDevListener, IRegisterGatewaySensorListener
{
	// Command ids: 0 opens the schedule, 1 toggles plug power, 2 opens the outlet view, 3 asks for the password again
	private class DeviceListItem_OnClickListener implements View.OnClickListener 
	{
		private final int	mnPos;
		private final int mnCmdId;
		
		public DeviceListItem_OnClickListener(int nPosition, int nCmdId) 
		{	
			mnPos = nPosition;
			mnCmdId = nCmdId;
		}

		@Override
		public void onClick(View v)
		{
			Glog.D(TAG,"DeviceListItem_OnClickListener ...mnPos:"+mnPos+" mnCmdId:"+mnCmdId);

			Accessory accessory = accList.get(mnPos);
			// Commands 1, 2 and 3 all act on the gateway that owns the accessory, found by the
			// accessory's UID.
			TUTK_Gateway myAbocom1 = AllDeviceList.getGatewayByUID(accessory.getUID());
			switch (mnCmdId){
				// Only PLUG, Plug_1_Dayang and Radiator_ZhongHan accessories open the schedule
				// screen; any other type makes this click do nothing. The extras carry this list's
				// class code and the accessory's UID, AID and type id. The result comes back
				// through onActivityResult, which rebuilds the list.
				case 0:
					switch(accessory.getType()){
						case PLUG:
						case Plug_1_Dayang:
						case Radiator_ZhongHan:{
							Bundle bundle = new Bundle();
							Intent intent = new Intent();
							bundle.putShort("dev_classcode", (short)mClassCode.getValue());
							bundle.putString("dev_uid", accessory.getUID());
							bundle.putInt("accessoryAID", accessory.getAID());
							bundle.putInt("type", accessory.getType().getTypeID());
							intent.putExtras(bundle);
							intent = intent.setClass(Activity_Schedule_List.this, Schedule_Activity.class);
							startActivityForResult(intent, 6);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}break;
					}break;
				case 1:
					// Toggles power only when the gateway's class code is one of these three and
					// the accessory is a plug type. Radiator rows never reach here, because
					// getView removes the power button's click listener for them.
					switch (myAbocom1.musClassCode){
						case TUTKGateway:
						case TUTK_Plug:
						case Plug_1_Dayang:{
							switch (accessory.getType()){
								case PLUG:
								case Plug_1_Dayang:{
									Glog.E(TAG, "myAbocom1.mbON:"+myAbocom1.mbON);
									accessory.setIotcHACtrl(myAbocom1.mIotcHACtrl);
									try {
										// Flips 1 to 0 and anything else to 1, sends that value
										// and stores it once the send returns. The gateway's control handle is
										// copied onto the accessory first so the command has a
										// channel to go out on.
										int newStatus = accessory.getSmartPlugOpenStatus() == 1 ? 0 : 1;
										accessory.sendChangeSmartPlugOpenStatus(newStatus);
										accessory.setSmartPlugOpenStatus(newStatus);
									}catch (Exception e){
										e.printStackTrace();
									}
								}break;
							}
							
						}break;
					}
					break;
				case 2:
					switch (myAbocom1.musClassCode){
						case TUTKGateway:
						case TUTK_Plug:
						case Plug_1_Dayang:{
							// The outlet view is opened with the gateway's UID, not the
							// accessory's, and only while that gateway reports DevConnected.
							if(myAbocom1.mConnStatus == DevConnStatus.DevConnected){
								Bundle bundle = new Bundle();
								bundle.putString("dev_uid", myAbocom1.mstrUid);
								Intent intent = new Intent();
								intent.putExtras(bundle);
								intent.setClass(Activity_Schedule_List.this, view_device_abocom_outlet.class);
								startActivityForResult(intent, 11);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
							else
								Toast.makeText(Activity_Schedule_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
						}break;
					}break;
				// getView binds command 3 only when the gateway's checkPassword is 0, so this
				// dialog opens only after a rejected password.
				case 3:{
					showChangePasswordDialog(myAbocom1);
				}break;
			}
		}
	}
	String TAG_ActivityLife = "Activity_Life";
	private final String TAG = "Activity_SmartPlug_List";
	private ListView listView;
	private SmartplugDeviceListAdapter smartplugDeviceListAdapter;
	private Button button_plus = null;
	/**
	 * Entries are the accessory UID with the AID appended, e.g. UID "ABC" and AID 3 give "ABC3".
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<>();
	private ClassCode mClassCode = ClassCode.UNKNOWN;
	/**
	 * Fixed at false, so getView always shows the power button and the more icon and hides the
	 * delete checkbox.
	 */
	private final boolean isEditMode = false;
	/**
	 * Accessories shown by the adapter, indexed by row position. syncAcclist and the 27/28 merge
	 * replace the whole reference, so each replacement must be followed by notifyDataSetChanged.
	 */
	List<Accessory> accList = new ArrayList<>();
	/**
	 * Gateway whose password dialog is open. The dialog listener and the timeout act on it, and
	 * both do nothing while it is null.
	 */
	private SmartDevBase smartDevBase = null;
	private Disposable mDisposableCheckPasswordDis = null;
	/**
	 * True while a password typed into the dialog awaits its report. It decides whether
	 * receive_7_CheckPasswordReport hides the progress dialog.
	 */
	private boolean isCheckPassword = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		// Expects the starting intent to carry extras with a "dev_classcode" short. The title is
		// taken from that class code.
		mClassCode = ClassCode.map(getIntent().getExtras().getShort("dev_classcode"));
		title.setText(getString(SmartDevFactory.getTypeStringByClassCode(mClassCode)));
		title.setTextSize(20);

		this.showLeftImageButton(true, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		}, R.drawable.btn_back_n);

		setContentView(R.layout.activity_smartplug_list);

		listView = (ListView) findViewById(R.id.lstSmartplugList);
		smartplugDeviceListAdapter = new SmartplugDeviceListAdapter(this);
		listView.setAdapter(smartplugDeviceListAdapter);


		// Runs after the adapter exists, because connectionStatusChanged and
		// receive_27_28_Only_N_DataInfo call notifyDataSetChanged on it without a null check.
		setListrner();
	}
	/**
	 * Rebuilds accList, then for each accessory whose gateway is known: sets this activity as both
	 * listeners, checks the gateway's stored password (the reply arrives in
	 * receive_7_CheckPasswordReport), and copies the control handle before sending query 27. The
	 * loop runs per accessory, so a gateway serving two accessories is registered and checked
	 * twice.
	 */
	protected void setListrner() {
		syncAcclist();
		for (int i = 0; i < accList.size(); i++) {
			TUTK_Gateway myAbocom1 = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			if (myAbocom1 == null)
				continue;
			myAbocom1.listener = this;
			myAbocom1.delegate_Gateway_Sensor = this;
			myAbocom1.checkThePassword(myAbocom1.mstrPwd);
			accList.get(i).setIotcHACtrl(myAbocom1.mIotcHACtrl);
			try {
				accList.get(i).sendCMD27QueryFunction();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}
	/**
	 * TUTK_Plug selects PLUG accessories. Every other class code, UNKNOWN included, selects
	 * Radiator_ZhongHan accessories.
	 */
	private void syncAcclist(){
		ArrayList<AccessoryType> typeList = new ArrayList<>();
		if (mClassCode == ClassCode.TUTK_Plug){
			typeList.add(AccessoryType.PLUG);
		}else {
			typeList.add(AccessoryType.Radiator_ZhongHan);
		}
		accList = AllDeviceList.getAcclist(typeList);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Glog.D(TAG, "onActivityResult ...requestCode = " + requestCode + ", resultCode =" + resultCode);
		// The list is refreshed, and the adapter told, before the size check, so a just-deleted
		// accessory is no longer counted or shown.
		syncAcclist();
		smartplugDeviceListAdapter.notifyDataSetChanged();
		// With no extras, listeners and queries are sent again as at start. With a "delete" extra
		// the screen closes once no accessory is left. Any other extras only cause the refresh
		// above.
		if (data == null || data.getExtras() == null){
			setListrner();
		}else {
			if (data.getExtras().containsKey("delete")){
				if (accList.size() == 0){
					quit();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void quit(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	protected void onDestroy() {
		// Every gateway, since accList no longer holds an accessory deleted from a child screen.
		AllDeviceList.releaseGatewayListeners(this);
		super.onDestroy();
	}
	/**
	 * Registers again and repaints, so a gateway that got another listener while a child screen
	 * was on top reports here again.
	 */
	@Override
	protected void onRestart() {
		Glog.E(TAG_ActivityLife, "+++onRestart:"+TAG);
		setListrner();
		runOnUiThread(rUIAdapter);
		super.onRestart();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		
		// The screen is finished here, and the key is still passed on to super, whose result is
		// returned.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
		}
		return super.onKeyDown(keyCode, msg);
	}
	@Override
	public void receive_30_Device_Report() {
		if (smartplugDeviceListAdapter != null){
			smartplugDeviceListAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void receive_29_DevVer(String StrUID) {
		
	}

	/**
	 * Stores the new status on the gateway itself, since getView reads connection state from the
	 * gateway and not from the accessory.
	 */
	@Override
	public void connectionStatusChanged(String uid, DevConnStatus status,
			int extra) {
		
		AllDeviceList.getGatewayByUID(uid).mConnStatus = status;
		smartplugDeviceListAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void didCompleteWriteData(int sockfd, String uid, int nTotalBytes, int errorcode, int CmdID, Object msg) {
		Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
	}
	
	@Override
	public void receive_7_CheckPasswordReport(String uid, int checkPassword, String mstrPwd) {
		if (checkPassword == 1 && !TextUtils.isEmpty(mstrPwd))
			new DatabaseManager(this).updateDevicePasswordByDeviceUId(uid, mstrPwd);

		// A report cancels the pending 5-second timeout whether or not it came from the dialog.
		timeoutLoadingCancel();

		TUTK_Gateway myAbocom1 = AllDeviceList.getGatewayByUID(uid);
		if (myAbocom1 != null) {
			if (checkPassword == 1 && !TextUtils.isEmpty(mstrPwd))
				myAbocom1.mstrPwd = mstrPwd;

			myAbocom1.checkPassword = checkPassword;
		}

		if (isCheckPassword) {
			isCheckPassword = false;
			this.showProgressDialog(false);
		}
		// Posted through runOnUiThread so the repaint runs on the main thread whatever thread
		// delivers the report.
		runOnUiThread(rUIAdapter);
	}
	
	@Override
	public void didResponse_queryDevicePassword(String strNewPassword,
			short bCanChangeMasterPwd) {
		Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
	}

	@Override
	public void didCompleteReadData(String strUID, int loading, int mentalbyte, int errorcode, Object msg) {
		
	}
	
	@Override
	public void receiveAccessoryAll(String uid, int count, int status, Accessory[] accessoryList, boolean isAllAccessory) {
		Glog.D(TAG, "receiveAccessoryAll!!! UID:" + uid);
		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int count, Accessory[] accessoryList) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int data_n, byte[] n_27_28_dataInfo, boolean show_accessory) {
		Glog.D(TAG, "receive_27_28_Only_N_DataInfo!!! UID:" + uid);
		// Merges the same 27/28 data into this screen's list and into the global accessory list
		// separately. Each result is assigned back, since the factory returns the list to use.
		accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accList, data_n, n_27_28_dataInfo);
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, data_n, n_27_28_dataInfo);
		smartplugDeviceListAdapter.notifyDataSetChanged();

	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfoList) {
		
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfoList) {

	}

	@Override
	public void receiveDeleteAccessory(String uid, int sensorTypeInt, int[] accessoryIndexes) {
		Glog.D(TAG, "Ignore - receiveDeleteAccessory!!! UID:" + uid);
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> sensorTypeList) {
		Glog.D(TAG, "Ignore - receiveSensorAllType!!! UID:" + uid);
	}

	/**
	 * Backed directly by accList, with each row's id equal to its position.
	 */
	class SmartplugDeviceListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public SmartplugDeviceListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Accessory accessory = (Accessory) getItem(position);
			TUTK_Gateway myAbocom1 = AllDeviceList.getGatewayByUID(accessory.getUID());
			// When the gateway is unknown, a recycled row is returned unchanged and a new row is
			// inflated but left unfilled.
			if (myAbocom1 == null && convertView != null)
				return convertView;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.smartplug_device_list, null);
				holder = new ViewHolder();
				holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
				holder.img_status = (ImageView) convertView.findViewById(R.id.power_button_list);
				holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);
				holder.more = (ImageView) convertView.findViewById(R.id.img_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null && myAbocom1 != null) {
				int resId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());
				if (isEditMode) {
					holder.img_del.setVisibility(View.VISIBLE);
					holder.img_status.setVisibility(View.GONE);
					holder.more.setVisibility(View.GONE);
					holder.img_del.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							onDeleteCheckChanged(accessory, buttonView, isChecked);
						}
					});
					holder.root.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return onParentTouch(v, event);
						}
					});
				} else {
					holder.img_del.setVisibility(View.GONE);
					holder.img_status.setVisibility(View.VISIBLE);
					holder.more.setVisibility(View.VISIBLE);
				}

				if (resId != 0)
					holder.img.setImageResource(resId);
				DatabaseManager databaseManager = new DatabaseManager(Activity_Schedule_List.this);
				String bitmapPath;
				// AID 0 takes the picture saved for the gateway's UID; any other AID takes the one
				// saved for that UID and AID pair. A picture replaces the type icon only if the
				// path names an existing file.
				if(accessory.getAID()==0) {
					bitmapPath = databaseManager.getPicPathByDeviceUID(myAbocom1.mstrUid);
				}else {
					bitmapPath = databaseManager.getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
				}
				if (bitmapPath != null) {
					File localFile = new File(bitmapPath);
					if(localFile.isFile() && localFile.exists()){
						Uri mImageUri = Uri.fromFile(localFile);
						ImageLoader.getInstance().displayImage(mImageUri.toString(), holder.img);
					}
				}
				holder.title.setText(accessory.getName());

				// INVISIBLE keeps the row's layout space. The text set here is replaced by the
				// gateway UID further down.
				boolean isWiFiOrGateway = SmartDevFactory.getisWiFiOrGatewayByClassCode(myAbocom1.musClassCode);
				holder.info.setVisibility(isWiFiOrGateway ? View.INVISIBLE : View.VISIBLE);
				holder.info.setText(accessory.getUID());

				String strConnStatus = Activity_Schedule_List.getConnectionStatusString(Activity_Schedule_List.this, myAbocom1.mConnStatus);
				holder.status.setText(strConnStatus);

				// Three states: disconnected shows a grey name icon; connected with checkPassword
				// other than 1 shows red and disables the power button; a confirmed password shows
				// green and the plug's on/off state.
				if (myAbocom1.mConnStatus != DevConnStatus.DevConnected) {
					holder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
					holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
				} else {
					if (myAbocom1.checkPassword != 1) {
						holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						holder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
						holder.img_status.setEnabled(false);
					} else {
						holder.img_status.setEnabled(true);

						holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);

						switch (myAbocom1.musClassCode) {
							case Plug_1_Dayang:
							case TUTK_Plug:
							case TUTKGateway:{
								if (accessory.getType() == AccessoryType.PLUG
										|| accessory.getType() == AccessoryType.Plug_1_Dayang) {
									try {
										if (accessory.getSmartPlugOpenStatus() == 1) {
											holder.img_status.setBackgroundResource(R.drawable.btn_poweron_n);
										} else {
											// Any status other than 1 is stored as 0, so a toggle
											// from command 1 always sends 1 next.
											accessory.setSmartPlugOpenStatus(0);
											holder.img_status.setBackgroundResource(R.drawable.btn_poweroff_n);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								break;
							}
						}
					}
				}
				// Every row gets the toggle first. Radiator rows then swap to an arrow image and
				// lose the listener.
				holder.img_status.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));

				if(accessory.getType() == AccessoryType.Radiator_ZhongHan) {
					holder.img_status.setBackgroundResource(R.drawable.btn_next_h);
					holder.img_status.setOnClickListener(null);
				}

				// Compares the localised status text, which equals connConnected only when
				// getConnectionStatusString got DevConnected. A checkPassword of -1, or no
				// connection, leaves the row with no click or touch handling.
				if (strConnStatus.equals(getString(R.string.connConnected)) && myAbocom1.checkPassword != -1) {
					if (myAbocom1.checkPassword == 0) {
						holder.status.setVisibility(View.VISIBLE);
						holder.status.setText(getString(R.string.connPwdError));
						holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 3));
					} else
						holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position,0));

					// Shades the row at about 10% black while pressed. Returning false on down and
					// up lets the click listener still fire. Other actions, such as moves, return
					// true and are consumed here.
					holder.root.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									v.setBackgroundColor(Color.argb(26, 0, 0, 0));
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
					holder.status.setText(getConnectionStatusString(Activity_Schedule_List.this, myAbocom1.mConnStatus));
				}
				holder.info.setText(myAbocom1.mstrUid);

			}
			return convertView;
		}

		/**
		 * ArrayList.remove drops only the first equal key, so a key added twice needs two unchecks
		 * to clear.
		 */
		private void onDeleteCheckChanged(Accessory _accessory, CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				accessoryWantDelete.add(_accessory.getUID() + _accessory.getAID());
			} else {
				accessoryWantDelete.remove(_accessory.getUID() + _accessory.getAID());
			}
			smartplugDeviceListAdapter.notifyDataSetChanged();
		}

		/**
		 * Same shading as the row touch listener, applied to the touched view's parent, which is
		 * cast to RelativeLayout.
		 */
		private boolean onParentTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
					return false;
				case MotionEvent.ACTION_CANCEL:
					((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
					break;
				case MotionEvent.ACTION_UP:
					((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
					return false;
			}
			return true;
		}

		public final class ViewHolder {
			public RelativeLayout root;
			public ImageView img;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageView img_connectionStatus;
			public ImageView img_status;
			public ImageView more;
			public CheckBox img_del;
		}

	}

	/**
	 * Statuses outside the five listed ones show the disconnected text. getView relies on
	 * DevConnected mapping to connConnected.
	 */
	public static String getConnectionStatusString(Context context, DevConnStatus status_int) {
		String status = "";
		switch (status_int) {
			case DevDisconnected:
				status = context.getString(R.string.connDisconnect);
				break;
			case DevConnecting:
				status = context.getString(R.string.connConnecting);
				break;
			case DevConntError:
				status = context.getString(R.string.connstus_connection_failed);
				break;
			case DevConntPwdError:
				status = context.getString(R.string.connPwdError);
				break;
			case DevConnected:
				status = context.getString(R.string.connConnected);
				break;
			default:
				status = context.getString(R.string.connDisconnect);
				break;
		}
		return status;
	}
	
	
	/**
	 * Sends the typed password to the gateway stored by showChangePasswordDialog, then shows
	 * progress and arms the timeout. The result comes back through receive_7_CheckPasswordReport.
	 */
	private Custom_Pwd_Dialog.PwdDialogListener mPwdDialogListener = password -> {
       if(smartDevBase != null) {
           smartDevBase.checkThePassword(password);
           showProgressDialog(true);
           isCheckPassword = true;
           timeoutLoadingDis();
           smartplugDeviceListAdapter.notifyDataSetChanged();
       }
    };
	/**
	 * Cancels any earlier timer first, so only one timeout is pending. If no report cancels it
	 * within 5 seconds, the tick on the main thread clears isCheckPassword and hides the progress
	 * dialog.
	 */
	private void timeoutLoadingDis() {
		timeoutLoadingCancel();
		mDisposableCheckPasswordDis = Observable.timer(5, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(tick -> {
					if (smartDevBase != null) {
						isCheckPassword = false;
						showProgressDialog(false);
						smartplugDeviceListAdapter.notifyDataSetChanged();
					}
				});
	}
	private void timeoutLoadingCancel() {
		if(mDisposableCheckPasswordDis != null && !mDisposableCheckPasswordDis.isDisposed()) mDisposableCheckPasswordDis.dispose();
	}
    /**
     * The target gateway is stored before the dialog opens, since mPwdDialogListener reads it when
     * a password is entered. The listener is set through a static setter on Custom_Pwd_Dialog
     * rather than on this dialog instance.
     */
    private void showChangePasswordDialog(SmartDevBase smartDevBase) {
	   	    this.smartDevBase = smartDevBase;
			Custom_Pwd_Dialog dialog = new Custom_Pwd_Dialog(this, getText(R.string.connPwdError).toString());
	 		dialog.setCanceledOnTouchOutside(true);
	 		dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
	        dialog.show();

	        Custom_Pwd_Dialog.SetDialogListener(mPwdDialogListener);

    }
    /**
     * Shared repaint task, posted with runOnUiThread from onRestart and the password report.
     */
    Runnable rUIAdapter = new Runnable() {
    	@Override
        public void run() {
    		smartplugDeviceListAdapter.notifyDataSetChanged();
    	}
    };
   
}
