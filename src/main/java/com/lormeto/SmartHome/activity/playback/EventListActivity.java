/*
 * Looks up the camera for "dev_uid" in the shared list and sets up the list with an empty view. If
 * the camera was found, it asks the camera for the events from the last 24 hours on the given
 * channel. The answers arrive in receiveIOCtrlData, which turns each record into a time and
 * event-type line and appends the lines on the UI thread, so each response packet adds to the same
 * list.
 */
package com.lormeto.SmartHome.activity.playback;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.base.BaseActivity;
import com.lormeto.SmartHome.base.InitCamActivity;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import java.util.ArrayList;

/** Lists the events a camera recorded in the last 24 hours on channel "camera_channel". */
public class EventListActivity extends BaseActivity {
	private MyCamera mCamera;
	private final ArrayList<String> mEvents = new ArrayList<>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list_activity);
		setTitle(getIntent().getStringExtra("dev_nickname"));
		String uid = getIntent().getStringExtra("dev_uid");
		for (HomeAutomationCamera c : ActivityDevicesMain_Gi.mCameraList)
			if (c.getCamera().uid.equalsIgnoreCase(uid))
				mCamera = c.getCamera();
		ListView lst = findViewById(R.id.lstEvents);
		lst.setEmptyView(findViewById(R.id.txtNoEvents));
		mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mEvents);
		lst.setAdapter(mAdapter);
		// Without a matching camera no request is sent, and the list shows its no-events view.
		if (mCamera == null)
			return;
		mCamera.registerIOTCListener(this);
		int ch = getIntent().getIntExtra("camera_channel", 0);
		long now = System.currentTimeMillis();
		// The window starts 24 * 3600 * 1000 = 86,400,000 ms before now and ends now.
		mCamera.sendIOCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseContent(ch, now - 24 * 3600 * 1000L, now, (byte) 0, (byte) 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
	}

	/** channel (4 bytes), total, index, end flag, count, then count records of 12 bytes: STimeDay, event type, status, 2 reserved. */
	@Override
	public void receiveIOCtrlData(Camera camera, int ch, int type, byte[] data) {
		if (camera != mCamera || type != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP)
			return;
		ArrayList<String> rows = new ArrayList<>();
		// data[7] is the record count; record i starts at 8 + 12i with its 8-byte STimeDay, and
		// its event type is at 16 + 12i. For example, record 2 starts at 32 with its type at 40.
		for (int i = 0, n = data[7] & 0xFF; i < n; i++) {
			byte[] time = new byte[8];
			System.arraycopy(data, 8 + i * 12, time, 0, 8);
			rows.add(DateFormat.format("yyyy-MM-dd HH:mm:ss", new AVIOCTRLDEFs.STimeDay(time).getTimeInMillis()) + "  "
					+ InitCamActivity.getEventType(this, data[16 + i * 12], false));
		}
		// Rows are built here and added in one step on the UI thread, so the adapter's list
		// changes only there.
		runOnUiThread(() -> {
			mEvents.addAll(rows);
			mAdapter.notifyDataSetChanged();
		});
	}
}
