/*
 * Shows the event history of one gateway accessory, chosen by the dev_uid, type, accessoryAID and
 * title_name extras, and lets the user filter it by time range and delete entries. refreshData
 * sends cmd34GetEventLists to the gateway found by UID and stores this activity in
 * gateway.event_Gateway_Sensor. Replies are handled by receiveGatewayEventSetting, which replaces
 * dataList and posts rUIAdapter to dismiss the progress dialog and redraw the list. Deletions, by
 * swipe or by rows checked in edit mode, go through cmd35DeleteEventlists, and a successful
 * deleteEventSetting reply triggers a fresh fetch with the same range. A bottom wheel panel picks
 * preset ranges, and its last entry opens a dialog for a custom start and stop.
 */
package com.lormeto.SmartHome.activity.slidingmenu;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryEvent;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.IRegisterGatewayEventListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.adapter.CommonAdapter;
import com.lormeto.SmartHome.adapter.ViewHolder;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.utils.StringUtils;
import com.lormeto.SmartHome.view.FloatingSwipeListView;
import com.lormeto.SmartHome.view.FloatingSwipeListView.OnRefreshListener;
import com.lormeto.SmartHome.view.SwipeMenuView;
import com.lormeto.SmartHome.view.wheel.OnWheelChangedListener;
import com.lormeto.SmartHome.view.wheel.WheelView;
import com.lormeto.SmartHome.view.wheel.adapters.AbstractWheelTextAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Activity_SensorEventList extends GiSherlockActivity implements
		OnClickListener, IRegisterGatewayEventListener,
		OnRefreshListener {
	/* define the search type */
	private static final int ALL = 0;
	/**
	 * These constants also serve as wheel positions. onClick switches on
	 * wheelSearch.getCurrentItem(), so their order must match the items array in SearchAdapter.
	 */
	private static final int AN_HOUR = 1;
	private static final int HALF_DAY = 2;
	private static final int A_DAY = 3;
	private static final int A_WEEK = 4;
	private static final int COSTUM = 5;

	/**
	 * Static, so every instance shares it. It mirrors the wheel position and is set both when the
	 * wheel turns and when the panel opens.
	 */
	public static int currentItem;

	private ImageButton bar_left_btn;
	private FloatingSwipeListView mList;

	private CommonAdapter<AccessoryEvent> adapter;
	private View noResultView = null;

	private TextView bar_right_text_btn;
	private ImageButton deleteGatewaySensor;

	private boolean isRefresh = false;
	/**
	 * Holds at most one loading dialog. showDialog reuses it while it is showing, and every
	 * dismiss or cancel path sets the field back to null, so the next showDialog builds a new one.
	 */
	IOTCProgressDialog ProgressDialog = null;

	private boolean isEditMode;

	/**
	 * Set when a fetch is sent and cleared only by a reply flagged isEnd. While it is set, the
	 * search button does nothing.
	 */
	private Boolean mIsSearchingEvent = false;
    private boolean mShowPanel = false;
    /**
     * The last range confirmed in the panel, used to put the wheel back on that entry when the
     * panel reopens.
     */
    private int mSearchType = ALL;
    /**
     * Range bounds in epoch milliseconds, reused by pull-to-refresh and after a successful delete.
     * Both start at 0, the same values the ALL choice produces.
     */
    private long startTime = 0, stopTime = 0;
    
    private ImageButton btnSearch;
    private LinearLayout layoutMask, layoutSearch;
    private WheelView wheelSearch;
    private Button btnSearchCancel, btnSearchOK;

    /* 时间搜索暂存着 */
    private Calendar mStartSearchCalendar, mStopSearchCalendar;
    
	private SearchAdapter adapterSearch;
	/**
	 * Backing list shared with the row adapter. refreshData empties it, and each reply batch
	 * replaces its contents.
	 */
	ArrayList<AccessoryEvent> dataList = new ArrayList<AccessoryEvent>();

	/**
	 * Event ids picked for deletion. Swipe-delete and the row check boxes fill it, and it is
	 * emptied whenever edit mode is toggled.
	 */
	private ArrayList<Integer> eventWantDelete = new ArrayList<Integer>();
	private AccessoryType CurrrentType;
	private TUTK_Gateway gateway;

	private String strUid = null;
	private int nAID = 0;
	private String title_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title bar is installed before setContentView. Its views can be found at once
		// because the custom view already sits in the window's action bar.
		ActionBar ab = getActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.view_titlebar);
		TextView text = (TextView) findViewById(R.id.bar_text);

		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_back_n);
		bar_left_btn.setOnClickListener(v -> {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		});

		bar_right_text_btn = (TextView) findViewById(R.id.bar_right_text_btn);
		bar_right_text_btn.setVisibility(View.VISIBLE);
		bar_right_text_btn.setText(getString(R.string.activity_gateway_list_select));
		bar_right_text_btn.setOnClickListener(this);

		setContentView(R.layout.activity_slidingmenu_eventlist);

		// dev_uid selects the gateway, type and accessoryAID narrow the query that refreshData
		// sends, and title_name becomes the bar title.
		Bundle bundle = getIntent().getExtras();
		strUid = bundle.getString("dev_uid");
		CurrrentType = AccessoryType.map(bundle.getInt("type")); 
		nAID = bundle.getInt("accessoryAID");
		title_name = bundle.getString("title_name");
		text.setText(title_name);

		//修复德文版名字过长文本的显示问题
		String languageStr = Locale.getDefault().getLanguage();
		// German titles get 18sp only when the title equals the all-doors label, which is built by
		// joining two strings. Every other case uses 19sp.
		if(languageStr.equalsIgnoreCase("de")){
			if (title_name.equals(getResources().getString(R.string.lb_all_) + getResources().getString(R.string.lb_door))) {
				text.setTextSize(18);
			} else {
				text.setTextSize(19);
			}
		}else{
			text.setTextSize(19);
		}

		// The views must exist before refreshData runs. The loading dialog is shown first so a
		// reply can dismiss it through rUIAdapter, and the adapter below is attached to mList only
		// by rUIAdapter.
		initView();
		showDialog();
		refreshData(startTime, stopTime);

		// Rows bind to dataList itself, so refilling that list and calling refreshListView updates
		// the screen without creating a new adapter.
		adapter = new CommonAdapter<AccessoryEvent>(this, dataList,
				R.layout.list_item_swipe) {
			@Override
			public void convert(final ViewHolder holder, final AccessoryEvent t, int pos) {

				SwipeMenuView view = (SwipeMenuView) holder.getConvertView();
				// Each row is a left-swipe menu whose only visible action is delete; the unread
				// and top buttons are hidden.
				view.setIos(false).setLeftSwipe(true);
				holder.setVisible(R.id.btnUnRead, false);
				holder.setVisible(R.id.btnTop, false);
				// Swipe delete adds this row's id to the pending set unless it is already there,
				// then sends the whole set, so rows already checked in edit mode are deleted too.
				// For example, checked ids [4, 9] plus swiped 12 sends count 3 with [4, 9, 12].
				holder.setOnClickListener(R.id.btnDelete, new OnClickListener() {
					@Override
					public void onClick(View v) {
						((SwipeMenuView) holder.getConvertView()).quickClose();
						if(!eventWantDelete.contains(t.getEventId())){
							eventWantDelete.add(t.getEventId());
						}
						gateway.cmd35DeleteEventlists(eventWantDelete.size(), eventWantDelete);
						showDialog();					
					}
				});

				// The status code becomes a label through getEventType, and the time is printed in
				// the device's default time zone.
				holder.setText(R.id.evnettype, getEventType(t.getEventStaus()));
				holder.setText(R.id.sensorname, t.getSensorname());
				holder.setText(R.id.txt_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(t.getTime()));
				
				if (!isEditMode) {
					holder.setVisible(R.id.imgCheck, false);
				} else {
					holder.setVisible(R.id.imgCheck, true);
					// The old listener is removed before setChecked. Otherwise, restoring the
					// state of a recycled row would fire the previous row's listener and add or
					// remove the wrong id.
					holder.setOnCheckChangedListener(R.id.imgCheck, null);

					if (eventWantDelete.contains(t.getEventId())) {
						holder.setChecked(R.id.imgCheck, true);
					} else {
						holder.setChecked(R.id.imgCheck, false);
					}
					
					holder.setOnCheckChangedListener(R.id.imgCheck,
							new OnCheckedChangeListener() {
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									// Checking adds the id without a duplicate test.
									// Integer.valueOf makes remove drop the value instead of
									// treating it as a list index.
									if (isChecked) {
										eventWantDelete.add(t.getEventId());
									} else {
										eventWantDelete.remove(Integer.valueOf(t.getEventId()));
									}
								}
							});
					
					// Highlight the row while the check box is pressed
					holder.setOnTouchListener(R.id.imgCheck, new OnTouchListener(){
				        @Override
				        public boolean onTouch(final View v, MotionEvent motionEvent) {
				            // Returning false on down and up lets the check box still receive the
				            // touch and toggle. While pressed, the parent row is shaded with black
				            // at alpha 0x1a of 0xff (about 10%), and the shade is cleared on up or
				            // cancel.
				            switch (motionEvent.getAction()){
				                case MotionEvent.ACTION_DOWN:{
				                    ((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0x1a,0x00,0x00,0x00));
				                    return false;
				            }
				            case MotionEvent.ACTION_UP:{
				            	((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0,0,0,0));
				                return false;
				            }
				            case MotionEvent.ACTION_CANCEL:{
				            		((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0,0,0,0));
				            		return true;
				            	}
				            }
				            // Any other action, such as a move, is consumed here and never reaches
				            // the check box.
				            return true;
				        }
				    });

				}
			}
		};

	}

	/**
	 * Looks up the list, the delete button and the search panel views, and wires them to onClick.
	 * The wheel listener keeps currentItem in step with the wheel and asks the adapter to redraw
	 * its items.
	 */
	private void initView() {
		mList = (FloatingSwipeListView) findViewById(R.id.floatingSwipeListView);
		mList.setOnRefershListener(this);
		deleteGatewaySensor = (ImageButton) findViewById(R.id.deleteGatewaySensor);
		deleteGatewaySensor.setOnClickListener(this);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		layoutMask = (LinearLayout) findViewById(R.id.layoutMasking);
		layoutMask.setOnClickListener(this);
		layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
		wheelSearch = (WheelView) findViewById(R.id.wheelSearch);
		adapterSearch = new SearchAdapter(this);
		wheelSearch.setViewAdapter(adapterSearch);
		wheelSearch.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentItem = newValue;
				adapterSearch.notifyDataChangedEvent();
			}
		});
		btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
		btnSearchOK = (Button) findViewById(R.id.btnSearchOK);
		btnSearchCancel.setOnClickListener(this);
		btnSearchOK.setOnClickListener(this);

	}

	/**
	 * Looks the gateway up on every call, so a gateway added to or replaced in AllDeviceList since
	 * the last fetch is picked up. When none matches, dataList is still cleared, but no request is
	 * sent and mIsSearchingEvent keeps its value.
	 */
	public void refreshData(long starttime, long stoptime) {
		gateway = AllDeviceList.getGatewayByUID(strUid);
		if (dataList.size() > 0) {
			dataList.clear();
		}
		if(gateway !=null){
			// The activity is stored as the gateway's event listener before the request goes out.
			// The bounds go from milliseconds to seconds by integer division, so 86,400,999 ms
			// becomes 86,400.
			gateway.event_Gateway_Sensor = this;
			gateway.cmd34GetEventLists(CurrrentType.getTypeID(), nAID, starttime/1000, stoptime/1000);
			mIsSearchingEvent = true;
			//delay for receive cmd data
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is cleared only if it still points at this activity, so a newer screen that
		// registered itself meanwhile keeps its slot.
		if (gateway != null && gateway.event_Gateway_Sensor == this) {
			gateway.event_Gateway_Sensor = null;
		}
		// Dismiss the loading dialog if it is still showing
		if(ProgressDialog!=null&&ProgressDialog.isShowing()){
			ProgressDialog.dismiss();
			ProgressDialog=null;
		}
	}

	/**
	 * Runs its work on the UI thread so gateway callbacks can call it. Nothing new is created
	 * while a dialog is already showing.
	 */
	private void showDialog() {
		runOnUiThread(() -> {
			if (ProgressDialog == null || !ProgressDialog.isShowing()) {
				ProgressDialog = new IOTCProgressDialog(this)
						.show(null,
								getString(R.string.activity_add_device_progress_loading),
								false, true, 30000L);
				ProgressDialog.setCanceledOnTouchOutside(false);
				ProgressDialog
						.setOnCancelListener(new OnCancelListener() {
							// Cancelling clears the field, so a later showDialog creates a fresh
							// dialog instead of reusing the cancelled one.
							public void onCancel(DialogInterface dialog) {
								ProgressDialog = null;
							}
						});
				ProgressDialog.show();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles edit mode. The pending selection is emptied in both directions, pull-to-refresh
		// is switched off while rows are being checked, and the list is redrawn so convert shows
		// or hides every check box.
		case R.id.bar_right_text_btn:
			if (eventWantDelete.size() > 0) {
				eventWantDelete.clear();
			}
			if (isEditMode) {
				isEditMode = false;
				deleteGatewaySensor.setVisibility(View.INVISIBLE);
				mList.setOnRefershListener(this);
				mList.setIsSupportRefresh(true);
				bar_right_text_btn.setText(getString(R.string.activity_gateway_list_select));
			} else {
				isEditMode = true;
				Animation bottomBar = AnimationUtils.loadAnimation(this,R.anim.bottombar_slide_show);
				deleteGatewaySensor.startAnimation(bottomBar);
				deleteGatewaySensor.setVisibility(View.VISIBLE);
				mList.setOnRefershListener(null);
				mList.setIsSupportRefresh(false);
				bar_right_text_btn.setText(getString(R.string.activity_gateway_list_cancel));
			}
			mList.refreshListView();
			break;
		case R.id.btnSearch:
			// The panel cannot open while a fetch is still running. It reopens on the last
			// confirmed range by setting both the static currentItem and the wheel.
			if (!mIsSearchingEvent) {
				layoutMask.setVisibility(View.VISIBLE);
				Animation a = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show);
				layoutSearch.startAnimation(a);
				layoutSearch.setVisibility(View.VISIBLE);
				currentItem = mSearchType;
				wheelSearch.setCurrentItem(mSearchType);
				adapterSearch.notifyDataChangedEvent();
				mShowPanel = true;
			}
			break;
		case R.id.btnSearchCancel:
		// Cancel and a tap on the mask close the panel without changing the range. The mask is
		// hidden only when the slide-out animation ends, so it keeps taking taps until then.
		case R.id.layoutMasking: {
			mShowPanel = false;
			Animation a = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide);
			a.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					layoutMask.setVisibility(View.GONE);
				}
			});
			layoutSearch.startAnimation(a);
			layoutSearch.setVisibility(View.GONE);
			break;
		}
		case R.id.btnSearchOK:
			/* 根据选择的时间段来确定starttime和stoptime */
			Calendar calStartTime = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			Calendar calStopTime = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			switch (wheelSearch.getCurrentItem()) {
			// Clearing the calendars and setting the epoch day in GMT yields 0 ms for both bounds,
			// the same as the initial startTime and stopTime.
			case ALL:
				calStartTime.clear();
				calStartTime.set(1970,0, 1);
				calStopTime.clear();
				calStopTime.set(1970, 0, 1);
				mSearchType = ALL;
				break;
			case AN_HOUR:
				calStartTime.add(Calendar.HOUR, -1);
				mSearchType = AN_HOUR;
				break;
			case HALF_DAY:
				calStartTime.add(Calendar.HOUR_OF_DAY, -12);
				mSearchType = HALF_DAY;
				break;
			case A_DAY:
				calStartTime.add(Calendar.DAY_OF_YEAR, -1);
				mSearchType = A_DAY;
				break;
			case A_WEEK:
				calStartTime.add(Calendar.DAY_OF_YEAR, -7);
				mSearchType = A_WEEK;
				break;
			// The custom choice returns before any request is sent and leaves the panel open. The
			// dialog's own OK button fetches and then closes the panel.
			case COSTUM:
				mSearchType = COSTUM;
				showCustomSearch();
				return;
			}

			startTime = calStartTime.getTimeInMillis();
			stopTime = calStopTime.getTimeInMillis();
			refreshData(startTime, stopTime);

			// Closes the panel the same way cancel does, but only after the new request has been
			// sent.
			mShowPanel = false;
			Animation a1 = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide);
			a1.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					layoutMask.setVisibility(View.GONE);
				}
			});
			layoutSearch.startAnimation(a1);
			layoutSearch.setVisibility(View.GONE);
			break;
		// Does nothing when the selection is empty. Otherwise it asks for confirmation in a
		// text-only dialog padded 10dp left and right and 20dp top and bottom, and only OK shows
		// the loading dialog and sends the delete.
		case R.id.deleteGatewaySensor:
					if(eventWantDelete.size() == 0){
						return;			
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(Activity_SensorEventList.this, R.style.HoloAlertDialog));
					TextView tv = new TextView(Activity_SensorEventList.this);
					tv.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())
							, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())
							, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())
							, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
					tv.setTextSize(20);
					tv.setGravity(Gravity.CENTER);
					tv.setText(getString(R.string.listView_Device_MENU_Remove));
					alert.setView(tv);
					
					alert.setPositiveButton(StringUtils.setTxtColor(Activity_SensorEventList.this, getString(R.string.ok)), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface bialog, int which) {    
	                    	showDialog();
	            			syncEventList();
	                    }});
	                alert.setNegativeButton(StringUtils.setTxtColor(Activity_SensorEventList.this, getString(R.string.cancel)), null);
	                alert.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the pending ids, then simulates a tap on the select button, which runs the edit-mode
	 * toggle in onClick. That toggle clears eventWantDelete and, when in edit mode, leaves it. The
	 * command is built before the tap empties the list.
	 */
	public void syncEventList() {
		gateway.cmd35DeleteEventlists(eventWantDelete.size(), eventWantDelete);
		bar_right_text_btn.performClick();
	}
	
	/* Implements Gateway_Sensor interface */
	@Override
	public void receiveGatewayEventSetting(String uid, int aid,
			AccessoryEvent[] eventSetting, boolean isEnd) {
		// Only the reply flagged isEnd unlocks the search button; earlier batches leave
		// mIsSearchingEvent set.
		if (isEnd) {
			mIsSearchingEvent = false;
		}
		// A null array skips the list update but still posts rUIAdapter below. That dismisses the
		// dialog and shows the empty view when dataList is empty.
		if (eventSetting != null) {
			for (Accessory acc : AllDeviceList.mAccessoryList) {
				acc.toString();
			}
			// Each batch holds every event of this reply so far, so it replaces the list.
			final ArrayList<AccessoryEvent> events = new ArrayList<AccessoryEvent>();
			// Each event is labelled with the name that AllDeviceList.getAccByUIDAID returns for
			// the gateway UID and the event's own AID.
			for (AccessoryEvent event : eventSetting) {
				event.setSensorname(AllDeviceList.getAccByUIDAID(uid, event.getAid()).getName());
				events.add(event);
			}
			// The batch is built on the calling thread and swapped into dataList on the UI thread.
			// Both runOnUiThread calls run in the order they are made, so rUIAdapter sees the new
			// list.
			runOnUiThread(() -> {
				dataList.clear();
				dataList.addAll(events);
			});
		}
		runOnUiThread(rUIAdapter);
		
	}

	@Override
	public void deleteEventSetting(String uid, int delete_result) {
		
		// A result of 1 refetches with the current range and leaves the loading dialog up for
		// rUIAdapter to dismiss. Any other value dismisses it and shows a short toast.
		if(delete_result == 1){
			//deleted successfully, refresh local data
			refreshData(this.startTime, this.stopTime);
		}else{
			runOnUiThread(() -> {
				if (ProgressDialog != null) {
					ProgressDialog.dismiss();
					ProgressDialog = null;
				}
				Toast.makeText(this, "delete failed", Toast.LENGTH_SHORT).show();
			});
		}
	}		

	/**
	 * Maps the event status codes 0 to 7 to battery, alarm, plug and door labels; any other code
	 * gets the unknown label.
	 */
	private String getEventType(int nEventType) {
		switch (nEventType) {
		case 0:
			return getText(R.string.txt_battery_normal).toString();
		case 1:
			return getText(R.string.txt_battery_low).toString();
		case 2:
			return getText(R.string.txt_battery_off).toString();
		case 3:
			return getText(R.string.txt_sensor_alarm).toString();
		case 4:
			return getText(R.string.txt_plug_on).toString();
		case 5:
			return getText(R.string.txt_plug_off).toString();
		case 6:
			return getText(R.string.txt_door_open).toString();
		case 7:
			return getText(R.string.txt_door_close).toString();
		default:
			return getText(R.string.txt_unknown).toString();
		}
	}

	/**
	 * Dismisses any loading dialog first. An empty list adds the no-result view, and the null
	 * check keeps repeated empty replies from stacking copies. A non-empty list removes that view,
	 * attaches the adapter and redraws.
	 */
	private Runnable rUIAdapter = new Runnable() {
		public void run() {
			if (ProgressDialog != null) {
				ProgressDialog.dismiss();
				ProgressDialog = null;
			}
			if (dataList.size() == 0) {
				if (noResultView == null) {
					noResultView = getLayoutInflater().inflate(R.layout.no_result,
							null);
					mList.add(noResultView);
				}
			} else {
				mList.deleteView(noResultView);
				noResultView = null;
				mList.setListViewAdapter(adapter);
				mList.refreshListView();
				mList.showPullDownHint();
			}
		}
	};

	/**
	 * Pull-to-refresh callback that repeats the last fetch with the stored range. It is unhooked
	 * from mList while in edit mode.
	 */
	@Override
	public void refresh() {
		showDialog();
		refreshData(startTime, stopTime);
	}

    /**
     * Wheel adapter for the six range labels. The array follows the order of the constants ALL to
     * COSTUM, so a wheel index equals the search type.
     */
    private class SearchAdapter extends AbstractWheelTextAdapter {
    	private String items[] = { getText(R.string.tips_search_all).toString(), 
        		getText(R.string.tips_search_within_an_hour).toString(),
        		getText(R.string.tips_search_within_half_a_day).toString(),
        		getText(R.string.tips_search_within_a_day).toString(),
        		getText(R.string.tips_search_within_a_week).toString(),
        		getText(R.string.tips_search_custom).toString()};

		/**
		 * Uses the wheel_view_adapter layout, with txt_wheel_item as the text view that receives
		 * each label.
		 */
		protected SearchAdapter(Context context) {
			super(context, R.layout.wheel_view_adapter, 0);
			setItemTextResource(R.id.txt_wheel_item);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items[index];
		}
    }
    
	/**
	 * Builds a dialog to pick a start and stop date and time. Both calendars begin at the current
	 * moment with seconds set to 0, and the listeners keep the start no later than the stop.
	 */
	private void showCustomSearch() {
		AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog)).create();
	    dlg.setTitle(getText(R.string.dialog_EventSearch));
	    dlg.setIcon(android.R.drawable.ic_dialog_info);

		LayoutInflater inflater = dlg.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.search_event_custom, null);
		
		dlg.setView(dialogView);
		
		Spinner spinEventType = (Spinner)dialogView.findViewById(R.id.spinEventType);
		final Button btnStartDate = (Button)dialogView.findViewById(R.id.btnStartDate);
		final Button btnStartTime = (Button)dialogView.findViewById(R.id.btnStartTime);
		final Button btnStopDate = (Button)dialogView.findViewById(R.id.btnStopDate);
		final Button btnStopTime = (Button)dialogView.findViewById(R.id.btnStopTime);
		final Button btnDialogOK = (Button)dialogView.findViewById(R.id.btnOK);
		final Button btnDialogCancel = (Button)dialogView.findViewById(R.id.btnCancel);
		
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		mStartSearchCalendar = Calendar.getInstance();
		mStartSearchCalendar.set(Calendar.SECOND, 0);
		mStopSearchCalendar = Calendar.getInstance();
		mStopSearchCalendar.set(Calendar.SECOND, 0);
		btnStartDate.setText(dateFormat.format(mStartSearchCalendar.getTime()));
		btnStartTime.setText(timeFormat.format(mStartSearchCalendar.getTime()));
		btnStopDate.setText(dateFormat.format(mStopSearchCalendar.getTime()));
		btnStopTime.setText(timeFormat.format(mStopSearchCalendar.getTime()));
		
		// Moving the start past the stop drags the stop along. For example, with start and stop at
		// 10:00, moving the start date one day ahead makes the stop that same moment, and both
		// stop buttons are rewritten.
		final DatePickerDialog.OnDateSetListener startDateOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int y,
					int m, int d) {
				mStartSearchCalendar.set(y, m, d, mStartSearchCalendar.get(Calendar.HOUR_OF_DAY),
						mStartSearchCalendar.get(Calendar.MINUTE), 0);	
				btnStartDate.setText(dateFormat.format(mStartSearchCalendar.getTime()));
				if (mStartSearchCalendar.after(mStopSearchCalendar)) {
					mStopSearchCalendar.setTimeInMillis(mStartSearchCalendar.getTimeInMillis());
					btnStopDate.setText(dateFormat.format(mStopSearchCalendar.getTime()));
					btnStopTime.setText(timeFormat.format(mStopSearchCalendar.getTime()));
				}
			}
		};
		// A stop date that would fall before the start is ignored, and the button keeps its old
		// text. The check uses a scratch calendar, so the stored stop changes only once the value
		// is accepted.
		final DatePickerDialog.OnDateSetListener stopDateOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int y,
					int m, int d) {
				Calendar temp = Calendar.getInstance();
				temp.set(y, m, d, mStopSearchCalendar.get(Calendar.HOUR_OF_DAY), 
						mStopSearchCalendar.get(Calendar.MINUTE), 0);
				if (temp.after(mStartSearchCalendar) || temp.equals(mStartSearchCalendar)) {
					mStopSearchCalendar.set(y, m, d, mStopSearchCalendar.get(Calendar.HOUR_OF_DAY), 
							mStopSearchCalendar.get(Calendar.MINUTE), 0);
					btnStopDate.setText(dateFormat.format(mStopSearchCalendar.getTime()));
				}
			}
		};

		// The same dragging rule applies to the time. For example, with start 09:00 and stop
		// 10:00, setting the start to 11:30 moves the stop to 11:30 too.
		final TimePickerDialog.OnTimeSetListener startTimeOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mStartSearchCalendar.set(mStartSearchCalendar.get(Calendar.YEAR), 
						mStartSearchCalendar.get(Calendar.MONTH), 
						mStartSearchCalendar.get(Calendar.DATE),
						hourOfDay, minute);	
				btnStartTime.setText(timeFormat.format(mStartSearchCalendar.getTime()));
				if (mStartSearchCalendar.after(mStopSearchCalendar)) {
					mStopSearchCalendar.setTimeInMillis(mStartSearchCalendar.getTimeInMillis());
					btnStopTime.setText(timeFormat.format(mStopSearchCalendar.getTime()));
				}
			}
		};
		// Rejects a stop time earlier than the start. For example, with the start at 11:30,
		// picking 09:00 on the same day leaves the stop unchanged.
		final TimePickerDialog.OnTimeSetListener stopTimeOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay,
					int minute) {
				Calendar temp = Calendar.getInstance();
				temp.set(mStopSearchCalendar.get(Calendar.YEAR), mStopSearchCalendar.get(Calendar.MONTH), 
						mStopSearchCalendar.get(Calendar.DATE),
						hourOfDay, minute, 00);
				if (temp.after(mStartSearchCalendar) || temp.equals(mStartSearchCalendar)) {
					mStopSearchCalendar.set(mStopSearchCalendar.get(Calendar.YEAR), mStopSearchCalendar.get(Calendar.MONTH), 
							mStopSearchCalendar.get(Calendar.DATE),
							hourOfDay, minute);
					btnStopTime.setText(timeFormat.format(mStopSearchCalendar.getTime()));
				}
			}
		};


			// Each picker opens on the current clock, not on the value already chosen; only its
			// listener updates the stored calendars.
			btnStartDate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					Calendar calendar = Calendar.getInstance();
					new DatePickerDialog(Activity_SensorEventList.this, startDateOnDateSetListener,
							calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH)).show();
				}
			});
			btnStartTime.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					Calendar calendar = Calendar.getInstance();
					new TimePickerDialog(Activity_SensorEventList.this, startTimeOnTimeSetListener, 
							calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
				} 
			});
			btnStopDate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					Calendar calendar = Calendar.getInstance();
					new DatePickerDialog(Activity_SensorEventList.this, stopDateOnDateSetListener,
							calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH)).show();
				}
			});
			btnStopTime.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					Calendar calendar = Calendar.getInstance();
					new TimePickerDialog(Activity_SensorEventList.this, stopTimeOnTimeSetListener, 
							calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
				} 
			});
			
			// Stores the range in startTime and stopTime so pull-to-refresh and later deletes
			// reuse it, fetches, then closes both the dialog and the search panel that the custom
			// choice left open.
			btnDialogOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startTime = mStartSearchCalendar.getTimeInMillis();
					stopTime = mStopSearchCalendar.getTimeInMillis();
					refreshData(startTime, stopTime);
					
					dlg.dismiss();
					
					mShowPanel = false;
					Animation a = AnimationUtils.loadAnimation(
							Activity_SensorEventList.this, R.anim.bottombar_slide_hide);
					a.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							layoutMask.setVisibility(View.GONE);
						}
					});
					layoutSearch.startAnimation(a);
					layoutSearch.setVisibility(View.GONE);
				}
			});
			// Cancel closes only the dialog; the search panel stays up and the stored range is
			// unchanged.
			btnDialogCancel.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					dlg.dismiss();
				}	
			});
	 
	    dlg.show();
	}

}
