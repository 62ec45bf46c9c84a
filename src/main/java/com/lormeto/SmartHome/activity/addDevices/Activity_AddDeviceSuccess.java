/*
 * Shows the step after a device has been added. It reads the device's class code, UID, password,
 * names and three-part version from the launching intent, then shows a class-code icon or a stored
 * photo for that UID. The next button either starts gateway sensor pairing or returns at once. The
 * password button opens the change-password screen while the device counts as connected; otherwise
 * it shows a timed progress dialog. Children's results come back through onActivityResult, which
 * hands a result to the caller and finishes, using the class code value as the result code. The
 * connected flag is written by the connection-status callback and read in onClick.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Add_Sensor_Pairing;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.BaseActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;

import java.io.File;

public class Activity_AddDeviceSuccess extends BaseActivity implements View.OnClickListener, IRegisterSmartDevListener {
	
	/**
	 * Its getValue() is the result code passed to every setResult here, and onClick uses it to
	 * choose the gateway and PIR paths. It stays UNKNOWN when the intent has no extras.
	 */
	private ClassCode munDeviceClassCode = ClassCode.UNKNOWN;
	private String mUID, mPassword; // Get UID and Password in last activity.
	
	private ImageButton bar_left_btn,bar_right_btn;
	private Button btn_next;
	private Button btn_password;
	
	private TextView text_tips;
	private ImageView avator;
	
	private IOTCProgressDialog  ProgressDialog = null;
	
	/**
	 * Starts true, so the password button opens the change-password screen before any status
	 * callback arrives.
	 */
	private boolean bConnected_tag = true;
	
	/**
	 * Holds the version as chars cast from the int array extra, and is turned back into int[] when
	 * forwarded. For example, {1,2,3} round-trips to the same three ints.
	 */
	private char[] devVer;
	
	private final String TAG = "Activity_AddDeviceSuccess";
	
	private String mProductName, mDevName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title bar is installed on the action bar before the content view, and the
		// title and back button are looked up in it.
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.view_titlebar);
		
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.title_activity_add_new_device));
		
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_back);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_action_back);
		// The title-bar back arrow finishes with the right-push animation and sets no result.
		bar_left_btn.setOnClickListener((l) -> {
            Activity_AddDeviceSuccess.this.finish();
            Activity_AddDeviceSuccess.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });
		
		this.setContentView(R.layout.activity_add_devices_success);
		
		Bundle bundle = getIntent().getExtras();
		//Fetch the data from last activity.
		munDeviceClassCode = bundle != null ? ClassCode.map(bundle.getShort("DEVICE_CLASS_CODE")) : ClassCode.UNKNOWN;
		mUID = bundle != null ? bundle.getString("UID") : null;
		mPassword = bundle != null ? bundle.getString("PASSWORD") : null;
		mProductName = bundle != null ? bundle.getString("dev_prodName") : null;
		mDevName = bundle != null ? bundle.getString("dev_Name") : null;
		if( bundle != null && bundle.containsKey("DEVICEVERSION") ){
			int[] devver = bundle.getIntArray("DEVICEVERSION");
			// Expects at least three elements; later elements are ignored.
			devVer = new char[] { (char) (devver[0]), (char) (devver[1]),(char) (devver[2]) };
		}
		
		avator = (ImageView) findViewById(R.id.avator);
		
		// The class-code icon is set first, so it remains the fallback when no usable photo is
		// stored.
		int iconResId = SmartDevFactory.getIconResIdByClasscode(munDeviceClassCode);
		avator.setBackgroundResource(iconResId);
		
		//Get the photo path in local db.
		DatabaseManager dm = new DatabaseManager(this);
		String strPicPath = dm.getPicPathByDeviceUID(mUID);
		// Set the iamge view.
		if(null!=strPicPath) {
			File imagePath = new File(strPicPath);
			// Only an existing regular file is handed to ImageLoader; a missing or directory path
			// keeps the icon.
			if( imagePath.isFile() && imagePath.exists() ) {
				ImageLoader.getInstance().displayImage(Uri.fromFile(imagePath).toString(), avator);
			}
		}
		// Reassigns the field to a different view, hides it and routes it to onClick. The
		// bar_left_back listener set earlier stays on its own view.
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_password = (Button) findViewById(R.id.btn_password);
		text_tips = (TextView) findViewById(R.id.text_tips);
		
		btn_next.setOnClickListener(this);
		btn_password.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Pass back the result of opration to last activity.
		super.onActivityResult(requestCode, resultCode, data);
		// Both handled cases finish this screen and return the class code value as the result
		// code, so the caller learns which kind of device was added.
		switch (requestCode) {
			case AppConfig.REQUEST_CODE_SMARTHOME_CHANGEPASSWORD: {
				Intent it = new Intent();
				it.setClass(Activity_AddDeviceSuccess.this, Activity_AddDevice_Gi.class);
				// A non-OK result from the change-password screen leaves this screen open for
				// another attempt.
				if ( Activity_AddDeviceSuccess.RESULT_OK == resultCode ) {
					if (data != null) {
						// The new password is forwarded only when the child returned data;
						// otherwise the intent carries no extra.
						it.putExtra("newPassword", data.getStringExtra("newPassword"));
					}
                    setResult(munDeviceClassCode.getValue(), it);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			}
	        // The pairing result is forwarded whatever the child's result code was.
	        // enterGatewaySensorListPage defaults to false when no data came back.
	        case AppConfig.REQUEST_CODE_GATEWAY_PAIRING: 
	        {
	        	Intent it = new Intent();
		        if (data != null) {
		        	it.putExtra("enterGatewaySensorListPage", data.getBooleanExtra("enterGatewaySensorListPage", false));
		        }
		        setResult(munDeviceClassCode.getValue(), it);
		        finish();
		        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        	break;
	        } 
            default: {
                break;
            }
			
		}
	}
	
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes without setResult, so the caller gets the default canceled result; the key is
		// then also passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch(v.getId()) {
            case R.id.bar_left_btn: {
                // Gateways and PIR devices go to sensor pairing with request code 10. All other
                // classes simply close this screen.
                if (munDeviceClassCode == ClassCode.TUTKGateway || munDeviceClassCode == ClassCode.TUTK_PIR) {
                    Bundle bundle = new Bundle();
                    bundle.putShort("dev_classcode", (short) munDeviceClassCode.getValue());
                    bundle.putString("dev_uid", mUID);
                    bundle.putInt("AddDevice", 1);
                    if (devVer != null) {
                        bundle.putIntArray("DEVICEVERSION", new int[]{devVer[0], devVer[1], devVer[2]});
                    }
                    it.setClass(this, Activity_Add_Sensor_Pairing.class);
                    it.putExtras(bundle);
                    startActivityForResult(it, 10);
                } else {
                    finish();
                }
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }

            case R.id.btn_password: {
                // While connected, every extra received is passed on so the change-password screen
                // can reach the same device.
                if (bConnected_tag) {
                    Bundle bundle = new Bundle();
                    bundle.putShort("DEVICE_CLASS_CODE", (short) munDeviceClassCode.getValue());
                    bundle.putString("UID", mUID);
                    bundle.putString("PASSWORD", mPassword);
                    bundle.putString("dev_prodName", mProductName);
                    bundle.putString("dev_Name", mDevName);
                    if (devVer != null) {
                        bundle.putIntArray("DEVICEVERSION", new int[]{devVer[0], devVer[1], devVer[2]});
                    }
                    it.setClass(this, Activity_AddDeviceChangePassword.class);
                    it.putExtras(bundle);
                    startActivityForResult(it, AppConfig.REQUEST_CODE_SMARTHOME_CHANGEPASSWORD);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                } else {
                    // Repeated taps while a dialog is showing do nothing, so dialogs never stack.
                    // The dialog times out after 30000 ms.
                    if (ProgressDialog == null || !ProgressDialog.isShowing()) {
                        ProgressDialog = new IOTCProgressDialog(this).show(
                                null,
                                getString(R.string.activity_add_device_progress_loading),
                                false,
                                true,
                                30000L);

                        ProgressDialog.setCanceledOnTouchOutside(false);
                        ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Clearing the field on cancel lets the next tap build a fresh
                                // dialog.
                                ProgressDialog = null;
                            }

                        });
                    }
                    break;
                }
            }

            case R.id.btn_next: {
                // A gateway pairs sensors before returning; that result comes back in the
                // REQUEST_CODE_GATEWAY_PAIRING case of onActivityResult.
                if (munDeviceClassCode == ClassCode.TUTKGateway) {
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", mUID);
                    bundle.putString("dev_pwd", mPassword);
                    bundle.putString("dev_prodName", mProductName);
                    bundle.putString("dev_Name", mDevName);
                    bundle.putShort("dev_classcode", (short) munDeviceClassCode.getValue());
                    int isAddDevice = 1;
                    bundle.putInt("AddDevice", isAddDevice);
                    {
                        int[] devver = new int[]{devVer[0], devVer[1], devVer[2]};
                        bundle.putIntArray("DEVICEVERSION", devver);
                    }
                    it.setClass(this, Activity_Add_Sensor_Pairing.class);
                    it.putExtras(bundle);
                    startActivityForResult(it, AppConfig.REQUEST_CODE_GATEWAY_PAIRING);
                } else {
                    // Every other class returns at once, with its class code value as the result
                    // code.
                    it.setClass(this, Activity_AddDevice_Gi.class);
                    setResult(munDeviceClassCode.getValue(), it);
                    finish();
                }
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }

        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses a still-visible dialog so it does not outlive the activity.
		if(ProgressDialog != null && ProgressDialog.isShowing()) {
			ProgressDialog.dismiss();
			ProgressDialog = null;		
		}
	}
	/**
	 * Dialog work is posted to the UI thread. A connected status sets bConnected_tag back to true
	 * there and dismisses any progress dialog, while any other status clears it at once on the
	 * calling thread.
	 */
	@Override
	public void connectionStatusChanged(final String UID, DevConnStatus status, int mode) {
		Glog.E("connectionStatusChanged", "UID:"+UID+"  ,Status:"+status.toString());
		if ( status ==  DevConnStatus.DevConnected ) {
            this.runOnUiThread(() -> {
        		if(ProgressDialog != null && ProgressDialog.isShowing()) {
                	ProgressDialog.dismiss();
                	ProgressDialog = null;	
        		}
        		bConnected_tag = true;
            });
			// Runs on the calling thread, not inside the posted block, and rebinds the password
			// button on each connected callback.
			btn_password.setOnClickListener(Activity_AddDeviceSuccess.this);
		}
		else
			bConnected_tag = false;
	}

	@Override
	public void didCompleteReadData(String arg0, int arg1, int arg2, int arg3,
			Object arg4) {
		// These read, write and password-query callbacks only log.
		Glog.D(TAG,"didCompleteReadData!!!") ;
	}
	
	@Override
	public void didCompleteWriteData(int requestId, String arg0, int arg1,
			int arg2, int arg3, Object arg4) {
		Glog.D(TAG,"didCompleteWriteData!!!") ;
	}

	@Override
	public void didResponse_queryDevicePassword(String arg0, short arg1) {
		Glog.D(TAG,"didResponse_queryDevicePassword!!!") ;
	}
}
