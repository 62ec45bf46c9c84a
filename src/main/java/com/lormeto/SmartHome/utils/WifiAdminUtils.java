/*
 * Wraps Wi-Fi and connectivity queries. Results come from a WifiManager obtained from the
 * application context. startScan only asks for a scan, and getWifiList returns the latest results
 * the system holds, never null. isWifi checks the active network, and getWIFISSID reads the joined
 * network's name.
 */
package com.lormeto.SmartHome.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiAdminUtils {
	private final Context mContext;
	private final WifiManager mWifi;

	public WifiAdminUtils(Context ctx) {
		// The application context keeps this object from holding an Activity alive.
		mContext = ctx.getApplicationContext();
		mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifi.isWifiEnabled()) mWifi.setWifiEnabled(true);
	}

	public void startScan() {
		mWifi.startScan();
	}

	public List<ScanResult> getWifiList() {
		List<ScanResult> l = mWifi.getScanResults();
		// An empty list stands in for null, so callers can iterate without checking.
		return l == null ? new ArrayList<>() : l;
	}

	public boolean isWifi() {
		NetworkInfo ni = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Mobile data, a disconnected network or no active network all give false.
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The joined network's name as Android reports it (may be in quotes). */
	public static String getWIFISSID(Context ctx) {
		WifiInfo info = ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// A missing connection info or SSID gives an empty string.
		return info == null || info.getSSID() == null ? "" : info.getSSID();
	}
}
