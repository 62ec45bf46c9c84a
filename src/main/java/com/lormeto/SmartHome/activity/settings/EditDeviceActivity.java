/*
 * Looks up the camera for "dev_uid", shows its name and listens for the camera's answers. save
 * writes a new name to the database and to the camera object at once. With no new password it
 * finishes; otherwise it checks the old password against the stored one and sends a set-password
 * request. Only a zero status in receiveIOCtrlData stores the new password in both places and
 * finishes, so a refused change keeps the old password everywhere.
 */
package com.lormeto.SmartHome.activity.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.activity.DeviceListActivity;
import com.lormeto.SmartHome.base.BaseActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

/**
 * A camera's settings: name and password (the camera confirms a new password first). Saving
 * returns REQUEST_CODE_CAMERA_EDIT_DATA_OK; delete returns RESULT_FIRST_USER with dev_uid.
 */
public class EditDeviceActivity extends BaseActivity {
	private MyCamera mCamera;
	private EditText edtName, edtOldPwd, edtNewPwd;
	/**
	 * New password waiting for the camera's answer; receiveIOCtrlData stores this value on
	 * success.
	 */
	private String mNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device);
		String uid = getIntent().getStringExtra("dev_uid");
		for (HomeAutomationCamera c : ActivityDevicesMain_Gi.mCameraList)
			if (c.getCamera().uid.equalsIgnoreCase(uid))
				mCamera = c.getCamera();
		edtName = findViewById(R.id.edtNickName);
		edtOldPwd = findViewById(R.id.edtOldPwd);
		edtNewPwd = findViewById(R.id.edtNewPwd);
		edtName.setText(getIntent().getStringExtra("dev_nickname"));
		mCamera.registerIOTCListener(this);
		findViewById(R.id.btnOK).setOnClickListener(v -> save());
		findViewById(R.id.btnDelete).setOnClickListener(v -> new AlertDialog.Builder(this)
				.setMessage(R.string.cam_delete_camera).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, (d, w) -> {
					// The caller gets the UID to delete; nothing is removed here.
					setResult(RESULT_FIRST_USER, new Intent().putExtra("dev_uid", mCamera.uid));
					finish();
				}).show());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCamera.unregisterIOTCListener(this);
	}

	private void save() {
		String name = edtName.getText().toString().trim();
		// An empty name stops everything, a password change included.
		if (name.isEmpty())
			return;
		new DatabaseManager(this).updateSmartHomeDeviceNameByUID(mCamera.uid, name);
		mCamera.nickName = name;
		mNewPwd = edtNewPwd.getText().toString();
		if (mNewPwd.isEmpty()) {
			done();
		} else if (!edtOldPwd.getText().toString().equals(mCamera.password)) {
			Toast.makeText(this, R.string.adddev_tips_pws_not_correct, Toast.LENGTH_SHORT).show();
		} else {
			// The request carries the current password and the new one, and the outcome comes back
			// as SETPASSWORD_RESP.
			mCamera.sendIOCtrl(getIntent().getIntExtra("camera_channel", 0), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(mCamera.password, mNewPwd));
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int ch, int type, byte[] data) {
		if (camera != mCamera || type != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP)
			return;
		runOnUiThread(() -> {
			// The first 4 bytes, little-endian, are the status; any non-zero value is a refusal,
			// and nothing is stored.
			if (Packet.byteArrayToInt_Little(data, 0) != 0) {
				Toast.makeText(this, R.string.cam_password_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			new DatabaseManager(this).updateDevicePasswordByDeviceUId(mCamera.uid, mNewPwd);
			mCamera.password = mNewPwd;
			done();
		});
	}

	private void done() {
		setResult(DeviceListActivity.REQUEST_CODE_CAMERA_EDIT_DATA_OK);
		finish();
	}
}
