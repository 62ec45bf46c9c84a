/*
 * Edits one date-range schedule entry (start and end hour, a date span, and either a temperature
 * or, for plugs, an on/off flag) and hands the result back to the calling screen as intent extras.
 * onCreate picks the entry by the "index" extra. An existing entry is taken from the shared
 * Schedule_Activity.mDateSchedule list and edited in place, with a snapshot kept in mBackup so
 * that back or the left bar button can undo the edits; index -1 builds a fresh entry instead.
 * findView wires the widgets, the calendar and temperature sub-screens report back through
 * onActivityResult, and both save and delete finish with RESULT_OK and the same set of keys.
 */
package com.lormeto.SmartHome.activity.settings.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.radiator.Activity_Radiator_numberpicker;
import com.lormeto.SmartHome.activity.settings.calendar.ClanderTestActivity;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as the listener to showRightButton and showLeftImageButton; onClick dispatches on the two
 * bar button ids.
 */
public class DateScheduleSettingTimeActivity extends GiSherlockActivity implements
		View.OnClickListener {
	private TimePicker timePicker_schedule_time_star, timePicker_schedule_time_end;
	/**
	 * Entry being edited; for an existing index it is the very object held in
	 * Schedule_Activity.mDateSchedule, so every field write here changes the shared list
	 * immediately.
	 */
	private Schedule_Activity.DateScheduleData mSchendu;
	/**
	 * Field-by-field snapshot taken on open; null for a new entry, in which case cancelling has
	 * nothing to restore.
	 */
	private Schedule_Activity.DateScheduleData mBackup;
	private TextView stat_time_text, end_time_text;
	/**
	 * Position in Schedule_Activity.mDateSchedule, or -1 when creating a new entry.
	 */
	private int index;
	private LinearLayout ll_date, ll_temperature, ll_plug;
	private TextView txt_date, txt_temperature;
	private Button button_delete;
	private Switch Plugswitch_setting;
	/**
	 * Request codes told apart in onActivityResult; REQUEST_TIMEPICKER is the one used for the
	 * temperature number picker.
	 */
	public static final int REQUEST_CLANDER = 1;
	public static final int REQUEST_TIMEPICKER = 2;
	/**
	 * Scratch values parsed from the calendar result; only written and read inside
	 * onActivityResult before being split into the entry's year halves.
	 */
	private int year_start = 0;
	private int month_start = 0;
	private int day_start = 0;
	private int year_end = 0;
	private int month_end = 0;
	private int day_end = 0;
	/**
	 * Accessory kind from the "type" extra; PLUG turns the editor into an on/off switch with a
	 * raw-int result, any other type shows the temperature row.
	 */
	private AccessoryType CurrrentType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showRightButton(true, this, getResources().getText(R.string.save).toString());
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		title.setText(getResources().getText(R.string.txt_date_schedule).toString());
		title.setTextSize(20);
		this.setContentView(R.layout.activity_date_schedule_sting);
		Bundle bundle = getIntent().getExtras();
		// A missing "type" extra reads as 0 before mapping, since getInt is called without a
		// default.
		CurrrentType = AccessoryType.map(bundle.getInt("type"));
		index = bundle.getInt("index", -1);
		Log.i("TocoText", "  onCreate  ----index:" + index);
		// Existing entry: edit the list's own object and keep a copy so that cancelling can put
		// the old values back.
		if (index != -1) {
			mSchendu = Schedule_Activity.mDateSchedule.get(index);
			mBackup = new Schedule_Activity.DateScheduleData();
			copySchedule(mSchendu, mBackup);
		} else {
			mSchendu = new Schedule_Activity.DateScheduleData();
		}
		findView();
	}
    public boolean onKeyDown (int keyCode, KeyEvent event) {
    	// Back cancels: restore the snapshot into the shared entry, then report result code 1,
    	// which is neither RESULT_OK nor RESULT_CANCELED, so the caller can tell a cancel from a
    	// save.
    	if(keyCode==KeyEvent.KEYCODE_BACK) {	
			if (mBackup != null) copySchedule(mBackup, mSchendu);
			this.setResult(1);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    	}
    	return super.onKeyDown(keyCode, event);
    }
	private void findView() {
		timePicker_schedule_time_star = (TimePicker) this
				.findViewById(R.id.stat_time);
		timePicker_schedule_time_end = (TimePicker) this
				.findViewById(R.id.end_time);
		timePicker_schedule_time_star.setIs24HourView(true);
		timePicker_schedule_time_end.setIs24HourView(true);
		stat_time_text = (TextView) this.findViewById(R.id.stat_time_text);
		end_time_text = (TextView) this.findViewById(R.id.end_time_text);
		txt_date = (TextView) this.findViewById(R.id.txt_date);
		ll_date = (LinearLayout) this.findViewById(R.id.ll_date);
		ll_temperature = (LinearLayout) this.findViewById(R.id.ll_temperature);
		txt_temperature = (TextView) this.findViewById(R.id.txt_temperature);
		ll_plug = (LinearLayout) this.findViewById(R.id.ll_plug);
		Plugswitch_setting = (Switch) this.findViewById(R.id.Plugswitch_setting);
		
		button_delete = (Button) this.findViewById(R.id.button_delete);
		button_delete.setOnClickListener(v -> {
			showDialogDelete();
		});
		
		ll_date.setOnClickListener(v -> {
			String start = initDateStart();
			String end = initDateEnd();
			// Seed the calendar's static selection only when the entry has a date; an entry whose
			// start and end fields are all zero formats as "00-0-0" on both ends, and then
			// chooseday keeps whatever it held before.
			if (!start.equals("00-0-0") || !end.equals("00-0-0")) {
				ClanderTestActivity.chooseday[0] = start;
				ClanderTestActivity.chooseday[1] = end;
			}
			Intent intent = new Intent();
			intent.setClass(this, ClanderTestActivity.class);
			startActivityForResult(intent, DateScheduleSettingTimeActivity.REQUEST_CLANDER);
		});
		if (mSchendu != null) {
			// Pickers are positioned only for an existing entry; a new one leaves them at their
			// initial time.
			if(index!=-1) {
				timePicker_schedule_time_star.setCurrentHour(mSchendu.Schedule_Stat_Hour);
				timePicker_schedule_time_star.setCurrentMinute(mSchendu.Schedule_Stat_Minute);
				timePicker_schedule_time_end.setCurrentHour(mSchendu.Schedule_end_Hour);
				timePicker_schedule_time_end.setCurrentMinute(mSchendu.Schedule_end_Minute);
			}
			String text_RealStart = Schedule_Util.getTimeTo24hour(mSchendu.Schedule_Stat_Hour,
						mSchendu.Schedule_Stat_Minute);
			stat_time_text.setText(text_RealStart);
			String text_RealEnd = Schedule_Util.getTimeTo24hour(mSchendu.Schedule_end_Hour,
						mSchendu.Schedule_end_Minute);
			end_time_text.setText(text_RealEnd);
			// A null from Schedule_Activity.getEnglishDate for the start month shows a placeholder
			// instead of a range.
			if(Schedule_Activity.getEnglishDate(mSchendu.Start_Month )==null){
				 txt_date.setText(" -- --"); 
			}else {
				 txt_date.setText(getDate(mSchendu.Start_Month,
							mSchendu.Start_Date, mSchendu.End_Month,
							mSchendu.End_Date)); 
			}
	
			// For plugs the tempreature field holds the switch state, 1 for on and 0 for off, and
			// the temperature row is hidden.
			if (CurrrentType == AccessoryType.PLUG) {
				ll_temperature.setVisibility(View.GONE);
				Plugswitch_setting.setChecked(mSchendu.tempreature == 1 ? true : false);
				Plugswitch_setting.setOnCheckedChangeListener((buttonView, isChecked) -> {
				    if(isChecked){  
			        	mSchendu.tempreature = 1;
				    }else{
				    	mSchendu.tempreature = 0;
				    }
				});
			} else {
				ll_plug.setVisibility(View.GONE);
				// Opens the number picker with the current value formatted by
				// Schedule_Activity.getTemperature; the choice comes back under
				// REQUEST_TIMEPICKER.
				ll_temperature.setOnClickListener(v -> {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title",getString(R.string.title_activity_temperature));
					bundle.putString("type","temperature");
					bundle.putString("Temperature", Schedule_Activity.getTemperature(mSchendu.tempreature));
					intent.putExtras(bundle);
					intent.setClass(this, 	Activity_Radiator_numberpicker.class);
					startActivityForResult(intent,DateScheduleSettingTimeActivity.REQUEST_TIMEPICKER);
				});						
				txt_temperature.setText(Schedule_Activity.getTemperature(mSchendu.tempreature));
			}
		}
		// Hide the minute spinners and dividers so that only whole hours can be picked.
		setNumberPickerTextSize(timePicker_schedule_time_star);
		setNumberPickerTextSize(timePicker_schedule_time_end);

		timePicker_schedule_time_star
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// The picker's minute is ignored: convertminute(0, type) returns 0 for
						// every type, so the stored time is always on the hour; picking hour 7
						// stores 7:00 and shows "7:00".
						int realminute = Schedule_Util.convertminute(0,CurrrentType);
						String text_Real = Schedule_Util.getTimeTo24hour(
								hourOfDay, realminute);
						stat_time_text.setText(text_Real);
						mSchendu.Schedule_Stat_Hour = hourOfDay;
						mSchendu.Schedule_Stat_Minute = realminute;
					}
				});

		timePicker_schedule_time_end
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// Same rule as the start picker: the minute is forced to 0.
						int realminute = Schedule_Util.convertminute(0,CurrrentType);
						String text_Real = Schedule_Util.getTimeTo24hour(
								hourOfDay, realminute);
						end_time_text.setText(text_Real);
						mSchendu.Schedule_end_Hour = hourOfDay;
						mSchendu.Schedule_end_Minute = realminute;

					}
				});

		// Toggles the start picker and hides the end one, so at most one picker is open.
		stat_time_text.setOnClickListener(v -> {
			if (timePicker_schedule_time_star.getVisibility() != View.VISIBLE) {
				timePicker_schedule_time_star.setVisibility(View.VISIBLE);
				timePicker_schedule_time_end.setVisibility(View.GONE);
				// A stored 0:00 is treated as unset and replaced by the hour the picker currently
				// shows, because no change event fires until the user scrolls.
				if (mSchendu.Schedule_Stat_Hour == 0
						&& mSchendu.Schedule_Stat_Minute == 0) {
					int hours = timePicker_schedule_time_star
							.getCurrentHour();
					int realminute = Schedule_Util.convertminute(0,CurrrentType);
					String text_Real = Schedule_Util.getTimeTo24hour(
							hours, realminute);
					stat_time_text.setText(text_Real);
					mSchendu.Schedule_Stat_Hour = hours;
					mSchendu.Schedule_Stat_Minute = realminute;
				}
			} else {
				timePicker_schedule_time_star.setVisibility(View.GONE);
			}
		});
		// Mirror of the start label handler, for the end time.
		end_time_text.setOnClickListener(v -> {
			if (timePicker_schedule_time_end.getVisibility() != View.VISIBLE) {
				timePicker_schedule_time_end.setVisibility(View.VISIBLE);
				timePicker_schedule_time_star.setVisibility(View.GONE);
				if (mSchendu.Schedule_end_Hour == 0
						&& mSchendu.Schedule_end_Minute == 0) {
					int hours = timePicker_schedule_time_end
							.getCurrentHour();
					int realminute = Schedule_Util.convertminute(0,CurrrentType);
					String text_Real = Schedule_Util
							.getTimeTo24hour(
									hours, realminute);
					end_time_text.setText(text_Real);
					mSchendu.Schedule_end_Hour = hours;
					mSchendu.Schedule_end_Minute = realminute;
				}
			} else {
				timePicker_schedule_time_end.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Copies every schedule field except Schedule_MID, so restoring a snapshot keeps the entry's
	 * id; used both to take the backup and to undo edits.
	 */
	private static void copySchedule(Schedule_Activity.DateScheduleData from, Schedule_Activity.DateScheduleData to) {
		to.isOpen = from.isOpen;
		to.Schedule_Stat_Hour = from.Schedule_Stat_Hour;
		to.Schedule_Stat_Minute = from.Schedule_Stat_Minute;
		to.Schedule_end_Hour = from.Schedule_end_Hour;
		to.Schedule_end_Minute = from.Schedule_end_Minute;
		to.Start_Year_High = from.Start_Year_High;
		to.Start_Year_low = from.Start_Year_low;
		to.Start_Month = from.Start_Month;
		to.Start_Date = from.Start_Date;
		to.End_Year_High = from.End_Year_High;
		to.End_Year_Low = from.End_Year_Low;
		to.End_Month = from.End_Month;
		to.End_Date = from.End_Date;
		to.tempreature = from.tempreature;
	}

	/**
	 * Asks for confirmation; the negative button is given the dlgDeleteSnapshotYes text and runs
	 * deleteSchedule, while the positive one only dismisses the dialog.
	 */
	private void showDialogDelete() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(DateScheduleSettingTimeActivity.this, R.style.HoloAlertDialog));
		TextView text = new TextView(DateScheduleSettingTimeActivity.this);
		// 10dp side padding and 20dp top and bottom padding, converted to pixels for the screen
		// density; at density 2, 10dp becomes 20px.
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		text.setPadding(left, top, right, bottom);
		text.setTextSize(20);
		text.setGravity(Gravity.CENTER);
		text.setText(getString(R.string.text_schedule_remove_hint));
		dialog.setView(text);
		dialog.setNegativeButton(StringUtils.setTxtColor(DateScheduleSettingTimeActivity.this, getString(R.string.dlgDeleteSnapshotYes)), (dialogInterface, which) -> deleteSchedule());
		dialog.setPositiveButton(StringUtils.setTxtColor(DateScheduleSettingTimeActivity.this, getString(R.string.dlgDeleteSnapshotNo)), null);
		dialog.show();
	}
	
	/**
	 * Deleting does not remove the entry: it switches it off and zeroes the times and dates while
	 * keeping the years, MID and temperature, then returns them with the same keys and RESULT_OK
	 * as a save.
	 */
	private void deleteSchedule(){
		mSchendu.isOpen = false;
		mSchendu.Schedule_Stat_Hour = 0;
		mSchendu.Schedule_Stat_Minute = 0;
		mSchendu.Schedule_end_Hour = 0;
		mSchendu.Schedule_end_Minute = 0;
		mSchendu.Start_Month = 0;
		mSchendu.Start_Date = 0;
		mSchendu.End_Month = 0;
		mSchendu.End_Date = 0;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("MID", mSchendu.Schedule_MID);
		bundle.putInt("Start_Year_High", mSchendu.Start_Year_High);
		bundle.putInt("Start_Year_low", mSchendu.Start_Year_low);
		bundle.putInt("Start_Month", mSchendu.Start_Month);
		bundle.putInt("Start_Date", mSchendu.Start_Date);
		bundle.putInt("StatHour", mSchendu.Schedule_Stat_Hour);
		bundle.putInt("StatMinute", mSchendu.Schedule_Stat_Minute);
		bundle.putInt("End_Year_High", mSchendu.End_Year_High);
		bundle.putInt("End_Year_Low", mSchendu.End_Year_Low);
		bundle.putInt("End_Month", mSchendu.End_Month);
		bundle.putInt("End_Date", mSchendu.End_Date);
		bundle.putInt("endHour", mSchendu.Schedule_end_Hour);
		bundle.putInt("endMinute", mSchendu.Schedule_end_Minute);
	
		// Plugs send the raw 0/1 flag as text; other types send the value formatted by
		// Schedule_Activity.getTemperature.
		if (CurrrentType == AccessoryType.PLUG) {
			bundle.putString("temperature", mSchendu.tempreature + "");
		} else {
			bundle.putString("temperature", Schedule_Activity.getTemperature(mSchendu.tempreature));
		}
		
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		// Left bar button cancels like the back key, but without the slide animation.
		case R.id.imgbtn_bar_left: {
			if (mBackup != null) copySchedule(mBackup, mSchendu);
			this.setResult(1);
			finish();
			break;
		}
		case R.id.txt_bar_right:
			// Times are compared in minutes since midnight and the end must be strictly later.
			// Start 8:00 (480) with end 8:00 (480), or an overnight 22:00 to 6:00 (1320 vs 360),
			// is refused with a toast and the screen stays open.
			int stattime = mSchendu.Schedule_Stat_Hour * 60 + mSchendu.Schedule_Stat_Minute;
			int endtime = mSchendu.Schedule_end_Hour * 60 + mSchendu.Schedule_end_Minute;
			if (endtime > stattime) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Same key set and order as deleteSchedule.
				bundle.putInt("MID", mSchendu.Schedule_MID);
				bundle.putInt("Start_Year_High", mSchendu.Start_Year_High);
				bundle.putInt("Start_Year_low", mSchendu.Start_Year_low);
				bundle.putInt("Start_Month", mSchendu.Start_Month);
				bundle.putInt("Start_Date", mSchendu.Start_Date);
				bundle.putInt("StatHour", mSchendu.Schedule_Stat_Hour);
				bundle.putInt("StatMinute", mSchendu.Schedule_Stat_Minute);
				bundle.putInt("End_Year_High", mSchendu.End_Year_High);
				bundle.putInt("End_Year_Low", mSchendu.End_Year_Low);
				bundle.putInt("End_Month", mSchendu.End_Month);
				bundle.putInt("End_Date", mSchendu.End_Date);
				bundle.putInt("endHour", mSchendu.Schedule_end_Hour);
				bundle.putInt("endMinute", mSchendu.Schedule_end_Minute);
		
				
				if (CurrrentType == AccessoryType.PLUG) {
					bundle.putString("temperature", mSchendu.tempreature + "");
				} else {
					bundle.putString("temperature", Schedule_Activity.getTemperature(mSchendu.tempreature));
				}
				
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, getText(R.string.tips_schedule_setting_failed), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// resultCode -1 is Activity.RESULT_OK; a cancelled or empty calendar result leaves the
		// dates untouched.
		case REQUEST_CLANDER: {
			if (resultCode == -1 && data != null) {
				Bundle bundle = data.getExtras();
				String start = bundle.getString("start");
				String end = bundle.getString("end");
				// The "start" and "end" strings are split on "-" into year, month and day; each
				// must hold three integer parts, or parseInt or the array index throws.
				year_start = Integer.parseInt(start.split("-")[0]);
				month_start = Integer.parseInt(start.split("-")[1]);
				day_start = Integer.parseInt(start.split("-")[2]);
				year_end = Integer.parseInt(end.split("-")[0]);
				month_end = Integer.parseInt(end.split("-")[1]);
				day_end = Integer.parseInt(end.split("-")[2]);

				// Years are stored as two halves: 1234 becomes high 12 and low 34.
				mSchendu.Start_Year_High = year_start / 100;
				mSchendu.Start_Year_low = year_start % 100;
				mSchendu.Start_Month = month_start;
				mSchendu.Start_Date = day_start;
				mSchendu.End_Year_High = year_end / 100;
				mSchendu.End_Year_Low = year_end % 100;
				mSchendu.End_Month = month_end;
				mSchendu.End_Date = day_end;
				txt_date.setText(getDate(mSchendu.Start_Month,
						mSchendu.Start_Date, mSchendu.End_Month,
						mSchendu.End_Date));
			} 
		}
			break;
		case REQUEST_TIMEPICKER: {
			// The picker returns the temperature as text; it is converted back to the stored int
			// and shown with a degree Celsius sign appended.
			if (resultCode == -1 && data != null) {
				Bundle bundle = data.getExtras();
				String temperature =  bundle.getString("temperature");
				int temText = Schedule_Activity.getTemperature(temperature);
				mSchendu.tempreature = temText;
				txt_temperature.setText(temperature+"\u2103");
				
			} 
		}
			break;
		}

	}
	
	// Hides the minute spinner of the picker so only the hour can be chosen
	private void setNumberPickerTextSize(ViewGroup timePicker){

		   List<NumberPicker> mNumberPickers = findNumberPicker(timePicker);

		   for(NumberPicker mNumberPicker : mNumberPickers){
			   
		    // The minute spinner is identified by its resource id name appearing in the view's
		    // string form.
		    if(mNumberPicker.toString().contains("id/minute")){
		     mNumberPicker.setVisibility(View.GONE);
		    }
		   
		   }

		}



		// Collects the NumberPickers inside the view tree and hides the divider views on the way
		private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){

		   List<NumberPicker> npList = new ArrayList<NumberPicker>();

		   View child = null;

		    // Walks the children in order; a nested LinearLayout that yields any pickers ends the
		    // search and its list is returned, so pickers and dividers in later siblings are not
		    // visited.
		    for(int i = 0; i < viewGroup.getChildCount(); i++){

		    child = viewGroup.getChildAt(i);
		    // Divider views are hidden as a side effect, whatever their type.
		    if(child.toString().contains("id/divider")){
		    	child.setVisibility(View.GONE);
		    }
		    if(child instanceof NumberPicker){

		      npList.add((NumberPicker) child);

		    }

		    else if(child instanceof LinearLayout){

		      List<NumberPicker> result = findNumberPicker((ViewGroup)child);

		      if(result.size() > 0){

		        return result;

		      }

		    }

		   }

		   return npList;

		}
	/**
	 * Builds "<yearHigh><yearLow>-<month>-<day>" from the entry's start fields with no padding;
	 * all zeros give "00-0-0".
	 */
	private String initDateStart() {
		Log.i("Aldo", "mSchendu.Start_Year_High = " + mSchendu.Start_Year_High
				+ " mSchendu.Start_Year_low = " + mSchendu.Start_Year_low
				+ " mSchendu.Start_Month = " + mSchendu.Start_Month
				+ " mSchendu.Start_Date = " + mSchendu.Start_Date);
		StringBuilder str = new StringBuilder();
		str.append(mSchendu.Start_Year_High);
		str.append(mSchendu.Start_Year_low);
		str.append("-");
		str.append(mSchendu.Start_Month);
		str.append("-");
		str.append(mSchendu.Start_Date);
		Log.i("Aldo", " str = " + str.toString());
		return str.toString();

	}

	/**
	 * Same format as initDateStart, built from the end fields.
	 */
	private String initDateEnd() {
		Log.i("Aldo", "mSchendu.End_Year_High = " + mSchendu.End_Year_High
				+ " mSchendu.End_Year_Low = " + mSchendu.End_Year_Low
				+ " mSchendu.End_Month = " + mSchendu.End_Month
				+ " mSchendu.Start_Date = " + mSchendu.End_Date);
		StringBuilder str = new StringBuilder();
		str.append(mSchendu.End_Year_High);
		str.append(mSchendu.End_Year_Low);
		str.append("-");
		str.append(mSchendu.End_Month);
		str.append("-");
		str.append(mSchendu.End_Date);
		Log.i("Aldo", " endstr = " + str.toString());
		return str.toString();

	}

	/**
	 * Same month gives one label: months 3 and 3 with days 5 and 9 give a space, the month-3 label
	 * and " 5～9". Different months repeat a label before the end day.
	 */
	private String getDate(int start_month, int start_date, int end_month,
			int end_date) {
		String date = " -- --";
		if(getMonth(start_month)==null)
		return date;
		if (start_month == end_month) {
			date = " " + getMonth(start_month) + " " + start_date + "～"
					+ end_date;
		} else {
			date = " " + getMonth(start_month) + " " + start_date + "～"
					+ getMonth(end_month) + " " + end_date;
		}

		return date;
	}

	/**
	 * Returns the resource label for months 1 to 12 and the literal "Jan" for any other value,
	 * such as 0 after a delete.
	 */
	public String getMonth(int mMonth) {
		String str = "Jan";
		switch (mMonth) {
		case 1:
			str = getText(R.string.txt_jan).toString();
			break;
		case 2:
			str = getText(R.string.txt_feb).toString();
			break;
		case 3:
			str = getText(R.string.txt_mar).toString();
			break;
		case 4:
			str = getText(R.string.txt_apr).toString();
			break;
		case 5:
			str = getText(R.string.txt_may).toString();
			break;
		case 6:
			str = getText(R.string.txt_jun).toString();
			break;
		case 7:
			str = getText(R.string.txt_jul).toString();
			break;
		case 8:
			str = getText(R.string.txt_aug).toString();
			break;
		case 9:
			str = getText(R.string.txt_sep).toString();
			break;
		case 10:
			str = getText(R.string.txt_oct).toString();
			break;
		case 11:
			str = getText(R.string.txt_nov).toString();
			break;
		case 12:
			str = getText(R.string.txt_dec).toString();
			break;
		}
		return str;
	}
}
