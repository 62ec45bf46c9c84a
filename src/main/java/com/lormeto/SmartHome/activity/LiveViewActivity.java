/*
 * Looks up the camera whose UID matches "dev_uid" in the shared camera list, registers for its
 * callbacks and starts the show of its channel on the Monitor view. Each frame for that camera and
 * channel replaces mLastFrame. While a recording stream is open, each such frame is also appended
 * to it as a JPEG. record() opens and closes that stream under the same lock the frame callback
 * takes, so a frame is never written while the stream is being swapped or closed. onDestroy closes
 * an open recording before stopping the show and unregistering.
 */
package com.lormeto.SmartHome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.BaseActivity;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.utils.StoragePathUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Monitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the video of the camera "dev_uid" on its channel. Snapshots (JPEG) and recordings (Motion JPEG:
 * the frames as JPEGs one after another) go to the camera's gallery folders; leaving keeps the last
 * frame for the camera list and returns RESULT_OK with dev_uid and camera_channel.
 */
public class LiveViewActivity extends BaseActivity {
	private MyCamera mCamera;
	private int mChannel;
	/**
	 * Volatile because receiveFrameData writes it while snapshot and onBackPressed read it; it is
	 * null until the first frame arrives, and then snapshot returns and back press saves no
	 * thumbnail.
	 */
	private volatile Bitmap mLastFrame;
	/**
	 * Open recording stream, or null when not recording; guarded by this, which both record() and
	 * the block in receiveFrameData lock.
	 */
	private OutputStream mRecord;
	private Button btnRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_view);
		setTitle(getIntent().getStringExtra("dev_nickname"));
		String uid = getIntent().getStringExtra("dev_uid");
		// The match ignores case, and with several matches the last one is used.
		for (HomeAutomationCamera c : ActivityDevicesMain_Gi.mCameraList)
			if (c.getCamera().uid.equalsIgnoreCase(uid))
				mCamera = c.getCamera();
		mChannel = mCamera.channel;
		mCamera.registerIOTCListener(this);
		((Monitor) findViewById(R.id.monitor)).attachCamera(mCamera, mChannel);
		mCamera.startShow(mChannel, true, true, true);
		findViewById(R.id.btnSnapshot).setOnClickListener(v -> snapshot());
		btnRecord = findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(v -> record());
	}

	@Override
	public void receiveFrameData(Camera camera, int ch, Bitmap bmp) {
		// Frames of any other camera or channel are ignored.
		if (camera != mCamera || ch != mChannel)
			return;
		mLastFrame = bmp;
		// This is the same lock as record(), so the stream can't be closed under a write in
		// progress. Quality 80 here against 90 for single saves keeps recordings smaller.
		synchronized (this) {
			if (mRecord != null)
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, mRecord);
		}
	}

	private File newFile(String dir, String ext) {
		new File(dir).mkdirs();
		// The name is the current time down to milliseconds, in a fixed US locale so the digits
		// stay ASCII, which keeps two saves in the same second apart.
		return new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ext);
	}

	private static void save(Bitmap b, File f) {
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// compress reports failure by returning false, not by throwing; turning that into an
			// IOException sends it to the same cleanup, which deletes the partial file.
			if (!b.compress(Bitmap.CompressFormat.JPEG, 90, o))
				throw new IOException("JPEG write failed");
		} catch (IOException e) {
			e.printStackTrace();
			f.delete();
		}
	}

	private void snapshot() {
		Bitmap b = mLastFrame;
		if (b == null)
			return;
		File f = newFile(StoragePathUtils.getPrivateSnapshotRootPath(mCamera.uid), ".jpg");
		save(b, f);
		// save deletes the file when writing fails, so whether it exists decides the confirmation
		// toast.
		if (f.exists())
			Toast.makeText(this, R.string.cam_saved, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The first call opens a new .mjpeg file in the camera's record folder and the next closes it,
	 * with the button label following the state.
	 */
	private synchronized void record() {
		try {
			if (mRecord == null) {
				mRecord = new FileOutputStream(newFile(StoragePathUtils.getPrivateRecordRootPath(mCamera.uid), ".mjpeg"));
				btnRecord.setText(R.string.cam_stop);
			} else {
				mRecord.close();
				mRecord = null;
				btnRecord.setText(R.string.cam_record);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The last frame is written to the camera's live-view path as its thumbnail before the
		// result is set.
		if (mLastFrame != null)
			save(mLastFrame, new File(StoragePathUtils.getPrivateLiveviewShowPath(mCamera.uid, mChannel)));
		setResult(RESULT_OK, new Intent().putExtra("dev_uid", mCamera.uid).putExtra("camera_channel", mChannel));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// record() toggles, so it is called only while a stream is open, which closes it.
		if (mRecord != null)
			record();
		mCamera.stopShow(mChannel);
		mCamera.unregisterIOTCListener(this);
	}
}
