/*
 * Collects a device UID from a scanned string passed as SCAN_RESULT and offers two buttons that
 * open different next-step screens with that same string. The text before the first "/" becomes
 * the UID, and an over-long UID is reduced to its characters before it fills the UID field. Both
 * child screens share one request code, so onActivityResult handles their results the same way and
 * finishes this screen with them.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.device.MyCamera;

public class Activity_AddDevice_Gi extends GiSherlockActivity implements View.OnClickListener {
	private EditText mUIDEdtTxt;
	/**
	 * Public static, so it is shared by every instance and visible to other classes.
	 */
	public static MyCamera mTempCamera;
	private String mUID = null, qrString;
	private LinearLayout layoutErr;
	private TextView tvErr;

	private final String TAG = Activity_AddDevice_Gi.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			qrString = bundle.getString("SCAN_RESULT");
			// Only the text before the first "/" is the UID; qrString keeps the full scan for the
			// child screens.
			mUID = bundle.getString("SCAN_RESULT").split("/")[0];
		}

		title.setText(getText(R.string.adddev_title));
		title.setTextSize( 20.0F );
		showLeftImageButton(true, this, R.drawable.btn_back_n);

		setContentView(R.layout.activity_add_device);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Activity_AddDevice_Gi.class.getName());

		// component init
		mUIDEdtTxt = (EditText) findViewById(R.id.edtUID);
		if (null != mUID) {
			// Keep only upper-case letters and digits from an over-long scanned UID
			if (mUID.length() > 20) {
				String tmp = "";
				for (int i = 0; i < mUID.length(); i++) {
					if (mUID.substring(i, i + 1).matches("[A-Z0-9]{1}")) {
						tmp += mUID.substring(i, i + 1);
					}
				}
				mUID = tmp;
			}
			mUIDEdtTxt.setText(mUID);
		}
		// uid error tip
		layoutErr = (LinearLayout) findViewById(R.id.layoutErr);
		tvErr = (TextView) findViewById(R.id.tvErr);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The prompt tip is visible from the start rather than only on error.
		tvErr.setText(getText(R.string.adddev_tips_prompt1)); // init
		layoutErr.setVisibility(View.VISIBLE);

		Button temp = (Button) findViewById(R.id.button1);
		temp.setOnClickListener((l) -> {
            Intent it = new Intent();
            it.setClass(Activity_AddDevice_Gi.this, Activity_AddDevice_Gi_5.class);
            Bundle bundle1 = new Bundle();
            bundle1.putString("SCAN_RESULT", qrString);
            it.putExtras(bundle1);
            // Both buttons use REQUEST_CODE_ADD_PROHOME, so their results are indistinguishable in
            // onActivityResult.
            startActivityForResult(it, AppConfig.REQUEST_CODE_ADD_PROHOME);
            Activity_AddDevice_Gi.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });
		temp = (Button) findViewById(R.id.button2);
		temp.setOnClickListener((l) -> {
            Intent it = new Intent();
            it.setClass(Activity_AddDevice_Gi.this, Activity_AddDevice_Gi_15.class);
            Bundle bundle1 = new Bundle();
            bundle1.putString("SCAN_RESULT", qrString);
            it.putExtras(bundle1);
            startActivityForResult(it, AppConfig.REQUEST_CODE_ADD_PROHOME);
            Activity_AddDevice_Gi.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the title-bar back image button is handled.
		if (id == R.id.imgbtn_bar_left) {
			finish();
		}
	}

	/**
	 * The child's result code and extras are forwarded, only when the child returned extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == AppConfig.REQUEST_CODE_ADD_PROHOME) {
			Bundle bundle = (intent == null) ? null : intent.getExtras();
			if (null != bundle) {
				Intent it = new Intent();
				it.putExtras(bundle);
                setResult(resultCode, it);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the right-push animation and returns false, so super never sees the back
		// key.
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
