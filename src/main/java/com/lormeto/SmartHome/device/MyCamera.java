package com.lormeto.SmartHome.device;

import com.tutk.IOTC.Camera;

/** A camera of the device list: the SDK camera plus what the app keeps about it. */
public class MyCamera extends Camera {
	public String uid, nickName, account, password, status;
	public boolean online, showTipsForFormatSDCard, mEnableDither;
	public int channel, eventNotification;
	public long DBID;

	public MyCamera(String nickName, String uid, String account, String password) {
		this.nickName = nickName;
		this.uid = uid;
		this.account = account;
		this.password = password;
	}
}
