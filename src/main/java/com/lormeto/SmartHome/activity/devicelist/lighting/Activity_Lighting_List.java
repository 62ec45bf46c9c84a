/*
 * Lists the app's lights and lets the user switch them on or off, change brightness, open an
 * adjusting screen, add devices and delete selected lights. setListrner copies the light
 * accessories from AllDeviceList into accList, registers this activity on each light's gateway and
 * sends each light a query. Gateway callbacks merge data into accList or update a gateway's
 * connection status, then refresh the adapter, which builds each row from accList and that row's
 * gateway. Edit mode, toggled by the right bar button, swaps row controls for checkboxes whose
 * UID+AID keys collect in accessoryWantDelete until syncAccessorys deletes those lights. When the
 * screen is destroyed, syncAccList writes accList back into the global list.
 */
package com.lormeto.SmartHome.activity.devicelist.lighting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.lormeto.SmartHome.activity.addDevices.LanSerchActivity;
import com.lormeto.SmartHome.activity.addDevices.QrCodeActivity;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class Activity_Lighting_List extends GiSherlockActivity implements View.OnClickListener,
		IRegisterGatewaySensorListener, IRegisterSmartDevListener {
	/**
	 * Backs the adapter; it is reassigned by setListrner, onActivityResult and merged push data,
	 * so the list must be refreshed after each change.
	 */
	List<Accessory> accList = new ArrayList<Accessory>();
	/**
	 * Holds the keys of rows checked for deletion, each built as UID followed by AID, e.g. UID
	 * "ABC" with AID 3 gives "ABC3".
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();
	/**
	 * Wraps an adapter refresh in a Runnable so it can be posted as a unit of work.
	 */
	Runnable rUIAdapter = new Runnable() {
		@Override
		public void run() {
			lightingDeviceListAdapter.notifyDataSetChanged();
		}
	};
	private GianniDeviceListAdapter lightingDeviceListAdapter;
	private RelativeLayout rel_dele;
	private Button button_plus;
	/**
	 * When true, rows show checkboxes instead of the power and more icons, and the bottom delete
	 * bar replaces the plus button.
	 */
	private boolean isEditMode = false;
	private final String TAG = Activity_Lighting_List.class.getSimpleName();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("Lighting");
		showRightButton(true, this, getString(R.string.activity_gateway_list_select));
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}, R.drawable.btn_back_n);

		setContentView(R.layout.activity_lighting_list);
		rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
		ImageButton button_dele = (ImageButton) findViewById(R.id.btnDeleteAccessory);
		button_plus = (Button) findViewById(R.id.button_plus);
		// The plus button opens the bottom picker dialog built in show().
		button_plus.setOnClickListener(v -> show());

		// Loads accList before the adapter is attached, so the first layout pass already has rows.
		setListrner();
		ListView lstDynamicList = (ListView) findViewById(R.id.lstLightingList);
		lstDynamicList.setAdapter(lightingDeviceListAdapter = new GianniDeviceListAdapter());
		button_dele.setOnClickListener(v -> {
			// With nothing checked, tapping delete does nothing and no dialog opens.
			if (accessoryWantDelete.size() != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Lighting_List.this,
						R.style.HoloAlertDialog));
				TextView view = new TextView(Activity_Lighting_List.this);
				// Padding is given in dp and converted to pixels, 10 at the sides and 20 at top
				// and bottom; at a density of 2.0 that becomes 20 and 40 pixels.
				view.setPadding(
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
								.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
								.getDisplayMetrics()));
				view.setTextSize(20);
				view.setGravity(Gravity.CENTER);
				view.setText(getString(R.string.listView_Device_MENU_Remove2));
				builder.setView(view);
				builder.setPositiveButton(StringUtils.setTxtColor(Activity_Lighting_List.this, getString(R.string.ok)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Performs the deletion and leaves edit mode; if that removes the
								// last light, the screen closes.
								syncAccessorys();
								if (accList.size() == 0) {
									quit();
								}
							}
						});
				builder.setNegativeButton(StringUtils.setTxtColor(Activity_Lighting_List.this, getString(R.string.cancel)),
						null);
				builder.show();
			}
		});
	}

	private void show() {
		final Dialog dialog = new Dialog(Activity_Lighting_List.this, R.style.PicturePickerDialog);
		// Neither the back key nor a touch outside closes the dialog, so only its buttons dismiss
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// Lifts the dialog 5dp off the bottom edge, because y is measured from the bottom when
		// gravity is BOTTOM.
		int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources()
				.getDisplayMetrics());
		lp.y = bottomMargin;
		window.setAttributes(lp);

		dialog.setContentView(R.layout.dialog_picture);
		Button btnSmartConfig = (Button) dialog.findViewById(R.id.btnSmartConfig);
		btnSmartConfig.setOnClickListener(v -> {

		});

		Button btnTakePicture = (Button) dialog.findViewById(R.id.btnTakePicture);
		btnTakePicture.setOnClickListener(v -> {
			Intent openCameraIntent = new Intent().setClass(Activity_Lighting_List.this,
					QrCodeActivity.class);
			// Request code 10; onActivityResult reloads the list whatever code comes back.
			startActivityForResult(openCameraIntent, 10);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			dialog.dismiss();
		});

		Button btnChooseCameraPhoto = (Button) dialog.findViewById(R.id.btnChooseExistingPhoto);
		btnChooseCameraPhoto.setOnClickListener(v -> {
			Intent choosePictureIntent = new Intent().setClass(Activity_Lighting_List.this,
					LanSerchActivity.class);
			// Uses the same request code as the QR scan, so both add paths lead to the same
			// reload.
			startActivityForResult(choosePictureIntent, 10);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			dialog.dismiss();
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(v -> dialog.dismiss());

		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy so the global list keeps this screen's merged accessory
		// objects.
		syncAccList();
		// Every gateway is checked, since lights deleted here are no longer in accList.
		AllDeviceList.releaseGatewayListeners(this);
	}

	/**
	 * Writes this screen's accessory objects back into the global list, matched by UID and AID among
	 * light types, so changes merged while this screen was open outlive it.
	 */
	void syncAccList() {
		for (int i = 0; i < AllDeviceList.mAccessoryList.size(); i++) {
			if (AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.LIGHT)
					|| AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.Light_1_Dayang)
					|| AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.Light_2_Dayang)) {
				for (int j = 0; j < accList.size(); j++) {
					// A match needs both the same AID and the same UID, since AIDs repeat across
					// gateways.
					if (AllDeviceList.mAccessoryList.get(i).getAID() == accList.get(j).getAID()
							&& AllDeviceList.mAccessoryList.get(i).getUID().equals(accList.get(j).getUID())) {
						AllDeviceList.mAccessoryList.set(i, accList.get(j));
					}
				}
			}
		}
	}

	void quit() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The request code is ignored: any returning screen reloads the list and its rows, and the
	 * screen closes only if the result carries "delete" and no lights remain.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilds accList from the global list, which a child screen may have changed; only LIGHT
		// and Light_1_Dayang types are loaded.
		accList = AllDeviceList.getAcclist(java.util.Arrays.asList(AccessoryType.LIGHT, AccessoryType.Light_1_Dayang));
		lightingDeviceListAdapter.notifyDataSetChanged();
		if (data != null && data.getExtras() != null && data.getExtras().containsKey("delete") && accList.size() == 0) {
			quit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	final void syncAccessorys() {
		// Toggles edit mode off as part of the delete flow, so the UIRefresh at the end hides the
		// delete bar and clears accessoryWantDelete.
		isEditMode = !isEditMode;
		for (int i = 0; i < accList.size(); i++) {
			for (int j = 0; j < accessoryWantDelete.size(); j++) {
				Accessory _acc = accList.get(i);
				// Builds the same UID-plus-AID key that getView stores when a row is checked.
				String accstr = _acc.getUID() + "" + _acc.getAID();
				if (accstr.equals(accessoryWantDelete.get(j))) {
					TUTK_Gateway gateway = getGatewayByUID(_acc.getUID());
					// Sends a delete command for this one AID to the gateway that owns it.
					gateway.cmd20DeleteAccessoryItems(1, new int[] { _acc.getAID() });
					accList.remove(_acc);
					AllDeviceList.deleAccItem(_acc);
					// An accessory with AID 0 is the gateway device itself, so the connection to
					// it is closed as well.
					if (_acc.getAID() == 0) {
						gateway.disconnect();
					}
					DatabaseManager dm = new DatabaseManager(Activity_Lighting_List.this);
					// The primary key is read before deleteAccessoryByUIDAID removes the record,
					// because the group-membership delete needs it.
					int primarykey = (int) dm.getAccessoryByUIDAID(_acc.getUID(), _acc.getAID())
							.getDatabasePrimaryKey();
					dm.deleteGroupAccessory(primarykey);
					dm.deleteNoUsedGroup();
					TUTK_Gateway gw = AllDeviceList.getGatewayByUID(_acc.getUID());
					// The final flag is true for any gateway whose class code is not TUTKGateway.
					dm.deleteAccessoryByUIDAID(_acc.getUID(), _acc.getAID(),
							gw.musClassCode != ClassCode.TUTKGateway ? true : false);
					// the removed item's slot now holds the next accessory, so check it again
					i--;
					// The accessory is gone, so no other key needs comparing against it.
					break;
				}
			}
		}

		UIRefresh();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes with the slide-right animation and still passes the key to super.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		Intent passIntent = new Intent();
		switch (view.getId()) {
		// Starts the QR screen with request code 16; onActivityResult treats it like the others.
		case R.id.button_plus:
			startActivityForResult(passIntent.setClass(this, QrCodeActivity.class), 16);
			break;
		case R.id.txt_bar_right:
			// The right bar button switches edit mode on or off; UIRefresh redraws the bar, title
			// and rows to match.
			isEditMode = !isEditMode;
			UIRefresh();
			break;
		}
	}

	void UIRefresh() {
		if (isEditMode) {
			// The delete bar slides in, and the plus button hides so the two never show together.
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
			rel_dele.setVisibility(View.VISIBLE);
			button_plus.setVisibility(View.GONE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));
			title.setText(getText(R.string.activity_grouplist_edit));
		} else {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(View.GONE);
			button_plus.setVisibility(View.VISIBLE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_select));
			title.setText("Lighting");
			// Leaving edit mode clears every checked row, so reopening it starts with nothing
			// selected.
			accessoryWantDelete.clear();// clear checkBox
		}
		lightingDeviceListAdapter.notifyDataSetChanged();
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(final String UID, final int Aid,
			final byte[] dataAsBytes, final boolean isGateway) {
		// Merges the pushed bytes for this UID and AID into accList and takes the returned list as
		// the new one, then redraws.
		accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(UID, accList, Aid, dataAsBytes);
		UIRefresh();
	}

	@Override
	public void receiveSensorAllType(String dev_uid, ArrayList<Integer> listAllSensorType) {

	}

	@Override
	public void receiveAccessoryAll(String dev_uid, int Status, int Count,
			Accessory[] Accessory_Arr, boolean isGateway) {

	}

	@Override
	public void receiveDeleteAccessory(String dev_uid, int Status, int[] Aid_Arr) {

	}
	
	@Override
	public void receive_27_28_AccessoryUpdate(String dev_uid, int Count,
			Accessory[] Accessory_Arr) {

	}

	@Override
	public void receive_29_DevVer(String UID) {

	}

	@Override
	public void receive_30_Device_Report() {
		UIRefresh();
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> list) {

	}

	@Override
	public void didResponse_queryDevicePassword(String UID, short mPwd) {
	}

	@Override
	public void connectionStatusChanged(String dev_uid, DevConnStatus devConnStatus, int nPPPPMode) {
		Glog.E("Gianni", "Light+++++++connectionStatusChanged,UID:" + dev_uid + "  ,devConnStatus:"
				+ devConnStatus.getValue());
		// Stores the new status on the shared gateway object, which getView reads to pick icons
		// and enable controls.
		TUTK_Gateway gateway = getGatewayByUID(dev_uid);
		gateway.mConnStatus = devConnStatus;
		lightingDeviceListAdapter.notifyDataSetChanged();
	}

	TUTK_Gateway getGatewayByUID(String uid) {
		return AllDeviceList.getGatewayByUID(uid);
	}

	@Override
	public void didCompleteWriteData(int gw_classcode, String mstrUid, int Cmd, int Status,
			int CmdRawDataLength, Object CmdRawData) {
	}

	@Override
	public void didCompleteReadData(String mstrUid, int Cmd, int Status, int CmdRawDataLength,
			Object CmdRawData) {

	}

	@Override
	public void receive_7_CheckPasswordReport(String mstrUID, final int Status, final String Pwd) {

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> list) {

	}

	/**
	 * Loads only LIGHT and Light_1_Dayang accessories and hooks each one's gateway to this
	 * activity.
	 */
	protected void setListrner() {
		ArrayList<AccessoryType> list = new ArrayList<AccessoryType>();
		list.add(AccessoryType.LIGHT);
		list.add(AccessoryType.Light_1_Dayang);
		accList = AllDeviceList.getAcclist(list);
		for (int i = 0; i < accList.size(); i++) {
			TUTK_Gateway _devInfo = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			// Several lights on one gateway set the same fields on that gateway, so registering
			// again does no harm.
			_devInfo.listener = this;
			_devInfo.delegate_Gateway_Sensor = this;
			// Gives the accessory the gateway's control handle, which its send methods use.
			accList.get(i).setIotcHACtrl(_devInfo.mIotcHACtrl);
			try {
				// A failed query for one light is logged so that the loop still reaches the
				// remaining lights.
				accList.get(i).sendCMD27QueryFunction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onRestart() {
		super.onRestart();
		// Re-registers the listeners and reloads lights when returning from a stopped state,
		// because other screens may have taken them over.
		setListrner();
		lightingDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over accList; each row is a _Light_Item that is recycled through the view tag.
	 */
	private class GianniDeviceListAdapter extends BaseAdapter {
		public GianniDeviceListAdapter() {
		}

		public int getCount() {
			return accList.size();
		}

		public Object getItem(int nPos) {
			return accList.get(nPos);
		}

		public long getItemId(int nPos) {
			// The row id is simply its position, so ids shift after a deletion.
			return nPos;
		}

		public View getView(int nPos, View convertView, ViewGroup parent) {
			Accessory acc = (Accessory) getItem(nPos);
			// Without an accessory or its gateway the row is not bound and the recycled view is
			// returned as it was.
			if (acc == null) {
				return convertView;
			}

			TUTK_Gateway gateway = getGatewayByUID(acc.getUID());
			if (gateway == null) {
				return convertView;
			}

			// Refreshes the accessory's control handle from the gateway on every bind, since the
			// gateway may have reconnected.
			if (gateway.mIotcHACtrl != null) {
				acc.setIotcHACtrl(gateway.mIotcHACtrl);
			}

			_Light_Item DeviceListItem = null;
			if (convertView == null) {
				// A new row is created only when none is recycled; the item stores itself as its
				// own tag for reuse.
				convertView = new _Light_Item(Activity_Lighting_List.this.getApplicationContext());
				DeviceListItem = (_Light_Item) convertView;
				convertView.setTag(DeviceListItem);
			} else {
				DeviceListItem = (_Light_Item) convertView.getTag();
			}
			if (DeviceListItem != null) {
				// Edit mode hides the power and more icons and shows the checkbox; normal mode
				// does the opposite.
				if (isEditMode) {
					DeviceListItem.setImgPowerShow(false);
					DeviceListItem.setImgMoreShow(false);
					DeviceListItem.setCbxShow(true);
				} else {
					DeviceListItem.setImgPowerShow(true);
					DeviceListItem.setImgMoreShow(true);
					DeviceListItem.setCbxShow(false);
				}

				String strConnectionStatus = getConnectionStatusString(
						Activity_Lighting_List.this, gateway.mConnStatus);
				// Light-class gateways show their UID under the name, while a TUTKGateway row
				// passes null instead.
				if (gateway.musClassCode == ClassCode.TUTK_Light
						|| gateway.musClassCode == ClassCode.Light_1_Dayang
						|| gateway.musClassCode == ClassCode.Light_2_Dayang) {
					DeviceListItem.setTitleStatusInfoString(acc.getName(), strConnectionStatus,
							gateway.mstrUid);
				} else if (gateway.musClassCode == ClassCode.TUTKGateway) {
					DeviceListItem.setTitleStatusInfoString(acc.getName(), strConnectionStatus,
							null);

				}

				// set background resource
				if (gateway.mConnStatus != DevConnStatus.DevConnected) {
					DeviceListItem.setImgPowerBackgroundResource(R.drawable.btn_poweron_d);
					DeviceListItem.setConnectionResources(R.drawable.icon_name_gr);
				} else if (gateway.mConnStatus == DevConnStatus.DevConnected) {
					DeviceListItem.setConnectionResources(R.drawable.icon_name_g);
					switch (gateway.musClassCode) {
					case Light_1_Dayang:
					case Light_2_Dayang:
					case TUTK_Light:
					case TUTKGateway:
						if (acc.getType() == AccessoryType.LIGHT
								|| acc.getType() == AccessoryType.Light_1_Dayang
								|| acc.getType() == AccessoryType.Light_2_Dayang) {
							try {
								// An open status of 1 means on; any other value is reset to 0 and
								// drawn as off.
								if (acc.getLightingOpenStatus() == 1) {
									DeviceListItem
											.setImgPowerBackgroundResource(R.drawable.btn_poweron_n);
								} else {
									acc.setLightingOpenStatus(0);
									DeviceListItem
											.setImgPowerBackgroundResource(R.drawable.btn_poweroff_n);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					}
				} else {
					DeviceListItem.setConnectionResources(R.drawable.icon_name_r);
				}

				// detach the listener so restoring the checked state does not fire it
				DeviceListItem.setCbxOnCheckedChangeListener(null);
				final String sWantDelKy = acc.getUID() + acc.getAID();
				DeviceListItem.setCbxChecked(accessoryWantDelete.contains(sWantDelKy));
				DeviceListItem.setCbxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							accessoryWantDelete.add(sWantDelKy);
						} else {
							accessoryWantDelete.remove(sWantDelKy);
						}
						lightingDeviceListAdapter.notifyDataSetChanged();
					}
				});

				DeviceListItem.setCbxOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						switch (ev.getAction()) {
						// ACTION_DOWN shades the parent row and ACTION_UP clears it; both return
						// false so the checkbox still handles the tap.
						case MotionEvent.ACTION_UP:
							((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0x00, 0x00,
									0x00, 0x00));
							return false;
						case MotionEvent.ACTION_DOWN:
							((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0x1a, 0x00,
									0x00, 0x00));
							return false;
						case MotionEvent.ACTION_CANCEL:
							((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0x00, 0x00,
									0x00, 0x00));
							return true;
						}
						// Every other action, such as a move, is consumed here and never reaches
						// the checkbox.
						return true;
					}
				});
				try {
					if (gateway.mConnStatus == DevConnStatus.DevConnected) {
						DeviceListItem
								.setImgPowerBackgroundResource(acc.getLightingOpenStatus() == 1 ? R.drawable.btn_poweron_n
										: R.drawable.btn_poweroff_n);
						// The seek bar starts at the stored brightness and sends a new value only
						// when the drag ends, not on each step.
						DeviceListItem.setSeekBarProgressChangeListener(acc.getBrightness(),
								new SeekBar.OnSeekBarChangeListener() {
									@Override
									public void onStopTrackingTouch(SeekBar seekBar) {
										try {
											acc.sendChangeBrightness(seekBar.getProgress());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onStartTrackingTouch(SeekBar seekBar) {
									}

									@Override
									public void onProgressChanged(SeekBar seekBar, int progress,
											boolean fromUser) {
									}
								});
					} else {
						// A disconnected light shows the bar at 0 with no listener, so moving it
						// sends nothing.
						DeviceListItem.setSeekBarProgressChangeListener(0, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Power taps carry command 1 and body taps command 0; body taps are off in edit
				// mode, and everything is off while disconnected.
				if (gateway.mConnStatus == DevConnStatus.DevConnected) {
					DeviceListItem.setImgPowerOnClickListener(new DeviceListItem_OnClickListener(
							nPos, 1));
					if (isEditMode) {
						DeviceListItem.setItemInfoBodyOnClickListener(null);
					} else {
						DeviceListItem.setItemInfoBodyOnClickListener(new DeviceListItem_OnClickListener(
								nPos, 0));
					}
					DeviceListItem.setItemInfoBodyOnTouchListener(new itemInfoBodyOnTouchListener());
				} else {
					DeviceListItem.setImgPowerOnClickListener(null);
					DeviceListItem.setItemInfoBodyOnClickListener(null);
					DeviceListItem.setItemInfoBodyOnTouchListener(null);
				}

				DatabaseManager dm = new DatabaseManager(Activity_Lighting_List.this);
				// AID 0 takes the picture stored for the gateway device; any other AID takes the
				// accessory's own picture.
				String picPath = acc.getAID() == 0 ? dm.getPicPathByDeviceUID(gateway.mstrUid)
						: dm.getAccessoryPicPathByUIDAID(acc.getUID(), acc.getAID());
				if (picPath != null) {
					File file = new File(picPath);
					// A path is used only if it names an existing file; otherwise the row keeps
					// its current image.
					if (file.isFile() && file.exists()) {
						Uri uriPath = Uri.fromFile(file);
						ImageLoader.getInstance().displayImage(uriPath.toString(),
								DeviceListItem.getImg());
					}
				}
			}
			return convertView;
		}

		/**
		 * Shades the row body while pressed and clears it on release or cancel, leaving clicks to
		 * the click listener.
		 */
		private class itemInfoBodyOnTouchListener implements View.OnTouchListener {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
					return false;
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.argb(0x1a, 0x00, 0x00, 0x00));
					return false;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
					return true;
				}
				return true;
			}
		}

		/**
		 * Carries the row position and a command id taken at bind time: 0 opens the adjusting
		 * screen and 1 toggles power.
		 */
		private class DeviceListItem_OnClickListener implements View.OnClickListener {
			private final int mnPos, mnCmdId;

			public DeviceListItem_OnClickListener(int nPos, int CmdId) {
				mnPos = nPos;
				mnCmdId = CmdId;
			}

			@Override
			public void onClick(View v) {
				Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:"
						+ mnCmdId);
				// Reads accList by the stored position, which refers to the list as it was when
				// the row was last bound.
				Accessory acc0 = accList.get(mnPos);
				TUTK_Gateway gateway = getGatewayByUID(acc0.getUID());
				if (gateway != null) {
					switch (mnCmdId) {
					case 0:
						switch (gateway.musClassCode) {
						case TUTK_Light:
						case TUTKGateway:
						case Light_1_Dayang:
						case Light_2_Dayang:
							// Passes the gateway identity, credentials, class code, AID and type
							// id so the adjusting screen can reach this one light.
							Bundle bundle = new Bundle();
							bundle.putString("dev_uid", gateway.mstrUid);
							bundle.putString("dev_name", gateway.mstrName);
							bundle.putString("dev_password", gateway.mstrPwd);
							bundle.putShort("dev_classcode",
									(short) gateway.musClassCode.getValue());
							bundle.putInt("accessoryAID", acc0.getAID());
							bundle.putInt("accessoryType", acc0.getType().getTypeID());

							Intent mIntent = new Intent();
							mIntent.putExtras(bundle);
							mIntent.setClass(Activity_Lighting_List.this,
									Activity_Lighting_Adjusting.class);
							// Request code 105; the reload in onActivityResult picks up any
							// changes made there.
							startActivityForResult(mIntent, 105);

							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						}
						break;
					case 1:
						switch (gateway.musClassCode) {
						case TUTK_Light:
						case TUTKGateway:
						case Light_1_Dayang:
						case Light_2_Dayang:
							if (acc0.getType() == AccessoryType.LIGHT
									|| acc0.getType() == AccessoryType.Light_1_Dayang
									|| acc0.getType() == AccessoryType.Light_2_Dayang) {
								acc0.setIotcHACtrl(gateway.mIotcHACtrl);
								try {
									int currentStatus = acc0.getLightingOpenStatus();
									// Sends the opposite state: a status of 1 sends 0, and any
									// other value sends 1.
									acc0.sendChangeLightingOpenStatus(currentStatus == 1 ? 0 : 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							break;
						}
						break;
					case 2:
						gateway.musClassCode.ordinal();
						break;
					}
				}
			}
		}
	}

	/**
	 * Maps a connection status to its display string, starting from the disconnected text for any
	 * status not listed; a null status makes the switch throw NullPointerException.
	 */
	public static String getConnectionStatusString(Context context, DevConnStatus devConnStatus) {
		String _strStatus = context.getString(R.string.connDisconnect);
		switch (devConnStatus) {
		case DevDisconnected:
			_strStatus = context.getString(R.string.connDisconnect);
			break;
		case DevConnecting:
			_strStatus = context.getString(R.string.connConnecting);
			break;
		case DevConnected:
			_strStatus = context.getString(R.string.connConnected);
			break;
		case DevConntError:
			_strStatus = context.getString(R.string.connstus_connection_failed);
			break;
		case DevConntPwdError:
			_strStatus = context.getString(R.string.connPwdError);
			break;
		}
		return _strStatus;
	}

}
