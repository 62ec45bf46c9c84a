/*
 * Lists the accessories of one sensor type, picked by the class code in the launching intent, and
 * keeps the list fresh by sending a CMD27 query through each row's gateway every five seconds.
 * Gateway callbacks arrive on this activity because sendCMD27 registers it on each gateway. They
 * merge data into accList and the shared AllDeviceList.mAccessoryList, store password and
 * connection state on the gateway objects, and then redraw the adapter. On each bind the adapter
 * reads accList, the gateway's mConnStatus and checkPassword, isEditMode and accessoryWantDelete.
 * Edit mode lets the user check rows and delete them through syncAccessorys, which stops polling
 * until receiveDeleteAccessory starts it again.
 */
package com.lormeto.SmartHome.activity.devicelist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.gateway.view_device_all_sensor;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.Custom_Pwd_Dialog;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements both gateway callback interfaces so sendCMD27 can set this activity as listener and
 * as sensor delegate on every gateway it polls; also serves as the click listener given to
 * showRightButton for the title bar's right button.
 */
public class Activity_Pir_List extends GiSherlockActivity implements IRegisterSmartDevListener, View.OnClickListener , IRegisterGatewaySensorListener  {

	String TAG = "Activity_Pir_List";
	private ListView listViewPir = null;
	/**
	 * Rows the adapter shows. Loaded from AllDeviceList for the accessory type of mClassCode,
	 * replaced by the merge in receive_27_28_Only_N_DataInfo and the reload in onActivityResult,
	 * and shrunk in place by syncAccessorys.
	 */
	private List <Accessory> accList;
	/**
	 * Stays UNKNOWN only until onCreate reads the dev_classcode extra.
	 */
	private ClassCode mClassCode = ClassCode.UNKNOWN;
	private PIRAccessoryListAdapter mPIRAccessoryListAdapter;
	/**
	 * Runs sendCMD27 every 5 s; set to null by timerCancel, which receiveDeleteAccessory uses as
	 * its cue to start a new one.
	 */
	private Timer timer = null;

	/**
	 * One-shot timer that hides the loading dialog 10 s after it is shown; replaced on every show
	 * and cancelled when data arrives.
	 */
	private Timer timerTimeOut = null;
	private IOTCProgressDialog ProgressDialog = null;


	/**
	 * Toggled by the right title-bar button and by syncAccessorys; read by UIRefresh and by every
	 * getView call.
	 */
	private boolean isEditMode = false;
	private RelativeLayout rel_dele;
	/**
	 * Keys of the rows checked for deletion, each the accessory UID string followed by its AID, so
	 * UID "ABC" with AID 3 gives "ABC3"; emptied whenever edit mode ends.
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();

	/**
	 * Gateway whose password dialog was opened last; target of mPwdDialogListener and the guard in
	 * the 5 s password timeout.
	 */
	private SmartDevBase smartDevBase =null;
	private Disposable mDisposableCheckPasswordDis =null;
	/**
	 * True from a password submission until its reply or its 5 s timeout, so
	 * receive_7_CheckPasswordReport knows it must hide the dialog.
	 */
	private boolean isCheckPassword = false;
	/**
	 * Receives the password typed in the dialog: sends it for checking on the chosen gateway,
	 * shows the loading dialog and arms the 5 s timeout that hides it if no reply comes.
	 */
	private Custom_Pwd_Dialog.PwdDialogListener mPwdDialogListener = password -> {
		if (smartDevBase != null) {
			smartDevBase.checkThePassword(password);
			showProgressDialog();
			isCheckPassword = true;
			timeoutLoadingDis();//初始化超时Disposable
			mPIRAccessoryListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRightButton(true, Activity_Pir_List.this, getString(R.string.activity_gateway_list_select));
		// The launching intent must carry a dev_classcode short; it sets the title and, through
		// getAccTypeByClassCode, which accessory type is listed.
		mClassCode = ClassCode.map(getIntent().getExtras().getShort("dev_classcode"));
		title.setText(getString(SmartDevFactory.getTypeStringByClassCode(mClassCode)));
		Log.i("SensorListLog","mClassCode........."+mClassCode);
		title.setTextSize(20);
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity_Pir_List.this.finish();
				Activity_Pir_List.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}//onClick
		}, R.drawable.btn_action_back);

		// The layout has to be set before findView looks up its views.
		setContentView(R.layout.activity_pir_list);

		// accList and the adapter are built here, before the timer starts, because sendCMD27 and
		// every callback read both.
		findView();

		timer = new Timer();
		// First CMD27 round after 1 s, then every 5 s, on the Timer's own background thread.
		timer.schedule(task, 1000, 5000); // timeTask
		// The dialog stays until the first data reply or the 10 s timeout started inside
		// showProgressDialog.
		showProgressDialog();

	} //----------------------------------------------------------------------------------------------end onCreate .........

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) { }


	@Override
	public void receive_27_28_Only_N_DataInfo(String strUid,int iItemsCount,byte[] pDataBuf,boolean isFinish){
		Log.i("DevEvent414","receive_27_28_Only_N_DataInfo................1   ");
		// Merge the received items into this screen's rows and the shared accessory list, then stop
		// the loading timeout and hide the dialog.
		accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(strUid, accList, iItemsCount, pDataBuf);
		// The same merge is applied to the shared list so it matches what this screen shows.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(strUid, AllDeviceList.mAccessoryList, iItemsCount, pDataBuf);
		mPIRAccessoryListAdapter.notifyDataSetChanged();
		// The pending 10 s timeout is no longer needed once data has come in.
		timeOutProgressStop();
		dismissProgressDialog();
	}

	//-----------------------------------------------------------------------------------------------------

	void quit() {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reload before deciding, so the empty check and the rows see the current shared list.
		accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));
		mPIRAccessoryListAdapter.notifyDataSetChanged();
		if(data != null && data.getExtras() !=null){
			// A delete key means the detail screen removed an accessory; the screen closes only if
			// that left no rows, otherwise nothing more is done.
			if (data.getExtras().containsKey("delete")) {
				if (accList.size() == 0) {
					quit();
				}
			} else {
				// Any other return runs UIRefresh, which replays the bar animation and, outside
				// edit mode, clears the selection.
				UIRefresh();
			}
		}else{
			UIRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies isEditMode to the bottom delete bar, the right button's text and the title, then
	 * redraws the rows; it has to run after each change to isEditMode.
	 */
	void UIRefresh(){

		if(isEditMode){
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show)
			);
			rel_dele.setVisibility(View.VISIBLE);
			showRightButton(true, Activity_Pir_List.this, getString(R.string.activity_gateway_list_cancel));
			title.setText(getText(R.string.activity_grouplist_edit));
		}else{
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(View.GONE);
			showRightButton(true, Activity_Pir_List.this, getString(R.string.activity_gateway_list_select));
			title.setText(getString(SmartDevFactory.getTypeStringByClassCode(mClassCode)));
			// Leaving edit mode drops the selection, so the next edit session starts with no boxes
			// checked.
			accessoryWantDelete.clear();
		}
		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * One blink shared by every triggered row, made on first need in getView: a 500 ms fade played
	 * once and repeated 4 times in reverse, 5 × 500 = 2500 ms in all. It is only assigned while
	 * null, so once it has ended triggered rows show img_status instead of the banner.
	 */
	private AlphaAnimation mAlphaAnimation;

	private void findView() {


		accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));
		for(int i = 0;i<accList.size();i++){
			Log.i("SensorListLog","pir ---findView-- accList---   getName:"+accList.get(i).getName()+"   getUID:"+accList.get(i).getUID()+"   ,getType:"+accList.get(i).getType()+"  ,status:"+accList.get(i).getStatus());
		}

		rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
		// The bottom-bar button that deletes the checked rows.
		ImageButton btnAdd = (ImageButton) findViewById(R.id.btnDeleteAccessory);

		listViewPir = (ListView) findViewById(R.id.lstGatewayList);

		mPIRAccessoryListAdapter = new PIRAccessoryListAdapter(this);
		listViewPir.setAdapter(mPIRAccessoryListAdapter);
//---------------------------------------------------------------------------------------------------------------
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked no confirmation dialog is shown.
				if (accessoryWantDelete.size() == 0) {
					return;
				}

				ContextThemeWrapper themedContext;
				themedContext = new ContextThemeWrapper(Activity_Pir_List.this, R.style.HoloAlertDialog);
				AlertDialog.Builder dialog = new AlertDialog.Builder(themedContext);

				TextView customTitle = new TextView(Activity_Pir_List.this);
				// Padding of 10 dp left and right and 20 dp top and bottom, converted to pixels
				// for the screen density.
				customTitle.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
								getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
								getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
								getResources().getDisplayMetrics()));
				customTitle.setTextSize(20);
				customTitle.setGravity(Gravity.CENTER);
				customTitle.setText(getString(R.string.listView_Device_MENU_Remove2));
				dialog.setView(customTitle);
				dialog.setPositiveButton(StringUtils.setTxtColor(Activity_Pir_List.this, getString(R.string.ok)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Polling stops before rows are removed; receiveDeleteAccessory starts a
						// new timer when the gateway reports the deletion.
						timerCancel();
						syncAccessorys();
						// If the delete emptied the list there is nothing left to show, so the
						// screen closes.
						if (accList.size() == 0) {
							quit();
						}
					}
				});
				// A null listener means Cancel only closes the dialog.
				dialog.setNegativeButton(StringUtils.setTxtColor(Activity_Pir_List.this, getString(R.string.cancel)), null);
				dialog.show();

			}
		});

		mPIRAccessoryListAdapter.notifyDataSetChanged();


	}

	/**
	 * Setting the field to null after cancelling lets receiveDeleteAccessory tell that polling has
	 * stopped.
	 */
	void timerCancel(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Used only by the first timer. A TimerTask that has been scheduled or cancelled cannot be
	 * scheduled again, so the restart in receiveDeleteAccessory builds a new task.
	 */
	private final TimerTask task = new TimerTask() {
		@Override
		public void run() {
			sendCMD27(); // task to run goes here
		}
	};

	/**
	 * Runs on the Timer thread. For each row it finds the gateway by UID, registers this activity
	 * for both callback kinds, re-sends the stored password, gives the accessory the gateway's
	 * control object and sends the CMD27 query. A failing query is logged and the loop continues.
	 */
	void sendCMD27() {

		for(int i =0;i<accList.size();i++){
			TUTK_Gateway gw = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			// The receive_ methods and connectionStatusChanged below are reached through these two
			// fields.
			gw.listener = this;
			gw.delegate_Gateway_Sensor = this;

			// The reply arrives in receive_7_CheckPasswordReport, which copies the result into
			// checkPassword for getView.
			gw.checkThePassword(gw.mstrPwd);
			// The accessory sends through its gateway's control object, so this has to be set
			// before the query.
			accList.get(i).setIotcHACtrl(gw.mIotcHACtrl);
			try {
				accList.get(i).sendCMD27QueryFunction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes every row whose UID+AID key is in accessoryWantDelete. For each it tells the gateway
	 * to delete the item, removes it from accList and AllDeviceList, and clears its database
	 * records, then ends edit mode.
	 */
	private void syncAccessorys() {

		// Called from edit mode, so the flip ends it; UIRefresh at the end then clears the
		// selection.
		isEditMode = !isEditMode;

		for (int i = 0; i < accList.size(); i++) {
			for (int j = 0; j < accessoryWantDelete.size(); j++) {
				Accessory accessory = accList.get(i);
				String uidaid = accessory.getUID()+accessory.getAID();
				if(uidaid.equals(accessoryWantDelete.get(j))){
					TUTK_Gateway mgw = AllDeviceList.getGatewayByUID(accessory.getUID());
					mgw.cmd20DeleteAccessoryItems(1,new int[]{accessory.getAID()});
					// AID 0 is the entry getView gives the gateway's own picture; deleting it also
					// closes the gateway connection.
					if(accessory.getAID() == 0) {
						mgw.disconnect();
					}

					accList.remove(accessory);
					AllDeviceList.deleAccItem(accessory);
					// delete accessories
					DatabaseManager mDatabaseManager = new DatabaseManager(this);
					// The database key is looked up by UID and AID before deleteAccessoryByUIDAID
					// removes the record; group links go first, then groups left without members.
					mDatabaseManager.deleteGroupAccessory((int)(mDatabaseManager.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID())).getDatabasePrimaryKey());
					mDatabaseManager.deleteNoUsedGroup();
					TUTK_Gateway mGateway = AllDeviceList.getGatewayByUID(accessory.getUID());
					// True for any gateway whose class code is not TUTKGateway, and passed on
					// unchanged as the third argument.
					boolean isDeleteAccItem = (mGateway.musClassCode != ClassCode.TUTKGateway)?true:false ;
					mDatabaseManager.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(),isDeleteAccItem);
					// the list shifted after the removal, so check this index again
					i--;
					// The inner loop has to end because index i now holds the next accessory. With
					// rows A, B, C and A checked, removing A at i = 0 sets i to -1, and the outer
					// increment checks index 0 again, now B.
					break;
				}
			}
		}
		UIRefresh();

	}

	@Override
	protected void onDestroy() {

		// back() cancels the poll timer so sendCMD27 stops running once the screen is gone.
		back();

		super.onDestroy();
		// Goes through runOnUiThread, so the dismiss itself runs as a posted task.
		dismissProgressDialog();
	}//----------------------------------------------------------------------------------------------------end  onDestroy

	/**
	 * Stops polling, closes the screen and plays the slide-out animation.
	 */
	private void back()
	{
		timerCancel();
		finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a held key runs back(); the event still goes on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}//----------------------------------------------------------------------------------------------------end  onKeyDown

//--------------------------------------------------------------------------



	public final class ViewHolder {
		public RelativeLayout root;
		public ImageView img;
		/**
		 * Status image that the trigger banner replaces while the blink runs.
		 */
		public ImageView img_status;
		/**
		 * Banner that blinks on rows whose accessory reports a trigger.
		 */
		public ImageView triggeredBanner;
		public TextView info;
		public TextView title;
		public TextView status;
		public ImageView img_connectionStatus;
		public ImageView btn_next; // for detail
		/**
		 * Checkbox that selects the row for deletion in edit mode.
		 */
		public CheckBox img_del;
	}


	@Override
	public void onClick(View v) {
		// The right title-bar button toggles edit mode.
		if (v.getId() == R.id.txt_bar_right) {
			isEditMode = !isEditMode;
			UIRefresh();
		}
	}

	//--------------------- /-----------------------
	private class DeviceListItem_OnClickListener implements View.OnClickListener {
		/**
		 * Row position at bind time; used as the index into accList when clicked.
		 */
		private final int mnPos ;
		/**
		 * 1 opens the detail screen when not in edit mode; 3 opens the password dialog for the
		 * row's gateway.
		 */
		private final int mnCmdId;
		public DeviceListItem_OnClickListener(int nPos,int nCmdId){
			mnPos=nPos;
			mnCmdId=nCmdId;

		}//--------------------------------------------------------------------------------------------------------------
		@Override
		public void onClick(View v) {
			Glog.D(TAG,"DeviceListItem_OnClickListener ...mnPos:"+mnPos+" mnCmdId:"+mnCmdId);
			Accessory mAccessory = accList.get(mnPos);
			TUTK_Gateway mgw = AllDeviceList.getGatewayByUID(mAccessory.getUID());
			switch (mnCmdId) {
				case 1: {


					if (!isEditMode) {

						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						// The detail screen gets the same dev_classcode key this screen reads,
						// plus the row's UID, type id and AID.
						bundle.putShort("dev_classcode", (short) mClassCode.getValue());
						bundle.putString("dev_uid", mAccessory.getUID());
						bundle.putInt("accessoryType", mAccessory.getType().getTypeID());
						bundle.putInt("accessoryAID", mAccessory.getAID());
						intent.putExtras(bundle);
						intent.setClass(Activity_Pir_List.this, view_device_all_sensor.class);
						// Request code 11; the result comes back through onActivityResult, which
						// reloads the rows.
						Activity_Pir_List.this.startActivityForResult(intent,11);
						Activity_Pir_List.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					}// !isEditMode

					break;
				}  //-- 1
				case 3: {
					// The row's gateway is passed as the SmartDevBase that the password dialog
					// will check against.
					showChangePasswordDialog(mgw);
					break;
				}  //-- 3
			}//---switch

		}
	}//----END DeviceListItem_OnClickListener---------------------------------------------------------------------------------------------------------------





	/**
	 * Binds accList rows to recycled gateway_senser_device_list views. getCount and getItem read
	 * accList directly, so each change to it must be followed by notifyDataSetChanged.
	 */
	class PIRAccessoryListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public PIRAccessoryListAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}//-----END PIRAccessoryListAdapter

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
		public View getView (final int position, View convertView, ViewGroup parent) {

			final Accessory mAccessory = (Accessory) getItem(position);
			Log.i("SensorListLog","getView................position"+position);
			// A row without an accessory, or one without a gateway for its UID, gets a blank
			// placeholder; it has no tag, so the check below never reuses it as a row view.
			if(mAccessory==null){
				return new View(Activity_Pir_List.this);
			}

			TUTK_Gateway mgw = AllDeviceList.getGatewayByUID(mAccessory.getUID());
			if (mgw == null) {
				return new View(Activity_Pir_List.this);
			}

			ViewHolder holder = null;
			// Inflates a new row and caches its child views in a ViewHolder set as the tag.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.gateway_senser_device_list,null);
				holder = new ViewHolder();
				holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.img_connectionStatus = (ImageView) convertView.findViewById(
						R.id.img_connectionStatus);
				holder.btn_next = (ImageView) convertView.findViewById(R.id.btn_next);
				holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
				holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);
				holder.triggeredBanner=  (ImageView) convertView.findViewById(R.id.triggeredBanner);

				// German locale gets its own triggered-banner image.
				if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
					holder.triggeredBanner.setBackgroundResource(R.drawable.bg_triggered_german);
				}else{
					holder.triggeredBanner.setBackgroundResource(R.drawable.bg_triggered);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view may still carry the previous row's status and banner, so both
				// are hidden before rebinding.
				holder.img_status.setVisibility(View.GONE);
				holder.triggeredBanner.setVisibility(View.GONE);
			}
			//----------------------------------------------------------------------------

			if (holder != null) {
				//-------------------------------------------------------- title
				holder.title.setText(mAccessory.getName());
				//----------------------------------------------------------info
				boolean isWifiOrGW = SmartDevFactory.getisWiFiOrGatewayByClassCode(mgw.musClassCode);
				// INVISIBLE keeps the line's space while hiding the UID for WiFi and gateway class
				// codes.
				holder.info.setVisibility(isWifiOrGW ? View.INVISIBLE : View.VISIBLE);
				holder.info.setText(mAccessory.getUID());
				//----------------------------------------------------------status

				DevConnStatus devConnStatus = DevConnStatus.DevConnecting;
				if(mgw!=null){devConnStatus = mgw.mConnStatus;}
				// This string is both shown and compared with connConnected below to choose the
				// icon.
				String getStrConnectionStatus = getConnectionStatusString(
						Activity_Pir_List.this, devConnStatus);
				holder.status.setText(getStrConnectionStatus);
				//--------------------------------------------------------------set  Animation
				try {
					// Rows whose getTrigger() is 1 blink the banner while the shared animation
					// runs.
					if (mAccessory.getTrigger() == 1) {

						if(mAlphaAnimation==null){
							mAlphaAnimation= new AlphaAnimation(1,0);
							mAlphaAnimation.setDuration(500);
							mAlphaAnimation.setRepeatCount(4);
							mAlphaAnimation.setRepeatMode(Animation.REVERSE);
							mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// When the blink ends the rows redraw, and triggered rows
									// switch from the banner to img_status.
									mPIRAccessoryListAdapter.notifyDataSetChanged();
								}
							});
							// startNow starts the clock at once, so rows that become triggered
							// later join the blink already under way.
							mAlphaAnimation.startNow();
						}

						// While the blink runs and edit mode is off, the banner replaces
						// img_status; the animation is attached only when the view has none, so a
						// rebind does not restart it.
						if(!mAlphaAnimation.hasEnded() && !isEditMode) {
							holder.img_status.setVisibility(View.INVISIBLE);
							holder.triggeredBanner.setVisibility(View.VISIBLE);
							if(holder.triggeredBanner.getAnimation() == null) {
								holder.triggeredBanner.setAnimation(mAlphaAnimation);
							}
						}else{
							holder.triggeredBanner.setAnimation(null);
							holder.img_status.setVisibility(View.VISIBLE);
							holder.triggeredBanner.setVisibility(View.GONE);
						}
					}else{   //--- mAccessory.getTrigger() != 1
						holder.triggeredBanner.setAnimation(null);
						holder.img_status.setVisibility(View.INVISIBLE);
						holder.triggeredBanner.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Status text is hidden unless the password check below failed.
				holder.status.setVisibility(View.GONE);
				// The checkbox stays disabled unless the gateway is connected with an accepted
				// password.
				holder.img_del.setEnabled(false);
				//---------------------------------connection_icon  start-----------------------------------------------------------
				holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);

				// Connected with checkPassword 0 gives a red icon and the password-error text;
				// connected with any other value except -1 gives green and enables the checkbox;
				// every other case gives red.
				if (getStrConnectionStatus.equals(Activity_Pir_List.this
						.getString(R.string.connConnected)) && mgw.checkPassword != -1) {

					if(mgw.checkPassword == 0){
						holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						holder.status.setVisibility(View.VISIBLE);
						holder.status.setText(getString(R.string.connPwdError));
					}else{
						holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
						holder.img_del.setEnabled(true);


					}
				}
				else{
					holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
				}


				//---------------------------------connection_icon  end-----------------------------------------------------------
				if (!isEditMode) {
					// Outside edit mode the checkbox is hidden and the next arrow shown.
					holder.img_del.setVisibility(View.GONE);
					holder.btn_next.setVisibility(View.VISIBLE);
				} else {

					// In edit mode only a gateway with checkPassword 1 gets an enabled checkbox;
					// other rows show a disabled one.
					if(mgw.checkPassword!=1){
						holder.img_status.setVisibility(View.GONE);
						holder.img_del.setVisibility(View.VISIBLE);
						holder.img_del.setEnabled(false);
						holder.btn_next.setVisibility(View.INVISIBLE);
					}else{
					holder.img_del.setEnabled(true);
					holder.img_status.setVisibility(View.GONE);      //GONE -----------
					holder.img_del.setVisibility(View.VISIBLE);
					holder.btn_next.setVisibility(View.INVISIBLE);
					// The listener is taken off before setChecked so restoring a recycled row does
					// not add or remove keys in accessoryWantDelete.
					holder.img_del.setOnCheckedChangeListener(null);
					// The checked state is rebuilt from the key set because the checkbox view may
					// have belonged to another row.
					holder.img_del.setChecked(accessoryWantDelete.contains(mAccessory.getUID()+mAccessory.getAID()));
					holder.img_del.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								// Checking adds the row's UID+AID key and unchecking removes it;
								// the list redraws after each change.
								accessoryWantDelete.add(mAccessory.getUID() + mAccessory.getAID());
							} else {
								accessoryWantDelete.remove(mAccessory.getUID() + mAccessory.getAID());
							}
							mPIRAccessoryListAdapter.notifyDataSetChanged();
						}
					});

					// Shades the row with black at alpha 26 of 255 on press and clears it on
					// release or cancel; returning false on down and up lets the checkbox still
					// handle the tap.
					holder.img_del.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_CANCEL:
									((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
									break;
								case MotionEvent.ACTION_UP:
									((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
									return false;
								case MotionEvent.ACTION_DOWN:
									((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
									return false;
							}
							return true;
						}
					});
					}

				}//!isEditMode

				// Icon chosen by accessory type, except a door-sensor list where an open status of
				// 0 shows the closed-door icon.
				final int nImageResId = SmartDevFactory.getIconResIdByAccessoryType(mAccessory.getType());
				try {
					if (mClassCode == ClassCode.TUTK_Door && mAccessory.getTriggeredTypeOpenStatus() == 0) {
						holder.img.setBackgroundResource(R.drawable.icon_doorclose_list);
					} else {
						holder.img.setBackgroundResource(nImageResId);
					}
				} catch (Exception  e) {
					e.printStackTrace();

				}

				//img
				DatabaseManager mDatabaseManager = new DatabaseManager(Activity_Pir_List.this);
				String oldPath;
				if(mAccessory.getAID() == 0) {
					oldPath = mDatabaseManager.getPicPathByDeviceUID(mgw.mstrUid);
				}else {
					oldPath = mDatabaseManager.getAccessoryPicPathByUIDAID(mAccessory.getUID(), mAccessory.getAID());
				}
				// Any pending load for this recycled image view is cancelled and the image
				// cleared, so an older row's picture cannot land on this row.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img.setImageDrawable(null);
				if(oldPath != null) {
					File mOldPic = new File(oldPath);
					// Only an existing regular file is loaded, through a file URI; otherwise the
					// background icon alone shows.
					if (mOldPic.isFile() && mOldPic.exists()) {

						ImageLoader.getInstance().displayImage(Uri.fromFile(mOldPic).toString(),holder.img);

					}
				}

				// Rows whose gateway rejected the password (checkPassword 0) open the password
				// dialog; all others go to the detail screen.
				if (mgw.checkPassword == 0) {
					holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position,3));
				}  else {
					holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position,1));
				}

				// Same press shading as the checkbox; returning false on down and up lets the
				// row's click listener fire.
				holder.root.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

							switch (event.getAction()) {
								case MotionEvent.ACTION_CANCEL:
									v.setBackgroundColor(Color.argb(0, 0, 0, 0));
									break;
								case MotionEvent.ACTION_UP:
									v.setBackgroundColor(Color.argb(0, 0, 0, 0));
									return false;
								case MotionEvent.ACTION_DOWN:
									v.setBackgroundColor(Color.argb(26, 0, 0, 0));
									return false;

							}
							return true;

					}

				});

			}
			return convertView;
		 }
	}

	//-------------------------------------------------------------------------------------------------------
	@Override
	public void receiveAccessoryAll(String strUid, int unResponseCode,
									int unCurrIndex, Accessory[] paAccessory, boolean isFinishAll) {

	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	private void showProgressDialog() {
		// Callable from any thread because the UI work is posted with runOnUiThread. A new dialog
		// is made only when none is showing, but the 10 s timeout restarts on every call.
		Activity_Pir_List.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(ProgressDialog == null || !ProgressDialog.isShowing())
				{
					ProgressDialog =
							new IOTCProgressDialog(Activity_Pir_List.this)
									.show(null, Activity_Pir_List.this.getString(R.string.activity_add_device_progress_loading), false, true, 30000);
					ProgressDialog.setCanceledOnTouchOutside(false);
					ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// A user cancel clears the reference so the next call builds a new
							// dialog.
							ProgressDialog = null;
						}
					});
				}
				timeOutProgressStart();
			}
		});
	}//-------------
	//#################
	private void dismissProgressDialog() {
		// Posted to the UI thread; nulling the field after dismiss lets showProgressDialog build a
		// fresh dialog next time.
		Activity_Pir_List.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(ProgressDialog != null && ProgressDialog.isShowing())
				{
					ProgressDialog.dismiss();
					ProgressDialog = null;
				}
			}
		});
	}//-------------

	/**
	 * Replaces any pending timeout with a new one-shot Timer; its task runs on that Timer's thread
	 * and hides the dialog via runOnUiThread.
	 */
	private void timeOutProgressStart(){

		if(timerTimeOut != null){
			timerTimeOut.cancel();
		}
		timerTimeOut = new Timer();
		timerTimeOut.schedule(new TimerTask() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		}, 10000);
	}

	/**
	 * Cancels the pending timeout and clears the field.
	 */
	private void timeOutProgressStop(){
		if(timerTimeOut != null){
			timerTimeOut.cancel();
			timerTimeOut = null;
		}
	}

	@Override
	public void receive_7_CheckPasswordReport(String strUid,int isPasswordCorrect,String mastrPwd) {

		if(isPasswordCorrect == 1 && !TextUtils.isEmpty(mastrPwd)){
			DatabaseManager mDatabaseManager = new DatabaseManager(Activity_Pir_List.this);
			mDatabaseManager.updateDevicePasswordByDeviceUId(strUid, mastrPwd);
		}
		timeoutLoadingCancel(); // 当接受到密码回复的时候取消密码超时的Disposable

		TUTK_Gateway gw = AllDeviceList.getGatewayByUID(strUid);
		if(gw != null){
			if(isPasswordCorrect==1 && !TextUtils.isEmpty(mastrPwd)){
				gw.mstrPwd=mastrPwd;
			}

			gw.checkPassword=isPasswordCorrect; //iPasswordCorrect 1:密码正确

		}

		if(isCheckPassword==true){// 当输入密码后，进入此方法时隐藏进度条。
			isCheckPassword = false;
			dismissProgressDialog();
		}
		// The adapter refresh is posted to the UI thread.
		Activity_Pir_List.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPIRAccessoryListAdapter.notifyDataSetChanged();
			}
		});

	}//-------------------------------------------------------------------------------------------------------------------end  receive7_PwdRes

	@Override
	public void receive_30_Device_Report() {
		// Triggers an extra CMD27 round at once, but only after findView has created the adapter.
		if(mPIRAccessoryListAdapter != null){
			sendCMD27();
		}

	}
	@Override
	public void receive_29_DevVer(String strUid) {

	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String strUid,ArrayList<AccessoryDevicePushDataInfo> deviceInfoList) {

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String strUid,ArrayList<AccessoryDevicePushDataInfo> deviceInfoList) {

	}

	@Override
	public void receive_27_28_AccessoryUpdate(String strUid, final int unItemsCount, Accessory[] paDevArr) {

	}

	@Override
	public void receiveDeleteAccessory(String strUid, int unDeleteItems, int[] paDeletedItemAID) {
		Log.i("DevEvent414","receiveDeleteAccessory................1   "+strUid+" "+unDeleteItems);
		DatabaseManager mDatabaseManager = new DatabaseManager(this);
		for(int aid : paDeletedItemAID){

			Accessory thiAccessory = mDatabaseManager.getAccessoryByUIDAID(strUid,aid);
			if(thiAccessory != null) {

				AllDeviceList.deleAccItem(strUid, aid);
				TUTK_Gateway gatewayTmp = AllDeviceList.getGatewayByUID(thiAccessory.getUID());
				if (gatewayTmp != null) {
					gatewayTmp.disconnect();
				}
				mDatabaseManager.deleteGroupAccessory((int) thiAccessory.getDatabasePrimaryKey());
				mDatabaseManager.deleteAccessoryByDBID((int) thiAccessory.getDatabasePrimaryKey());
			}
		}
		mDatabaseManager.deleteNoUsedGroup();  // all accessory item of grop has been deleted=> delete the group

		// A delete cancelled the CMD27 poll (timerCancel); it restarts here on a new timer.
		try {
			// A new Timer and task are built because the cancelled ones cannot be reused;
			// isFinishing keeps a closing screen from polling again, and an IllegalStateException
			// from scheduling is ignored.
			if (timer == null && !isFinishing()) {
				timer = new Timer();
				timer.schedule(new TimerTask() { public void run() { sendCMD27(); } }, 1000, 5000); // recovery the sending of  cmd27
			}
		} catch (IllegalStateException e) {
		}
		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveSensorAllType(String strUid, ArrayList<Integer> SensorList) {
		Glog.E(TAG, "receiveSensorAllType" +strUid);
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus mDevConnStatus,int connectCount) {
		Glog.E("ConnStatus", "connectionStatusChanged"  +",strUid:" + strUid + ",devConnStatus:" + mDevConnStatus.getValue());
		TUTK_Gateway mTUTK_Gateway= AllDeviceList.getGatewayByUID(strUid);
		// The new status is stored on the gateway object, where getView reads it on the redraw
		// that follows.
		mTUTK_Gateway.mConnStatus=mDevConnStatus;
		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	@Override
	public void didCompleteReadData(String strUid, int result, int cmd,
									int iProductId, Object object) {
		Glog.E(TAG, "didCompleteReadData");
	}

	@Override
	public void didCompleteWriteData(int callbackID, String strUid,
									 int result, int cmd, int iProductId, Object object) {
		Glog.E(TAG, "didCompleteWriteData");
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short result) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	/**
	 * Maps each sensor class code to its accessory type; any code not listed falls back to IPCAM.
	 * TUTK_Door gives DOOR_SENSOR, whose rows can show the closed-door icon.
	 */
	AccessoryType getAccTypeByClassCode(ClassCode code){

		switch (code) {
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

	/**
	 * Cancels any earlier timeout, then after 5 s on the main thread clears isCheckPassword, hides
	 * the dialog and redraws; receive_7_CheckPasswordReport disposes it first if the reply arrives
	 * in time.
	 */
	private void timeoutLoadingDis(){
		timeoutLoadingCancel();
		mDisposableCheckPasswordDis = Observable.timer(5, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(aLong -> {
					if (smartDevBase != null) {//超时停止加载
						isCheckPassword = false;
						dismissProgressDialog();
						mPIRAccessoryListAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Does nothing when no timeout is pending or it has already fired.
	 */
	private void timeoutLoadingCancel(){
		if (mDisposableCheckPasswordDis != null && !mDisposableCheckPasswordDis.isDisposed()) {
			mDisposableCheckPasswordDis.dispose();
		}
	}

	/**
	 * Remembers the gateway for mPwdDialogListener, shows the dialog with the password-error text,
	 * and then registers the listener through the static SetDialogListener.
	 */
	private void showChangePasswordDialog(SmartDevBase smartDevBase) {
		this.smartDevBase = smartDevBase;
		Custom_Pwd_Dialog mCustom_Pwd_Dialog= new Custom_Pwd_Dialog(this, getText(R.string.connPwdError).toString());
		mCustom_Pwd_Dialog.setCanceledOnTouchOutside(true);
		mCustom_Pwd_Dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
		mCustom_Pwd_Dialog.show();
		Custom_Pwd_Dialog.SetDialogListener(mPwdDialogListener);
	}

	/**
	 * Maps a connection state to its display text, with states not listed read as disconnected;
	 * getView compares the result with connConnected, so that text must differ from the others.
	 */
	public static String getConnectionStatusString(Context context , DevConnStatus aDevConnStatus) {
		String strConnectionStatus = "";
		switch (aDevConnStatus) {
			case DevConntPwdError:
				strConnectionStatus=context.getString(R.string.connPwdError);
				break;
			case DevConntError:
				strConnectionStatus = context.getString(R.string.connstus_connection_failed);
				break;
			case DevDisconnected: {
				strConnectionStatus = context.getString(R.string.connDisconnect);
				break;
			}
			case DevConnecting:{
				strConnectionStatus = context.getString(R.string.connConnecting);
				break;
			}
			case DevConnected: {
				strConnectionStatus = context.getString(R.string.connConnected);
				break;
			}
			default: {
				strConnectionStatus = context.getString(R.string.connDisconnect);
				break;
			}
		}
		return strConnectionStatus;

	}


}
