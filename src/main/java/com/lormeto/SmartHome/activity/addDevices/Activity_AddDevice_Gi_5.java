/*
 * Runs the final step of adding a device from a scanned code. The scan result is split into a UID,
 * a device password, the device's access point name and its password, and the AP name is shown on
 * screen. On the button press the activity asks for Wi-Fi and location permissions, checks that
 * the phone is joined to the device AP, then shows a progress dialog and starts a CheckDeviceAlive
 * probe. Results come back through two listeners that share the mUID, mDevicePWD, mDevClassCode,
 * mProdName and mDevVer fields. The path ends in doOK, which stores the device and opens the
 * success screen; doOK reads mDevClassCode, so jumpToAddDeviceSuccess must have set it first.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.permissionx.guolindev.PermissionX;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.ClassCode;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.dialog.Custom_Ok_Dialog;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.fcm.ThreadTPNS;
import com.lormeto.SmartHome.utils.SystemUtils;
import com.lormeto.SmartHome.utils.WifiAdminUtils;

public class Activity_AddDevice_Gi_5 extends GiSherlockActivity implements View.OnClickListener, Custom_Ok_Dialog.DialogListener {

    /**
     * mUID is the first slash-separated field of the scan result; mProdName is set from the rev
     * string in jumpToAddDeviceSuccess and stored as the product name by onDBAddDevice.
     */
    private String mUID, mProdName;
    private EasyWiFiSetting mEasyWiFi;
    private CheckDeviceAlive mCheckDev;
    /**
     * All three are filled only when the scan result has more than three fields, otherwise they
     * stay null; with a null mDevicePWD, getConnected never reaches doOK.
     */
    private String mDevAP, mDevApPwd, mDevicePWD;
    /**
     * Version characters from the RDT completion callback; doOK reads only the first three.
     */
    private char[] mDevVer;
    /**
     * Reset to false in onResume and passed to quit() on both setup helpers in onPause.
     */
    private boolean mIsItent = false;
    private ClassCode mDevClassCode;
    /**
     * Created and cleared only inside mDiaShow and mDiaDismiss, both of which run on the UI
     * thread.
     */
    private IOTCProgressDialog ProgressDialog = null;
    /**
     * Created when the activity is constructed on the main thread, so delayed posts such as the
     * one-second doOK call run on that thread.
     */
    private final Handler handler = new Handler();
    private String mNowConnectSSID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle bundle = getIntent().getExtras();
        if( bundle != null ) {
            String sResult = bundle.getString("SCAN_RESULT");
            // For a result "A/B/C/D", arr has four entries, so mUID=A, mDevicePWD=B, mDevAP=C and
            // mDevApPwd=D. For "A/B/C" only mUID is set, because the length test needs at least
            // four entries.
            String []arr = sResult.split("/");
            mUID = arr[0];
            if (arr.length > 3) {
                mDevicePWD = arr[1];

                mDevAP = arr[2];
                mDevApPwd = arr[3];
            }
        }

		/*
		 * 設定 action bar 標題 toolBar title
		 */
        title.setText(getText(R.string.adddev_title));
        title.setTextSize(20.0f);
        //---------------------------------------------
        showLeftImageButton(true, this, R.drawable.btn_back_n);

        setContentView(R.layout.activity_add_device_5);

        // The view lookup works only after setContentView, so these lines must stay below it.
        EditText edtAPSSID = (EditText) this.findViewById(R.id.edtAPSSID);
        edtAPSSID.setText(mDevAP);

        //====== Button ======
        this.findViewById(R.id.button1).setOnClickListener((view) -> {
            // The fields are read when the button is clicked, not when the listener is created.
            final String uid  = mUID;
            final String password  =  mDevicePWD;
            getWiFiPermissions(uid,password);
        });

        //========= Check permissions =========
        PermissionX.init(this)
            .permissions("android.permission.CHANGE_WIFI_STATE","android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION")
            .request((allGranted, grantedList, deniedList) -> {});
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imgbtn_bar_left:
                this.finish();
                break;
        }
    }

    /**
     * Returns the new row id, or -1 when a device base with this UID already exists or when the
     * insert throws SQLException. For IP_Camera, a camera accessory on channel 0 is added first if
     * it is absent, even when the base row already exists.
     */
    private long onDBAddDevice() {
        long id = -1;
        DatabaseManager dbm = new DatabaseManager(this);

        // The default name "Sensor" is replaced only for IP_Camera.
        String dev_name = "Sensor", view_pwd = mDevicePWD;
        String uid = mUID;

        if (mDevClassCode == ClassCode.IP_Camera) {
            dev_name = getString(R.string.txt_camera);
            if(!dbm.haveAccessory(uid,0 , AccessoryType.map((byte)4))){
                //add Camera as default accessory
                dbm.addAccessory(uid,0,AccessoryType.map((byte)4),null);
            }
        }
		/* add new device to db */
        try{
            if(!dbm.haveSmartDevBase(uid)){
                id =  dbm.addSmartDevBase(uid , mDevClassCode, mProdName, dev_name,view_pwd,0,null);
            }
        }
        catch(SQLException e) {
            e.printStackTrace();
            Toast.makeText(this, "database error!!!", Toast.LENGTH_SHORT).show();
        }
        return id;
    }

    private void doOK() {
        mDiaDismiss();

        // A result of -1 always shows the duplicate warning, so a database error shows both the
        // error toast and this alert.
        if( onDBAddDevice() == -1 ){
            showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_add_camera_duplicated).toString(), getText(R.string.adddev_btn_ok).toString());
        } else {
            Toast.makeText(this, getText(R.string.adddev_tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
            new ThreadTPNS(this, 2, mUID).start();
            Bundle bData = new Bundle();
            // The class code value is narrowed to a short for the success screen.
            bData.putShort("DEVICE_CLASS_CODE", (short)mDevClassCode.getValue());
            bData.putString("UID", mUID);
            bData.putString("PASSWORD", mDevicePWD);
            if (mDevVer != null) {
                // The chars are widened to ints, which requires mDevVer to hold at least three
                // entries.
                bData.putIntArray("DEVICEVERSION", new int[]{mDevVer[0], mDevVer[1], mDevVer[2]});
            }
            Intent it = new Intent();
            it.putExtras(bData);
            it.setClass(this, Activity_AddDeviceSuccess.class);
            // Request code 10 is matched in onActivityResult, which relays the success screen's
            // outcome.
            startActivityForResult(it, 10);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * For code 10, the result carries the UID, the account "admin" and channel 0, plus the new
     * password, or the gateway flag, or the original password. The gateway-flag branch puts no
     * view_pwd. The success screen's resultCode is passed through before finishing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {//from AddDeviceSuccess
            Intent it = new Intent();
            Bundle bData = new Bundle();
            /*
             * To Pass Parameters
             */
            bData.putString("dev_uid", mUID);
            bData.putString("view_acc", "admin");

            if (data != null && data.hasExtra("newPassword")) {
                bData.putString("view_pwd", data.getStringExtra("newPassword"));
            } else if (data != null && data.hasExtra("enterGatewaySensorListPage")) {
                bData.putBoolean("enterGatewaySensorListPage", data.getBooleanExtra("enterGatewaySensorListPage", false));
            } else {
                bData.putString("view_pwd", mDevicePWD);
            }

            bData.putInt("camera_channel", 0);
            it.putExtras(bData);
            setResult(resultCode, it);
            finish();
        } else if (requestCode == AppConfig.REQUEST_CODE_ADD_PROHOME) {
            // Without extras the method returns and the activity stays open.
            if (data == null || data.getExtras() == null)
                return;
            Intent resultIt = new Intent();
            Bundle extras = data.getExtras();
            // The device is stored only when the extras contain "new", using the new password if
            // one came back; the return value is ignored. Every extra is then copied into the
            // result, whose code is set to the request code.
            if(extras.containsKey("new")) {
                /* use the new password if one was set */
                if (extras.containsKey("newPassword")) {
                    mDevicePWD = extras.getString("newPassword");
                }
                onDBAddDevice();
            }

            resultIt.putExtras(extras);
            setResult(requestCode, resultIt);
            this.finish();
        }
    }

    /**
     * Back finishes with the right-slide animation and returns false without calling super; Home
     * and all other keys go to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 攔截BACK按鍵
        switch(keyCode) {
            case KeyEvent.KEYCODE_HOME   :
                break;
            case KeyEvent.KEYCODE_BACK   :
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dismissal is posted through runOnUiThread, so it still runs after super.onDestroy.
        mDiaDismiss();
    }

    /**
     * Codes -1 through -9 each map to one warning message. Any other code only dismisses the
     * progress dialog. The dialogs are shown through runOnUiThread whatever thread delivers the
     * callback.
     */
    private final CheckDevListener mCheckDevListener = new CheckDevListener() {
        @Override
        public void getCheckingErr(final int err) {
            mDiaDismiss();
            Activity_AddDevice_Gi_5.this.runOnUiThread(()-> {
                switch (err) {
                    case -1:
                        showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_check_unknown).toString(), getText(R.string.adddev_btn_ok).toString());
                        break;
                    case -2:
                        showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_add_device_failed).toString(), getText(R.string.adddev_btn_ok).toString());
                        break;
                    case -3:
                        showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_pws_not_correct).toString(), getText(R.string.adddev_btn_ok).toString());
                        break;
                    case -4:
                        showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_failed_set_wifi).toString(), getText(R.string.adddev_btn_ok).toString());
                        break;
                    case -5:
                        showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_failed_create_session).toString(), getText(R.string.adddev_btn_ok).toString());
                        break;
                    case -6:
                        showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_cant_connect_AP).toString(), getText(R.string.adddev_btn_ok).toString());
                        break;
                    case -7:
                        showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_failed_create_channel).toString(), getText(R.string.adddev_btn_ok).toString());
                        break;
                    case -8:
                        showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_failed_get_wifilist).toString(), getText(R.string.adddev_btn_ok).toString());
                        break;
                    case -9:
                        showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_network_unreachable).toString(), getText(R.string.adddev_btn_ok).toString());
                        break;
                    default:
                        break;
                }
            });
        }

        @Override
        public void getConnected(MyCamera camera) {
            // When no device password is known, nothing happens here, so the camera stays
            // connected and the progress dialog stays up. Otherwise the camera is disconnected and
            // doOK runs one second later on the main-thread handler.
            if (mDevicePWD != null) {
                camera.disconnect();
                handler.postDelayed(()-> doOK(), 1000);
            }
        }
    };

    private final CheckRDTDevListener mCheckRDTDevListener = new CheckRDTDevListener() {
        @Override
        public void getRDTCheckingErr(int status, int sessStatus, int channelStatus) {
            // The failure dialog appears only for these two exact status/session pairs; every
            // other combination is ignored.
            if ((status == 5566 && sessStatus == 7788) || (status == 1 && sessStatus == 1)) {
                mDiaDismiss();
                Activity_AddDevice_Gi_5.this.runOnUiThread(() -> {
                    showAddDeviceFailDialog(Activity_AddDevice_Gi_5.this, getString(R.string.adddev_tips_add_device_failed), getString(R.string.ok));
                });
            }
        }

        @Override
        public void getRDTDeviceCompleted(final String rev, final ClassCode devClass, final short regType, final int sensorCount, final char[] devVersion) {
            mDevVer = devVersion;
            if (regType == 0) {
                showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_failed_pwd_error).toString(), getText(R.string.adddev_btn_ok).toString());
            } else if (regType == 1) {
                // The class code is rebuilt from its short value before it is passed on.
                Activity_AddDevice_Gi_5.this.jumpToAddDeviceSuccess(rev, ClassCode.map((short)(devClass.getValue())));
            }
        }
    };

    @Override
    public void click(int statue) {
        if (statue == 0) {
            setResult(80);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    void mDiaShow() {
        runOnUiThread(() -> {
            // A new dialog is built only when none is showing. The cancel listener nulls the
            // field, so the next call creates a fresh dialog.
            if ((ProgressDialog == null) || (!ProgressDialog.isShowing())) {
                ProgressDialog = new IOTCProgressDialog(Activity_AddDevice_Gi_5.this).show(null, getString(R.string.progress_add_device_msg1), false, true, 180000L);
                ProgressDialog.setCanceledOnTouchOutside(false);
                ProgressDialog.setOnCancelListener((dialog)-> ProgressDialog = null);
            }
        });
    }

    void mDiaDismiss() {
        runOnUiThread(()-> {
            if ((ProgressDialog != null) && ProgressDialog.isShowing()) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }
        });
    }


    // 判斷指定單獨的某項權限是否已經授權
    private boolean checkSinglePermission(String permission) {
        // Returns true only when the single permission is already granted to this context.
        if (ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    // 請求WiFi相關權限，全部授權後檢查設備
    private void getWiFiPermissions(String devUID, String devPwd) {
        // The same three permissions as in onCreate are requested. runDeviceCheck runs only when
        // all of them are granted; a denial ends the flow with no message.
        PermissionX.init(this)
                .permissions("android.permission.CHANGE_WIFI_STATE","android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION")
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        runDeviceCheck(devUID,devPwd);
                    }
                });
    }

    void runDeviceCheck(String devUID, String devPwd){
        //----------------------
        if (!SystemUtils.verifyWiFiPermissions(Activity_AddDevice_Gi_5.this)){
            Log.i("TocoText","SystemUtils.verifyWiFiPermissions ---false");
            return;
        }
        //----------------------
        //---- Check ssid ----
        mNowConnectSSID = WifiAdminUtils.getWIFISSID(Activity_AddDevice_Gi_5.this);
        // Android reports the SSID wrapped in double quotes, so "\"MyAP\"" becomes MyAP before the
        // comparison.
        if (mNowConnectSSID.contains("\"")){
            mNowConnectSSID=mNowConnectSSID.replaceAll("\"", "");
        }

        Log.i("Activity_AddDevice_Gi_5","onResume-onReceive SSID:"+mNowConnectSSID + "  ,mDevAP:"+mDevAP);
        // The match ignores case. A null mDevAP never matches, so the user is shown the join
        // prompt with the AP name after a blank line.
        if(!mNowConnectSSID.equalsIgnoreCase(mDevAP)){
            String temp =  getText(R.string.adddev_tips_prompt51 ).toString()+"\n\n"+mDevAP;
            showAlert(Activity_AddDevice_Gi_5.this, getText(R.string.text_message ).toString(),
                    temp, getText(R.string.adddev_btn_ok).toString());
        }else
        {
            //Show Progress
            mDiaShow();
            // The probe reports back through both listeners; mCheckDev is kept so onPause can stop
            // it.
            mCheckDev = new CheckDeviceAlive(Activity_AddDevice_Gi_5.this, mCheckRDTDevListener, mCheckDevListener, "Gateway", devUID, devPwd);
            mCheckDev.startCheck();
        }

    }


    /**
     * Stores the product name and class code, then branches on the enum ordinal rather than its
     * value. Ordinal 1 runs runDeviceCheck again with the stored UID and password. The listed
     * ordinals start EasyWiFiSetting with the device AP credentials, and any other ordinal does
     * nothing, leaving the progress dialog as it is.
     */
    public void jumpToAddDeviceSuccess(String rev, ClassCode devClass) {
        mProdName = rev;
        mDevClassCode = devClass;
        switch (mDevClassCode.ordinal()) {
            case 1:
                runDeviceCheck(mUID, mDevicePWD);
                break;
            // these class codes are set up through EasyWiFiSetting
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 30:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 34:
                // The same two listeners are reused, so EasyWiFiSetting's results reach
                // getConnected and doOK just as the probe's do.
                mEasyWiFi = new EasyWiFiSetting(Activity_AddDevice_Gi_5.this, mCheckRDTDevListener, mCheckDevListener, "Gateway", mUID, mDevicePWD, mDevAP, mDevApPwd, null, null);
                mEasyWiFi.startSetWiFi();
                break;
            default:

                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // The flag is cleared and the activity registers for Custom_Ok_Dialog clicks each time it
        // returns to the foreground.
        mIsItent = false;
        Custom_Ok_Dialog.registDialogListener(this);
    }

    protected void onPause() {
        super.onPause();

        // Any setup still running is stopped whenever the activity leaves the foreground, with the
        // current flag passed on.
        if (mEasyWiFi != null) {
            mEasyWiFi.quit(mIsItent);
        }

        if (mCheckDev != null) {
            mCheckDev.quit(mIsItent);
        }
    }

    /**
     * Shows a title-only alert whose button just closes it, and only while the activity is not
     * finishing. The message view is looked up and centred only if the dialog created one.
     */
    protected void showAddDeviceFailDialog(Context context, CharSequence title, CharSequence positive) {
        final AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(title);
        ad.setMessage(null);
        ad.setPositiveButton(positive, null);

        if (!Activity_AddDevice_Gi_5.this.isFinishing()) {
            AlertDialog ada = ad.show();
            TextView messageText = (TextView) ada.findViewById(android.R.id.message);
            if (messageText != null) {
                // Center the message
                messageText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }


    /**
     * Shows a dismiss-only alert built from the given texts, skipped when the activity is
     * finishing.
     */
    protected void showAlert(Context context, CharSequence title,
                             CharSequence message, CharSequence positive) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton(positive, null);

        if (!Activity_AddDevice_Gi_5.this.isFinishing()) {
            ad.show();
        }
    }

}
