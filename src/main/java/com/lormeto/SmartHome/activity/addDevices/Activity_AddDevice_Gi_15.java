/*
 * A screen that adds a device by UID and password, prefilled from a scanned "/"-separated code.
 * Once the fields pass validation, it shows a progress dialog and starts CheckDeviceAlive, whose
 * results come back through getConnected, getCheckingErr, getRDTCheckingErr and
 * getRDTDeviceCompleted. A good result posts a delayed handler message to jumpToAddDeviceSuccess,
 * which writes the device to the database and opens the success screen. That screen's reply,
 * request 10, is returned to the caller with the saved id, nickname, UID and password. mDevicePWD
 * is shared state: the scan, the typed password and the password-change result all update it, and
 * the database insert and success screen read it.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.ClassCode;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.dialog.Custom_Ok_Dialog;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.fcm.ThreadTPNS;

public class Activity_AddDevice_Gi_15 extends GiSherlockActivity implements OnClickListener, Custom_Ok_Dialog.DialogListener,CheckDevListener, CheckRDTDevListener{
	/**
	 * Bundle keys that carry the product name and class code from getRDTDeviceCompleted through
	 * the handler message to jumpToAddDeviceSuccess.
	 */
	private static final String BUNDLE_KEY_DEV_CLASSCODE = "ClassCode";
	private static final String BUNDLE_KEY_PRODNAME = "Prod_Name";

	/**
	 * The message code addDeviceHandler acts on; any other code is ignored.
	 */
	private static final int HANDLER_WHAT_JUMP_TO_SUCCESS = 13;

	/**
	 * Reset to false in onResume and passed to mCheckDev.quit in onPause.
	 */
	private boolean mIsItent = false;
	public static final int REQUEST_CODE_CHANGE_PWD = 6;
	private String strUid;
	private CheckDeviceAlive mCheckDev;
	private String strDevNickName;
	private String strPassword;
	private EditText mUIDEdtTxt;
	private Boolean eyeEnable = false;
	private EditText eText_password;
	/**
	 * Created and cleared only inside runOnUiThread blocks, so callbacks from other threads can
	 * show or hide it; null means none is showing.
	 */
	IOTCProgressDialog ProgressDialog = null;
	/**
	 * Row id from onDBAddDevice, or -1 when nothing was inserted; it is returned to the caller in
	 * the request-10 result.
	 */
	private long db_id;
	/**
	 * Kept from getRDTDeviceCompleted; its first three chars become the DEVICEVERSION array.
	 */
	private char[] devVer;
	private final String TAG = Activity_AddDevice_Gi_15.class.getSimpleName();

	/**
	 * Holds the scanned second field, then the typed password, then any "new" password from
	 * request 6; the last value written wins.
	 */
	private String mDevicePWD;
	private String mDevAP;
	private String mDevAPPwd;
	private String mUID =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The scan result splits on "/": "UID/p/ap/appw" fills all four fields, while "UID" alone
		// sets only mUID.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String qrcode = extras.getString("SCAN_RESULT");
			String[] qr = qrcode.split("/");
			mUID = qr[0];


			// Needs at least four parts, so a three-part code such as "A/B/C" still leaves the
			// password and AP fields unset.
			if(qr.length >3 ) {
				mDevicePWD = qr[1];
				mDevAP = qr[2];
				mDevAPPwd = qr[3];
			}
		}
	
		title.setText(getText(R.string.adddev_title));
		title.setTextSize(20);
		showLeftImageButton(true,this,R.drawable.btn_back_n);
		setContentView(R.layout.activity_add_device_15);
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Activity_AddDevice_Gi_15.class.getName());

		mUIDEdtTxt = (EditText)findViewById(R.id.edtUID);

		mUIDEdtTxt.setText(mUID );

		// Keeps the soft keyboard closed when the screen opens, even though the UID field may
		// already be filled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		
		eText_password = (EditText)findViewById(R.id.edittext_new_password);
		eyeEnable = false; 
		// The password starts masked, matching the eyeEnable = false state and the "no see" button
		// image.
		eText_password.setInputType(eyeEnable? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = mUIDEdtTxt.getText().toString().trim();
	    		String password = eText_password.getText().toString().trim();

	    		// Both fields must be non-empty after trimming, and the UID must be exactly 20
	    		// chars; for example, a 19-char UID gets the UID-format alert and no check starts.
	    		if ( (password.length() == 0) || (uid.length() == 0) ){
					showAlert(Activity_AddDevice_Gi_15.this, 
							  getText(R.string.tips_warning), 
							  getText(R.string.tips_all_field_can_not_empty),
							  getText(R.string.ok));
				} else if (uid.length() != 20) {
					showAlert(Activity_AddDevice_Gi_15.this, 
							  getText(R.string.tips_warning),
							  getText(R.string.adddev_tips_dev_uid_character), 
							  getText(R.string.ok));
				} else {

	    			mDiaShow();
					// Stored before the check so the later database insert and password-change
					// screen use the typed password.
					mDevicePWD = password;
					// This activity serves as context and both listener types, with the gateway
					// label as the device name.
					mCheckDev = new CheckDeviceAlive(Activity_AddDevice_Gi_15.this, Activity_AddDevice_Gi_15.this, Activity_AddDevice_Gi_15.this, getString(R.string.lb_gateway), uid, password);
					mCheckDev.startCheck();
					return;
				}
			}
		});
		Button button2 = (Button)findViewById(R.id.button2);
		button2.setBackgroundResource(R.drawable.bt_pw_nosee);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caret position is saved and restored around setInputType, so toggling
				// visibility keeps the cursor where it was.
				int pos = eText_password.getSelectionStart();
				if(eyeEnable){
					eyeEnable = false;
					((Button)v).setBackgroundResource(R.drawable.bt_pw_nosee);
				}
				else {
					eyeEnable = true;
					((Button)v).setBackgroundResource(R.drawable.bt_pw_see);
				}
				eText_password.setInputType(eyeEnable? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				eText_password.setSelection(pos);
			}
		});		
	}
	/**
	 * Title bar buttons: left closes the screen; right re-runs the check with the current UID text
	 * and the stored mDevicePWD, not the password field.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_bar_left:
			finish();
			break;
		case R.id.imgbtn_bar_right:
			Log.i("Sven","ok click");
			runAddDevice();

			break;
		default:
			break;
		}
	}

	/**
	 * Returns the new row id, or -1 when the UID already has a base record or the insert throws
	 * SQLException. An IP_Camera also gets an IPCAM accessory at index 0 if missing; other class
	 * codes get the nickname "Gateway". The UID, nickname and password are recorded even on -1.
	 */
	private long onDBAddDevice(String prodName, ClassCode classCode) {
		long id=-1;
		String uid = mUIDEdtTxt.getText().toString().trim();
		String password = mDevicePWD;
		String devNickName = "";
		DatabaseManager db = new DatabaseManager(this);
		if(classCode == ClassCode.IP_Camera) {
			devNickName = getText(R.string.txt_camera).toString();
			if(!db.haveAccessory(uid, 0, AccessoryType.IPCAM)){
				db.addAccessory(uid, 0, AccessoryType.IPCAM, null);
			}
		}
		if(devNickName.length() == 0 ) {
			devNickName = "Gateway";
		}
		try {
			if(!db.haveSmartDevBase(uid)){
				 id = db.addSmartDevBase(uid, classCode, prodName, devNickName, password, 0, null) ;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Toast.makeText(this,"database error!!!", Toast.LENGTH_SHORT).show();
		}
		// Read later by onActivityResult to build the request-10 result.
		strUid = uid;
		strDevNickName = devNickName;
		strPassword = password;
		return id;
	}
	
	private void doCancel() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	/**
	 * The progress dialog is dismissed first for any result. Request 6 either updates the password
	 * or ends the screen as cancelled. Request 10 passes its resultCode through to this screen's
	 * caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mDiaDismiss();

		switch(requestCode) {
			case REQUEST_CODE_CHANGE_PWD:
				switch(resultCode) {
					case RESULT_OK:
						mDevicePWD = data.getStringExtra("new");
						break;
					case RESULT_CANCELED:
						setResult(RESULT_CANCELED);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						break;
				}
				break;
			case 10:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putLong("db_id", db_id);
				bundle.putString("dev_nickname", strDevNickName);
				bundle.putString("dev_uid", strUid);
				bundle.putString("view_acc", "admin");
				// A "newPassword" extra takes precedence; an "enterGatewaySensorListPage" flag is
				// forwarded without any view_pwd; otherwise the stored strPassword is sent.
				if(null != data && data.hasExtra("newPassword")){
					bundle.putString("view_pwd", data.getStringExtra("newPassword"));
				} else if(null != data && data.hasExtra("enterGatewaySensorListPage")) {
					bundle.putBoolean("enterGatewaySensorListPage", data.getBooleanExtra("enterGatewaySensorListPage", false));
				} else {
					bundle.putString("view_pwd", strPassword);
				}
				bundle.putInt("camera_channel", 0);
				bundle.putString("old", strUid);
				intent.putExtras(bundle);
				setResult(resultCode, intent);
				

				finish();
				break;
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Back closes with the slide-right animation and returns false rather than calling super.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mDiaDismiss();
	}
	void mDiaShow(){
		runOnUiThread(()->{
			// A new dialog is built only when none is showing, so repeated calls during one check
			// do not stack dialogs.
			if( (ProgressDialog == null) || (!ProgressDialog.isShowing()) ){
				ProgressDialog = new IOTCProgressDialog(Activity_AddDevice_Gi_15.this).show(null, this.getString(R.string.progress_add_device_msg1), false, true, 180000L);
				ProgressDialog.setCanceledOnTouchOutside(false);
				ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Clearing the field on cancel lets the next mDiaShow build a fresh
						// dialog.
						ProgressDialog = null;
					}
				});
			}
		});
	}
	
	void mDiaDismiss(){
		runOnUiThread(()->{
			if( ProgressDialog != null && ProgressDialog.isShowing() ){
				ProgressDialog.dismiss();
				ProgressDialog = null;
			}
		});
	}

	/**
	 * Custom_Ok_Dialog calls this once onResume has registered the listener: button 0 sets result
	 * 80, any other sets RESULT_CANCELED, then the screen finishes.
	 */
	@Override
	public void click(int which) {
		if(which == 0){
			setResult(80);
		} else {
			setResult(RESULT_CANCELED);

		}
		finish();	
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Only Name, UID, Pwd and isPWFileExist are read. A new CheckDeviceAlive replaces mCheckDev
	 * only when isPWFileExist is true.
	 */
	void runDeviceCheck(String Name, String UID, String Pwd, String APSsid, String APTg, String APPwd, String wiredMac, boolean isPWFileExist) {
		mDiaShow();
		
		if(isPWFileExist){
			Log.i("Sven", "CheckDeviceAlive.startCheck mDeviceName = " + Name + "mDeviceUID =" + UID);
			mCheckDev = new CheckDeviceAlive(this, this, this, Name, UID, Pwd);
			mCheckDev.startCheck();
		}
	} 

	
	@Override
	public void getConnected(MyCamera camera) {
		// A camera must get a new password before it is added; the answer comes back as request 6.
		Activity_AddDevice_Gi.mTempCamera = camera;
		Intent it = new Intent(this, ForciblePwdChangingActivity.class);
		it.putExtra("dev_classcode", (short) ClassCode.IP_Camera.getValue());
		it.putExtra("pwd", mDevicePWD);
		startActivityForResult(it, REQUEST_CODE_CHANGE_PWD);
	}
	@Override
	public void getCheckingErr(final int fCode) {
		// The dialog is dismissed first, then the alert is posted to the UI thread. Codes -1 to -9
		// each pick a message; any other code shows no alert.
		mDiaDismiss();
		
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				switch(fCode){
				case -1:
					showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_check_unknown).toString(), 
							  getText(R.string.adddev_btn_ok).toString());
					break;
				case -2:
					showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_check_failed).toString(), 
							  getText(R.string.adddev_btn_ok).toString());
					break;
				case -3:
					showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_pws_not_correct).toString(), 
							  getText(R.string.adddev_btn_ok).toString());
					break;
				case -4:
					showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_failed_set_wifi).toString(), 
							  getText(R.string.adddev_btn_ok).toString());
					break;
				case -5:
					showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_failed_create_session).toString(), 
							  getText(R.string.adddev_btn_ok).toString());
					break;
				case -6:
					showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_cant_connect_AP).toString(), 
							  getText(R.string.adddev_btn_ok).toString());
					break;
				case -7:
					showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_failed_create_channel).toString(), 
							  getText(R.string.adddev_btn_ok).toString());
					break;
				case -8:
					showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_failed_get_wifilist).toString(), 
							  getText(R.string.adddev_btn_ok).toString());
					break;
				case -9:
					showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_network_unreachable).toString(), 
							  getText(R.string.adddev_btn_ok).toString());
					break;
				}
			}
		});
	}

	@Override
	public void getRDTCheckingErr(final int fCode, final int nodeType, int rdtCode) {
		// Only the pairs (5566, 7788) and (1, 1) show the failure dialog; rdtCode is not read.
		if(fCode == 5566 && nodeType == 7788 ) {
			mDiaDismiss();
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					showAddDeviceFailDialog(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_add_device_failed).toString(),
											null, getText(R.string.ok));
				}
			});
		} else if (fCode == 1 && nodeType == 1 ) {
			mDiaDismiss();
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					showAddDeviceFailDialog(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_add_device_failed).toString(),
											null, getText(R.string.ok));
				}
			});
		}
	}
	
	@Override
	public void getRDTDeviceCompleted(final String prodname, final ClassCode classCode,
									  final short objState, final int passCode, final char[] devVer) {
		// Saved before the switch, so the version is available whichever state follows.
		this.devVer = devVer;

		mDiaDismiss();
		// State 0 shows the password-error alert and state 1 moves toward success; any other state
		// only dismisses the progress dialog.
		switch(objState){
			case 0: 
				showAlert(Activity_AddDevice_Gi_15.this, getText(R.string.adddev_tips_warning).toString(), 
						  getText(R.string.adddev_tips_failed_pwd_error).toString(), 
						  getText(R.string.adddev_btn_ok).toString());
				break;
			case 1: 
				Bundle bundle = new Bundle();
				bundle.putString(BUNDLE_KEY_PRODNAME, prodname);
				bundle.putShort(BUNDLE_KEY_DEV_CLASSCODE, (short)classCode.getValue());
				
				// The class code travels as a short and ClassCode.map rebuilds it in the handler,
				// about one second later.
				addDeviceHandler.postDelayed(()->{
					Message msg = addDeviceHandler.obtainMessage(HANDLER_WHAT_JUMP_TO_SUCCESS);
					msg.setData(bundle);
					msg.sendToTarget();
				}, 1000);
				break;
		}
	}
	
	/**
	 * Like showAlert, but centers the message text when the platform message view is found.
	 */
	protected void showAddDeviceFailDialog(Context context, CharSequence title, CharSequence message, CharSequence ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDiaDismiss();
			}
		});
		// Skipped while the activity is finishing, so no dialog is shown on a closing window.
		if(!isFinishing()) {
			AlertDialog dialog = builder.show();
			TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
			if(messageText != null)
				messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	protected void showAlert(Context context, CharSequence title, CharSequence message, CharSequence ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDiaDismiss();
			}
		});
		if(!isFinishing()) {
			builder.show();
		}
	}
	
	/**
	 * Re-runs the alive check with an empty name, always with isPWFileExist true.
	 */
	void runAddDevice(){
		String uid = mUIDEdtTxt.getText().toString().trim();

		runDeviceCheck("", uid, mDevicePWD, null, null, null, null, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Custom_Ok_Dialog is re-registered on each resume, so this screen gets click callbacks
		// while it is in front.
		mIsItent = false;

		Custom_Ok_Dialog.registDialogListener(this);  
	}
	@Override
	protected void onPause() {
		super.onPause();

		// Stops any running check when the screen leaves the foreground.
		if(null != mCheckDev)
			mCheckDev.quit(mIsItent);
	}

	private boolean doCheckWired() {
		return true;
	}
	/**
	 * Created without a Looper during construction, so it runs messages on the main thread.
	 */
	private final Handler addDeviceHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			switch(msg.what) {
				case HANDLER_WHAT_JUMP_TO_SUCCESS:
					Log.i("Sven","jumpToAddDeviceSuccess跳转界面");
					jumpToAddDeviceSuccess(bundle.getString(BUNDLE_KEY_PRODNAME),
						ClassCode.map(bundle.getShort(BUNDLE_KEY_DEV_CLASSCODE)));
					break;
			}
		}
	};
	public void jumpToAddDeviceSuccess(String prodname,ClassCode classCode) {
		Bundle bundle = null;
		// Dispatch on the class code's ordinal
		switch(classCode.ordinal()){
			// Ordinal 1 restarts the alive check instead of saving the device.
			case 1: mDiaShow();
						runAddDevice();
						break;
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			// Because cases match ordinals, reordering the ClassCode constants would change which
			// devices take this path.
			case 34:
				mDiaDismiss();
				db_id = onDBAddDevice(prodname, classCode);
				// -1 covers both an existing base record and a database error, and both show the
				// duplicate alert.
				if(db_id == -1) {
					showAlert(Activity_AddDevice_Gi_15.this,
							  getText(R.string.adddev_tips_warning).toString(),
							  getText(R.string.adddev_tips_add_camera_duplicated).toString(),
							  getText(R.string.adddev_btn_ok).toString());
					break;
				}
				(new ThreadTPNS(this, 2, mUIDEdtTxt.getText().toString().trim())).start();

				bundle = new Bundle();
				bundle.putShort("DEVICE_CLASS_CODE", (short)classCode.getValue());
				bundle.putString("UID", mUIDEdtTxt.getText().toString());
				bundle.putString("PASSWORD", mDevicePWD);
				// The product and device names are sent empty whatever prodname holds.
				bundle.putString("dev_prodName", "");
				bundle.putString("dev_Name", "");

				if(devVer != null) {
					// Each version char is widened to int, for example chars 1, 2, 3 become {1, 2,
					// 3}.
					bundle.putIntArray("DEVICEVERSION", new int[] {(int)devVer[0], (int)devVer[1], (int)devVer[2]});
				}
				// The success screen answers as request 10, which hands the result back with "old".
				Intent intent = new Intent(this, Activity_AddDeviceSuccess.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10);
				break;
			default:
		}
	}
}
