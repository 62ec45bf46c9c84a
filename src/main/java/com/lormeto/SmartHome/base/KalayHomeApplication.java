/*
 * Starts the app-wide services once per process. onCreate stores the instance for getInstance,
 * resets the "onTrimMemory" preference, and then initialises the image loader and the IOTC layer.
 * onTrimMemory marks a hidden UI both in a static flag and in that preference. The connectivity
 * receiver is registered and unregistered through synchronized, flag-guarded methods, so repeated
 * calls do nothing.
 */
package com.lormeto.SmartHome.base;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.NetWorkStateReceiver;
import com.tutk.SmartHome.dev.SmartDevBase;

import java.io.File;

/** The application: starts the P2P layer and the image loader, and keeps the network receiver. */
public class KalayHomeApplication extends Application {
	/**
	 * null until onCreate has run, so getInstance returns null before then.
	 */
	private static KalayHomeApplication instance;
	/**
	 * Static and only ever set to true here, so it reads false again only in a new process.
	 */
	private static boolean trimmed;
	private final NetWorkStateReceiver mReceiver = new NetWorkStateReceiver();
	private boolean registered;

	public static KalayHomeApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Reset on every start, so a true value read later means a trim happened in this process.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("onTrimMemory", false).apply();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		IOTCHomeAutomationCtrl.initIOTC();
	}

	/** Once the app's screens were hidden, the devices are reloaded when they come back. */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// UI_HIDDEN and every higher level count. The lower running-low levels, sent while the UI
		// is visible, do not.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			trimmed = true;
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("onTrimMemory", true).apply();
		}
	}

	public static boolean restartOnBackground() {
		return trimmed;
	}

	public synchronized void registerReceiver() {
		// The flag keeps a second call from registering the same receiver twice.
		if (!registered) {
			registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	public synchronized void unregisterReceiver() {
		if (registered) {
			unregisterReceiver(mReceiver);
			registered = false;
			// unInit runs only when the receiver was actually registered.
			mReceiver.unInit();
		}
	}

	public boolean isConnectNet() {
		return SmartDevBase.isConnectNet;
	}

	public void addMyListener(NetWorkStateReceiver.NetStateListener l) {
		mReceiver.addMyListener(l);
	}

	public void removeMyListener(NetWorkStateReceiver.NetStateListener l) {
		mReceiver.removeMyListener(l);
	}

	/** Copies the device log into the app's external files folder (where a logcat exists). */
	public void saveLogToSD() {
		File dir = getExternalFilesDir(null);
		if (dir == null) return;
		try {
			// logcat writes to log.txt, rotating at 1024 KB and keeping 2 rotated files. A failure
			// to start it is only logged.
			Runtime.getRuntime().exec(new String[]{"logcat", "-f", new File(dir, "log.txt").getPath(), "-r", "1024", "-n", "2"});
		} catch (Exception e) {
			android.util.Log.i("KalayHomeApplication", "no logcat: " + e.getMessage());
		}
	}
}
