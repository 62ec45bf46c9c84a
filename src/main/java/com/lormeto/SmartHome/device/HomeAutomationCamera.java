/*
 * Wraps a MyCamera built from the constructor's arguments as a SmartDevBase device. connect()
 * opens the link by the camera's uid, then starts channel 0 and sends its info queries, so callers
 * need only call connect(); disconnectCamera() ends the session, and listeners are registered
 * directly on the wrapped camera.
 */
package com.lormeto.SmartHome.device;

import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.SmartHome.dev.SmartDevBase;

public  class HomeAutomationCamera  extends  SmartDevBase {
	public static final String TAG = "HomeAutomationCamera";

	/**
	 * Created once in the constructor and never replaced, so getCamera() and both listener methods
	 * always act on the same instance.
	 */
	private MyCamera smartHomeCamera = null;

	public HomeAutomationCamera(String uid, String name,String view_id, String view_pwd) {
		super();
		smartHomeCamera = new MyCamera(uid, name, view_id, view_pwd);
	}

	public void connect() {
		smartHomeCamera.connect(smartHomeCamera.uid);
		Log.i("InitCamActivity", "IOTCamera--connect  dev_uid = " + smartHomeCamera.uid + "----connect----");
		this.startAv();
	}

	/**
	 * Reuses the account and password the camera was built with; every IO control request below
	 * goes out on channel 0, the channel just started.
	 */
	public void startAv() {
		//开启音视频
		smartHomeCamera.start(0, smartHomeCamera.account, smartHomeCamera.password);
			// 获取设备信息、支持分辨率、支持音频格式、当前时区，
			smartHomeCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			smartHomeCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			smartHomeCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(0));
			smartHomeCamera.sendIOCtrl(0, 928,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());


	}

	public void disconnectCamera() {
		//停止音视频
		Log.i("InitCamActivity", "IOTCamera--disconnect  dev_uid = " + smartHomeCamera.uid + "--------getMSID:"+smartHomeCamera.getMSID());
		smartHomeCamera.disconnect();
	}

	public MyCamera getCamera() {
		return smartHomeCamera;
	}

	public void registerAVobserver(IRegisterIOTCListener observer) {
		smartHomeCamera.registerIOTCListener(observer);
	}

	public void unregisterAVobserver(IRegisterIOTCListener observer) {
		smartHomeCamera.unregisterIOTCListener(observer);
	}
}
