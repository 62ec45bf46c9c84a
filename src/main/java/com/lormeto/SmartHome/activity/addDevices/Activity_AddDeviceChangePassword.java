/*
 * Guides the user through setting a new password for a device that is being added, which is either
 * a gateway or an IP camera. onCreate reads the device details from the launching intent. It then
 * finds the gateway in AllDeviceList, or builds a new device object; for a camera it opens a fresh
 * session on a background thread. The password button validates both fields and sends a
 * change-password request to the gateway, or an IO control request to the camera. The reply
 * arrives in receiveGatewaySetting or receiveIOCtrlData. On success those callbacks store the
 * password in the database and finish with RESULT_OK and the new password. Skipping, backing out
 * or cancelling the progress dialog finishes with RESULT_CANCELED.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.CMDType;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterGatewaySettingListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.base.BaseActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.Abocom_OutletDelegate;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.device.Outlet_Abocom;
import com.lormeto.SmartHome.device.Outlet_STT_PL;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Implements many device listener interfaces, but most of the callbacks are empty. The ones that
 * act are receiveGatewaySetting for gateways, receiveSessionInfo and receiveIOCtrlData for
 * cameras, didResponse_ChangePassword, and didResponse_queryDevicePassword, which only logs.
 */
public class Activity_AddDeviceChangePassword extends BaseActivity implements View.OnClickListener,
		IRegisterSmartDevListener, Outlet_STT_PL.IRegisterSTT_PLOutletListener, Abocom_OutletDelegate, Serializable,
		IRegisterGatewaySensorListener, IRegisterGatewaySettingListener {

	/**
	 * Extra key under which both success paths return the new password to the caller in the result
	 * intent.
	 */
	public static final String EXTRA_KEY_NEWPASSWORD = "newPassword";
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	private EditText edittext_confirm_password, edittext_new_password;
	private Button btn_next;
	private Button btn_password;
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private String TAG = "Activity_AddDeviceChangePassword";
	private MyCamera mCamera;
	private String mUID;
	private String mPassword;
	private String mProdName;
	private String mDevName;
	private SmartDevBase mSmartDevBase;
	private TUTK_Gateway mGateway;
	private ClassCode deviceClassCode;
	private Outlet_Abocom myAbocom1;

	/**
	 * Three values taken from the DEVICEVERSION int array and narrowed to char. At the end of
	 * onCreate they are copied onto the gateway's mIotcHACtrl.devVer.
	 */
	private char devVer[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar is set up before setContentView, so the title and back-button lookups
		// resolve to views in the action bar's custom view.
		ActionBar ab = getActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.view_titlebar);
		TextView titleText = (TextView) findViewById(R.id.bar_text);
		titleText.setText(getText(R.string.title_activity_change_password));

		ImageButton write = (ImageButton) findViewById(R.id.bar_left_btn);
		write.setVisibility(View.VISIBLE);
		write.setBackgroundResource(R.drawable.btn_action_back);
		// Finishes with the slide-right animation without calling setResult, so the caller sees
		// the activity's default result.
		write.setOnClickListener(view -> {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		});

		setContentView(R.layout.activity_add_devices_change_password);

		final Bundle bd = this.getIntent().getExtras();

		// Each extra falls back to null when the intent carries no bundle. DEVICE_CLASS_CODE is
		// read as a short and mapped to a ClassCode.
		deviceClassCode = bd != null ? ClassCode.map(bd.getShort("DEVICE_CLASS_CODE")) : null;
		mUID = bd != null ? bd.getString("UID") : null;
		mPassword = bd != null ? bd.getString("PASSWORD") : null;
		mProdName = bd != null ? bd.getString("dev_prodName") : null;
		mDevName = bd != null ? bd.getString("dev_Name") : null;

		// DEVICEVERSION must hold at least three ints, and only the first three are used. Each is
		// cast to a char, so {1, 2, 3} becomes the chars with code points 1, 2 and 3.
		if (bd.containsKey("DEVICEVERSION")) {
			int dv[] = bd.getIntArray("DEVICEVERSION");
			devVer = new char[] { (char) dv[0], (char) dv[1], (char) dv[2] };
		}
		// Hides both title-bar buttons, including the back arrow wired above, so leaving the
		// screen goes through onBackPressed or the skip button.
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		edittext_new_password = (EditText) findViewById(R.id.edittext_new_password);

		edittext_confirm_password = (EditText) findViewById(R.id.edittext_confirm_password);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_password = (Button) findViewById(R.id.btn_password);

		edittext_confirm_password = (EditText) findViewById(R.id.edittext_confirm_password);
		edittext_new_password = (EditText) findViewById(R.id.edittext_new_password);

		btn_next.setOnClickListener(this);
		btn_password.setOnClickListener(this);

		/** 預設密碼為1234時，不顯示略過密碼設定的button **/
		if (mPassword.equals("1234")) {
			btn_next.setVisibility(View.GONE);
		}

		// An existing gateway with this UID in the shared device list is reused. A new device
		// object is built only when none is found.
		if (mUID != null) {
			mGateway = AllDeviceList.getGatewayByUID(mUID);
		}

		if (mGateway == null) {
			mSmartDevBase = null;
			// The factory builds a device object for the class code. Any class other than
			// IP_Camera is treated as a TUTK_Gateway: it is made the sensor delegate, asked for
			// its device version, and appended to AllDeviceList so later lookups by UID find it.
			mSmartDevBase = SmartDevFactory.onStart_NewSmartDev(mUID, deviceClassCode, mPassword, mProdName, mDevName,
					0, this);
			if (deviceClassCode != ClassCode.IP_Camera) {
				if (mSmartDevBase != null) {
					mGateway = (TUTK_Gateway) mSmartDevBase;
					mGateway.delegate_Gateway_Sensor = this;
					mGateway.cmd29QueryDeviceVersionFunction();
					AllDeviceList.mDeviceList.add(mGateway);
				}

			} else {
				if (mSmartDevBase != null) {
					// Camera path: the factory's camera is kept only long enough to disconnect its
					// session in the thread below.
					mCamera = ((HomeAutomationCamera) mSmartDevBase).getCamera();

					// The password button stays disabled, and the progress dialog stays up, until
					// receiveSessionInfo reports a ready session.
					btn_password.setEnabled(false);
					diaShow();

					// On a background thread, the factory camera's session is closed if connected.
					// mCamera is then replaced by a new MyCamera using admin and the current
					// password. This activity is registered as its listener before connect and
					// start, so session and IO control callbacks reach it.
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (mCamera.isSessionConnected()) {
								mCamera.disconnect();
							}

							mCamera = new MyCamera("temp", mUID, "admin", mPassword);
							mCamera.registerIOTCListener(Activity_AddDeviceChangePassword.this);
							mCamera.connect(mUID);
							mCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", mPassword);

						}
					}).start();

				}
			}

		} else {
			mGateway.delegate_Gateway_Sensor = this;
		}
		// Applies the device version only when the intent carried DEVICEVERSION.
		if (devVer != null)
			mGateway.mIotcHACtrl.devVer = devVer;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		diaDismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Single progress dialog shared by diaShow and diaDismiss; it is null whenever none is
	 * showing. Both methods touch it only inside runOnUiThread.
	 */
	IOTCProgressDialog ProgressDialog = null;

	/**
	 * Creates a dialog only when none is showing, so repeated calls do not stack dialogs. The
	 * timeout is 180000 ms, which is three minutes. Cancelling clears the field, sets
	 * RESULT_CANCELED and quits, which also disconnects the camera.
	 */
	private void diaShow() {
		runOnUiThread(() -> {
			if (ProgressDialog == null || !ProgressDialog.isShowing()) {
				ProgressDialog = new IOTCProgressDialog(Activity_AddDeviceChangePassword.this);
				// 180000 ms timeout
				ProgressDialog = ProgressDialog.show(null,
						getString(R.string.activity_add_device_progress_loading), false, true, 180000L);
				ProgressDialog.setCanceledOnTouchOutside(false);
				ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ProgressDialog = null;
						setResult(RESULT_CANCELED);
						quit();
					}
				});
			}
		});

	}

	/**
	 * Dismisses and clears the shared dialog if one is showing; otherwise it does nothing, so
	 * extra calls such as the one in onDestroy are harmless.
	 */
	private void diaDismiss() {
		runOnUiThread(() -> {
			if (ProgressDialog != null && ProgressDialog.isShowing()) {
				ProgressDialog.dismiss();
				ProgressDialog = null;
			}
		});

	}

	/**
	 * Listener registration is paired with onPause, so camera callbacks reach this activity only
	 * while it is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mCamera != null) {
			mCamera.registerIOTCListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Back sets RESULT_CANCELED before quit, so the camera session is also disconnected.
	 */
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		quit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Skip returns RESULT_CANCELED through finish rather than quit, so mCamera is not
		// disconnected here.
		case R.id.btn_next:
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_password:
			String strNewPassword = edittext_new_password.getText().toString();
			String strPassword = edittext_confirm_password.getText().toString();

			// Checks run in order: empty new password, empty confirmation (same message),
			// mismatch, then equal to the current password. For example, new "abcd" and confirm
			// "abce" shows the mismatch alert and nothing is sent.
			if (strNewPassword.length() == 0) {
				this.showAlert(this, this.getText(R.string.tips_warning),
						this.getText(R.string.tips_dev_security_code), this.getText(R.string.ok));
				return;
			}

			if (strPassword.length() == 0) {
				this.showAlert(this, this.getText(R.string.tips_warning),
						this.getText(R.string.tips_dev_security_code), this.getText(R.string.ok));
				return;
			}

			if (!strNewPassword.equals(strPassword)) {
				this.showAlert(this, this.getText(R.string.tips_warning),
						this.getText(R.string.tips_new_passwords_do_not_match), this.getText(R.string.ok));
				return;
			}

			if (strNewPassword.equals(mPassword)) {
				this.showAlert(this, this.getText(R.string.tips_warning),
						this.getText(R.string.tips_new_pwd_same_with_old), this.getText(R.string.ok));
				return;
			}

			// The database gets the new password only once the device reports success.

			if (mGateway != null) {
				// The gateway path wins when both a gateway and a camera exist. This activity
				// registers as listener and setting delegate just before cmd8ChangePassword, so
				// the reply comes back through receiveGatewaySetting.
				mGateway.listener = Activity_AddDeviceChangePassword.this;
				mGateway.delegate_Gateway_Setting = Activity_AddDeviceChangePassword.this;
				mGateway.cmd8ChangePassword(mPassword, strNewPassword);
			} else if (mCamera != null) {
				if (mPassword.equals(strNewPassword)) {
					setResult(RESULT_CANCELED);
					quit();
				}
				// The progress dialog covers the wait for SETPASSWORD_RESP. The request carries
				// the old and new passwords on the default AV channel.
				diaShow();

				mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(mPassword, strNewPassword));
			}

			break;
		}
	}

	/**
	 * Callers set the result before calling this. It drops the device reference, disconnects the
	 * camera if there is one, and finishes with the slide-right animation.
	 */
	final void quit() {
		if (mSmartDevBase != null) {
			mSmartDevBase = null;
		}
		if (mCamera != null) {
			mCamera.disconnect();
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Decodes the whole buffer as UTF-8 and trims surrounding whitespace. On an encoding error it
	 * prints the trace and returns an empty string.
	 */
	private static String getString(byte[] buffer) {
		String result = "";
		try {
			result = new String(buffer, 0, buffer.length, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		result = result.trim();
		return result;
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		Glog.I("Sven", "didResponse_queryDevicePassword usPassResponse = " + usPassResponse);
	}

	@Override
	public void didChangeAvChannelStatus(final int iAvChannel, final int wStatus, Outlet_Abocom myAbocom) {

	}

	@Override
	public void didCompleteWriteData(int iAvChannel, String strUid, int wStartAddr, int wDataLen, int wSendLen,
			Object sender) {

	}

	@Override
	public void didCompleteReadData(String strUid, int wStartAddr, int wDataLen, int wReceiveLen, Object sender) {

	}

	@Override
	public void didReceiveIOCtrlWithType(int iAvChannel, int wIOCtrlType, byte[] pIOData, Outlet_Abocom myAbocom) {

	}

	/**
	 * A response of 1 shows a success dialog, applies the pending new password to myAbocom1 and
	 * saves it through onEditDevice. A response of 0 shows a failure dialog, and any other value
	 * is ignored.
	 */
	@Override
	public void didResponse_ChangePassword(String strUid, String strOldPass, String strNewPass, short usPassResponse) {
		AlertDialog.Builder builder;
		if (usPassResponse == 1) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
			builder.setTitle("Success.");
			builder.setPositiveButton("OK", null);
			builder.show();

			myAbocom1.mstrPwd = myAbocom1.mstrChangeNewPwd;
			onEditDevice(myAbocom1.mstrUid, myAbocom1.mstrName, myAbocom1.mstrPwd);
		} else if (usPassResponse == 0) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
			builder.setTitle("Fail.");
			builder.setPositiveButton("OK", null);
			builder.show();
		}
	}

	@Override
	public void didResponse_S(String strUid, byte cChannel, boolean bOn) {

	}

	@Override
	public void didResponse_E(String strUid, byte cChannel, byte cType, float fValue) {

	}

	@Override
	public void didResponse_Y(String strUid, byte cChannel, boolean bOn) {

	}

	@Override
	public void didResponse_M(String strUid, byte cChannel, byte[] sData) {

	}

	@Override
	public void didResponse_P(String strUid, byte cChannel, byte cType, float fValue) {

	}

	@Override
	public void didResponse_W(String strUid, byte cChannel, byte cType, float fValue) {

	}

	@Override
	public void didResponse_V(String strUid, byte cChannel, byte cType, float fValue) {

	}

	@Override
	public void didResponse_I(String strUid, byte cChannel, byte cType, float fValue) {

	}

	@Override
	public void didResponse_R(String strUid, byte cChannel, byte cType) {

	}

	@Override
	public void didResponse_queryDevicePasswordCompleted(String strUid, short usPassResponse) {

	}

	/**
	 * Static helper used for the validation warnings. Its single button only dismisses the dialog.
	 */
	public static void showAlert(Context ctx, CharSequence title, CharSequence message, CharSequence button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Updates the device row for this UID with the name and password, then mirrors both onto
	 * myAbocom1. A SQLException is printed and shown as a short toast.
	 */
	public void onEditDevice(String uId, String strDevName, String strPassword) {
		DatabaseManager db = new DatabaseManager(this);
		try {
			db.updateSmartHomeDeviceInfoByUID(uId, strDevName, strPassword);

			myAbocom1.mstrName = strDevName;
			myAbocom1.mstrPwd = strPassword;
		} catch (SQLException err) {
			err.printStackTrace();
			Toast.makeText(this, "database error!!!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void receiveDeleteAccessory(String UID, int result, int[] id) {

	}

	@Override
	public void receiveAccessoryAll(String UID, int id, int Max_Count, Accessory[] AccessoryList, boolean bNext) {

	}

	@Override
	public void receive_27_28_AccessoryUpdate(String UID, int HomeID, Accessory[] accessories) {

	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String UID, int id, byte[] data, boolean bNext) {

	}

	@Override
	public void receiveGatewaySetting(String UID, CMDType cmd, boolean isSuccess) {
		// Acts only on a change-password reply for this screen's UID. On success the password is
		// read back from the new-password field, which still holds the value that was sent. It is
		// written to the database and the in-memory gateway, then returned with RESULT_OK.
		if (UID.equals(mUID) && cmd == CMDType.TYPE_8_CHANGE_PASSWORD) {
			if (isSuccess) {
				String str = edittext_new_password.getText().toString();

				DatabaseManager db = new DatabaseManager(this);
				db.updateDevicePasswordByDeviceUId(mUID, str);
				AllDeviceList.getGatewayByUID(mUID).mstrPwd = str;

				Toast.makeText(this, getText(R.string.tips_change_pwd_success).toString(), Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString(EXTRA_KEY_NEWPASSWORD, str);
				intent.putExtras(bd);
				this.setResult(RESULT_OK, intent);
				quit();
			} else {
				Toast.makeText(this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> mPushList) {

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> mPushList) {

	}

	@Override
	public void connectionStatusChanged(String mUID, DevConnStatus status, int connectErrorCode) {

	}

	/**
	 * Builds the dialog on the UI thread around a TextView with 10 dp side padding and 20 dp top
	 * and bottom padding, converted to pixels by screen density (density 2.0 gives 20 px and 40
	 * px). OK opens ActivityDevicesMain_Gi with FLAG_ACTIVITY_CLEAR_TOP, and Cancel just closes
	 * the dialog.
	 */
	public void showDialogDevicePushToClient(Context ctx, CharSequence title, CharSequence message,
			CharSequence button) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				TextView tv = new TextView(ctx);
				int padding_in_dp = 10; // 10 dps
				int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp,
						ctx.getResources().getDisplayMetrics());
				int vertical_padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						ctx.getResources().getDisplayMetrics());
				tv.setPadding(padding_in_px, vertical_padding_in_px, padding_in_px, vertical_padding_in_px);

				tv.setTextSize(20);
				tv.setText(message);
				builder.setView(tv);
				builder.setTitle(title);
				builder.setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ctx, ActivityDevicesMain_Gi.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ctx.startActivity(intent);
						((Activity) ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
				builder.setNegativeButton(ctx.getString(R.string.cancel), null);
				builder.show();
			}
		});
	}

	@Override
	public void receive_7_CheckPasswordReport(String UID, int result, String mKeyID) {

	}

	@Override
	public void receiveSensorAllType(String UID, ArrayList<Integer> listAll) {

	}

	@Override
	public void receive_30_Device_Report() {

	}

	@Override
	public void receive_29_DevVer(String UID) {

	}

	/** from MyCamera **/
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Only a resultCode of 2 counts as ready. The button-disabled check means only the first
		// such report re-enables the button and dismisses the dialog.
		final boolean ready = resultCode == 2;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!btn_password.isEnabled() && ready) {
					btn_password.setEnabled(true);
					diaDismiss();
				}
			}
		});

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only a SETPASSWORD_RESP from the current mCamera counts. A result of 0 stores the new
		// password and ends the screen with RESULT_OK; any other leaves it open to try again.
		if (camera == mCamera && avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP) {
			diaDismiss();
			// The first four bytes of the reply are read as a little-endian int result.
			if (Packet.byteArrayToInt_Little(data, 0) != 0) {
				runOnUiThread(() -> Toast.makeText(this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show());
				return;
			}
			// Saves the value currently in the new-password field and returns that same text in
			// the result intent.
			new DatabaseManager(this).updateDevicePasswordByDeviceUId(mUID, edittext_new_password.getText().toString());

			Intent intent = new Intent();
			intent.putExtra(EXTRA_KEY_NEWPASSWORD, edittext_new_password.getText().toString());
			this.setResult(RESULT_OK, intent);
			quit();
		}
	}

}
