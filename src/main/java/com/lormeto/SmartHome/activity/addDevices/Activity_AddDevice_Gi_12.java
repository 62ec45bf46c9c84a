/*
 * A device-check screen whose single button returns result code 120 with an empty intent and
 * closes. The back key and the title-bar back button close it without a result. The check-listener
 * and dialog callbacks have empty bodies, so no checking state is kept.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.tutk.SmartHome.dev.ClassCode;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.dialog.Custom_Ok_Dialog;

public class Activity_AddDevice_Gi_12  extends GiSherlockActivity implements View.OnClickListener,CheckDevListener,CheckRDTDevListener , Custom_Ok_Dialog.DialogListener{
	private char[] devVer;

	
	private final String TAG = Activity_AddDevice_Gi_12.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are fetched but not stored.
		getIntent().getExtras();
		
		title.setText( getText(R.string.adddev_check_device ) );
		title.setTextSize( 20.0F );
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		
		setContentView(R.layout.activity_add_device_12);
		
		IntentFilter filter= new IntentFilter();
		filter.addAction(Activity_AddDevice_Gi_12.class.getName());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
			
		Button temp = (Button) findViewById(R.id.button1);

		temp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// The caller receives 120 as the result code, with an intent that carries no
				// extras.
				Activity_AddDevice_Gi_12.this.setResult(120, it);
				Activity_AddDevice_Gi_12.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		int id= v.getId();
        if (id == R.id.imgbtn_bar_left) {
            finish();
        }else{
            // Clicks on any other view are ignored.
            return;
        }
    }

	
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent intent )
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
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

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void getConnected(MyCamera camera) {
	}

	@Override
	public void click(int type) {
		
	}

	@Override
	public void getCheckingErr(int err) {
		
	}

	@Override
	public void getRDTCheckingErr(int type, int tokenId, int step) {
		
	}

	@Override
	public void getRDTDeviceCompleted(String uid, ClassCode classCode, short tokenId, int step,
			char[] arg4) {
	}



}
