/*
 * Edits one weekly schedule entry, made of a start time, an end time and a set of weekdays, and
 * hands it back to the calling screen as activity result extras. onCreate reads the accessory type
 * and an optional index from the intent. It then copies the entry at that index from
 * Schedule_Activity.mWeekSchedule, or starts a fresh one. findView loads that copy into the time
 * pickers, time labels and day check marks, and attaches the listeners, which write every change
 * into the copy. The right bar button checks the copy and returns it with RESULT_OK, the delete
 * dialog returns zeroed times with RESULT_OK, and back returns result code 1.
 */
package com.lormeto.SmartHome.activity.settings.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves the bar buttons and the seven day rows, which findView registers with this.
 * The pickers, labels and delete button get their own listeners.
 */
public class WeekScheduleSettingTimeActivity extends GiSherlockActivity implements
		View.OnClickListener {
	
	/**
	 * Tapping one of these rows toggles its day. The matching *_img check mark's visibility, not a
	 * separate flag, records whether that day is on.
	 */
	private LinearLayout toggleBtn_weekly_Sun, toggleBtn_weekly_Mon,
			toggleBtn_weekly_Tue, toggleBtn_weekly_Wed, toggleBtn_weekly_Thu,
			toggleBtn_weekly_Fri, toggleBtn_weekly_Sat;
	
	private TextView stat_time_text, end_time_text;
	private TimePicker timePicker_schedule_time_star, 
			timePicker_schedule_time_end;
	private Button button_delete;
	/**
	 * Working copy of the schedule being edited. Every listener writes here, and only the result
	 * intent carries it back to the caller.
	 */
	private Schedule_Activity.WeekScheduleData mSchendu;
	private ImageView sundey_img, mondey_img, tuesdey_img, wednesdey_img,
			thursdey_img, fridey_img, saturdey_img;
	/**
	 * Position of the edited entry in Schedule_Activity.mWeekSchedule, sent back as "index". It
	 * stays -1 when the intent has no "index" extra, which is the new-entry case.
	 */
	private int index = -1;
	private AccessoryType CurrrentType;
	private LinearLayout ll_plug;
	/**
	 * Labels for the six minute steps of a non-PLUG picker. Picker value n shows minuts[n], so
	 * value 3 reads "30".
	 */
	private final String[] minuts = { "00", "10", "20", "30", "40",
			"50" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.showRightButton(true, this, getResources()
				.getText(R.string.title_schedule_save).toString());
		this.showLeftImageButton(true, this, R.drawable.btn_back_n);
		setContentView(R.layout.activity_schedule_sting);
		this.title.setText(getText(R.string.txt_week_schedule));
		title.setTextSize(20f);
		Bundle bundle = this.getIntent().getExtras();
		// The type decides the minute granularity and whether the plug row is shown, so it must be
		// set before findView runs.
		CurrrentType = AccessoryType.map(bundle.getInt("type"));
		if (bundle.containsKey("index") == true) {
			index = bundle.getInt("index");
			// A copy, so a cancelled edit leaves the shared entry as it was.
			Schedule_Activity.WeekScheduleData d = Schedule_Activity.mWeekSchedule.get(index);
			mSchendu = new Schedule_Activity.WeekScheduleData(d.Schedule_Stat_Hour, d.Schedule_Stat_Minute,
					d.Schedule_end_Hour, d.Schedule_end_Minute, d.Schedule_Week.clone(), d.Plug_Switch, d.Schedule_UID, d.Schedule_MID);
		} else {
			// Without an index the entry comes from the no-argument constructor and index stays
			// -1.
			mSchendu = new Schedule_Activity.WeekScheduleData();
		}
		// findView reads mSchendu, so it runs only after the copy or the fresh entry exists.
		findView();
	}

	/**
	 * Shows a centred confirmation text with 10dp side padding and 20dp top and bottom padding,
	 * converted to pixels for the screen density. Only the positive button deletes; the negative
	 * button just closes the dialog.
	 */
	private void showDialogDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder( 
				new ContextThemeWrapper(WeekScheduleSettingTimeActivity.this,
						R.style.HoloAlertDialog));
		TextView text = new TextView(WeekScheduleSettingTimeActivity.this);
		int p1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		int p2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		text.setPadding(p1, p2, p1, p2);
		text.setTextSize(20f);
		text.setGravity(Gravity.CENTER);
		text.setText(getString(R.string.text_schedule_remove_hint));
		builder.setView(text);
		builder.setPositiveButton(
				StringUtils.setTxtColor(this, getString(R.string.dlgDeleteSnapshotYes)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteSchedule();
					}
				});
		builder.setNegativeButton(StringUtils.setTxtColor(this, getString(R.string.dlgDeleteSnapshotNo)),
				null);
		builder.show();
	}

	/**
	 * Clears isOpen and zeroes the four times, then returns the same extras as a save with
	 * RESULT_OK: index, MID, the weekday array and all-zero times. Unlike a save, no time order or
	 * weekday check is made here.
	 */
	private void deleteSchedule() {
		mSchendu.isOpen = false;
		mSchendu.Schedule_Stat_Hour = 0;
		mSchendu.Schedule_Stat_Minute = 0;
		mSchendu.Schedule_end_Hour = 0;
		mSchendu.Schedule_end_Minute = 0;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putInt("MID", mSchendu.Schedule_MID);
		bundle.putInt("StatHour", mSchendu.Schedule_Stat_Hour);
		bundle.putInt("StatMinute", mSchendu.Schedule_Stat_Minute);
		bundle.putInt("endHour", mSchendu.Schedule_end_Hour);
		bundle.putInt("endMinute", mSchendu.Schedule_end_Minute);
		bundle.putIntArray("WeekDay", mSchendu.Schedule_Week);
		intent.putExtras(bundle);

		this.setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Back leaves with result code 1, the same code the bar's left button sends, not RESULT_OK.
	 * The edits held in mSchendu are dropped with the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(1);
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findView() {
		timePicker_schedule_time_star = (TimePicker) this
				.findViewById(R.id.stat_time);
		timePicker_schedule_time_end = (TimePicker) this
				.findViewById(R.id.end_time);
		// The 24-hour view lets the hour picker hold 0–23 directly, matching the hour fields
		// stored in mSchendu.
		timePicker_schedule_time_star.setIs24HourView(true);
		timePicker_schedule_time_end.setIs24HourView(true);
		stat_time_text = (TextView) this.findViewById(R.id.stat_time_text);
		end_time_text = (TextView) this.findViewById(R.id.end_time_text);
		button_delete = (Button) findViewById(R.id.button_delete);
		button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogDelete();
			}
		});
		// 按星期的
		toggleBtn_weekly_Sun = (LinearLayout) findViewById(R.id.sunday);
		toggleBtn_weekly_Mon = (LinearLayout) findViewById(R.id.monday);
		toggleBtn_weekly_Tue = (LinearLayout) findViewById(R.id.tuseday);
		toggleBtn_weekly_Wed = (LinearLayout) findViewById(R.id.wednesday);
		toggleBtn_weekly_Thu = (LinearLayout) findViewById(R.id.thursday);
		toggleBtn_weekly_Fri = (LinearLayout) findViewById(R.id.friday);
		toggleBtn_weekly_Sat = (LinearLayout) findViewById(R.id.saturday);
		ll_plug = (LinearLayout) findViewById(R.id.ll_plug);
		// The plug row is hidden for every accessory type other than PLUG.
		if (CurrrentType != AccessoryType.PLUG) {
			ll_plug.setVisibility(8);
		}
		sundey_img = (ImageView) findViewById(R.id.sundey_img);
		mondey_img = (ImageView) findViewById(R.id.mondey_img);
		tuesdey_img = (ImageView) findViewById(R.id.tusedey_img);
		wednesdey_img = (ImageView) findViewById(R.id.wednesdey_img);
		thursdey_img = (ImageView) findViewById(R.id.thursdey_img);
		fridey_img = (ImageView) findViewById(R.id.fridey_img);
		saturdey_img = (ImageView) findViewById(R.id.saturdey_img);
		/**
		 * 初始化数值调出表格
		 */
		// The minute pickers show tens for every type but PLUG, so they take the stored minute / 10.
		setNumberPickerTextSize(timePicker_schedule_time_star);
		setNumberPickerTextSize(timePicker_schedule_time_end);
		// Example: a stored start minute of 40 sets the picker to 4, shown as "40". For PLUG div
		// is 1, so a minute of 25 is set as 25. setNumberPickerTextSize must run first so the
		// minute picker already has its 0–5 range.
		int div = CurrrentType == AccessoryType.PLUG ? 1 : 10;
		timePicker_schedule_time_star.setCurrentHour(mSchendu.Schedule_Stat_Hour);
		timePicker_schedule_time_star.setCurrentMinute(mSchendu.Schedule_Stat_Minute / div);
		timePicker_schedule_time_end.setCurrentHour(mSchendu.Schedule_end_Hour);
		timePicker_schedule_time_end.setCurrentMinute(mSchendu.Schedule_end_Minute / div);
		// The labels show the stored values, not the picker values, so they match what a save
		// would send.
		String dateS = Schedule_Util.getTimeTo24hour(mSchendu.Schedule_Stat_Hour, mSchendu.Schedule_Stat_Minute);
		stat_time_text.setText(dateS);
		String dateE = Schedule_Util.getTimeTo24hour(mSchendu.Schedule_end_Hour, mSchendu.Schedule_end_Minute);
		end_time_text.setText(dateE);

		// Each weekday flag is a single bit; its binary digits read as a decimal number identify the day
		int dayOfBinary;
		for (int z = 0; z < mSchendu.Schedule_Week.length; z++) {
			dayOfBinary = mSchendu.Schedule_Week[z];
			// Example: Wednesday is stored as 8, toBinaryString gives "1000", and parsing that in
			// base 10 gives 1000, the Wednesday case. An unset slot holds 0, parses to 0 and falls
			// to default, leaving that check mark as the layout set it.
			int day = Integer.parseInt(Integer.toBinaryString(dayOfBinary), 10);
			switch (day) {
			case 1:
				sundey_img.setVisibility(View.VISIBLE);
				break;
			case 10:
				mondey_img.setVisibility(View.VISIBLE);
				break;
			case 100:
				tuesdey_img.setVisibility(View.VISIBLE);
				break;
			case 1000:
				wednesdey_img.setVisibility(View.VISIBLE);
				break;
			case 10000:
				thursdey_img.setVisibility(View.VISIBLE);
				break;
			case 100000:
				fridey_img.setVisibility(View.VISIBLE);
				break;
			case 1000000:
				saturdey_img.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		// -------- time picker listener ----------
		timePicker_schedule_time_star
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hour,
							int minute) {
						// The raw picker minute, a step index for non-PLUG types, goes through
						// Schedule_Util.convertminute with the type before it is shown or stored,
						// so the label and the data get the same converted value.
						minute = Schedule_Util.convertminute(minute,
								CurrrentType);
						String date = Schedule_Util.getTimeTo24hour(hour,
								minute);
						stat_time_text.setText(date);
						mSchendu.Schedule_Stat_Hour = hour;
						mSchendu.Schedule_Stat_Minute = minute;
					}
				});

		timePicker_schedule_time_end
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hour,
							int minute) {
						// Same conversion as the start picker, so the end time is stored in the
						// same units and the save check compares like with like.
						minute = Schedule_Util.convertminute(minute,
								CurrrentType);
						String date = Schedule_Util.getTimeTo24hour(hour,
								minute);
						end_time_text.setText(date);
						mSchendu.Schedule_end_Hour = hour;
						mSchendu.Schedule_end_Minute = minute;
					}
				});

		stat_time_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a label toggles its picker, and opening one picker closes the other.
				if (timePicker_schedule_time_star.getVisibility() == View.VISIBLE) {// 已经打开,则关闭
					timePicker_schedule_time_star.setVisibility(View.GONE);
				} else {// 关闭
					timePicker_schedule_time_star.setVisibility(View.VISIBLE);
					timePicker_schedule_time_end.setVisibility(View.GONE);
					// A stored 0:00 is taken as unset, so the picker's current time is copied into
					// the label and the data. Otherwise nothing would be stored until the user
					// moved the picker and the change listener fired.
					if (mSchendu.Schedule_Stat_Hour == 0
							&& mSchendu.Schedule_Stat_Minute == 0) {
						int hour = timePicker_schedule_time_star
								.getCurrentHour();
						int minute = Schedule_Util
								.convertminute(
										timePicker_schedule_time_star
												.getCurrentMinute(),
										CurrrentType);
						String date = Schedule_Util.getTimeTo24hour(hour,
								minute);
						stat_time_text.setText(date);
						mSchendu.Schedule_Stat_Hour = hour;
						mSchendu.Schedule_Stat_Minute = minute;
					}
				}
			}
		});

		end_time_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timePicker_schedule_time_end.getVisibility() == View.VISIBLE) {// 已经打开
					timePicker_schedule_time_end.setVisibility(View.GONE);// 则关闭
				} else {// 关闭
					timePicker_schedule_time_end.setVisibility(View.VISIBLE);
					timePicker_schedule_time_star.setVisibility(View.GONE);
					// Same unset-0:00 handling as the start label, applied to the end time.
					if (mSchendu.Schedule_end_Hour == 0
							&& mSchendu.Schedule_end_Minute == 0) {
						int hour = timePicker_schedule_time_end
								.getCurrentHour();
						int minute = Schedule_Util.convertminute(
								timePicker_schedule_time_end.getCurrentMinute(),
								CurrrentType);
						String date = Schedule_Util.getTimeTo24hour(hour,
								minute);
						end_time_text.setText(date);
						mSchendu.Schedule_end_Hour = hour;
						mSchendu.Schedule_end_Minute = minute;
					}
				}
			}
		});

		/**
		 * 按周执行
		 */
		toggleBtn_weekly_Sun.setOnClickListener(this);
		toggleBtn_weekly_Mon.setOnClickListener(this);
		toggleBtn_weekly_Tue.setOnClickListener(this);
		toggleBtn_weekly_Wed.setOnClickListener(this);
		toggleBtn_weekly_Thu.setOnClickListener(this);
		toggleBtn_weekly_Fri.setOnClickListener(this);
		toggleBtn_weekly_Sat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_bar_left:// 退出设置界面按钮
			this.setResult(1);
			this.finish();
			break;
		case R.id.txt_bar_right:
			// Times are compared in minutes since midnight. For example, 8:30 to 17:00 gives 510
			// and 1020 and passes, while equal times or an end before the start, such as a range
			// crossing midnight, are rejected with a toast.
			int StartTime = (mSchendu.Schedule_Stat_Hour * 60)
					+ mSchendu.Schedule_Stat_Minute;
			int endTime = (mSchendu.Schedule_end_Hour * 60)
					+ mSchendu.Schedule_end_Minute;
			if (endTime > StartTime) {
				// Each selected day holds its own bit, so the sum is the weekday mask and is above
				// zero only when at least one day is on. For example, Monday plus Wednesday gives
				// 2 + 8 = 10.
				int weekValue = 0;
				for (int j = 0; j < mSchendu.Schedule_Week.length; j++) {
					weekValue += mSchendu.Schedule_Week[j];
				}

				if (weekValue > 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("index", index);
					bundle.putInt("MID", mSchendu.Schedule_MID);
					bundle.putInt("StatHour", mSchendu.Schedule_Stat_Hour);
					bundle.putInt("StatMinute", mSchendu.Schedule_Stat_Minute);
					bundle.putInt("endHour", mSchendu.Schedule_end_Hour);
					bundle.putInt("endMinute", mSchendu.Schedule_end_Minute);
					bundle.putIntArray("WeekDay", mSchendu.Schedule_Week);
					intent.putExtras(bundle);
					this.setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(
							WeekScheduleSettingTimeActivity.this,
							WeekScheduleSettingTimeActivity.this
									.getText(R.string.txt_choose_week_day),
							Toast.LENGTH_LONG).show();

				}
			} else {
				Toast.makeText(
						WeekScheduleSettingTimeActivity.this,
						WeekScheduleSettingTimeActivity.this
								.getText(R.string.tips_schedule_setting_failed),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.sunday:// 星期日
			// Each day row flips its check mark and writes 1 << slot into its own slot when turned
			// on, or 0 when turned off. This runs from Sunday, 1 in slot 0, to Saturday, 64 in
			// slot 6, the values findView decodes.
			if (sundey_img.getVisibility() != View.VISIBLE) {
				sundey_img.setVisibility(View.VISIBLE);
				mSchendu.Schedule_Week[0] = 1;
			} else {
				sundey_img.setVisibility(View.GONE);
				mSchendu.Schedule_Week[0] = 0;
			}
			break;
		case R.id.monday:// 星期一
			if (mondey_img.getVisibility() != View.VISIBLE) {
				mondey_img.setVisibility(View.VISIBLE);
				mSchendu.Schedule_Week[1] = 2;
			} else {
				mondey_img.setVisibility(View.GONE);
				mSchendu.Schedule_Week[1] = 0;
			}
			break;
		case R.id.tuseday:// 星期二
			if (tuesdey_img.getVisibility() != View.VISIBLE) {
				tuesdey_img.setVisibility(View.VISIBLE);
				mSchendu.Schedule_Week[2] = 4;
			} else {
				tuesdey_img.setVisibility(View.GONE);
				mSchendu.Schedule_Week[2] = 0;
			}

			break;
		case R.id.wednesday:// 星期三
			if (wednesdey_img.getVisibility() != View.VISIBLE) {
				wednesdey_img.setVisibility(View.VISIBLE);
				mSchendu.Schedule_Week[3] = 8;
			} else {
				wednesdey_img.setVisibility(View.GONE);
				mSchendu.Schedule_Week[3] = 0;
			}
			break;
		case R.id.thursday:// 星期四
			if (thursdey_img.getVisibility() != View.VISIBLE) {
				thursdey_img.setVisibility(View.VISIBLE);
				mSchendu.Schedule_Week[4] = 16;
			} else {
				thursdey_img.setVisibility(View.GONE);
				mSchendu.Schedule_Week[4] = 0;
			}
			break;
		case R.id.friday:// 星期五
			if (fridey_img.getVisibility() != View.VISIBLE) {
				fridey_img.setVisibility(View.VISIBLE);
				mSchendu.Schedule_Week[5] = 32;
			} else {
				fridey_img.setVisibility(View.GONE);
				mSchendu.Schedule_Week[5] = 0;
			}
			break;
		case R.id.saturday:// 星期六
			if (saturdey_img.getVisibility() != View.VISIBLE) {
				saturdey_img.setVisibility(View.VISIBLE);
				mSchendu.Schedule_Week[6] = 64;
			} else {
				saturdey_img.setVisibility(View.GONE);
				mSchendu.Schedule_Week[6] = 0;
			}
			break;
		}
	}

	// ---------- time picker utils ----------
	private void setNumberPickerTextSize(ViewGroup viewGroup) {
		// Despite its name, this only narrows the minute picker for non-PLUG types to values 0–5
		// labelled with minuts. That picker is recognised by its string form containing
		// "id/minute", and every other picker is left alone. For PLUG nothing changes.
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		for (NumberPicker np : npList) {
			// 重新设置NumberPicker属性
			if (this.CurrrentType != AccessoryType.PLUG) {
				if (np.toString().contains("id/minute")) {
					np.setMinValue(0);
					np.setMaxValue(minuts.length - 1);
					np.setDisplayedValues(minuts);
				}
			}
		}
	}

	/**
	 * Depth-first search that descends only into LinearLayout children. As soon as a nested
	 * LinearLayout yields any picker, that list is returned at once, so pickers found earlier at
	 * this level or in later siblings are not included.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			child = viewGroup.getChildAt(i);
			if (child instanceof NumberPicker) {
				npList.add((NumberPicker) child);
			} else if (child instanceof LinearLayout) {
				List<NumberPicker> result = findNumberPicker((ViewGroup) child);
				if (result.size() > 0) {
					return result;
				}
			}
		}
		// Reached when no nested layout held pickers. The list holds only the direct NumberPicker
		// children and may be empty, in which case the caller's loop does nothing.
		return npList;
	}
}
