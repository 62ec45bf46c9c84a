/*
 * Lists one gateway's accessories of a single sensor kind so the user can pick IFTTT triggers or
 * actions, or delete accessories. onCreate reads the device UID, the rule byte array, the sensor
 * type and a mode from the intent. Modes 19–22 enter setting mode: the list keeps only accessories
 * whose AIDs already sit in the rule's trigger slots (or action slots for siren and radiator
 * types), and tapping a row opens the picker activity, whose returned rule rebuilds the list. In
 * other modes, checkboxes collect selections that the continue button writes into the rule, or
 * that the delete button removes. A timer sends a CMD27 query every five seconds; sendCMD27
 * registers this activity as the gateway callback, so replies refresh the adapter.
 */
package com.lormeto.SmartHome.activity.devicelist.ifttt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_Ifttt_Pir_List extends GiSherlockActivity implements IRegisterSmartDevListener, View.OnClickListener, IRegisterGatewaySensorListener
{

	/**
	 * Tag passed to the Glog calls below.
	 */
	String TAG = "Activity_Ifttt_Pir_List";

	/**
	 * Set from the "dev_classcode" extra. It chooses which global accessory list findView reads,
	 * the fallback row title and the closed-door icon.
	 */
	private ClassCode mClassCode = ClassCode.UNKNOWN;

	/**
	 * Rebuilt by findView as a filtered copy. The adapter reads this field directly, and
	 * syncAccessorys removes entries from it.
	 */
	private List<Accessory> accList;

	private final boolean isEditMode = true;
	private ImageButton btnDeleteAccessory;
	/**
	 * Keys are the UID followed by the AID in decimal, so UID "ABC" with AID 3 gives "ABC3". The
	 * checkbox listener adds and removes them, and syncAccessorys consumes them.
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();

	/**
	 * Created in onCreate. timerCancel cancels it and sets it to null, which the reschedule in
	 * receiveDeleteAccessory checks.
	 */
	private Timer timer = null;

	private ListView listView = null;

	private PIRAccessoryListAdapter mPIRAccessoryListAdapter;
	private Button btn_continue = null;

	private String strUid = null;

	/**
	 * Type ID from the "type" extra. A siren or radiator type selects the action block of the
	 * rule; any other type selects the trigger block.
	 */
	private int sensor_type = 0;
	/**
	 * Modes 19–22 turn on setting mode. The mode is also the request code for the picker, so the
	 * cases in onActivityResult match it.
	 */
	private int mode = 0;

	private boolean isSetting = false;

	// Rule data: trigger AIDs are stored from offset 8, action AIDs from offset 40, 4 bytes per slot
	private byte[] ifttt = new byte[100];

	/**
	 * Built once, on the first row drawn with a triggered accessory. Its end refreshes the whole
	 * list.
	 */
	private AlphaAnimation mAlphaAnimation;

	/**
	 * Checked AIDs as decimal strings, in the order they were checked. This order becomes the slot
	 * order when continue writes the rule.
	 */
	private final ArrayList<String> aid_list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The launching intent must carry these extras. The rule array from the caller replaces
		// the field's initial 100-byte array, and the later slot reads go up to byte 68.
		Bundle bundle = this.getIntent().getExtras();
		strUid = bundle.getString("dev_uid");
		ifttt = getIntent().getByteArrayExtra("IFTTT");
		sensor_type = bundle.getInt("type");
		mode = bundle.getInt("mode");

		// In setting mode the right bar button returns the edited rule; see the txt_bar_right case
		// in onClick.
		if (mode == 19 || mode == 20 || mode == 21 || mode == 22)
		{
			isSetting = true;
			showRightButton(true, this, getString(R.string.activity_gateway_list_ok));
		}
		else
		{
			isSetting = false;
		}
		mClassCode = ClassCode.map(bundle.getShort("dev_classcode"));

		// Siren and radiator types pick actions, so the title says action list; every other type
		// picks triggers.
		if (sensor_type == AccessoryType.SIREN_SENSOR.getTypeID()
				|| sensor_type == AccessoryType.Radiator_ZhongHan.getTypeID())
			title.setText(getText(R.string.txt_ifttt_action_list));
		else
			title.setText(getText(R.string.txt_ifttt_trigger_list));

		Log.i("IFTTT", "Activity_Ifttt_Pir_List.....");
		title.setTextSize(20);
		// This back arrow finishes without setting a result, unlike the hardware back key in
		// onKeyDown.
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		},R.drawable.btn_back_n);
		// The layout must be set before findView looks up the list and the delete button.
		setContentView(R.layout.activity_ifttt_pir_list);

		findView();

		btn_continue = (Button) findViewById(R.id.btnContinue);
		btn_continue.setOnClickListener(this);
		if (isSetting)
		{
			btn_continue.setVisibility(View.GONE);

		}

		timer = new Timer();
		// First run after 1 s, then every 5 s. The task calls sendCMD27 on the timer's own thread.
		timer.schedule(task, 1000, 5 * 1000);

	}
	void quit() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// These request codes equal mode, because the picker is started with
		// startActivityForResult(intent, mode). The returned rule replaces ifttt, and findView
		// re-filters the list against the new slot contents.
		switch (requestCode)
		{
			case 19:
			case 20:
			case 21:
			case 22:
				if (intent != null)
				{
					ifttt = intent.getByteArrayExtra("IFTTT");
					findView();
				}

				break;

		}
	}

	/**
	 * There is a single task instance. A TimerTask can be scheduled only once, which is why the
	 * reschedule in receiveDeleteAccessory is wrapped in a catch.
	 */
	private final TimerTask task = new TimerTask() {
		public void run() {
			sendCMD27();

		}
	};

	void UIRefresh()
	{
		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps the device class code to the accessory type used to fetch the global list. SOS_ZhongHan
	 * maps to SOS_SENSOR, and any code not listed falls through to IPCAM.
	 */
	AccessoryType getAccTypeByClassCode(ClassCode ClassCode)
	{

		switch (ClassCode)
		{
			case TUTK_PIR:
				return AccessoryType.PIR_SENSOR;

			case TUTK_Door:
				return AccessoryType.DOOR_SENSOR;

			case TUTK_Water:
				return AccessoryType.WATERLEAK_SENSOR;

			case TUTK_Smoke:
				return AccessoryType.SMOKE_SENSOR;

			case TUTK_Siren:
				return AccessoryType.SIREN_SENSOR;

			case TUTK_Gas:
				return AccessoryType.GAS_SENSOR;

			case TUTK_Vibrate:
				return AccessoryType.VIBRATE_SENSOR;

				// RadiatorThermostatControl
			case Radiator_ZhongHan:
				return AccessoryType.Radiator_ZhongHan;

				// TemperatureHumidity
			case Temperature_ZhongHan:
				return AccessoryType.Temperature_ZhongHan;

				// SOSEmergency
			case SOS_ZhongHan:
				return AccessoryType.SOS_SENSOR;

			default:
				break;
		}
		return AccessoryType.IPCAM;
	}

	/**
	 * Rebuilds accList, creates a new adapter for the list and rebinds the delete button. It is
	 * called from onCreate and again whenever the picker returns a rule.
	 */
	private void findView()
	{
		accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));

		List<Accessory> tmpList;

		tmpList = new ArrayList<Accessory>();

		// Keeps only accessories of this activity's UID. In setting mode it further keeps only
		// those whose AID equals the first byte of one of the eight slots in the relevant block.
		for (Accessory acc : accList)
		{

			if (acc.getUID().equals(strUid))
			{
				if (!isSetting)
				{
					tmpList.add(acc);
				}
				else
				{
					if (sensor_type == AccessoryType.SIREN_SENSOR.getTypeID()
							|| sensor_type == AccessoryType.Radiator_ZhongHan.getTypeID())
					{
						// Action slots start at bytes 40, 44, …, 68. For example, i = 2 reads byte
						// 8 + 32 + 8 = 48. Only the first byte of each 4-byte slot is compared.
						for (int i = 0; i < 8; i++)
						{
							int aidTmp = ifttt[8 + 32 + i * 4];

							if (acc.getAID() == aidTmp)
							{
								tmpList.add(acc);
								break;
							}
						}

					}
					else
					{
						// Trigger slots start at bytes 8, 12, …, 36, one every 4 bytes.
						for (int i = 0; i < 8; i++)
						{
							int aidTmp = ifttt[8 + i * 4];

							if (acc.getAID() == aidTmp)
							{
								tmpList.add(acc);
								break;
							}
						}
					}
				}

			}
		}
		accList = tmpList;

		btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
		listView = (ListView) findViewById(R.id.lstGatewayList);
		mPIRAccessoryListAdapter = new PIRAccessoryListAdapter(this);
		listView.setAdapter(mPIRAccessoryListAdapter);

		// Does nothing while no checkbox is set. Otherwise it asks for confirmation before
		// deleting the checked accessories.
		btnDeleteAccessory.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				if (accessoryWantDelete.size() == 0)
					return;
				final ContextThemeWrapper themedContext = new ContextThemeWrapper(Activity_Ifttt_Pir_List.this,
						R.style.HoloAlertDialog);
				AlertDialog.Builder builder_dele_group = new AlertDialog.Builder(themedContext);
				TextView msg_dele_group = new TextView(Activity_Ifttt_Pir_List.this);
				// Padding of 10 dp left and right and 20 dp top and bottom, converted to pixels
				// for this screen.
				msg_dele_group.setPadding(
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
								.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
								.getDisplayMetrics()));
				msg_dele_group.setTextSize(20);
				msg_dele_group.setGravity(Gravity.CENTER);
				msg_dele_group.setText(getString(R.string.listView_Device_MENU_Remove2));
				builder_dele_group.setView(msg_dele_group);

				builder_dele_group.setPositiveButton(StringUtils.setTxtColor(Activity_Ifttt_Pir_List.this,getString(R.string.ok)),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Stops the periodic query so that sendCMD27 no longer walks
								// accList while syncAccessorys removes entries. timer is left null
								// afterwards, so receiveDeleteAccessory will not reschedule it.
								timerCancel();

								syncAccessorys();

								// When every listed accessory has been deleted, nothing is left to
								// choose, so the screen closes.
								if(accList.size() == 0){
									quit();
								}

							}
						});

				builder_dele_group.setNegativeButton(StringUtils.setTxtColor(Activity_Ifttt_Pir_List.this,getString(R.string.cancel)), null);
				builder_dele_group.show();
			}
		});

		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Can be called more than once: the null check makes later calls, such as the one from
	 * onDestroy through back, do nothing.
	 */
	void timerCancel()
	{

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * For each listed accessory whose key is checked, it sends a delete command for that one AID
	 * to its gateway. It then drops the accessory from accList, the pending keys, the AID list and
	 * the global list, and deletes its group link and database row.
	 */
	private void syncAccessorys()
	{
		for (int i = 0; i < accList.size(); i++)
		{
			for (int j = 0; j < accessoryWantDelete.size(); j++)
			{

				Accessory acc = accList.get(i);

				if ((acc.getUID() + acc.getAID()).equals(accessoryWantDelete.get(j)))
				{
					// This local array shadows the field of the same name, so the field is reached
					// below through this.aid_list.
					int[] aid_list = new int[1];
					aid_list[0] = acc.getAID();

					TUTK_Gateway gw = AllDeviceList.getGatewayByUID(acc.getUID());
					gw.cmd20DeleteAccessoryItems(1, aid_list);

					// An AID of 0 is also the case where getView shows the device's own picture.
					// Deleting it disconnects the gateway as well.
					if (acc.getAID() == 0)
					{
						gw.disconnect();

					}

					accList.remove(acc);
					accessoryWantDelete.remove(j);
					this.aid_list.remove(String.valueOf(acc.getAID()));

					AllDeviceList.deleAccItem(acc);
					DatabaseManager dm = new DatabaseManager(this);
					// The primary key is read before the accessory row is deleted, because the
					// group link is removed by that key.
					int id_acc = (int) dm.getAccessoryByUIDAID(acc.getUID(), acc.getAID()).getDatabasePrimaryKey();
					dm.deleteGroupAccessory(id_acc);
					dm.deleteNoUsedGroup();

					gw = AllDeviceList.getGatewayByUID(acc.getUID());

					// The last argument is true unless the gateway's class code is TUTKGateway.
					dm.deleteAccessoryByUIDAID(acc.getUID(), acc.getAID(), gw.musClassCode != ClassCode.TUTKGateway);
					// the next accessory has moved into this index, check it again
					i--;
					// After a match the accessory is gone, so the inner loop must stop. With
					// accList [A, B, C], deleting A sets i to -1; the outer loop then raises it to
					// 0 and checks B.
					break;
				}
			}
		}
		// The list is redrawn once, after all removals.
		UIRefresh();

	}

	@Override
	protected void onDestroy()
	{
		// Cancels the timer so the task stops querying once the activity is gone, then releases
		// the gateway listeners.
		back();
		AllDeviceList.releaseGatewayListeners(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In setting mode the hardware back key returns the current rule with result code 0, the
		// same as the OK button, so edits made through the picker are kept.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(isSetting){
				Bundle data = new Bundle();
				Intent intent = new Intent();
				data.putString("dev_uid", strUid);
				intent.putExtras(data);
				intent.putExtra("IFTTT", ifttt);
				setResult(0, intent);
			}	
			back();
		}

		return super.onKeyDown(keyCode, event);
	}
	private void back()
	{
		timerCancel();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Reads accList at call time, so replacing that field and then calling notifyDataSetChanged is
	 * enough to show the new contents.
	 */
	class PIRAccessoryListAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;

		public PIRAccessoryListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);

		}

		public int getCount()
		{
			return accList.size();
		}

		public Object getItem(int position)
		{
			return accList.get(position);
		}

		public long getItemId(int id)
		{
			// The position doubles as the item ID.
			return id;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			final Accessory mAccessory = (Accessory) getItem(position);
			// This placeholder view has no tag, so if it comes back as convertView, the check
			// below inflates a fresh row.
			if (mAccessory == null)
				return new View(Activity_Ifttt_Pir_List.this);

			final TUTK_Gateway mGateway = AllDeviceList.getGatewayByUID(mAccessory.getUID());
			if (mGateway == null)
				return new View(Activity_Ifttt_Pir_List.this);

			if (convertView == null || convertView.getTag() == null)
			{
				convertView = mInflater.inflate(R.layout.gateway_senser_device_list, null);
				holder = new ViewHolder();
				holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
				holder.img = (ImageView) convertView.findViewById(R.id.img);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);

				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);

				holder.btn_next = (ImageView) convertView.findViewById(R.id.btn_next);

				holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);

				holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);

				holder.triggeredBanner = (ImageView) convertView.findViewById(R.id.triggeredBanner);

				holder.imgBtn_setting = (ImageButton) convertView.findViewById(R.id.imgBtnSetting);

				if (Locale.getDefault().getLanguage().equalsIgnoreCase("de"))
				{
					holder.triggeredBanner.setBackgroundResource(R.drawable.bg_triggered_german);
				}
				else
				{
					holder.triggeredBanner.setBackgroundResource(R.drawable.bg_triggered);

				}

				convertView.setTag(holder);
			}
			else
			{
				// Recycled rows reset the triggered indicator and the banner before they are
				// rebound.
				holder = (ViewHolder) convertView.getTag();
				holder.img_status.setVisibility(View.GONE);
				holder.triggeredBanner.setVisibility(View.GONE);
			}

			if (mAccessory.getName() == null)
			{

				holder.title.setText(getString(SmartDevFactory.getTypeStringByClassCode(mClassCode)));
			}
			else
			{
				holder.title.setText(mAccessory.getName());
			}

			boolean isWifiorGW = SmartDevFactory.getisWiFiOrGatewayByClassCode(mGateway.musClassCode);

			holder.info.setVisibility(isWifiorGW ? View.INVISIBLE : View.VISIBLE);

			holder.info.setText(mAccessory.getUID());

			DevConnStatus finalConnStatus = DevConnStatus.DevDisconnected;

			// For TUTK_PIR and Temperature_ZhongHan devices the gateway status is shown as is.
			// Otherwise a connected gateway counts as connected only when the accessory status is
			// 1: a connected gateway with accessory status 0 yields DevDisconnected.
			if ((mGateway.musClassCode == ClassCode.TUTK_PIR) || (mGateway.musClassCode == ClassCode.Temperature_ZhongHan))
			{
				finalConnStatus = mGateway.mConnStatus;
			}
			else
			{
				if (mGateway.mConnStatus == DevConnStatus.DevConnected)
				{

					finalConnStatus = (mAccessory.getStatus() == 1) ? DevConnStatus.DevConnected
							: DevConnStatus.DevDisconnected;
				}
				else
				{
					finalConnStatus = mGateway.mConnStatus;
				}
			}

			String connectionStatus = getConnectionStatusString(Activity_Ifttt_Pir_List.this, finalConnStatus);

			holder.status.setText(connectionStatus);

			try
			{

				// A trigger value of 1 shows img_status, while the banner stays hidden. Any other
				// value hides img_status but keeps its space.
				if (mAccessory.getTrigger() == 1)
				{
					if (mAlphaAnimation == null)
					{
						// Fades from opaque to clear in 500 ms, reversing on each of 4 repeats:
						// five passes, about 2.5 s, after which the list is refreshed.
						mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
						mAlphaAnimation.setDuration(500);
						mAlphaAnimation.setRepeatCount(4);
						mAlphaAnimation.setRepeatMode(Animation.REVERSE);
						mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								mPIRAccessoryListAdapter.notifyDataSetChanged();
							}
						});
						mAlphaAnimation.startNow();
					}
					mAlphaAnimation.hasEnded();
					holder.triggeredBanner.setAnimation(null);
					holder.img_status.setVisibility(View.VISIBLE);
					holder.triggeredBanner.setVisibility(View.GONE);
				}
				else
				{
					holder.triggeredBanner.setAnimation(null);
					holder.img_status.setVisibility(View.INVISIBLE);
					holder.triggeredBanner.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The connection text and icon are hidden on every row, whatever status was computed
			// above.
			holder.status.setVisibility(View.GONE);
			holder.img_connectionStatus.setVisibility(View.GONE);
			holder.img_del.setEnabled(true);

			if (isSetting)
			{
				holder.img_del.setVisibility(View.GONE);
				holder.btn_next.setVisibility(View.GONE);
				holder.imgBtn_setting.setVisibility(View.VISIBLE);
				holder.imgBtn_setting.setTag(position);
				holder.imgBtn_setting.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						// Finds the slot whose first byte equals this AID. Action offsets are
						// shifted by 8, so the picker receives 0–7 for triggers and 8–15 for
						// actions. For example, an AID matching byte 48 gives 2 + 8 = 10. If no
						// slot matches, the loop leaves offset at 8.
						int offset;
						if (sensor_type == AccessoryType.SIREN_SENSOR.getTypeID()
								|| sensor_type == AccessoryType.Radiator_ZhongHan.getTypeID())
						{
							for (offset = 0; offset < 8; offset++)
							{
								int aidTmp = ifttt[8 + 32 + offset * 4];
								if (mAccessory.getAID() == aidTmp)
								{
									break;
								}
							}

							offset += 8;

						}
						else
						{

							for (offset = 0; offset < 8; offset++)
							{
								if (mAccessory.getAID() == ifttt[8 + offset * 4])
								{
									break;
								}
							}

						}

						Bundle data = new Bundle();
						Intent intent = new Intent();
						data.putInt("dev_offset", offset);
						data.putString("dev_uid", strUid);
						intent.putExtras(data);
						intent.putExtra("IFTTT", ifttt);
						intent.setClass(Activity_Ifttt_Pir_List.this, Activity_Ifttt_Picker_Setting.class);
						// The request code is mode, which routes the returned rule to the 19–22
						// cases of onActivityResult.
						startActivityForResult(intent, mode);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					}
				});
			}
			else
			{
				holder.img_status.setVisibility(View.GONE);
				holder.img_del.setVisibility(View.VISIBLE);
				holder.btn_next.setVisibility(View.INVISIBLE);

				// Clearing the listener first means restoring the checked state of a recycled row
				// cannot fire the previous row's listener and add or remove that row's key.
				holder.img_del.setOnCheckedChangeListener(null);
				holder.img_del.setChecked(accessoryWantDelete.contains(mAccessory.getUID() + mAccessory.getAID()));
				// Checking adds both the key and the AID string; unchecking removes their first
				// occurrence.
				holder.img_del.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked)
						{
							accessoryWantDelete.add(mAccessory.getUID() + mAccessory.getAID());
							aid_list.add(String.valueOf(mAccessory.getAID()));
						}
						else
						{
							accessoryWantDelete.remove(mAccessory.getUID() + mAccessory.getAID());
							aid_list.remove(String.valueOf(mAccessory.getAID()));
						}
						mPIRAccessoryListAdapter.notifyDataSetChanged();

					}
				});

				// Tints the row about 10% black while pressed and clears it on release or cancel.
				// Returning false on down and up lets the checkbox still receive its click; cancel
				// is consumed.
				holder.img_del.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{

						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
								return false;
							case MotionEvent.ACTION_CANCEL:
								((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
								return true;
							case MotionEvent.ACTION_UP:
								((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
								return false;
						}
						return true;
					}
				});
			}

			// The icon comes from the accessory type. A door accessory whose open status is 0 uses
			// the closed-door icon instead.
			int resid = SmartDevFactory.getIconResIdByAccessoryType(mAccessory.getType());

			try
			{
				if (mClassCode == ClassCode.TUTK_Door && mAccessory.getTriggeredTypeOpenStatus() == 0)
				{
					holder.img.setBackgroundResource(R.drawable.icon_doorclose_list);
				}
				else
				{
					holder.img.setBackgroundResource(resid);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// An AID of 0 takes its picture path from the device UID; any other AID uses its own
			// saved path. The image is loaded only when the file exists.
			String picPath = null;
			DatabaseManager dm = new DatabaseManager(Activity_Ifttt_Pir_List.this);
			if (mAccessory.getAID() == 0)
			{
				picPath = dm.getPicPathByDeviceUID(mGateway.mstrUid);
			}
			else
			{
				picPath = dm.getAccessoryPicPathByUIDAID(mAccessory.getUID(), mAccessory.getAID());
			}

			if (picPath != null)
			{
				File file = new File(picPath);

				if (file.isFile() && file.exists())
				{
					ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), holder.img);
				}
			}

			// Command ID 1 is the only one DeviceListItem_OnClickListener acts on.
			holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));

			holder.root.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.argb(26, 0, 0, 0));
							return false;
						case MotionEvent.ACTION_CANCEL:
							v.setBackgroundColor(Color.argb(0, 0, 0, 0));
							return true;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.argb(0, 0, 0, 0));
							return false;
					}
					return true;
				}
			});
			return convertView;
		}

		public final class ViewHolder
		{
			public RelativeLayout root;
			public ImageView img;
			public TextView title;
			public TextView info;

			public TextView status;
			public ImageView img_connectionStatus;

			public ImageView btn_next;
			public ImageView img_status;

			public CheckBox img_del;

			public ImageView triggeredBanner;

			public ImageButton imgBtn_setting;

		}
	}

	/**
	 * Maps a connection state to its display string. Any state not listed gets the disconnected
	 * text.
	 */
	public static String getConnectionStatusString(Context cnt, DevConnStatus conntype)
	{
		String DevStatus_Txt = cnt.getString(R.string.connDisconnect);
		switch (conntype)
		{
			case DevDisconnected:
				DevStatus_Txt = cnt.getString(R.string.connDisconnect);
				break;
			case DevConntError:
				DevStatus_Txt = cnt.getString(R.string.connstus_connection_failed);
				break;
			case DevConntPwdError:
				DevStatus_Txt = cnt.getString(R.string.connPwdError);
				break;
			case DevConnecting:
				DevStatus_Txt = cnt.getString(R.string.connConnecting);
				break;
			case DevConnected:
				DevStatus_Txt = cnt.getString(R.string.connConnected);
				break;
			default:
				DevStatus_Txt = cnt.getString(R.string.connDisconnect);
				break;
		}
		return DevStatus_Txt;
	}

	@Override
	public void receiveAccessoryAll(String mstrUid, int size, int offset, Accessory[] accessorys, boolean isCompleted)
	{

	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String mstrUid, int offset, byte[] mGW_UserData, boolean iscompleted)
	{
		Log.i("Eric414", "receive_27_28_Only_N_DataInfo................1   ");
		// Merges the returned data for this UID into the global accessory list, which the listed
		// accessory objects come from, then redraws.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(mstrUid, AllDeviceList.mAccessoryList,
				offset, mGW_UserData);
		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}


	@Override
	public void receive_27_28_AccessoryUpdate(String strUid, int offset, Accessory[] accessorys)
	{
	}

	@Override
	public void receive_29_DevVer(String mstrUid)
	{

	}

	@Override
	public void receive_30_Device_Report()
	{
		// Sends an immediate query on a device report, but only once findView has created the
		// adapter.
		if (mPIRAccessoryListAdapter != null)
		{
			sendCMD27();
		}
	}

	@Override
	public void receive_7_CheckPasswordReport(String StrUid, int permission, String name)
	{


	}

	/**
	 * For each AID the gateway reports as deleted and that is still in the database, it removes
	 * the in-memory item, disconnects that gateway, and deletes the group link and the accessory
	 * row. Afterwards it prunes empty groups.
	 */
	@Override
	public void receiveDeleteAccessory(String strUID, int resultVal, int[] aid_list)
	{
		Log.i("Eric414", "receiveDeleteAccessory................1   " + strUID + " " + resultVal);

		DatabaseManager dm = new DatabaseManager(this);

		for (int aid : aid_list)
		{
			Accessory acc = dm.getAccessoryByUIDAID(strUID, aid);

			if (acc != null)
			{
				AllDeviceList.deleAccItem(strUID, aid);

				TUTK_Gateway gw = AllDeviceList.getGatewayByUID(acc.getUID());
				if (gw != null)
					gw.disconnect();

				dm.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());

				dm.deleteAccessoryByDBID((int) acc.getDatabasePrimaryKey());
			}
		}
		dm.deleteNoUsedGroup();

		try
		{
			if (timer != null)
				timer.schedule(task, 1000, 5 * 1000);
		}
		catch (IllegalStateException ex)
		{
			// the task cannot be scheduled again once it was scheduled or cancelled
		}

		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveSensorAllType(String strUid, ArrayList<Integer> typeList)
	{
		Glog.E(TAG, "receiveSensorAllType" + strUid);
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int connection_info)
	{
		Glog.E("Gianni", "connectionStatusChanged,strUid:" + strUid + "," + "devConnStatus:" + devConnStatus.getValue());

		TUTK_Gateway gw;
		gw = AllDeviceList.getGatewayByUID(strUid);

		// Stores the new state on the gateway object, where getView reads it when the rows are
		// redrawn.
		gw.mConnStatus = devConnStatus;

		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds the row position and command ID captured when the row was bound. Only command 1 in
	 * setting mode does anything, using the same slot search and action shift of 8 as the row's
	 * setting button.
	 */
	private class DeviceListItem_OnClickListener implements View.OnClickListener
	{
		private final int mnPos;
		private final int mnCmdId;

		public DeviceListItem_OnClickListener(int mnPos, int mnCmdId)
		{
			this.mnPos = mnPos;
			this.mnCmdId = mnCmdId;
		}

		public void onClick(View v) {
			Glog.D(TAG, "DeviceListItem_OnClickListener ..." + "mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
			// The accessory is looked up by position at click time, from the current accList.
			Accessory tmpAcc = accList.get(mnPos);

			Bundle data = new Bundle();
			Intent intent = new Intent();

			if (mnCmdId == 1)
			{
				if (isSetting)
				{
					int offset;
					if (sensor_type == AccessoryType.SIREN_SENSOR.getTypeID()
							|| sensor_type == AccessoryType.Radiator_ZhongHan.getTypeID())
					{
						for (offset = 0; offset < 8; offset++)
						{
							int aidTmp = ifttt[8 + 32 + offset * 4];
							if (tmpAcc.getAID() == aidTmp)
							{
								break;
							}
						}

						offset += 8;

					}
					else
					{

						for (offset = 0; offset < 8; offset++)
						{
							if (tmpAcc.getAID() == ifttt[8 + offset * 4])
							{
								break;
							}
						}

					}
					data.putInt("dev_offset", offset);
					data.putString("dev_uid", strUid);
					intent.putExtras(data);
					intent.putExtra("IFTTT", ifttt);
					intent.setClass(Activity_Ifttt_Pir_List.this, Activity_Ifttt_Picker_Setting.class);
					startActivityForResult(intent, mode);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

			}
		}
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String StrUid,
                                                          ArrayList<AccessoryDevicePushDataInfo> pushDataInfos) {

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String StrUid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfos) {

	}


	/**
	 * For each listed accessory, it points the gateway's listener and sensor delegate at this
	 * activity and hands the accessory the gateway's control object before sending the query. Each
	 * send is caught on its own, so one failure does not stop the rest. It runs from the timer
	 * thread and from receive_30_Device_Report.
	 */
	void sendCMD27() {

		for (int i = 0; i < accList.size(); i++) {

			TUTK_Gateway gw = AllDeviceList.getGatewayByUID(accList.get(i).getUID());

			gw.listener = this;
			gw.delegate_Gateway_Sensor = this;
			accList.get(i).setIotcHACtrl(gw.mIotcHACtrl);

			try {
				accList.get(i).sendCMD27QueryFunction();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void didCompleteReadData(String strUid, int cmdType, int nFailType, int aid, Object readData) {
		Glog.E(TAG,"didCompleteReadData");
	}

	@Override
	public void didCompleteWriteData(int cmdType, String strUid, int nFailType, int aid, int nEditRetry, Object readData) {
		Glog.E(TAG,"didCompleteWriteData");

	}

	@Override
	public void didResponse_queryDevicePassword(String StrUid, short isSuccess) {
		Glog.E(TAG,"didResponse_queryDevicePassword");

	}

	/**
	 * Handles the right bar button, which returns the rule unchanged in setting mode, and the
	 * continue button, which writes the checked AIDs into the rule.
	 */
	public void onClick(View v) {
		Bundle data = new Bundle();
		Intent intent = new Intent();

		switch (v.getId()) {
			case R.id.txt_bar_right:

				if (isSetting) {
					data.putString("dev_uid", strUid);
					intent.putExtras(data);
					intent.putExtra("IFTTT", ifttt);
					setResult(0, intent);
					this.finish();
					overridePendingTransition(R.anim.ani_slide_left_in, R.anim.ani_slide_left_out);
				}
				break;

			case R.id.btnContinue:

				// With nothing checked, a toast asks for an action or a trigger to match the
				// sensor type, and the screen stays open.
				if (aid_list.size() <= 0) {

					if (sensor_type == AccessoryType.SIREN_SENSOR.getTypeID()
							|| sensor_type == AccessoryType.Radiator_ZhongHan.getTypeID()) {
						Toast.makeText(this, getString(R.string.txt_ifttt_select_action), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getString(R.string.txt_ifttt_select_trigger), Toast.LENGTH_SHORT).show();
					}

				} else {
					if (sensor_type == AccessoryType.SIREN_SENSOR.getTypeID()
							|| sensor_type == AccessoryType.Radiator_ZhongHan.getTypeID()) {

						// Byte 7 records the action sensor type; the trigger branch below uses
						// byte 6 instead.
						ifttt[7] = (byte) sensor_type;

						// All eight action slots (bytes 40–71) are cleared first, so slots from an
						// earlier, longer selection do not survive. For example, three AIDs 5, 9
						// and 12 end up in bytes 40, 44 and 48, and every other slot stays zero.
						for (int i = 0; i < 8; i++) {
							ifttt[8 + 32 + i * 4] = 0;
							ifttt[8 + 32 + i * 4 + 1] = 0;
							ifttt[8 + 32 + i * 4 + 2] = 0;
							ifttt[8 + 32 + i * 4 + 3] = 0;
						}


						for (int i = 0; i < aid_list.size() && i < 8; i++) {
							// Only the low byte of each AID is stored, and the other three slot
							// bytes stay zero. Eight selections fill the block; any more are
							// not written.
							ifttt[8 + 32 + i * 4] = (byte) Integer.parseInt(aid_list.get(i));
						}

					} else {
						ifttt[6] = (byte) sensor_type;

						// All eight trigger slots, bytes 8–39, are cleared before the new AIDs are
						// written.
						for (int i = 0; i < 8; i++) {
							ifttt[8 + i * 4] = 0;
							ifttt[8 + i * 4 + 1] = 0;
							ifttt[8 + i * 4 + 2] = 0;
							ifttt[8 + i * 4 + 3] = 0;
						}


						for (int i = 0; i < aid_list.size() && i < 8; i++) {
							// The same eight-slot limit applies here, so a ninth trigger AID never
							// reaches byte 40, the first action slot.
							ifttt[8 + i * 4] = (byte) Integer.parseInt(aid_list.get(i));
						}

					}

					// Returns the rule with result code 0, like the other exits; this path sets no
					// transition animation.
					data.putString("dev_uid", strUid);
					intent.putExtras(data);
					intent.putExtra("IFTTT", ifttt);
					setResult(0, intent);
					this.finish();
				}
		}
	}

}
