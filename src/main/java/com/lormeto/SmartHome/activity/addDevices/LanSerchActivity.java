/*
 * Finds devices on the local network and lists each by UID and IP so one can be picked for adding,
 * as an IP camera or, with the "is_add_doorbell" extra, as a doorbell. The search runs on a worker
 * thread started in onCreate and again by the refresh button, and it needs Wi-Fi. Its outcome
 * reaches the UI thread as handler message 100 (search done) or 200 (no Wi-Fi). Picking a row, or
 * tapping the manual button, opens Activity_AddDevice_Gi_18 with TYPE 1, and an OK result from
 * there is passed back to this screen's caller.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.utils.WifiAdminUtils;

import java.util.ArrayList;
import java.util.List;

public class LanSerchActivity extends GiSherlockActivity implements View.OnClickListener {

	/**
	 * Backs the adapter; it is read and changed only on the UI thread.
	 */
	private final List<SearchResult> list = new ArrayList<>();

	private ListView mlistView;

	private SearchResultListAdapter adapter;

	private LinearLayout lLprogressBar;

	/**
	 * Created on the main thread, so its messages are handled there. Both codes re-enable the
	 * refresh button and the list that onClick disabled.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 100: the search finished, with or without results.
			if (msg.what == 100) {
				imgbtn_bar_right.setEnabled(true);
				mlistView.setEnabled(true);
				showListForLanSearch();
			} else if (msg.what == 200) {
				imgbtn_bar_right.setEnabled(true);
				mlistView.setEnabled(true);
				Toast.makeText(LanSerchActivity.this, getText(R.string.tips_no_wifi), Toast.LENGTH_LONG).show();
				lLprogressBar.setVisibility(View.GONE);
			}
		}
	};

	private WifiAdminUtils wifiAdmin;

	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isAddDoorbell = getIntent().getBooleanExtra("is_add_doorbell", false);

		title.setText(getText(isAddDoorbell ? R.string.optAddDoorbell : R.string.optAddIpCamera));
		title.setTextSize(20.0F);

		showLeftImageButton(true, (v)->{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}, R.drawable.btn_back_n);

		showRightImageButton(true, this , R.drawable.btn_title_refresh);



		setContentView(R.layout.add_ipcam_lansearch);

		TextView prompt = (TextView) findViewById(R.id.prompt);
		prompt.setText(getText(isAddDoorbell ? R.string.adddev_tips_prompt18 : R.string.adddev_tips_prompt17));

		wifiAdmin = new WifiAdminUtils(this);

		mlistView = (ListView) findViewById(R.id.lv);
		lLprogressBar = (LinearLayout) findViewById(R.id.lLprogressBar);
		adapter = new SearchResultListAdapter();
		mlistView.setAdapter(adapter);
		// The tapped row's UID goes out as SCAN_RESULT.
		mlistView.setOnItemClickListener((parent, view, position, id) -> {
			SearchResult searchResult = list.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("SCAN_RESULT", searchResult.UID);
			bundle.putInt("TYPE", 1);
			bundle.putBoolean("is_add_doorbell", isAddDoorbell);
			intent.putExtras(bundle);
			intent.setClass(LanSerchActivity.this, Activity_AddDevice_Gi_18.class);
			startActivityForResult(intent, AppConfig.REQUEST_CODE_ADD_CAMERA);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		});

		// Manual entry opens the same screen without SCAN_RESULT.
		Button btnManual = (Button) findViewById(R.id.button2);
		btnManual.setOnClickListener(v -> {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("TYPE", 1);
			bundle.putBoolean("is_add_doorbell", isAddDoorbell);
			intent.putExtras(bundle);
			intent.setClass(LanSerchActivity.this, Activity_AddDevice_Gi_18.class);
			startActivityForResult(intent, AppConfig.REQUEST_CODE_ADD_CAMERA);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		});

		// Runs on a new thread from onCreate and from each refresh; the list the adapter reads is
		// changed on the UI thread, and the other results reach the UI through handler messages.
		runnable = () -> {

			if (wifiAdmin.isWifi()) {

				// Blocking search call; a null or empty result leaves the previous list unchanged.
				st_LanSearchInfo[] lans = Camera.SearchLAN();

				if ((lans != null) && (lans.length > 0)) {
					// This post and message 100 below both go to the main thread's queue, in that
					// order. So the list is rebuilt before notifyDataSetChanged runs.
					runOnUiThread(() -> {

					list.clear();

					for (st_LanSearchInfo lan : lans) {

						// UID and IP arrive as byte arrays. trim() removes leading and trailing
						// characters up to U+0020, which includes NUL padding.
						SearchResult result = new SearchResult(new String(lan.UID).trim(), new String(lan.IP).trim());

						if (!list.contains(result)) {

							list.add(result);
						}
					}
					});
				}

				if (handler != null) {
					handler.obtainMessage(100).sendToTarget();
				}
			} else {
				if (handler != null) {
					handler.obtainMessage(200).sendToTarget();
				}
			}
		};

		new Thread(runnable).start();
	}

	/**
	 * Called for message 100 only.
	 */
	private void showListForLanSearch() {
		lLprogressBar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK closes this screen and forwards the data; a cancelled add leaves the list
		// open.
		if (requestCode == AppConfig.REQUEST_CODE_ADD_CAMERA) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			}
		}
	}

	/**
	 * One search row; its fields are set once, in the constructor.
	 */
	private class SearchResult {

		public String UID;

		public String IP;

		public SearchResult(String uid, String ip) {
			UID = uid;
			IP = ip;
		}
	}

	/**
	 * Reads the outer list directly, so changes show only after notifyDataSetChanged.
	 */
	private class SearchResultListAdapter extends BaseAdapter {
		public SearchResultListAdapter() {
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

		public final class ViewHolder {
			public TextView uid;

			public TextView ip;
		}

		/**
		 * Rows are recycled. A new view is inflated only when convertView is null, and its holder
		 * is kept as the view's tag for reuse.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			SearchResult result = (SearchResult) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.search_device_result, null);
				viewHolder.uid = (TextView) convertView.findViewById(R.id.uid);
				viewHolder.ip = (TextView) convertView.findViewById(R.id.ip);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.uid.setText(result.UID);
			viewHolder.ip.setText(result.IP);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Refresh: locks the button and list and shows progress until message 100 or 200 unlocks
		// them, then starts a new search thread.
		if (v.getId() == R.id.imgbtn_bar_right) {
			imgbtn_bar_right.setEnabled(false);
			mlistView.setEnabled(false);
			lLprogressBar.setVisibility(View.VISIBLE);
			new Thread(runnable).start();
		}
	}
}
