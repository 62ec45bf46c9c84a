package com.tutk.SmartHome.dev.Accessory;

/** The camera's own entry (AID 0) in the accessory list. */
public class IPCamAccessory extends AccessoryBase {
	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}
}
