/*
 * Hosts the device list fragment and routes camera events to it, and can act on a custom
 * "p2pcamlive" URL to open live view for a camera UID. Connection-state and device-info callbacks
 * from the InitCamActivity base all end in reflash_Status, which asks the fragment to redraw.
 * Event reports become a single system notification that opens the event list. The edit screen's
 * result can remove a camera: it is torn down, dropped from the shared list, deleted from the
 * database and its folders erased. Delete mode is one flag, mRemoving, toggled by the title text,
 * the back key and the shared OK/cancel dialog.
 */
package com.lormeto.SmartHome.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.playback.EventListActivity;
import com.lormeto.SmartHome.base.InitCamActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.dialog.Custom_OkCancle_Dialog;
import com.lormeto.SmartHome.fcm.ThreadTPNS;
import com.lormeto.SmartHome.utils.StoragePathUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Receives title-bar clicks and answers from the shared Custom_OkCancle_Dialog, which is pointed
 * at this activity on every resume.
 */
public class DeviceListActivity extends InitCamActivity implements View.OnClickListener, Custom_OkCancle_Dialog.OkCancelDialogListener {
	private DeviceListFragment LIST_fragment;
	private ImageButton btn_menu = null;

	public static final boolean SupportMultiPage = true;
	public static final boolean SupportOnDropbox = true;
	public static final boolean SupportEasyWiFiSetting = true; //是否支援網路設定
	public static final boolean SupportDeviceOnCloud = false;  //是否支援登入後, 取得裝置列表
	
	private static final String TAG = "DeviceListActivity";
	
	public static final int REQUEST_CODE_CAMERA_ADD = 0;	
	public static final int REQUEST_CODE_CAMERA_VIEW = 1;	
	public static final int REQUEST_CODE_CAMERA_EDIT = 2;	
	public static final int REQUEST_CODE_CAMERA_HISTORY = 3;	
	public static final int REQUEST_CODE_CAMERA_SELECT_MONITOR = 4;	
	/**
	 * REQUEST_CODE_CAMERA_EDIT_DATA_OK and REQUEST_CODE_LOGIN_QUIT are compared with resultCode in
	 * onActivityResult rather than passed as request codes.
	 */
	public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = 1;
	public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;
	private static final int REQUEST_CODE_Dropbox_SETTING = 6;
	public static final int REQUEST_CODE_LOGIN = 7;
	public static final int REQUEST_CODE_LOGIN_QUIT = 8;
	public static final int REQUEST_CODE_PUSH_SETTINGS = 9;
	

	public static final int CLEAR_ALL = -1;
	
	/**
	 * Static, so it holds whichever instance ran onCreate last and is handed out by
	 * getMultiViewActivityIRegisterIOTCListener.
	 */
	private static IRegisterIOTCListener IRegisterIOTCListener;
			
	public static int nShowMessageCount=0;
	
	public static final int MODE_EVENT = 0;
	public static final int MODE_GALLERY = 1;
	
	

	/**
	 * Command taken from a custom URL; mCustomURL_CmdID stays -1 when the activity was not opened
	 * by one, and onActivityResult tests that to decide whether to finish after live view returns.
	 */
	private static final int idCmd_AddCamera = 7000;
	private static final int idCmd_LiveView = 7001;
	private String mstrUid_FromCustomURL;	
	private int mCustomURL_CmdID;

	// Only used for delayed posts; no messages are handled.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are added before any content is set, so the activity can appear over the
		// lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getActionBar().hide();
		setContentView(R.layout.multi_view_activity);
		super.onCreate(savedInstanceState);
		
		// Reset first so a launch without a usable URL always reads as "no command".
		mCustomURL_CmdID = -1;
		Intent myIntent = this.getIntent();
		String tSchema = myIntent.getScheme();
		Glog.I("p2pcamlive", "MainActivity.onCreate... tSchema:\"" + 
				(tSchema == null ? "(null)" : tSchema) +  "\"");
		if(tSchema != null && tSchema.equals("p2pcamlive"))
		{
		    Uri uri = myIntent.getData();
		    if (uri != null) {
				Glog.I("p2pcamlive", "MainActivity.onCreate... myURI:\"" + uri.toString() + "\"");
				String targetLink = uri.toString();
				
				String panoChange = "com.tutk.p2pcamlive?";
				int offset = targetLink.indexOf(panoChange);
				if(offset >= 0 )
	            {
					offset += panoChange.length();
					String tComds = targetLink.substring(offset); //Cmd parameters
					
					// Analyse the tComds
					//"tabIdx:"
					String cTAGTABIdx = "tabIdx:";
					// The tabIdx tag only produces a log line; no state changes.
					int tIdx_TABIdx = tComds.indexOf(cTAGTABIdx);
					if(tIdx_TABIdx >= 0)
					{
						tIdx_TABIdx += cTAGTABIdx.length();
						tComds.substring(tIdx_TABIdx); 
						Glog.I("p2pcamlive","CameraList count:" + 
								ActivityDevicesMain_Gi.mCameraList.size() + " " + "Jump to Event list!");
						
					}
					
					//addDev:
					String cTAG_AddDev = "addDev:";
					tIdx_TABIdx = tComds.indexOf(cTAG_AddDev);
					if(tIdx_TABIdx >= 0)
					{
						tIdx_TABIdx += cTAG_AddDev.length();
						String cstrUID = tComds.substring(tIdx_TABIdx);
						Glog.I("p2pcamlive","CameraList count:" + 
								ActivityDevicesMain_Gi.mCameraList.size() + " " + "Add Camera UID:\"" + cstrUID + "\"");
						
						// Only recorded here; the liveView branch below is the one that schedules
						// work.
						mCustomURL_CmdID = idCmd_AddCamera;
						mstrUid_FromCustomURL = cstrUID;
						
					}
					
					//liveView:
					String cTAG_LiveView = "liveView:";
					tIdx_TABIdx = tComds.indexOf(cTAG_LiveView);
					if(tIdx_TABIdx >= 0)
					{
						tIdx_TABIdx += cTAG_LiveView.length();
						String cstrUID = tComds.substring(tIdx_TABIdx);
						Glog.I("p2pcamlive","CameraList count:" + 
								ActivityDevicesMain_Gi.mCameraList.size() + " " + "Live view UID:\"" + cstrUID + "\"");
						
						mCustomURL_CmdID = idCmd_LiveView;
						mstrUid_FromCustomURL = cstrUID;
						// Runs one second later on the main thread; the camera list is read at
						// that moment, and a UID not found then is ignored with no message.
						int timeTest = 1000;
						handler.postDelayed(() -> {
							for (HomeAutomationCamera homeAutomationCamera : ActivityDevicesMain_Gi.mCameraList) {
								MyCamera camera = homeAutomationCamera.getCamera();
								// Exact, case-sensitive match on the UID read from the field when
								// the post runs, not the local copy.
								if(camera.uid.equals(mstrUid_FromCustomURL))
								{
									// Open Live view
									Bundle bundle = new Bundle();
									bundle.putString("dev_uid", camera.uid);
									bundle.putString("dev_nickname", camera.nickName);
									bundle.putString("conn_status", camera.status);
									bundle.putString("view_acc", camera.account);
									bundle.putString("view_pwd", camera.password);

									Intent intent = new Intent();
									intent.putExtras(bundle);
									intent.setClass(this, LiveViewActivity.class);
									// Started with REQUEST_CODE_CAMERA_VIEW, so when it returns
									// onActivityResult sees mCustomURL_CmdID != -1 and finishes
									// this activity.
									startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);

									break;
								}
							}
						}, timeTest);						

					}//if(tIdx_TABIdx >= 0)
					
	            }
			}
		}

		// setupView looks up views inside this layout, so it must run after this call.
		setContentView(R.layout.multi_view_activity);

		setupView();

		// The assignment compiles only because the base class implements IRegisterIOTCListener.
		IRegisterIOTCListener = this;
	}
    
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redone on every resume because the setter is static: the dialog reports ok/cancel to the
		// last activity that resumed.
		Custom_OkCancle_Dialog.SetDialogListener(this);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// quit cancels both notification IDs and sets RESULT_OK as the activity goes away.
		quit();
	}
		
	public static IRegisterIOTCListener getMultiViewActivityIRegisterIOTCListener() {
		return IRegisterIOTCListener;	
	}	

	private void setupView() {
		// Keeps the screen on while the list is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		// Added once per onCreate; refresh paths null-check LIST_fragment because callbacks may
		// arrive before this runs.
		LIST_fragment = DeviceListFragment.newInstance();
		getFragmentManager().beginTransaction().add(R.id.layout_container, LIST_fragment).commit();	
		
		btn_menu = this.findViewById(R.id.bar_btn);
		// tvEdit shows "edit" or "cancel" depending on mRemoving.
		tvEdit = this.findViewById(R.id.bar_txt);
		btn_menu.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		
		ImageButton btnLeftFunc = this.findViewById(R.id.bar_left_back);
        btnLeftFunc.setVisibility(View.VISIBLE);
        btnLeftFunc.setBackgroundResource(R.drawable.btn_action_back);
        // Same exit and slide animation as the hardware back key outside delete mode.
        btnLeftFunc.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        });

	}
	
	/**
	 * True while the list is in delete mode; back key, title text and dialog answers all flip it
	 * through showHideDelelteLayout.
	 */
	private boolean mRemoving = false;
	private TextView tvEdit;
	
	
		
	/**
	 * Clears IDs 0 and 1; showNotification always posts under ID 1.
	 */
	private void stopOnGoingNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
		nm.cancel(1);
	}	
		
	/**
	 * Builds one event notification whose tap opens EventListActivity for the camera and channel;
	 * any exception is printed and dropped, so no notification appears.
	 */
	private void showNotification(MyCamera c, int avChannel, int event, long picked_time) {
		try {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			Bundle b = new Bundle();
			b.putString("dev_uid", c.uid);
			b.putString("dev_nickname", c.nickName);
			b.putInt("camera_channel", avChannel);
			b.putString("view_acc", c.account);
			b.putString("view_pwd", c.password);
		
			Intent it = new Intent(this, EventListActivity.class);				
			
			// CLEAR_TOP with NEW_TASK lets the notification start the activity from outside an
			// activity context and reuse an open instance.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtras(b);
			
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so tapping always opens the most recently notified camera.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT );
						
			Calendar c1 = Calendar.getInstance();
			c1.setTimeZone(TimeZone.getDefault());
			c1.setTimeInMillis(picked_time);
			c1.add(Calendar.MONTH, 0); //變數month從0開始計算
			
			Notification notification;
			Notification.Builder builder = new Notification.Builder(this);
			// Channels are required from Android O; creating one whose ID already exists leaves it
			// in place, so repeating this per event is harmless.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				nm.createNotificationChannel(new NotificationChannel("PUSH_ID", "PUSH_NAME", NotificationManager.IMPORTANCE_HIGH));
				builder.setChannelId("PUSH_ID");
			}
			builder.setContentIntent(contentIntent)
				   .setSmallIcon(R.drawable.ic_push_s)
			       .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
			       .setTicker(String.format(getText(R.string.ntfIncomingEvent).toString(), c.nickName))
			       .setAutoCancel(true)
			       .setContentTitle(String.format(getText(R.string.ntfIncomingEvent).toString(), c.nickName))
			       .setContentText(String.format(getText(R.string.ntfLastEventIs).toString(), 
			    		   getEventType(DeviceListActivity.this, event, false)))
			       .setWhen(c1.getTimeInMillis());
			notification = builder.build();
			// FLAG_NO_CLEAR keeps it through "clear all"; it goes away on tap (auto-cancel) or
			// through stopOnGoingNotification.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			
			// Per-camera alert style: 0 lights, 1 sound, 2 vibrate, any other value all defaults.
			if(c.eventNotification == 0){
				notification.defaults = Notification.DEFAULT_LIGHTS;
			}
			else if(c.eventNotification == 1){
				notification.defaults = Notification.DEFAULT_SOUND;				
			}
			else if(c.eventNotification == 2){
				notification.defaults = Notification.DEFAULT_VIBRATE;
			}
			else {
				notification.defaults = Notification.DEFAULT_ALL;
			}
				
			// Fixed ID 1, so a new event replaces the previous notification instead of stacking.
			nm.notify(1, notification);		
		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}		
	

	/**
	 * Both buttons save the "show tips" checkbox to the camera and database; only the format
	 * button also sends the format request on channel 0, whose reply lands in
	 * IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP.
	 */
	private void showSDCardFormatDialog(final MyCamera camera) {
		final AlertDialog dialog = new AlertDialog.Builder(DeviceListActivity.this).create();
		dialog.setTitle(R.string.dialog_FormatSDCard);
		dialog.setIcon(android.R.drawable.ic_menu_more);	
		
		LayoutInflater inflater = dialog.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.format_sdcard, null);
		dialog.setView(dialoglayout);
		
		final CheckBox chbShowTipsFormatSDCard = (CheckBox)dialoglayout.findViewById(R.id.chbShowTipsFormatSDCard);
		
		Button btnFormatSDCard = (Button)dialoglayout.findViewById(R.id.btnFormatSDCard);
		Button btnClose = (Button)dialoglayout.findViewById(R.id.btnClose);
		btnFormatSDCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));	

				camera.showTipsForFormatSDCard = chbShowTipsFormatSDCard.isChecked();
				DatabaseManager dbManager = new DatabaseManager(DeviceListActivity.this);
				dbManager.updateDeviceAskFormatSDCardByUID(camera.uid, camera.showTipsForFormatSDCard);
				dialog.dismiss();
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				camera.showTipsForFormatSDCard = chbShowTipsFormatSDCard.isChecked();
				DatabaseManager dbManager = new DatabaseManager(DeviceListActivity.this);
				dbManager.updateDeviceAskFormatSDCardByUID(camera.uid, camera.showTipsForFormatSDCard);
				dialog.dismiss();
			}
		});
		dialog.show();
	}	
	
	/**
	 * Maps the session mode 0/1/2 to P2P, relay or LAN text; any other value gives the "none"
	 * string.
	 */
	private String getSessionMode(int mode) {
		String convert;
		if(mode == 0) {
			convert = getText(R.string.connmode_p2p).toString();
		} else if(mode == 1) {
			convert = getText(R.string.connmode_relay).toString();
		} else if (mode == 2) {
			convert = getText(R.string.connmode_lan).toString();
		} else {
			convert = getText(R.string.connmode_none).toString();
		}
		
		return convert;
	}

	/**
	 * Bands are half-open: 29 gives bad, 30 and 59 give normal, 60 and up give good.
	 */
	private String getPerformance(int ql) {
		String convert;

		if (ql < 30) {
			convert = getText(R.string.txtBad).toString();
		} else if (ql < 60) {
			convert = getText(R.string.txtNormal).toString();
		} else {
			convert = getText(R.string.txtGood).toString();
		}

		return convert;
	}

	/**
	 * The single button only closes the dialog; the listener does nothing else.
	 */
	public static void showAlert(final Context context,
			final CharSequence title, final CharSequence msg,
			final CharSequence btn) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg)
				.setPositiveButton(btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}	
	
	/**
	 * Both listeners are passed straight through, so null lets the button just dismiss.
	 */
	public static void showSelectDialog(Context context, 
			CharSequence title, CharSequence msg, 
			CharSequence yBtn, CharSequence nBtn,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener)
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(yBtn, yesListener);
		builder.setNegativeButton(nBtn, noListener);		
		builder.show();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_CAMERA_ADD:
			break;
		case REQUEST_CODE_CAMERA_VIEW:			
			// Live view opened from a custom URL ends this activity whatever the result.
			if(mCustomURL_CmdID != -1)
			{
				finish();
				break;
			}
			// The returned channel is written to the first camera whose UID matches ignoring case,
			// then the list redraws; data is read without a null check.
			if(resultCode == RESULT_OK) {
				
				Bundle bData = data.getExtras();
				String cameraUID = bData.getString("dev_uid");
				int channel = bData.getInt("camera_channel");
			
				for (HomeAutomationCamera homeAutomationCamera : ActivityDevicesMain_Gi.mCameraList) {
					MyCamera camera = homeAutomationCamera.getCamera();
					if(camera.uid.equalsIgnoreCase(cameraUID)) {
						camera.channel = channel;
						break;
					}				
				}		
				
				//Send cmd to refresh the device list fragment.
				if(LIST_fragment!=null)
				    LIST_fragment.notifyData();
				
			}
			break;		
		case REQUEST_CODE_CAMERA_EDIT:
			
			// RESULT_FIRST_USER from the edit screen means remove this camera; if the UID is no
			// longer in the list nothing happens.
			HomeAutomationCamera cc = null;
			if(resultCode == RESULT_OK) {
				
			} else if (resultCode == RESULT_CANCELED) {
				
			} else if (resultCode == RESULT_FIRST_USER) {
				
				Bundle bData = data.getExtras();
				String cameraUID = bData.getString("dev_uid");

				for (HomeAutomationCamera homeAutomationCamera : ActivityDevicesMain_Gi.mCameraList) {
					MyCamera camera = homeAutomationCamera.getCamera();
					if(cameraUID.equalsIgnoreCase(camera.uid)) {
						cc = homeAutomationCamera;
						break;
					}
				}
				
				if (cc == null)
					break;
				
				MyCamera c = cc.getCamera();
				// Teardown runs while the camera is still in the shared list; it is removed from
				// the list only after stop, disconnect and unregister.
				new ThreadTPNS(this, 3, c.uid).start();
				c.stop(0);

				cc.disconnectCamera();
				c.unregisterIOTCListener(this);

				ActivityDevicesMain_Gi.mCameraList.remove(cc);
				DatabaseManager dbManager = new DatabaseManager(DeviceListActivity.this);
				
				/*****************************************************************************/
				//Delete pageView data from sqlite. // remove camera from pageView
				long pKey = dbManager.getAccessoryByUIDAID(c.uid, 0).getDatabasePrimaryKey();					
				dbManager.deleteGroupAccessory((int)pKey);
				dbManager.deleteNoUsedGroup(); // Delete group in sqlite				
				dbManager.deleteAccessoryByUID(c.uid);
				
				/*****************************************************************************/
				//Delete device stored in sqlite.
				dbManager.removeDeviceByUID(c.uid);
				
				
				/*****************************************************************************/
				//Delete device folder.
				String tPathStorage = StoragePathUtils.getPrivateSnapshotRootPath(c.uid);
				String tPathRecord = StoragePathUtils.getPrivateRecordRootPath(c.uid);
				String user_folder = StoragePathUtils.getPrivateSnapshotRootPath(c.uid);
				StoragePathUtils.deleteDirectory(tPathStorage);
				StoragePathUtils.deleteDirectory(tPathRecord);
				StoragePathUtils.deleteDirectory(user_folder);
				
				showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_remove_camera_ok), getText(R.string.ok));
				
				if(LIST_fragment!=null)
					LIST_fragment.notifyData();				

			}
			
			// A separate if, not part of the chain above: an edit result of 5 only redraws the
			// list.
			if (resultCode == REQUEST_CODE_CAMERA_EDIT_DATA_OK) {

				if(LIST_fragment!=null)
					LIST_fragment.notifyData();
			}
			break;		
		
		case REQUEST_CODE_LOGIN:
			// A login screen ending with REQUEST_CODE_LOGIN_QUIT closes this activity through
			// quit.
			if (resultCode == REQUEST_CODE_LOGIN_QUIT)
			{
				quit();
				
			}
			break;
		case REQUEST_CODE_PUSH_SETTINGS:
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Sets RESULT_OK before finishing so the caller gets it; also reached from onDestroy.
	 */
	private void quit() {
		Glog.D(TAG, "issue activity result code:-1L ...");
		stopOnGoingNotification();
		
		setResult(RESULT_OK);
		
		this.finish();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				
				// In delete mode Back leaves delete mode instead of closing the activity.
				if(!mRemoving){
					finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
				else{
					showHideDelelteLayout();
				}
				
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}

		// Back is handled here and never passed to super; other keys go to super.
		return false;
	}

	@Override
	public void onClick(View view) {
		
		// Only the title text acts; btn_menu shares this listener but falls to default.
		switch (view.getId()) {
		
		case R.id.bar_txt:
			doDelete();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void INIT_CAMERA_LIST_OK() {
        
		String message;
		// Runs when the base class reports the camera list ready; the visible effect is the list
		// redraw.
		if(ActivityDevicesMain_Gi.mCameraList.size() == 0) {
			message = String.format(getText(R.string.ntfAppRunning).toString(), getText(R.string.app_name).toString());
		} else {
			message = String.format(getText(R.string.ntfCameraRunning).toString(), ActivityDevicesMain_Gi.mCameraList.size());
		}
		reflash_Status();
	
	}

	@Override
	protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera, byte[] data) {
		if (Packet.byteArrayToInt_Little(data, 40) == -1) { // SD Card not init
			// The dialog needs a non-null camera that supports formatting and a user who has not
			// turned the tips off.
			if (camera != null && camera.getSDCardFormatSupported(0) && camera.showTipsForFormatSDCard) {
				showSDCardFormatDialog(camera);
			}
			
		}
		
		reflash_Status();
	}
        
	@Override
	protected void IOTYPE_USER_IPCAM_EVENT_REPORT(MyCamera camera,
			byte[] data) {

		// Report layout: bytes 0-7 hold the event time, a little-endian int at 12 the channel and
		// one at 16 the event type.
		byte[] time = new byte[8];
		System.arraycopy(data, 0, time, 0, 8);
		AVIOCTRLDEFs.STimeDay timeDay = new AVIOCTRLDEFs.STimeDay(time);
		int avChannel = Packet.byteArrayToInt_Little(data, 12);
		int event = Packet.byteArrayToInt_Little(data, 16);

		SharedPreferences settings = this.getSharedPreferences("Interval", MODE_PRIVATE);
		// Interval is stored per camera UID; -1 when never set.
		int interval = settings.getInt(camera.uid, -1);
		if (interval == 6) // 不接收 Push 時，不更新資料
			return;
		
		// Event types 4 and 6 never produce a notification.
		if(event != 4 && event != 6)
			showNotification(camera, avChannel, event, timeDay.getTimeInMillis());		
	}	

	@Override
	protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[] data) {
		// Byte 4 of the reply is the result: 0 shows the success toast, any other value the
		// failure toast.
		if(data[4] == 0)
			Toast.makeText(this, getText(R.string.tips_format_sdcard_success).toString(), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, getText(R.string.tips_format_sdcard_failed).toString(), Toast.LENGTH_SHORT).show();
		
	}
	
	@Override
	protected void CONNECTION_STATE_CONNECTING(boolean IsPolling) {
		// Every connection-state callback only redraws the list; the fragment reads the status
		// from the cameras.
		reflash_Status();
	}

	@Override
	protected void CONNECTION_STATE_CONNECTED(boolean IsPolling, String IP) {
		reflash_Status();
	}

	@Override
	protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean IsPolling) {
		reflash_Status();
	}

	@Override
	protected void CONNECTION_STATE_DISCONNECTED(boolean IsPolling) {
		reflash_Status();
	}

	@Override
	protected void CONNECTION_STATE_TIMEOUT(boolean IsPolling) {
		reflash_Status();
	}
	    
	@Override
	protected void CONNECTION_STATE_WRONG_PASSWORD(boolean IsPolling) {
		reflash_Status();
	}

	@Override
	protected void CONNECTION_STATE_CONNECT_FAILED(boolean IsPolling) {
		reflash_Status();
	}
	 	
	private void reflash_Status() {
		if(LIST_fragment!=null)
			LIST_fragment.notifyData();
	}


	/**
	 * Both branches call the same toggle, so each tap flips delete mode.
	 */
	private void doDelete(){
		if(!mRemoving){
			showHideDelelteLayout();
		}
		else{
			showHideDelelteLayout();
		}
	}
	
	/**
	 * Entering delete mode sets the text to "cancel" and disables btn_menu; leaving restores both.
	 * The fragment's own layout is toggled on each call, so it stays in step only if both start in
	 * the same state.
	 */
	public void showHideDelelteLayout(){
		
		if(!mRemoving){
			mRemoving = true;
			tvEdit.setText(getString(R.string.cancel));
			btn_menu.setEnabled(false);
			if(LIST_fragment!= null){
				LIST_fragment.showHideDelelteLayout();
			}
		}
		else{
			mRemoving = false;
			tvEdit.setText(getString(R.string.txt_edit));
			btn_menu.setEnabled(true);

			if(LIST_fragment!= null){
				LIST_fragment.showHideDelelteLayout();
			}
			
		}
	}

	@Override
	public void ok() {
		// The fragment deletes its selected items first, then delete mode is left.
		if(LIST_fragment!= null){
			LIST_fragment.doDelete();
		}

		showHideDelelteLayout();		
	}

	@Override
	public void cancel() {
		// Cancelling leaves delete mode without deleting anything.
		showHideDelelteLayout();
	}
}
