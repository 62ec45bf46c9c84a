/*
 * Reads the whole file into memory, then scans it once for JPEG end markers, giving one {offset,
 * length} pair per frame. The step runnable decodes the next pair and reposts itself every 100 ms
 * until the list runs out. A tap restarts it from frame 0, and onDestroy removes it. A file that
 * can't be read leaves mData empty, which gives no frames and a blank image.
 */
package com.lormeto.SmartHome.activity.photo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lormeto.SmartHome.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** Plays the recording "files"[position] (Motion JPEG, as live view records it) at 10 frames a second; a tap replays it. */
public class LocalPlaybackActivity extends Activity {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<int[]> mFrames = new ArrayList<>();
	private byte[] mData = new byte[0];
	private ImageView mImage;
	/**
	 * Index of the next frame to show; step advances it.
	 */
	private int mFrame;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (mFrame >= mFrames.size())
				return;
			int[] f = mFrames.get(mFrame++);
			mImage.setImageBitmap(BitmapFactory.decodeByteArray(mData, f[0], f[1]));
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_playback);
		mImage = findViewById(R.id.image);
		File file = new File(getIntent().getStringArrayListExtra("files").get(getIntent().getIntExtra("position", 0)));
		setTitle(file.getName());
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			mData = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// each JPEG ends with the marker FF D9, which can't occur inside one
		for (int s = 0, i = 1; i < mData.length; i++)
			if (mData[i - 1] == (byte) 0xFF && mData[i] == (byte) 0xD9) {
				// Example: frames of 500 and 300 bytes end at indices 499 and 799, giving {0, 500}
				// and {500, 300}. Bytes after the last marker form no frame.
				mFrames.add(new int[] {s, i + 1 - s});
				s = i + 1;
			}
		mImage.setOnClickListener(v -> {
			// Removing the pending step first stops a tap during playback from running two chains
			// at once.
			mHandler.removeCallbacks(step);
			mFrame = 0;
			mHandler.post(step);
		});
		mHandler.post(step);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(step);
	}
}
