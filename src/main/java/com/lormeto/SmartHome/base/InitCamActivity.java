/*
 * Connects every camera in the shared device list when the screen is created and tells subclasses
 * about each camera's progress through empty protected hooks. onCreate registers this activity as
 * an observer on each camera, starts its connection and then calls INIT_CAMERA_LIST_OK. Session,
 * channel and IO control callbacks are posted to the UI thread. There, connectionState writes a
 * status text and online flag onto the camera before calling the matching hook, and
 * receiveIOCtrlData routes three reply types to their hooks. onDestroy removes this activity as
 * observer from the same cameras.
 */
package com.lormeto.SmartHome.base;

import android.content.Context;
import android.os.Bundle;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

/**
 * Connects every camera of ActivityDevicesMain_Gi.mCameraList, keeps each camera's status and
 * online flag, and hands camera states and IO control replies to the hooks on the UI thread.
 */
public class InitCamActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCameraList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Walks the same static list that initCameraList used, so a camera removed from it in
		// between keeps this activity as an observer.
		for (HomeAutomationCamera c : ActivityDevicesMain_Gi.mCameraList)
			c.unregisterAVobserver(this);
	}

	/**
	 * Registers before connecting so no early state callback is missed. INIT_CAMERA_LIST_OK runs
	 * after the loop, also when the list is empty.
	 */
	public void initCameraList() {
		for (HomeAutomationCamera c : ActivityDevicesMain_Gi.mCameraList) {
			c.registerAVobserver(this);
			c.connect();
		}
		INIT_CAMERA_LIST_OK();
	}

	/**
	 * Uses eventType as an index into the cam_event_types array. A negative or too-large value
	 * comes back as its number, so with ten names 99 gives "99". isSearch is not read.
	 */
	public static String getEventType(Context context, int eventType, boolean isSearch) {
		String[] names = context.getResources().getStringArray(R.array.cam_event_types);
		return eventType >= 0 && eventType < names.length ? names[eventType] : String.valueOf(eventType);
	}

	/**
	 * The callbacks cast the reporting camera to MyCamera, so only MyCamera instances may report
	 * to this activity.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		runOnUiThread(() -> connectionState((MyCamera) camera, resultCode));
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		if (camera.isSessionConnected()) // a session that never came up keeps its own state
			runOnUiThread(() -> connectionState((MyCamera) camera, resultCode));
	}

	/**
	 * A code not listed here changes neither the status nor the online flag and calls no hook.
	 * Every hook receives isPolling false from this class.
	 */
	private void connectionState(MyCamera c, int state) {
		switch (state) {
		case Camera.CONNECTION_STATE_CONNECTING: status(c, R.string.connstus_connecting); CONNECTION_STATE_CONNECTING(false); break;
		case Camera.CONNECTION_STATE_CONNECTED: status(c, R.string.connstus_connected); CONNECTION_STATE_CONNECTED(false, null); break;
		case Camera.CONNECTION_STATE_UNKNOWN_DEVICE: status(c, R.string.connstus_unknown_device); CONNECTION_STATE_UNKNOWN_DEVICE(false); break;
		case Camera.CONNECTION_STATE_WRONG_PASSWORD: status(c, R.string.connstus_wrong_password); CONNECTION_STATE_WRONG_PASSWORD(false); break;
		case Camera.CONNECTION_STATE_CONNECT_FAILED: status(c, R.string.connstus_connection_failed); CONNECTION_STATE_CONNECT_FAILED(false); break;
		case Camera.CONNECTION_STATE_DISCONNECTED: status(c, R.string.connstus_disconnect); CONNECTION_STATE_DISCONNECTED(false); break;
		case Camera.CONNECTION_STATE_TIMEOUT: status(c, R.string.connstus_disconnect); CONNECTION_STATE_TIMEOUT(false); break;
		}
	}

	/**
	 * online is derived from the resource id: only connstus_connected gives true. A timeout is
	 * given connstus_disconnect, so it also sets online to false.
	 */
	private void status(MyCamera c, int text) {
		c.status = getText(text).toString();
		c.online = text == R.string.connstus_connected;
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		// Message types other than the three below are dropped.
		runOnUiThread(() -> {
			if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP)
				IOTYPE_USER_IPCAM_DEVINFO_RESP((MyCamera) camera, data);
			else if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT)
				IOTYPE_USER_IPCAM_EVENT_REPORT((MyCamera) camera, data);
			else if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP)
				IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(data);
		});
	}

	/**
	 * Empty defaults, so a subclass overrides only the events it cares about.
	 */
	protected void INIT_CAMERA_LIST_OK() {}
	protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera, byte[] data) {}
	protected void IOTYPE_USER_IPCAM_EVENT_REPORT(MyCamera camera, byte[] data) {}
	protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[] data) {}
	protected void CONNECTION_STATE_CONNECTING(boolean isPolling) {}
	protected void CONNECTION_STATE_CONNECTED(boolean isPolling, String ip) {}
	protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean isPolling) {}
	protected void CONNECTION_STATE_DISCONNECTED(boolean isPolling) {}
	protected void CONNECTION_STATE_TIMEOUT(boolean isPolling) {}
	protected void CONNECTION_STATE_WRONG_PASSWORD(boolean isPolling) {}
	protected void CONNECTION_STATE_CONNECT_FAILED(boolean isPolling) {}
}
