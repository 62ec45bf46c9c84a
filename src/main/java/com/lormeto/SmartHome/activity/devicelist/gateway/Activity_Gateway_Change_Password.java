/*
 * Handles the gateway password change form. onCreate reads "dev_uid", "dev_password" and
 * "accessoryAID" from the extras. Tapping Ok validates the three fields, points the gateway's
 * listener and setting delegate at this activity, and sends the change through the accessory found
 * by UID and AID. The reply arrives in receiveGatewaySetting. onDestroy detaches those two
 * references only if they still point at this activity.
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen that changes a gateway password. It checks the input and sends the change command through
 * the accessory. Once the gateway reports success it stores the new password and returns "newPwd".
 */
public class Activity_Gateway_Change_Password extends GiSherlockActivity implements
		OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySettingListener {

	private EditText editText_old_password;
	private EditText editText_new_password;
	private EditText editText_confirm_password;
	/**
	 * Looked up again on every Ok tap, and given the gateway's controller before each send.
	 */
	private Accessory CurrentAccessory;
	/** 从传入的Bundle中取值 */
	private String strUid ;
	/**
	 * The caller's current password, used only to check the old-password field. Nothing here
	 * changes it after a successful change.
	 */
	private String strPassword ;
	private List<String> list = Collections
			.synchronizedList(new ArrayList<String>());
	private int nAID ;

	private TextView bar_left_text_btn, bar_right_text_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title.setText(getText(R.string.activity_gateway_title_change_password));
		showLeftImageButton(true, new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, R.drawable.btn_back_n);
		setContentView(R.layout.activity_gateway_change_password);
		
		// Both text buttons use this activity as their listener, and onClick tells them apart by
		// view id.
		showLeftButton( true,this, getString(R.string.activity_gateway_list_cancel));
		showRightButton( true,this, getString(R.string.activity_gateway_list_ok));

		editText_old_password = (EditText) this
				.findViewById(R.id.editText_old_password);
		editText_new_password = (EditText) this
				.findViewById(R.id.editText_new_password);
		editText_confirm_password = (EditText) this
				.findViewById(R.id.editText_confirm_password);

		editText_old_password = (EditText) this.findViewById(R.id.editText_old_password);
		editText_new_password = (EditText) this.findViewById(R.id.editText_new_password);
		editText_confirm_password = (EditText) this.findViewById(R.id.editText_confirm_password);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		strUid = b.getString("dev_uid");
		strPassword = b.getString("dev_password");
		// Bundle.getInt returns 0 when "accessoryAID" is absent.
		nAID = b.getInt("accessoryAID");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TUTK_Gateway gw = AllDeviceList.getGatewayByUID(strUid);
		// Each reference is cleared only while it still points here, so a screen that registered
		// itself later is not detached.
		if (gw != null && gw.listener == this) {
			gw.listener = null;
		}
		if (gw != null && gw.delegate_Gateway_Setting == this) {
			gw.delegate_Gateway_Setting = null;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// doTransitionBack runs before the default back handling.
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
			String old_pwd = editText_old_password.getText().toString();
			String new_pwd = editText_new_password.getText().toString();
			String confirm_pwd = editText_confirm_password.getText().toString();
			// The checks run in order: all fields filled, old password correct, new password
			// confirmed. The first check that fails shows a toast and returns before anything is
			// sent.
			if(old_pwd.length() == 0 || new_pwd.length() == 0
					|| confirm_pwd.length() == 0){
				Toast.makeText(Activity_Gateway_Change_Password.this,
						getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
				return ;
			}
			// The comparison ignores case, so "ABC" matches "abc". The confirm check below is
			// case-sensitive.
			if (!old_pwd.equalsIgnoreCase(strPassword)) {
				Toast.makeText(Activity_Gateway_Change_Password.this,
						getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_SHORT).show();
				return ;
			}
			if (!new_pwd.equals(confirm_pwd)) {
				Toast.makeText(Activity_Gateway_Change_Password.this,
						getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
				return ;
			}
			// The database and the in-memory gateway are updated in receiveGatewaySetting, once
			// the gateway reports that it took the new password.
			TUTK_Gateway tempGateway = AllDeviceList.getGatewayByUID(strUid);
			// Both references are set before the send, so the gateway's reply reaches
			// receiveGatewaySetting on this screen.
			tempGateway.listener = this;
			tempGateway.delegate_Gateway_Setting = this;
			CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
			// The accessory sends through the gateway's controller, so the command goes over that
			// gateway's connection.
			CurrentAccessory.setIotcHACtrl(tempGateway.mIotcHACtrl);
			// 发送密码修改命令
			CurrentAccessory.sendChangePassword(strUid, old_pwd, new_pwd);
			break;
		default:
			break;
		}
	};

	@Override
	public void connectionStatusChanged(String uid, DevConnStatus status,
			int result) {
	}

	@Override
	public void didCompleteWriteData(int cmd, String uid, int len, int nAID,
			int retCode, Object userData) {
	}

	@Override
	public void didCompleteReadData(String uid, int cmd, int len, int nAID,
			Object userData) {
	}

	@Override
	public void didResponse_queryDevicePassword(String uid, short pwdResult) {
	}

	/**
	 * Only a password-change reply for this UID counts. On success the new password is stored and
	 * returned; on failure the screen stays open to try again.
	 */
	@Override
	public void receiveGatewaySetting(String uid, CMDType cmd, boolean isSuccess) {
		// Replies for another UID or another command type are ignored.
		if (uid.equals(strUid) && cmd == CMDType.TYPE_8_CHANGE_PASSWORD) {
			if (isSuccess) {
				// The field is read again when the reply arrives, so whatever it holds at that
				// moment is what gets stored and returned.
				String new_pwd = editText_new_password.getText().toString();
				// 数据库更新设备密码
				DatabaseManager dbMng = new DatabaseManager(
						Activity_Gateway_Change_Password.this);
				dbMng.updateDevicePasswordByDeviceUId(strUid, new_pwd);
				// 数据更新设健密码
				AllDeviceList.getGatewayByUID(strUid).mstrPwd = new_pwd;
				// 保存改变后的密码
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("newPwd", new_pwd);
				intent.putExtras(b);
				// The result is set before doTransitionBack, so the caller receives "newPwd" with
				// RESULT_OK.
				setResult(RESULT_OK, intent);

				doTransitionBack();
			} else {
				// The fields keep their contents, so the user can tap Ok again.
				Toast.makeText(Activity_Gateway_Change_Password.this,
						getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
