/*
 * Lets the user change a device password. The old, new and confirm fields are checked locally,
 * then a change request goes out through the gateway found by the UID in the launching intent. If
 * an accessory with the passed AID exists under that gateway, the accessory sends the request;
 * otherwise the gateway sends it. The activity registers itself as the gateway's listener and
 * setting delegate, so the result arrives later in receiveGatewaySetting. That method saves the
 * new password to the database and the gateway object, and returns it to the caller as the
 * "newPwd" extra; onDestroy detaches the activity from the gateway again.
 */
package com.lormeto.SmartHome.activity.devicelist.lighting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.CMDType;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySettingListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;

public class Activity_Lighting_Change_Password extends GiSherlockActivity implements View.OnClickListener, IRegisterSmartDevListener , IRegisterGatewaySettingListener{

	private EditText editText_old_password, editText_new_password, editText_confirm_password ;

	/**
	 * Current password passed in by the launching intent under "dev_password"; the typed old
	 * password must match it before any request is sent.
	 */
	private String strPassword;
	private Accessory CurrentAccessory;
	private int nAID;
	private String strUid;
    /**
     * Whether passwords are shown as plain text; it starts false to match the initial bt_pw_nosee
     * icon.
     */
    private Boolean	eyeEnable = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title.setText(getText(R.string.activity_gateway_sensor_setting_change_password));
		title.setTextSize(20);
		
		setContentView(R.layout.activity_gateway_change_password);
  
	
		showLeftButton(true, this, getString(R.string.activity_gateway_list_cancel));
		showRightButton(true, this, getString(R.string.activity_gateway_list_ok));
		
		editText_old_password = (EditText) findViewById(R.id.editText_old_password); 
		editText_new_password = (EditText) findViewById(R.id.editText_new_password); 
		editText_confirm_password = (EditText) findViewById(R.id.editText_confirm_password);
		
		// The intent must carry extras: the UID later selects the gateway and the AID selects the
		// accessory when OK is pressed.
		Bundle b =getIntent().getExtras();
		strUid = b.getString("dev_uid");
		strPassword = b.getString("dev_password");
		nAID = b.getInt("accessoryAID");
		 
		Log.i("DevLog"  ,    "Activity_Lighting_Change_Password  onCreate    nAID:"+nAID);
		  
		Button eye = ( Button) findViewById(R.id.button2); 
		eye.setBackgroundResource(R.drawable.bt_pw_nosee);
		// Toggles password visibility while keeping the cursor position of the focused field
	 	eye.setOnClickListener(v -> {
    
			// Selections are read before setInputType changes the fields, so the caret can be put
			// back afterwards.
			int cursorPos_old = editText_old_password.getSelectionStart();
			int cursorPos_new = editText_new_password.getSelectionStart();
			int cursorPos_confirm = editText_confirm_password.getSelectionStart();
			        		
			if(eyeEnable) {                                                                          
				eyeEnable = false;
				eye.setBackgroundResource(R.drawable.bt_pw_nosee);
	 
			} else {
				eyeEnable = true ;  
				eye.setBackgroundResource(R.drawable.bt_pw_see);
			}
		    
			editText_old_password.setInputType(eyeEnable?InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText_new_password.setInputType(eyeEnable?InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText_confirm_password.setInputType(eyeEnable?InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    
			// Only the focused field gets its caret restored; if no field has focus, nothing is
			// restored.
			if(editText_new_password.hasFocus()) {
				editText_new_password.setSelection(cursorPos_new);
			} else if(editText_confirm_password.hasFocus()) {
				editText_confirm_password.setSelection(cursorPos_confirm);
			} else if(editText_old_password.hasFocus()) {
				editText_old_password.setSelection(cursorPos_old);
			}
		});
		  
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode==KeyEvent.KEYCODE_BACK){
	    	doTransitionBack();
	    }	 
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.txt_bar_left:
        	doTransitionBack();
			break;			
        case R.id.txt_bar_right:
			String oldPwd		=	editText_old_password.getText().toString();
			// Kept in a field rather than a local because receiveGatewaySetting needs it when the
			// device answers.
			newPwd				=	editText_new_password.getText().toString();
			String confirmPwd	=	editText_confirm_password.getText().toString();
			
			// Any empty field stops here with a toast, and no request is sent.
			if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
				Toast.makeText(Activity_Lighting_Change_Password.this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
				return;
			}

       	 	Log.i("DevLog"  ,    "==3333333333333 checking old password");	
			// The old-password check ignores case, so "Abc" matches "abc". The old password is compared with
			// the one handed in by the caller, not one read from the device.
			if (!oldPwd.equalsIgnoreCase(strPassword)) {
				Toast.makeText(Activity_Lighting_Change_Password.this, getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_SHORT).show();
				return;
			}

			// Unlike the old-password check, the new and confirm entries must match exactly,
			// including case.
			if (!newPwd.equals(confirmPwd)) {
				Toast.makeText(Activity_Lighting_Change_Password.this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			TUTK_Gateway localGateway =	AllDeviceList.getGatewayByUID(strUid);
			if (localGateway != null) {
				// Registration happens before sending so the response reaches this activity; if no
				// gateway has this UID, nothing is sent and no message is shown.
				localGateway.listener = this;
				localGateway.delegate_Gateway_Setting = this;
				CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
				
				// The AID lookup decides the route: a found accessory gets the gateway's control
				// object and sends the change itself; otherwise the gateway's own change-password
				// command is used.
				if(CurrentAccessory!=null) {
					CurrentAccessory.setIotcHACtrl(localGateway.mIotcHACtrl);
					CurrentAccessory.sendChangePassword( strUid , oldPwd, newPwd);
				}else {
					localGateway.cmd8ChangePassword(oldPwd, newPwd);
				}
				
			}
            break;
		}
	}
	@Override
	public void connectionStatusChanged(String strUID, DevConnStatus status,int nDevType) {
	}
	@Override
	public void didCompleteReadData(String strUID, int accessoryAID, int nReadType, int nEventType, Object nValue) {
		
	}	
	@Override
	public void didResponse_queryDevicePassword(String strUid, short passwordVersion) {


	}
	@Override
	public void didCompleteWriteData(int accessoryAID, String uid, int nWriteType, int childIndex, int nEventType, Object nValue) {
	}

	@Override
	public void receiveGatewaySetting(String strUid, CMDType responseCMDType, boolean isSuccess) {
		// Responses for other devices or other commands are ignored; only TYPE_8_CHANGE_PASSWORD
		// for this UID is handled.
		if (strUid.equals(this.strUid) && responseCMDType ==  CMDType.TYPE_8_CHANGE_PASSWORD)
		{
			if (isSuccess) 
			{

				// On success the new password is written to the database and to the in-memory
				// gateway object.
				DatabaseManager mDBManager =  new DatabaseManager(Activity_Lighting_Change_Password.this);
				mDBManager.updateDevicePasswordByDeviceUId(strUid, newPwd);
				 
				TUTK_Gateway gateway = 	AllDeviceList.getGatewayByUID(strUid);
				gateway.mstrPwd = newPwd ;
				
				// The caller receives RESULT_OK with the new password under "newPwd".
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("newPwd", newPwd);
				i.putExtras(b);
				setResult(RESULT_OK, i);
				doTransitionBack();
			}
			else
			{
				
				Toast.makeText(Activity_Lighting_Change_Password.this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Listener slots are cleared only if they still point here, so another screen that took
		// them over keeps its registration.
		TUTK_Gateway localGateway = AllDeviceList.getGatewayByUID(strUid);
		if (localGateway != null) {
			if (localGateway.listener == this) localGateway.listener = null;
			if (localGateway.delegate_Gateway_Setting == this) localGateway.delegate_Gateway_Setting = null;
		}
		super.onDestroy();
	}
	String newPwd;
    
}
