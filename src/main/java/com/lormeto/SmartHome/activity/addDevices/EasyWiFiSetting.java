package com.lormeto.SmartHome.activity.addDevices;

import android.app.Activity;
import android.content.Intent;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.utils.WifiAdminUtils;
import com.tutk.SmartHome.dev.ClassCode;

/**
 * Wi-Fi set-up of a device reached through its own access point: with the phone on that AP it opens the set-up screens
 * (router list, router password, new device password) on the activity, request 118; their answer {new, newPassword}
 * comes back to the activity. A phone not on the device AP gives getCheckingErr(-6).
 */
public class EasyWiFiSetting {
	private final Activity mActivity;
	private final CheckDevListener mDevListener;
	private final String mName, mUID, mPwd, mApSsid;

	public EasyWiFiSetting(Activity activity, CheckRDTDevListener rdtListener, CheckDevListener devListener, String name, String uid,
						   String pwd, String apSsid, String apPwd, String routerSsid, String routerPwd) {
		mActivity = activity;
		mDevListener = devListener;
		mName = name;
		mUID = uid;
		mPwd = pwd;
		mApSsid = apSsid;
	}

	public void startSetWiFi() {
		String ssid = WifiAdminUtils.getWIFISSID(mActivity).replace("\"", "");
		if (mApSsid == null || !mApSsid.equalsIgnoreCase(ssid)) {
			mDevListener.getCheckingErr(-6);
			return;
		}
		ClassCode cc = CheckDeviceAlive.sClass.get(mUID);
		Intent it = new Intent(mActivity, Activity_AddDevice_WifiList.class);
		it.putExtra("dev_uid", mUID);
		it.putExtra("DEVICE_CLASS_CODE", (short) (cc != null ? cc : ClassCode.TUTKGateway).getValue());
		it.putExtra("PASSWORD", mPwd);
		it.putExtra("dev_prodName", CheckDeviceAlive.sProdName.get(mUID));
		it.putExtra("dev_Name", mName);
		mActivity.startActivityForResult(it, AppConfig.REQUEST_CODE_ADD_PROHOME);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** Nothing runs in the background here. */
	public void quit(boolean isIntent) {
	}
}
