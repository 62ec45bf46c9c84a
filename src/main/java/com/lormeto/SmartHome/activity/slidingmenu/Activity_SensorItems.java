/*
 * Lists the accessories of one type on a device and opens the event list for one of them or for
 * all of them. onCreate reads the device UID, the accessory type and the title from the intent. It
 * then wraps the matching static list from Activity_Event_SensorList in SensorItemAdapter. Each
 * bound row gets a ListItemClickListener, which starts Activity_SensorEventList with the UID, the
 * type ID and that row's AID.
 */
package com.lormeto.SmartHome.activity.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.lormeto.SmartHome.R;

import java.util.List;

/**
 *  传感器设备列表显示
 */
public class Activity_SensorItems extends Activity {

	/**
	 * The device UID and accessory type come from the launching intent, and ListItemClickListener
	 * reads them again each time a row is clicked.
	 */
	private String strUid = null;
	private AccessoryType type;
	private ListView mListView;
	private SensorItemAdapter adapter;
	private String titleName;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature must be requested before setContentView. It is hidden right away
		// because the layout draws its own title bar.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_slidingmenu_sensoritems);

		// The intent must carry an extras bundle, and AccessoryType.map turns the integer type ID
		// into an AccessoryType.
		strUid = getIntent().getExtras().getString("dev_uid");
		type = AccessoryType.map(getIntent().getExtras().getInt("accessoryType"));
		titleName = getIntent().getExtras().getString("titleName");
		// This runs after titleName is read, because the title bar shows it.
		setupActionBar();
		mListView = (ListView)findViewById(R.id.list);
		// Each supported type uses a list shared through static fields of
		// Activity_Event_SensorList, so the adapter shows whatever that list holds when it is
		// read. A type that matches no case leaves adapter null.
		switch (type) {
			case PLUG:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.PlugList);
				break;
			case LIGHT:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.LightList);
				break;
			case DOOR_SENSOR:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.DoorSensorList);
				break;
			case WATERLEAK_SENSOR:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.WaterLeakSensorList);
				break;
			case SMOKE_SENSOR:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.SmokeSensorList);
				break;
			case SIREN_SENSOR:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.SirenSensorList);
				break;
			case GAS_SENSOR:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.GasSensorList);
				break;
			case PIR_SENSOR:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.PirSensorList);
				break;
			case Radiator_ZhongHan:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.RadiatorList);
				break;
			case Temperature_ZhongHan:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.TemperatureList);
				break;
			case SOS_SENSOR:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.SOSList);
				break;
			case VIBRATE_SENSOR:
				adapter = new SensorItemAdapter(this, Activity_Event_SensorList.VibrateSensorList);
				break;
		}
		mListView.setAdapter(adapter);
	}

	private void setupActionBar(){

        RelativeLayout title_bar_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        TextView textView =(TextView)title_bar_layout.findViewById(R.id.bar_text);
		textView.setText(titleName);
		textView.setTextSize(20);

        bar_left_btn = (ImageButton) title_bar_layout.findViewById(R.id.bar_left_btn);
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setBackgroundResource(R.drawable.btn_back_n);
        // Back closes this screen with a slide-right animation, the reverse of the slide-left used
        // when the event list opens.
        bar_left_btn.setOnClickListener(v -> {
            finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        });

        bar_right_btn = (ImageButton) title_bar_layout.findViewById(R.id.bar_right_btn);
        bar_right_btn.setVisibility(View.INVISIBLE);

	}

	/**
	 * Shows an "all" row and then one row per accessory; row n (n ≥ 1) maps to list index n-1.
	 */
	class SensorItemAdapter extends BaseAdapter {

		private final class ViewHolder {
			private TextView info_text;

		}
		private LayoutInflater mInflater;
		private List<Accessory> mList;

		public SensorItemAdapter(Context context, List<Accessory> list){
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
		}

		// 首项为“全部”
		@Override
		public int getCount() {
			// An empty list gives no rows at all, not even the "all" row, while three accessories
			// give four rows.
			return mList.size() == 0 ? 0 : mList.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 is the "all" row, so no accessory stands behind it.
			if (position == 0)
				return null;
			else
				return mList.get(position-1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Since getCount returns 0 for an empty list, this branch is the normal path. A row
			// view is inflated once and then reused through the ViewHolder stored in its tag.
			if (mList.size() != 0) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.sample_item_text, null);
					viewHolder = new ViewHolder();
					viewHolder.info_text = (TextView)convertView.findViewById(R.id.info_text);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder)convertView.getTag();
				}
				if (viewHolder != null) {
					// The "all" row passes AID 0 to the listener and other rows pass their
					// accessory's AID; in both cases the shown text becomes the next screen's
					// title. The listener is set again on every bind because a recycled view may
					// still hold one from another position.
					if (position == 0) {
						viewHolder.info_text.setText(getResources().getString(R.string.lb_all_));
						convertView.setOnClickListener(new ListItemClickListener(0, viewHolder.info_text.getText().toString()));
					} else {
						viewHolder.info_text.setText(mList.get(position - 1).getName());
						convertView.setOnClickListener(new ListItemClickListener(mList.get(position - 1).getAID(), viewHolder.info_text.getText().toString()));
					}
				}
			}
			return convertView;
		}

	}
	
	/**
	 * Starts Activity_SensorEventList for a single AID, reading the UID and type from the
	 * activity's fields at click time.
	 */
	private class ListItemClickListener implements View.OnClickListener {
		private int aid;
		private String titleName;

		public ListItemClickListener(int aid, String titleName) {
			super();
			this.aid = aid;
			this.titleName = titleName;
		}

		public void onClick(View v) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("title_name", titleName);
			bundle.putString("dev_uid", strUid);
			bundle.putInt("type", type.getTypeID());
			bundle.putInt("accessoryAID", aid);
			intent.putExtras(bundle);
			intent.setClass(Activity_SensorItems.this, Activity_SensorEventList.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}

	}


}
