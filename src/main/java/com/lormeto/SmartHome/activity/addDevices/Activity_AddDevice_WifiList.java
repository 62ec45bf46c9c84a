/*
 * Lists the Wi-Fi networks a gateway reports, so the user can pick one to continue setup. onCreate
 * looks the gateway up by UID in the global list. If it is not there, a new device is built
 * through SmartDevFactory. A non-camera device is cast to a gateway, registered as delegate, asked
 * for its Wi-Fi list and added to the global lists; an IP camera instead gets a new MyCamera
 * connected on a background thread. receiveWiFilist merges the reply into the shared list and then
 * requests the current network, and receivesetGetWiFi marks that network and hides the progress
 * dialog. Tapping a row opens Activity_AddDevice_Gi_7 with the device extras and the chosen SSID,
 * and its result is passed on to this activity's caller.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.cmdtype.Gi_16_GetWifi;
import com.tutk.SmartHome.cmdtype._11_Wifilist;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterGatewayWIFIListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.factory.SmartDevFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_AddDevice_WifiList extends GiSherlockActivity implements View.OnClickListener,
		IRegisterGatewayWIFIListener ,IRegisterSmartDevListener , IRegisterIOTCListener, IRegisterGatewaySensorListener
{
	private ListView wifiListView = null;
	/**
	 * Shared by the adapter, the click listener and the delegate callbacks. Each single call on it
	 * is synchronized.
	 */
	private final List<_11_Wifilist> list = Collections.synchronizedList( new ArrayList<_11_Wifilist>() );
	private WiFiListAdapter adapter;
	/**
	 * Stays null on the IP camera path, so the refresh button and the cmd16 request do nothing
	 * there.
	 */
	private TUTK_Gateway mDevice = null;
	private String strUid;
	private String mPassword;
	private String mProdName;
	private String mDevName;
	private TextView mPrompt;
	private ClassCode deviceClassCode;
	private SmartDevBase mSmartDevBase;
	/**
	 * Set only on the IP camera path; it is unregistered and disconnected in onDestroy.
	 */
	private MyCamera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.title_activity_add_device_wifi));
        title.setTextSize(20);
        showLeftImageButton(true, this,R.drawable.btn_back_n);
        showRightImageButton(true, this,R.drawable.btn_action_logrefr_switch);
		setContentView(R.layout.activity_add_devices_wifi_list);
		
		adapter = new WiFiListAdapter( this );
		
		wifiListView = ( ListView )findViewById( R.id.lstEventList );
		wifiListView.setAdapter( adapter );
		wifiListView.setOnItemClickListener( listener );
		mPrompt= ( TextView )findViewById( R.id.prompt );
		mPrompt.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();		
		if(bundle != null)
		{
	        this.strUid = bundle.getString("dev_uid");
	        deviceClassCode = bundle != null ? ClassCode.map(bundle.getShort("DEVICE_CLASS_CODE")) : null;
	        mPassword = bundle != null ? bundle.getString("PASSWORD") : null;
	        mProdName = bundle != null ? bundle.getString("dev_prodName") : null;
	        mDevName = bundle != null ? bundle.getString("dev_Name") : null;
		}

		// The progress dialog stays up until receivesetGetWiFi hides it.
		showProgressDialogEx(true);
		
		if(strUid != null) {
			mDevice = AllDeviceList.getGatewayByUID(strUid);
		}
		if(mDevice == null) {
			mSmartDevBase = null;		
			mSmartDevBase = SmartDevFactory.onStart_NewSmartDev
	    		(
	    			strUid,
	    			deviceClassCode,
	    			mPassword,
	    			mProdName, 
	    			mDevName,
	    			0,
	    			this
	    		);
			// Any class code other than IP_Camera is treated as a gateway and cast to
			// TUTK_Gateway.
			if(deviceClassCode != ClassCode.IP_Camera) {
				if(null != mSmartDevBase)
				{
					mDevice = (TUTK_Gateway) mSmartDevBase;
					// The delegates are set before cmd11GetWifiList, so the reply reaches this
					// activity.
					mDevice.delegate_Gateway_Wifi = this;
					mDevice.delegate_Gateway_Sensor = this;
					mDevice.cmd11GetWifiList();
					//add to global list
					AllDeviceList.mDeviceList.add( mDevice );
					// The new gateway also gets an accessory entry of type GATEWAY under its UID.
					AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(mDevice.mstrUid, 0, AccessoryType.GATEWAY, 0));
				}		
			}
			else {
				if(null != mSmartDevBase)
				{
					mCamera = ( (HomeAutomationCamera)mSmartDevBase).getCamera();
					// Camera work runs on a new thread. It disconnects the factory's camera if its
					// session is connected, then replaces it with a MyCamera that uses the "admin"
					// account and the passed password.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if( mCamera.isSessionConnected() )
								mCamera.disconnect();
							mCamera = new MyCamera( "temp" , strUid, "admin",  mPassword);
							mCamera.registerIOTCListener( Activity_AddDevice_WifiList.this );
							mCamera.connect( strUid );
							mCamera.start( 0, "admin", mPassword );
						}
					}).start();	
				}
			}
		} 
		else {
			// For a gateway that already exists, the delegates are set and the list is requested
			// here. The right bar button requests it again.
			mDevice.delegate_Gateway_Wifi = this;
			mDevice.delegate_Gateway_Sensor = this;
			mDevice.cmd11GetWifiList();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        switch(keyCode)
        {
        // Finishes and then still passes the key on to super.
        case KeyEvent.KEYCODE_BACK:
        	finish();
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        	break;
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imgbtn_bar_left:
			finish();
	    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.imgbtn_bar_right:
			if(mDevice != null){
				// The list and adapter are cleared before asking again, so stale rows and the
				// current-network mark disappear. Progress then shows until receivesetGetWiFi.
				list.clear();
				adapter.notifyDataSetChanged(); 
				mDevice.cmd11GetWifiList();
				showProgressDialogEx(true);
				mPrompt.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	// delegate handler
	public void receiveWiFilist(String uid, List<_11_Wifilist> wiFilist) {
		// Entries with an empty SSID, and entries list.contains already finds, are skipped. The
		// adapter is refreshed here and again in receivesetGetWiFi.
		for(int i = 0; i < wiFilist.size(); i++){
			// Either branch adds each new entry with a non-empty SSID at most once. In the inner
			// loop the first pass adds it, and later passes find it with contains. An empty list
			// skips the inner loop, which is why it has its own branch.
			if(list.size() == 0){
				if(!list.contains((wiFilist.get(i))) && !TextUtils.isEmpty(wiFilist.get(i).mSSID))
					list.add(wiFilist.get(i));

			} else{
				for(int j = 0; j < list.size(); j++){
					if(!list.contains(wiFilist.get(i)) && !TextUtils.isEmpty(wiFilist.get(i).mSSID)){
						list.add(wiFilist.get(i));
					}
				}
			}
		}
		
		adapter.notifyDataSetChanged();
		if(mDevice !=null){
			// The current network is requested after each list arrives, so receivesetGetWiFi can
			// mark it.
			mDevice.cmd16GetWiFi();
		}
	}
	
	/**
	 * This screen does not use the accessory, sensor and read/write callbacks, so their bodies are
	 * empty.
	 */
	public void receiveAccessoryAll(String mUID, int acc_total_count,
			int accessoryCount, Accessory[] accessorys, boolean bAdd)
	{
		
	}

	public void receiveDeleteAccessory(String mUID, int result,
			int[] deletedAccessoryId)
	{
		
	}

	public void receiveSensorAllType(String mUID, ArrayList<Integer> sensorTypeList)
	{
		
	}

	public void didCompleteReadData(String uid, int cmd, int channel,
			int _cmd_len, Object data)
	{
		
	}

	public void didCompleteWriteData(int writeID, String uid,
			int channelID, int isSuccess, int _cmd_len, Object data)
	{
		
	}

	/**
	 * The camera session and frame callbacks only log or do nothing.
	 */
	public void receiveChannelInfo(Camera camera, int avChannel,
			int infoNumber)
	{
		Log.i("Orin",   "receiveChannelInfo  RESULT_OK 3333333333333333888" );
	}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
	{
		Log.i("Orin",   "receiveFrameInfo  RESULT_OK 3333333333333333888" );
	}

	public void receiveSessionInfo(Camera camera, int resultCode)
	{
		Log.i("Orin",   "receiveSessionInfo  RESULT_OK 3333333333333333888" );
	}


	public void receiveIOCtrlData(Camera camera, int avChannel, int type,
			byte[] data)
	{
		Log.i("Orin",   "receiveIOCtrlData  RESULT_OK 3333333333333333888" );
	}

	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp)
	{
		
	}

	public void receiveFrameData(Camera camera, int avChannel, byte[] imgBytes)
	{
		
	}

	public void receiveFrameDataForMediaCodec(Camera camera, int what,
			byte[] buf, int length, int len, byte[] buf2, boolean existSPS_PPS,
			int width_height)
	{
		
	}
	
	public void receivesetWiFiResponse(String uid, int reqiest) {
		if(reqiest == 0x01){
			// reconnect to the gateway after it switched networks
			mDevice.disconnect();
			// connect(3000) is posted to run 5000 ms after the disconnect.
			hanlder.postDelayed( new Runnable()
			{
				public void run()
				{
					mDevice.connect(3000);
				}
			}, 5000);
		}
	}
	Handler hanlder = new Handler();

	@Override
	protected void onDestroy() {
		// Only the camera is released here; a gateway added in onCreate stays in the global lists.
		if(mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			mCamera.disconnect();
		}
		super.onDestroy();
	}
	
	/**
	 * Reads the outer list directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	public class WiFiListAdapter extends BaseAdapter
	{
		private final  LayoutInflater mInflater;

		public WiFiListAdapter( Context context )
		{
			mInflater = LayoutInflater.from( context );
		}

		public int getCount()
		{
			return list.size();
		}

		public Object getItem( int position )
		{
			return list.get( position );
		}

		@Override
		public boolean isEnabled( int position )
		{
			// With an empty list, no row is enabled.
			if( list.size() == 0 )
			{
				return false;
			}
			return super.isEnabled( position );
		}
		
		public long getItemId( int position )
		{
			return position;
		}

		public View getView( int position, View convertView, ViewGroup parent )
		{
			final ViewHolder holder;
			// Row views are reused through the ViewHolder, so both fields are set on every call.
			if(convertView == null )
			{
				convertView = mInflater.inflate( R.layout.event_list, null);
				holder = new ViewHolder();
				holder.event = ( TextView ) convertView.findViewById( R.id.event );
				holder.img_whichOne = (ImageView)convertView.findViewById(R.id.img_whichOne);
				convertView.setTag( holder );
			}
			else
			{
				holder = ( ViewHolder ) convertView.getTag();
			}
			// nWhich is set to 1 only by receivesetGetWiFi. Such a row shows the image; every
			// other row hides it.
			holder.img_whichOne.setVisibility( list.get(position).nWhich == 1 ? View.VISIBLE : View.GONE);
			holder.event.setText( list.get(position).mSSID );
			return convertView;
		}

		private final class ViewHolder
		{
			public TextView event;
			public ImageView img_whichOne;
		}
	}
	/**
	 * Forwards the extras this activity received, plus the SSID of the tapped row.
	 */
	private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent().setClass(Activity_AddDevice_WifiList.this, Activity_AddDevice_Gi_7.class);
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", strUid);
			bundle.putShort("DEVICE_CLASS_CODE", (short) deviceClassCode.getValue());
			bundle.putString("PASSWORD", mPassword);
			bundle.putString("dev_prodName", mProdName);
			bundle.putString("dev_Name", mDevName);
			
			bundle.putString("SSID", list.get(position).mSSID);

			intent.putExtras(bundle);
			// The request code ties the reply to onActivityResult.
			startActivityForResult(intent, AppConfig.REQUEST_CODE_ADD_PROHOME);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child's result is forwarded only when it carries extras. The result code set is the
		// request code, not the child's result code; without extras this screen stays open.
		if(requestCode==AppConfig.REQUEST_CODE_ADD_PROHOME){
			if(data!=null){
				if(data.getExtras()!=null){
					Intent intent = new Intent();
					intent.putExtras(data.getExtras());
					setResult(requestCode,intent);
					finish();
				}
			}
		}
	}

	@Override
	public void receivesetGetWiFi(String uid, Gi_16_GetWifi wifiInfo) {
		
		// Entries were filtered for empty SSIDs on insert, so equals here is never called on a
		// null mSSID. Every entry that matches is marked.
		for ( int i = 0; i < list.size(); i++){
			if(list.get(i).mSSID.equals(wifiInfo.getSSID())){
				Glog.E("receivesetGetWiFi", "00000wifiInfo.getSSID():" + wifiInfo.getSSID());
				list.get(i).nWhich = 1; 
			}
		}
		adapter.notifyDataSetChanged();
		// Ends the request chain started in onCreate or by refresh: the progress dialog is hidden
		// and the prompt shown.
		showProgressDialogEx(false);
		mPrompt.setVisibility(View.VISIBLE);
	}
	/**
	 * Set to false on the first DevConnected report received while mDevice is set.
	 */
	boolean isFirstConnected = true;

	@Override
	public void didResponse_queryDevicePassword(String uid, short result)
	{
		
	}

	@Override
	public void receive_7_CheckPasswordReport(String uid, int result,
			String newCode)
	{
		
	}

	/**
	 * Only logs and clears isFirstConnected; reports that come while mDevice is null are ignored.
	 */
	public void connectionStatusChanged( String uid, final DevConnStatus connectionStatus, int errorCode )
	{
		if(null != mDevice)
		{	
			Log.i("Orin12",   "connectionStatusChanged.............88" + mDevice);
			if(DevConnStatus.DevConnected == connectionStatus) {
				Log.i("Orin12",   "connectionStatusChanged.............23333" + mDevice);
				if(isFirstConnected) {
					isFirstConnected = false;
				}
			}
		}
	}

	/**
	 * The version, report and push callbacks below have empty bodies on this screen.
	 */
	@Override
	public void receive_29_DevVer(String mVer) {
		
	}

	@Override
	public void receive_30_Device_Report() {
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String mUID, ArrayList<AccessoryDevicePushDataInfo> DeviceList)
	{
		
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String mUID, ArrayList<AccessoryDevicePushDataInfo> DeviceList)
	{
		
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String mUID, int CMD,
			byte[] b, boolean bUpdata) {
		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String mUID, int CMD,
			Accessory[] accessoryList) {
		
	}
}
