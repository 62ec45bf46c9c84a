/*
 * Lists nearby Wi-Fi network names and lets the user pick one and type its password, then returns
 * both to the calling screen. onCreate asks WifiAdminUtils for a scan and copies each result's
 * SSID into the shared list, and the refresh button repeats that copy. EventListAdapter draws one
 * row per list entry. Tapping a row opens a password dialog whose OK button sets RESULT_OK and
 * finishes. Each finish call in this class is followed by the same push-right transition.
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.utils.WifiAdminUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_Gateway_WifiList extends Activity implements
		View.OnClickListener {
	/**
	 * Hidden in onCreate, yet still wired to onClick, which acts only for this id.
	 */
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;

	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private final int REQUEST_CODE_WIFI_SSID = 1;
	private ListView wifiListView = null;
	/**
	 * The list is synchronized and is read by the adapter on the UI thread. In this class it is
	 * filled in onCreate and again each time the refresh button is tapped.
	 */
	private List<String> list = Collections
			.synchronizedList(new ArrayList<String>());
	private EventListAdapter adapter;
	static final int NULLAP = 0;
	static final String UNKNOWN = "";
	/**
	 * Assigned in onCreate after the refresh listener is set; the listener reads it only on a tap,
	 * which comes after onCreate returns.
	 */
	private WifiAdminUtils WifiAdmin;

	/**
	 * OK in the password dialog returns RESULT_OK with the tapped "SSID" and the typed "PASSWORD",
	 * and closes this screen with the push-right transition. Cancel only dismisses the dialog.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		// position is the tapped row's index; the SSID is looked up with it only when OK is
		// pressed.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A new EditText is made for each tap and read only inside the OK handler, so each
			// dialog has its own input.
			final EditText password = new EditText(Activity_Gateway_WifiList.this);
			new AlertDialog.Builder(Activity_Gateway_WifiList.this)
					.setTitle(
							Activity_Gateway_WifiList.this
									.getString(R.string.activity_gateway_input_password))
					.setView(password)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(RESULT_OK, new Intent().putExtra("SSID", list.get(position))
											.putExtra("PASSWORD", password.getText().toString()));
									// overridePendingTransition directly follows finish so the
									// custom animation replaces the default one for this close.
									finish();
									overridePendingTransition(
											R.anim.push_right_in,
											R.anim.push_right_out);
								}
							})
					.setNegativeButton(getString(R.string.cancel), null).show();
		}
	};

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	/**
	 * Exit used by the action-bar back button.
	 */
	private void back() {
		Activity_Gateway_WifiList.this.finish();
		Activity_Gateway_WifiList.this.overridePendingTransition(
				R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar shows only the custom title view; its title and back button belong to
		// that view, so they are found before setContentView.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.title_activity_add_device_wifi));
		ImageButton left = (ImageButton) findViewById(R.id.bar_left_back);
		left.setVisibility(View.VISIBLE);
		left.setBackgroundResource(R.drawable.btn_back_n);
		left.setOnClickListener(view -> {
			back();
		});

		this.setContentView(R.layout.activity_add_devices_wifi_list);

		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.VISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_logrefr_switch);
		// Unlike onCreate, this always clears the list, so an empty scan leaves no rows and shows
		// no toast. Each ScanResult adds one row, so an SSID seen from two access points appears
		// twice.
		bar_right_btn.setOnClickListener(view -> {
			WifiAdmin.startScan();
			list.clear();
			for (ScanResult sr : WifiAdmin.getWifiList()) {
				list.add(sr.SSID);
			}
			adapter.notifyDataSetChanged();
		});
		// Created before the scan block, whose closing notifyDataSetChanged call needs it
		// non-null.
		adapter = new EventListAdapter(this);
		wifiListView = (ListView) findViewById(R.id.lstEventList);

		wifiListView.setAdapter(adapter);
		wifiListView.setOnItemClickListener(listener);

		// Scan results are read right after the scan request and are refreshed later only when the
		// refresh button is tapped.
		WifiAdmin = new WifiAdminUtils(this);
		WifiAdmin.startScan();
		// With no results the toast shows and the list is left as is; on first creation it is
		// still empty, so no rows appear.
		if (WifiAdmin.getWifiList().size() == 0) {
			Toast.makeText(this,
					getText(R.string.add_device_no_wifi).toString(),
					Toast.LENGTH_SHORT).show();
		} else {
			list.clear();
			for (ScanResult sr : WifiAdmin.getWifiList()) {
				list.add(sr.SSID);
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Count, items and row text all read the activity's list directly, and the item id is just the
	 * row position.
	 */
	public class EventListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EventListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			// An empty list disables every position; otherwise BaseAdapter's default applies.
			if (list.size() == 0) { // list empty
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a view is inflated only when convertView is null, and its
			// TextView is cached in a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.event_list, null);
				holder = new ViewHolder();

				holder.event = (TextView) convertView.findViewById(R.id.event);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.event.setText(list.get(position));
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		private final class ViewHolder {
			public TextView event;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the push-right animation, and the key event still goes on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event); // Be sure to call the
												// superclass implementation
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_left_btn) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

}
