/*
 * Shows the week schedules held in the static list Schedule_Activity.mWeekSchedule and lets the
 * user add, edit or switch them off. The inner adapter builds each row straight from that shared
 * list, so a change made here or in WeekScheduleSettingTimeActivity is seen by every screen that
 * reads it. Edits go out through startActivityForResult with one request code. onActivityResult
 * writes the returned schedule into the list, marks the result OK and closes this screen. The
 * device UID and accessory type come from the launching intent and are passed along on each edit.
 */
package com.lormeto.SmartHome.activity.settings.schedule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;

public class WeekScheduleListActivity extends GiSherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/************************************************************************
	 ** Declaration of data members
	 ************************************************************************/
	private String GCMDevUID;
	/**
	 * Accessory type decoded from the "type" extra. It is used to convert minutes for display and
	 * is sent to the edit screen as its type ID. It stays null if the intent had no extras.
	 */
	private AccessoryType CurrrentType;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Request code shared by every launch of the edit screen, whether adding or editing;
	 * onActivityResult only accepts results that carry it.
	 */
	private static final int REQUEST_CODE_Schedule_EDIT = 1;

	/************************************************************************
	 ** {@link android.app.Activity}
	 ************************************************************************/
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftImageButton(true, this, R.drawable.btn_back_n);

		setContentView(R.layout.activity_schedule_setting_layout_list);

		// Extras are optional; without them GCMDevUID and CurrrentType remain null.
		final Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			GCMDevUID = bundle.getString("UID");
			CurrrentType = AccessoryType.map(bundle.getInt("type"));
		}

		title.setText(getText(R.string.txt_week_schedule));
		title.setTextSize(20);

		final LinearLayout addlayout = (LinearLayout) this.findViewById(R.id.add_time_layout);
		addlayout.setOnClickListener(this);

		final ListView listView1 = (ListView) this.findViewById(R.id.activity_schedule_List);
		listView1.setAdapter(adapter = new Schedule_SearchResultListAdapter(this.getLayoutInflater()));
		// The dialog is only timed: closeHandler dismisses it about 500 ms later, whatever the
		// list holds.
		mProgressDialog = ProgressDialog.show(this, null, getText(R.string.txt_searching_device), true);
		closeHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Ignores the message content; any message closes the progress dialog if one was shown.
	 */
	private final Handler closeHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}
	};

	@Override
	protected void onRestart() {
		// Redraws the rows on return to this screen, since the edit screen may have changed the
		// shared list.
		adapter.notifyDataSetChanged();
		super.onRestart();
	}

	/************************************************************************
	 ** {@link android.view.View}
	 ************************************************************************/

	Schedule_SearchResultListAdapter adapter;

	/***********************************************************************/
	private class Schedule_SearchResultListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		/**
		 * The row count follows the shared static list, so entries added or removed there show up
		 * after notifyDataSetChanged.
		 */
		public int getCount() {
			return (Schedule_Activity.mWeekSchedule.size());
		}

		public Object getItem(final int position) {
			return Schedule_Activity.mWeekSchedule.get(position);
		}

		public long getItemId(final int position) {
			return position;
		}

		public Schedule_SearchResultListAdapter(final LayoutInflater inflator) {
			super();
			mInflater = inflator;
		}

		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View rowView;

			final Schedule_Activity.WeekScheduleData scheduleData = Schedule_Activity.mWeekSchedule.get(position);
			// The converted minutes are stored back into the shared entry rather than only into
			// the label, so the list holds what is shown.
			scheduleData.Schedule_Stat_Minute = Schedule_Util.convertminute(scheduleData.Schedule_Stat_Minute, CurrrentType);
			scheduleData.Schedule_end_Minute = Schedule_Util.convertminute(scheduleData.Schedule_end_Minute, CurrrentType);

			final String starttime = Schedule_Util.getTimeTo24hour(scheduleData.Schedule_Stat_Hour, scheduleData.Schedule_Stat_Minute);
			final String endtime = Schedule_Util.getTimeTo24hour(scheduleData.Schedule_end_Hour, scheduleData.Schedule_end_Minute);

			// A schedule with all times at zero counts as switched off
			if (scheduleData.Schedule_Stat_Hour != 0 || scheduleData.Schedule_Stat_Minute != 0 || scheduleData.Schedule_end_Hour != 0 || scheduleData.Schedule_end_Minute != 0) {
				scheduleData.isOpen = true;
			}
			else {
				scheduleData.isOpen = false;
			}
			// A new row is inflated on every call and convertView is not reused, so no listener
			// carries over from another position.
			rowView = mInflater.inflate(R.layout.device_schedule_result_itm, parent, false);
			final TextView txt_sch_NO = (TextView) rowView.findViewById(R.id.txt_schedule_name);
			final TextView txt_sch_time = (TextView) rowView.findViewById(R.id.txt_schedule_time);
			final TextView txt_scheduleWeek = (TextView) rowView.findViewById(R.id.txt_schedule_onoff_week);
			final Switch toggleBtn_Schedule = (Switch) rowView.findViewById(R.id.week_switch);

			// Time
			txt_sch_NO.setText(getText(R.string.txt_schedule) + " " + (position + 1));
			txt_sch_time.setText(" " + starttime + " - " + endtime);

			final StringBuilder weekstring = new StringBuilder();
			for (int i = 0; i < scheduleData.Schedule_Week.length; i++) {
				// Each array element is read as a single weekday bit; an element that is zero or
				// has several bits set adds nothing to the text.
				weekstring.append(Toweek(scheduleData.Schedule_Week[i]));
			}
			txt_scheduleWeek.setText(weekstring.toString());

			// Only open schedules get a white, clickable row; closed ones are greyed and their
			// click listener is cleared.
			if (scheduleData.isOpen) {
				toggleBtn_Schedule.setChecked(true);
				rowView.setBackgroundColor(getResources().getColor(R.color.white));
				rowView.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						final Intent intent = new Intent();
						final Bundle bundle = new Bundle();
						bundle.putInt("index", position);
						bundle.putString("UID", GCMDevUID);
						bundle.putInt("MID", Schedule_Activity.mWeekSchedule.get(position).Schedule_MID);
						bundle.putInt("type", CurrrentType.getTypeID());
						intent.putExtras(bundle);
						intent.setClass(WeekScheduleListActivity.this, WeekScheduleSettingTimeActivity.class);
						startActivityForResult(intent, REQUEST_CODE_Schedule_EDIT);
					}
				});
			}
			else {
				toggleBtn_Schedule.setChecked(false);
				rowView.setBackgroundColor(getResources().getColor(R.color.bgclr_devlvitem_pressed));
				rowView.setOnClickListener(null);
			}
			// The listener is attached after setChecked, so setting the initial state does not
			// fire it.
			toggleBtn_Schedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// Switching on opens the edit screen for this position so the user can pick
					// times.
					if (isChecked) {
						scheduleData.isOpen = true;
						final Intent intent = new Intent();
						final Bundle bundle = new Bundle();
						bundle.putInt("index", position);
						bundle.putString("UID", GCMDevUID);
						bundle.putInt("MID", Schedule_Activity.mWeekSchedule.get(position).Schedule_MID);
						bundle.putInt("type", CurrrentType.getTypeID());
						intent.putExtras(bundle);
						intent.setClass(WeekScheduleListActivity.this, WeekScheduleSettingTimeActivity.class);
						Log.i("Kai", "postion = " + position);
						startActivityForResult(intent, REQUEST_CODE_Schedule_EDIT);
					}
					else {
						// Switching off clears all four times to zero. The redraw then sees an
						// all-zero schedule and shows the row as closed.
						scheduleData.isOpen = false;
						scheduleData.Schedule_Stat_Hour = 0;
						scheduleData.Schedule_Stat_Minute = 0;
						scheduleData.Schedule_end_Hour = 0;
						scheduleData.Schedule_end_Minute = 0;
						// Marks this screen's result OK so the caller knows the list changed,
						// while the screen stays open.
						setResult(RESULT_OK);
						Log.i("Kai", "potion = " + position + " scheduleData.isOpen = " + scheduleData.isOpen);
						Schedule_SearchResultListAdapter.this.notifyDataSetChanged();
					}
				}
			});
			return rowView;
		}

		// Maps a single weekday bit to its label; the binary string is read as a decimal number
		private String Toweek(final int week) {
			String weektxt = "";
			// Example: week 8 gives binary "1000", read as decimal 1000, which selects Wednesday;
			// week 1 selects Sunday and week 64 selects Saturday.
			switch (Integer.parseInt(Integer.toBinaryString(week), 10)) {
				case 1:
					weektxt = " " + getText(R.string.weekly_Sun);
					break;
				case 10:
					weektxt = " " + getText(R.string.weekly_Mon);
					break;
				case 100:
					weektxt = " " + getText(R.string.weekly_Tue);
					break;
				case 1000:
					weektxt = " " + getText(R.string.weekly_Wed);
					break;
				case 10000:
					weektxt = " " + getText(R.string.weekly_Thu);
					break;
				case 100000:
					weektxt = " " + getText(R.string.weekly_Fri);
					break;
				case 1000000:
					weektxt = " " + getText(R.string.weekly_Sat);
					break;
			}
			return weektxt;
		}

	}

	@Override
	public void onItemClick(final AdapterView<?> parentView, final View itemView, final int position, final long id) {

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Passes the row position, the device UID and the entry's MID so the edit screen can
		// replace this entry in place.
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		bundle.putInt("index", position);
		bundle.putString("UID", GCMDevUID);
		bundle.putInt("MID", Schedule_Activity.mWeekSchedule.get(position).Schedule_MID);
		bundle.putInt("type", CurrrentType.getTypeID());
		intent.putExtras(bundle);
		intent.setClass(this, WeekScheduleSettingTimeActivity.class);
		startActivityForResult(intent, REQUEST_CODE_Schedule_EDIT);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.add_time_layout: {
				// Adding sends only the type; no index, UID or MID is put in the bundle.
				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				bundle.putInt("type", CurrrentType.getTypeID());
				intent.putExtras(bundle);
				intent.setClass(this, WeekScheduleSettingTimeActivity.class);
				startActivityForResult(intent, REQUEST_CODE_Schedule_EDIT);
				break;
			}
			// The back image set up in onCreate was given this activity as its listener.
			case R.id.imgbtn_bar_left:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without extras are ignored, including a cancelled edit that returns no data.
		if (data == null || data.getExtras() == null) {
			return;
		}
		final Bundle bundle = data.getExtras();
		if (requestCode == REQUEST_CODE_Schedule_EDIT && resultCode == RESULT_OK) {
			// A fresh entry is built from the returned values instead of updating the old object.
			final Schedule_Activity.WeekScheduleData scheduData = new Schedule_Activity.WeekScheduleData();

			final int stathour = bundle.getInt("StatHour");
			final int statminute = bundle.getInt("StatMinute");
			final int endhour = bundle.getInt("endHour");
			final int endminute = bundle.getInt("endMinute");
			// The weekday array is stored as returned and is null if the key is absent.
			final int[] weekday = bundle.getIntArray("WeekDay");
			scheduData.Schedule_Stat_Hour = stathour;
			scheduData.Schedule_Stat_Minute = statminute;
			scheduData.Schedule_end_Hour = endhour;
			scheduData.Schedule_end_Minute = endminute;
			scheduData.Schedule_Week = weekday;
			scheduData.Schedule_UID = GCMDevUID;
			scheduData.Schedule_MID = bundle.getInt("MID");
			final int index = bundle.getInt("index");
			// Index -1 appends a new schedule; any other index replaces the entry at that
			// position, keeping list order. A Bundle returns 0 for a missing index key.
			if (index == -1) {
				Schedule_Activity.mWeekSchedule.add(scheduData);
			}
			else {
				Schedule_Activity.mWeekSchedule.remove(index);
				Schedule_Activity.mWeekSchedule.add(index, scheduData);
			}
			// After any accepted edit, the list screen reports OK and closes, returning control to
			// its caller.
			setResult(RESULT_OK);
			finish();
		}
	}

}
