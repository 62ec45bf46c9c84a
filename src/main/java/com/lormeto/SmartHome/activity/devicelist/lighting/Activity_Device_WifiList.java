/*
 * Shows the Wi-Fi networks a gateway reports and lets the user join one by typing its password.
 * onCreate finds the gateway by the UID in the intent, registers itself as the gateway's Wi-Fi
 * delegate, shows a progress dialog and asks for the list. receiveWiFilist merges the reply into
 * the shared list and then asks for the current network, and receivesetGetWiFi marks that network
 * and hides the dialog. Tapping a row sends the SSID and password, and receivesetWiFiResponse
 * reports the result. Every callback does its work through runOnUiThread before touching the list
 * or the adapter.
 */
package com.lormeto.SmartHome.activity.devicelist.lighting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.cmdtype.Gi_16_GetWifi;
import com.tutk.SmartHome.cmdtype._11_Wifilist;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.IRegisterGatewayWIFIListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_Device_WifiList extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewayWIFIListener {
	private WiFiListAdapter adapter;
	private ListView wifiListView = null;
	/**
	 * Synchronized wrapper shared by the gateway callbacks and the adapter, which reads rows
	 * straight from it.
	 */
	private List<_11_Wifilist> list = Collections.synchronizedList(new ArrayList<_11_Wifilist>());
	private String strUid;
	private short classcode;
	/**
	 * Stays null when no gateway matches the UID; every request below is then skipped and the list
	 * stays empty.
	 */
	private TUTK_Gateway mDevice = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText (getText(R.string.title_activity_add_device_wifi));
		showRightImageButton(true, this, R.drawable.btn_action_logrefr_switch);
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}, R.drawable.btn_back_n);
		setContentView(R.layout.activity_add_devices_wifi_list);

		adapter = new WiFiListAdapter(this);
		wifiListView = (ListView) findViewById(R.id.lstEventList);
		wifiListView.setAdapter(adapter);
		wifiListView.setOnItemClickListener(listener);
		
		Bundle b = this.getIntent().getExtras();
		if(b != null) {
			strUid = b.getString("dev_uid");
			classcode= b.getShort("dev_classcode");
		}

		// With no extras strUid is null, and the lookup result decides whether anything is
		// requested.
		mDevice = AllDeviceList.getGatewayByUID(strUid);
		Log.i("Eric", "cmd11GetWifiList.............1");
		if(mDevice != null){
			// Registered before the request so that the reply is delivered to this screen.
			mDevice.delegate_Gateway_Wifi = Activity_Device_WifiList.this;
			showProgressDialogEx(true);
			list.clear();		
			mDevice.cmd11GetWifiList();
			Log.i("Eric", "cmd11GetWifiList.............2");
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this screen is still the delegate, so a screen that registered later
		// keeps receiving replies.
		if (mDevice != null && mDevice.delegate_Gateway_Wifi == this) {
			mDevice.delegate_Gateway_Wifi = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes with the slide-out animation and still passes the key on to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
			if(mDevice != null)
			{
				// The old rows are removed and the adapter notified before the new request, so
				// stale entries vanish while waiting; the reply fills the list again.
				list.clear();
				adapter.notifyDataSetChanged();
				showProgressDialogEx(true);
				mDevice.cmd11GetWifiList();
			}
			break;
		}
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			// The password field is created for each tap, so an earlier entry is never reused.
			final EditText edtPassWord = new EditText(
					Activity_Device_WifiList.this);
			new AlertDialog.Builder(Activity_Device_WifiList.this)
					.setTitle(
							(Activity_Device_WifiList.this)
									.getString(R.string.activity_gateway_input_password))
					.setView(edtPassWord)
					.setPositiveButton(
							(Activity_Device_WifiList.this)
									.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (mDevice != null) {
										showProgressDialogEx(true);
										// The SSID is read from the list when OK is pressed, and
										// the password is trimmed of surrounding spaces before
										// sending.
										mDevice.cmd15NewSetWifi(
												list.get(position).mSSID,
												edtPassWord.getText()
														.toString().trim());
									}
								}
							})
					.setNegativeButton(
							Activity_Device_WifiList.this
									.getString(R.string.cancel), null).show();
		}	
	};

	/**
	 * Every method reads the outer list, so notifyDataSetChanged must follow any change to it.
	 */
	public class WiFiListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public WiFiListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are disabled while the list is empty.
			if(list.size() == 0)
				return false;
			return super.isEnabled(position);
		}

		private final class ViewHolder {
			public TextView event;
			public ImageView img_whichOne;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view exists; otherwise its cached holder
			// is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.event_list , null);
				holder = new ViewHolder();
				holder.event = (TextView) convertView.findViewById(R.id.event);
				holder.img_whichOne = (ImageView) convertView.findViewById(R.id.img_whichOne);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();		
			}
			// nWhich == 1 marks the current network set by receivesetGetWiFi; GONE otherwise, so a
			// recycled row does not keep the icon.
			holder.img_whichOne.setVisibility(list.get(position).nWhich == 1 ? View.VISIBLE : View.GONE);
			holder.event.setText(list.get(position).mSSID);
			return convertView;
		}
	}

	@Override
	public void receiveWiFilist(String uid, final List<_11_Wifilist> wifilist) {
		runOnUiThread(new Runnable() {
		@Override
		public void run() {
		Glog.E("GianniSchicchi", "1.wifilist.size():" + wifilist.size()
				+ ",list.size():" + list.size());
		// Each incoming entry is added unless the list already contains an equal one. Example:
		// list holds A and the reply is A, B; A is skipped, and B is added at j = 0, after which
		// contains is true for j = 1.
		for (int i = 0; i < wifilist.size(); i++) {
			if (list.size() == 0) {
				list.add(wifilist.get(i));
			} else {
				for (int j = 0; j < list.size(); j++) {
					if (!list.contains(wifilist.get(i))) {
						list.add(wifilist.get(i));
					}
				}
			}
		}
		Glog.E("GianniSchicchi", "5.wifilist.size():" + wifilist.size()
				+ ",list.size():" + list.size());
		adapter.notifyDataSetChanged();
		if (mDevice != null) {
			// Asks for the current network only after the list is shown; that reply dismisses the
			// progress dialog.
			mDevice.cmd16GetWiFi();
		}
		}
		});
	}

	@Override
	public void receivesetWiFiResponse(String uid, final int result) {
		runOnUiThread(new Runnable() {
		@Override
		public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Activity_Device_WifiList.this);
		builder.setTitle(getString(R.string.txtTitlewifisetting));
		// A result of 1 shows the success text, and any other value shows the failure text.
		builder.setMessage(getString(result == 1 ? R.string.txt_add_device_success
				: R.string.txtwifisettingFailure));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// OK leaves the screen and hides the progress dialog, while Cancel only
						// closes this alert.
						doTransitionBack();
						showProgressDialogEx(false);
						
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), null)
				.show();
		}
		});
	}

	@Override
    public void receivesetGetWiFi(String uid, final Gi_16_GetWifi wifi) {
        runOnUiThread(new Runnable() {
        @Override
        public void run() {
        for (int i = 0; i < list.size(); i++) {
            // Every row whose SSID equals the reported one is marked.
            if (list.get(i).mSSID.equals(wifi.getSSID())) {
                Glog.E("receivesetGetWiFi",
                        "00000wifiInfo.getSSID():" + wifi.getSSID());
                list.get(i).nWhich = 1;
            }
        }
        adapter.notifyDataSetChanged();
        showProgressDialogEx(false);
        }
        });
    }

    @Override
    protected void showProgressDialogEx(final boolean b) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog) {
                    if (b) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.setMessage(getString(R.string.progress_add_device_msg2));
                            progressDialog.show();
                        }
                    } else {
                        if (progressDialog.isShowing()) {
                            // Hiding also cancels and drops the base class timer.
                            if (null != mTimer) {
                                mTimer.cancel();
                                mTimer = null;
                            }
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        });
    }
}
