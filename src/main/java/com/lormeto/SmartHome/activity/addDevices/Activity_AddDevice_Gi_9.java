/*
 * Shows a 30-second countdown after a device has been added. On the first tick it reconnects the
 * phone to the Wi-Fi network whose SSID and password were saved in shared preferences. When the
 * countdown reaches zero it enables two buttons that end the screen with result code 119. One
 * button removes the device from the database and the global gateway list and returns "fail"; the
 * other returns "ok". The back key and the left bar button also remove the device, but they finish
 * without setting a result.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.SmartHome.dev.AllDeviceList;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.utils.WifiAdminUtils;

public class Activity_AddDevice_Gi_9 extends GiSherlockActivity implements View.OnClickListener
{
    private final String TAG = "Activity_AddDevice_Gi_9";
    private TextView mCountdown;
    /**
     * Created on the thread that builds the activity, so timerRun runs on the UI thread and can
     * update views.
     */
    private Handler timerHandle = new Handler();
    private int countdwon;
    private WifiAdminUtils WifiAdmin;
    /**
     * Taken from the "new" extra. It stays null when there are no extras, and is then passed as it
     * is to the removal calls.
     */
    private String mUID = null;

    /**
     * Reposts itself every second while countdwon is above zero. At zero it stops reposting and
     * wires up the two buttons.
     */
    private final Runnable timerRun = new Runnable()
    {
		public void run()
		{
			if ( countdwon > 0 )
			{
				// on the first tick, reconnect the phone to the Wi-Fi it used before
				if ( countdwon == 30)
				{
					String usedSSID = getSharedPreferences("WIFI_SSID", 0)
                    .getString("WIFI_SSID", null);
			    	String usedWifiPWD = getSharedPreferences("WIFI_PASSWORD", 0)
						                    .getString("WIFI_PASSWORD", null);
			    	if ( usedSSID != null )
			    		setWifiSsid(getApplicationContext(), usedSSID , usedWifiPWD);
				}
			    // Decremented before display. Trace: onCreate shows 30s, tick 1 shows 29s, and
			    // tick 30 shows 0s and reposts. Tick 31 then takes the else branch, so the buttons
			    // become active about 31 seconds after onCreate.
			    countdwon--;
			    mCountdown.setText( String.format("%ds", countdwon) );
			    timerHandle.postDelayed( this, 1000 );
			}
			else {
						// The buttons are recoloured and get their click listeners only here, once
						// the countdown has ended.
						Button button = ( Button )findViewById( R.id.button1 );
						button.setTextColor(Color.parseColor("#0066cc"));
						button.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								// Undoes the add by removing the device by UID from both the
								// database and the in-memory gateway list.
								DatabaseManager db = new DatabaseManager(Activity_AddDevice_Gi_9.this);
								db.removeDeviceByUID(mUID);
								AllDeviceList.deleGatewayByUID(mUID);
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("result", "fail");
								intent.putExtras(bundle);
								// Both buttons use code 119, so the caller tells the outcomes
								// apart by the "result" extra.
								setResult(119, intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						    	finish();
							}
						});
			button = (Button)findViewById(R.id.button2);
			button.setTextColor(Color.parseColor("#0066cc"));
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", "ok");
					intent.putExtras(bundle);
					setResult(119, intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
			});
					}
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        	mUID = bundle.getString("new");
        title.setText(getText(R.string.adddev_check_device));
        title.setTextSize(20);
        showLeftImageButton(true, this,R.drawable.btn_back_n);
		setContentView( R.layout.activity_add_device_9 );
		// Wi-Fi is switched on here, before the first tick calls setWifiSsid.
		this.WifiAdmin = new WifiAdminUtils( this );
		WifiAdmin.openWifi();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  

		countdwon = 30;
		
		mCountdown = ( TextView ) findViewById( R.id.text_countdown );
		mCountdown.setText( String.format("%ds", countdwon) );
		timerHandle.postDelayed( timerRun, 1000 );
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the self-reposting runnable so it cannot touch views after the activity is
		// destroyed.
		timerHandle.removeCallbacks( timerRun );
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imgbtn_bar_left:
			// Abandons the add with the same cleanup as the fail button, but sets no result.
			DatabaseManager db = new DatabaseManager(Activity_AddDevice_Gi_9.this);
			db.removeDeviceByUID(mUID);
			AllDeviceList.deleGatewayByUID(mUID);
			
			finish();
	    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  switch(keyCode)
	  {
	  case KeyEvent.KEYCODE_BACK:
			DatabaseManager db = new DatabaseManager(Activity_AddDevice_Gi_9.this);
			db.removeDeviceByUID(mUID);
			AllDeviceList.deleGatewayByUID(mUID);
			
	   finish();
	      overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	   // Back is handled here and super is not called for it.
	   return false;
	  }
	  return super.onKeyDown(keyCode, event);
	 }
	 
	 /**
	  * Quotes both strings as addNetwork expects, so Home becomes "Home" with the quote marks.
	  * When addNetwork returns -1 nothing more happens. Otherwise enableNetwork with true prefers
	  * this network before reconnect.
	  */
	 public   void setWifiSsid(Context context, String wifiName, String wifiPassword) {   
		    WifiConfiguration wifiConfig = new WifiConfiguration();   
		    wifiConfig.SSID = String.format("\"%s\"", wifiName);   
		    wifiConfig.preSharedKey = String.format("\"%s\"", wifiPassword);   
		    WifiManager wifiManager = ( WifiManager )context.getSystemService( Context.WIFI_SERVICE  );    

		    int netId = wifiManager.addNetwork( wifiConfig );    
		    if ( netId == -1 )
		        return;
		    wifiManager.disconnect();    
		    wifiManager.enableNetwork( netId, true );    
		    wifiManager.reconnect();    
		}
}
