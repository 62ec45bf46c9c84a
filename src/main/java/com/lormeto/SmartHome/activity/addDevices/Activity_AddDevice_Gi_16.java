/*
 * Starts adding an IP camera or a doorbell, depending on the is_add_doorbell extra. That flag
 * picks the title and is passed on to LanSerchActivity. A RESULT_OK reply from that search screen
 * is returned unchanged to the caller, and this screen then closes.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;

public class Activity_AddDevice_Gi_16  extends GiSherlockActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
        // Defaults to false, so a missing extra means an IP camera.
        boolean is_add_doorbell = it.getBooleanExtra("is_add_doorbell", false);
		
		title.setText( getText(is_add_doorbell ? R.string.optAddDoorbell : R.string.optAddIpCamera ));
		title.setTextSize( 20.0F );
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		setContentView(R.layout.activity_add_device_16);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Button temp = (Button) findViewById(R.id.button1);
		temp.setOnClickListener((l) -> {
            Intent it1 = new Intent(Activity_AddDevice_Gi_16.this, LanSerchActivity.class);
            // The flag is forwarded so the search screen knows which kind of device is being
            // added.
            it1.putExtra("is_add_doorbell", is_add_doorbell);
            startActivityForResult(it1, AppConfig.REQUEST_CODE_ADD_CAMERA);
            Activity_AddDevice_Gi_16.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });
	}
	

	@Override
	public void onClick(View v) {
		int id= v.getId();
        if (id == R.id.imgbtn_bar_left) {
            finish();
        }
    }

	
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent intent )
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// -1 is Activity.RESULT_OK. Any other result keeps this screen open, so the user can
		// search again.
		if(AppConfig.REQUEST_CODE_ADD_CAMERA == requestCode && -1 == resultCode)
		{
		        // The child's intent, extras included, is passed on to the caller unchanged.
		        setResult(resultCode, intent);
			finish();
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
