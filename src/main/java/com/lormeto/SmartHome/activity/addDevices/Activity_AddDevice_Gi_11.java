/*
 * Sets the add-failed title and a back button on the shared bar before inflating the layout.
 * button1 returns result 121 and closes with a right slide, while the bar's back button closes
 * without setting a result.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.os.Bundle;
import android.view.View;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;

/**
 * The 'add failed' screen at the end of the gateway set-up (request 121); button1 closes it with result 121.
 */
public class Activity_AddDevice_Gi_11 extends GiSherlockActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.adddev_tips_add_device_failed));
		title.setTextSize(20.0F);
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		setContentView(R.layout.activity_add_device_11);
		findViewById(R.id.button1).setOnClickListener(v -> {
			setResult(121);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgbtn_bar_left) {
			// No setResult here, so the caller gets the default cancelled result.
			finish();
		}
	}
}
