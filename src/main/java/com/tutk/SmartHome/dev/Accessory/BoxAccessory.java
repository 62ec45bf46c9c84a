/*
 * Box accessory whose password change goes straight to command 8 for the given uid.
 */
package com.tutk.SmartHome.dev.Accessory;

public class BoxAccessory extends AccessoryBase {
	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}
}
