package com.lormeto.SmartHome.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public class SystemUtils {
	public static boolean isTabletDevice(Context ctx) {
		return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Screen width in pixels. */
	public static int getDefaultDisplayWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	/** The Wi-Fi name needs the location permission: true when granted, else it is asked for. */
	public static boolean verifyWiFiPermissions(Activity a) {
		if (a.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) return true;
		a.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
		return false;
	}
}
