/*
 * Adds an IP camera or doorbell to the local device database, by UID and password, once a
 * connection check on the device succeeds. onCreate fills the UID field from a scan result in the
 * launching intent and sets up the add and show-password buttons. The add button starts a
 * CheckDeviceAlive check, whose outcome comes back through the CheckDevListener and
 * CheckRDTDevListener callbacks. An error code becomes a warning alert. A connected camera leads
 * to doOK after a short delay. A completed RDT check is passed through addDeviceHandler to
 * jumpToAddDeviceSuccess, which either runs a second check for a camera or saves a sensor-type
 * device directly. A successful save starts a ThreadTPNS for the UID and finishes with RESULT_OK;
 * one progress dialog, kept in ProgressDialog, stays up during checking.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.ClassCode;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.dialog.Custom_Ok_Dialog;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.fcm.ThreadTPNS;

public class Activity_AddDevice_Gi_18 extends GiSherlockActivity implements View.OnClickListener, Custom_Ok_Dialog.DialogListener, CheckDevListener, CheckRDTDevListener {

    /**
     * These keys and the message code carry the product name and class code from
     * getRDTDeviceCompleted to addDeviceHandler.
     */
    private static final String BUNDLE_KEY_DEV_CLASSCODE = "ClassCode";
    private static final String BUNDLE_KEY_PRODNAME = "Prod_Name";
    private static final int HANDLER_WHAT_JUMP_TO_SUCCESS = 13;
    /**
     * mUID holds the cleaned scan result only to fill the UID field; the add flow always reads the
     * UID back from mUIDEdtTxt, so user edits win.
     */
    private String mUID = null, mDeviceUID, mDevicePWD;
    /**
     * Result of the last onDBAddDevice call; -1 means nothing was saved.
     */
    private long db_id;
    private EditText mUIDEdtTxt;
    private EditText eText_password = null;
    /**
     * Reset to false on each onResume and passed to CheckDeviceAlive.quit in onPause.
     */
    private boolean mIsItent = false;
    /**
     * True while the password is shown in plain text; the eye button toggles it.
     */
    private Boolean eyeEnable = false;

    /**
     * Set when the first 5566/7788 signal has started a second check, so a repeat of that signal
     * shows the failure dialog instead of retrying again; cleared on each add click.
     */
    private Boolean addRetry = false;


    /**
     * The screen's single progress dialog; mDiaShow and mDiaDismiss create and clear it on the UI
     * thread, and its cancel listener sets it back to null.
     */
    private IOTCProgressDialog ProgressDialog = null;


    // add doorbell
    private boolean is_add_doorbell = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras can be absent, which leaves the UID field empty and the screen in camera mode.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mDeviceUID = bundle.getString("SCAN_RESULT");
            is_add_doorbell = bundle.getBoolean("is_add_doorbell");
            mUID = mDeviceUID;
        }


        title.setText(is_add_doorbell ? getText(R.string.optAddDoorbell) : getText(R.string.optAddIpCamera));
        title.setTextSize(20);
        showLeftImageButton(true, this, R.drawable.btn_back_n);

        setContentView(R.layout.activity_add_device_18);

        mUIDEdtTxt = (EditText) findViewById(R.id.edtUID);
        if (mUID != null) {
            // keep only upper-case letters and digits of an over-long scanned UID
            if (mUID.length() > 20) {
                String refinedUID = "";
                // Example: a 23-character scan with three dashes keeps its other 20 characters;
                // lower-case letters are dropped as well, so the result can be shorter than 20 and
                // then fail the length check on add.
                for (int i = 0; i < mUID.length(); i++) {
                    if (mUID.substring(i, i + 1).matches("[A-Z0-9]{1}")) {
                        refinedUID += mUID.substring(i, i + 1);
                    }
                }
                mUID = refinedUID;
            }
            mUIDEdtTxt.setText(mUID);
        }


        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        eText_password = (EditText) findViewById(R.id.edittext_new_password);
        eyeEnable = false;
        // Starts masked, matching eyeEnable = false and the "nosee" icon set below.
        eText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        // add device button
        Button btn_add_camera = (Button) findViewById(R.id.button1);
        // Both values are trimmed, and the UID must be exactly 20 characters before any check
        // starts; only then is the progress dialog shown.
        btn_add_camera.setOnClickListener((View view) -> {
            // get camera UUID
            String uuid = mUIDEdtTxt.getText().toString().trim();
            String camera_pwd = eText_password.getText().toString().trim();
            // validate input
            if (camera_pwd.length() == 0 || uuid.length() == 0) {
                showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.tips_warning),
                        getText(R.string.tips_all_field_can_not_empty), getText(R.string.ok));
                return;
            }
            if (uuid.length() != 20) {
                showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.tips_warning),
                        getText(R.string.adddev_tips_dev_uid_character), getText(R.string.ok));
            } else {
                // Each new add attempt allows one automatic retry again in getRDTCheckingErr.
                addRetry = false;
                mDiaShow();
                // This activity is passed as context and as both listeners, so results arrive in
                // getCheckingErr, getConnected, getRDTCheckingErr or getRDTDeviceCompleted.
                mCheckDev = new CheckDeviceAlive(this, this, this, "Camera", uuid, camera_pwd);
                mCheckDev.startCheck();
            }
        });


        Button btn_show_password = (Button) findViewById(R.id.button2);
        btn_show_password.setBackgroundResource(R.drawable.bt_pw_nosee);
        btn_show_password.setOnClickListener((View view) -> {
            // The caret position is saved because changing the input type can move it, and it is
            // restored after the switch.
            int selection_position = eText_password.getSelectionStart();
            if (eyeEnable) {
                eyeEnable = false;
                btn_show_password.setBackgroundResource(R.drawable.bt_pw_nosee);
            } else {
                eyeEnable = true;
                btn_show_password.setBackgroundResource(R.drawable.bt_pw_see);
            }
            eText_password.setInputType(eyeEnable ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eText_password.setSelection(selection_position);
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back button is handled; it closes the screen without setting a
        // result.
        switch (v.getId()) {
            case R.id.imgbtn_bar_left:
                this.finish();
                break;


        }
    }

    /**
     * Saves the device under the UID and password currently in the fields and returns the database
     * result. It returns -1 when the UID already has a base record or an SQLException occurs, and
     * callers then show the duplicate alert.
     */
    private long onDBAddDevice(String Prod_Name, ClassCode m_ClassCode) {

        String uuid = mUIDEdtTxt.getText().toString().trim();
        String pwd = eText_password.getText().toString().trim();
        DatabaseManager db = new DatabaseManager(this);
        String camera_nick = "";


        // initial camera/doorbell and accessory records
        if (m_ClassCode == ClassCode.IP_Camera) {
            int i = 0;
            // get camera/doorbell name
            camera_nick = getText(is_add_doorbell ? R.string.txt_doorbell : R.string.txt_camera).toString();

            // check for camera/doorbell name duplicated
            while (true) {
                // check by smart home camera list
                boolean ret = false;
                for (HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList) {
                    if (camera.getCamera().nickName.equals(camera_nick)) {
                        ret = true;
                        break;
                    }
                }

                // exit while loop if ret is false
                if (!ret) {
                    break;

                }
                // if ret is true, get new camera name
                else {
                    // i is pre-incremented, so the first suffix tried is 1.
                    camera_nick = "" + getText(is_add_doorbell ? R.string.txt_doorbell : R.string.txt_camera).toString() + " " + ++i;
                }
            }

            // add camera accessory record
            if (!db.haveAccessory(uuid, 0, AccessoryType.IPCAM)) {
                db.addAccessory(uuid, 0, AccessoryType.IPCAM, null);
            }
        }


        // default nickname for non-camera devices
        String sensor_nick = "Sensor";


        // add smart home device
        long db_result = -1;
        try {
            // check database
            if (!db.haveSmartDevBase(uuid)) {
                // save smart home device to database
                db_result = db.addSmartDevBase(
                        uuid,
                        m_ClassCode,
                        Prod_Name,
                        camera_nick.length() == 0 ? sensor_nick : camera_nick,
                        pwd,
                        0,
                        null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // The exception is only shown as a toast; the -1 return still makes the caller show
            // the duplicate alert.
            Toast.makeText(this, "database error!!!", Toast.LENGTH_SHORT).show();

        }


        return db_result;


    }

    /**
     * Last step of the camera path, run by getConnected after its delay: the device is saved as
     * "Doorbell" or "IPCamera" with class IP_Camera, whatever class the device reported.
     */
    private void doOK() {
        ClassCode m_ClassCode = ClassCode.IP_Camera;
        // get password
        mDevicePWD = eText_password.getText().toString().trim();

        // save to local database
        db_id = onDBAddDevice(is_add_doorbell ? "Doorbell" : "IPCamera", m_ClassCode);

        // check returns
        if (db_id == -1) {
            // show duplicated message
            showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                    getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                    getText(R.string.adddev_btn_ok).toString());
        } else {
            // start TPNS thread for the new device
            new ThreadTPNS(Activity_AddDevice_Gi_18.this, 2, mUIDEdtTxt.getText().toString().trim()).start();
            // return success result
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Back closes the screen without a result and plays the right-slide animation; other keys go
     * to the base class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Dismisses any progress dialog so it is not left on a destroyed activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        mDiaDismiss();
    }

    /**
     * runOnUiThread lets this be called from any thread. The showing check keeps a single dialog
     * when calls repeat, as in jumpToAddDeviceSuccess followed by runDeviceCheck.
     */
    void mDiaShow() {
        runOnUiThread(() -> {
            if (ProgressDialog == null || !ProgressDialog.isShowing()) {
                // The last argument evaluates to 180000 (3 * 60 * 1000).
                ProgressDialog = new IOTCProgressDialog(Activity_AddDevice_Gi_18.this).show(
                        null,
                        getString(R.string.progress_add_device_msg1),
                        false,
                        true,

                        3 * 60 * 1000L);
                ProgressDialog.setCanceledOnTouchOutside(false);
                // Cancelling clears the field, so the next mDiaShow builds a new dialog.
                ProgressDialog.setOnCancelListener(dialog -> ProgressDialog = null);
            }
        });
    }

    void mDiaDismiss() {
        runOnUiThread(() -> {
            if (ProgressDialog != null && ProgressDialog.isShowing()) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }
        });
    }

    @Override
    public void click(int ret) {
        if (ret == 0) {
            setResult(80);
        } else {
            setResult(0);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public void getCheckingErr(int err) {
        mDiaDismiss();
        runOnUiThread(() -> {

            switch (err) {
                case -3: // login failed
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_pws_not_correct).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                    break;

                case -8: // get wifi failed
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_failed_get_wifilist).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                    break;
                case -2: // check failed
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_check_failed).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                    break;
                case -4: // set wifi failed
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_failed_set_wifi).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                    break;
                case -5: // create session failed
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_failed_create_session).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                    break;
                case -7: // create channel failed
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_failed_create_channel).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                    break;
                case -1: // unknown check result
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_check_unknown).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                    break;
                case -6: // device can't be reachable
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_cant_connect_AP).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                    break;
                case -9: // check network error
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_network_unreachable).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                    break;
            }
        });
    }

    private final Handler handler = new Handler();

    @Override
    public void getConnected(MyCamera camera) {
        // get device password
        mDevicePWD = eText_password.getText().toString().trim();
        // disconnect from camera
        camera.disconnect();

        // add the device after a short delay
        handler.postDelayed(this::doOK, 1500);
    }

    @Override
    public void getRDTCheckingErr(int errRetry, int errRetryTag, int nResult) {
        if (errRetry == 5566 && errRetryTag == 7788) {
            if (!addRetry) {
                addRetry = true;
                mCheckDev.startCheck();
            } else {
                mDiaDismiss();
                runOnUiThread(() ->
                        showAddDeviceFailDialog(Activity_AddDevice_Gi_18.this,
                                getText(R.string.adddev_tips_add_camera_failed).toString(),
                                null,
                                getText(R.string.ok)));
            }
        } else if (errRetry == 1 && errRetryTag == 1) {
            mDiaDismiss();
            runOnUiThread(() -> {
                showAddDeviceFailDialog(
                        Activity_AddDevice_Gi_18.this,
                        getText(R.string.adddev_tips_add_camera_failed).toString(),
                        null,
                        getText(R.string.ok));
            });
        }
    }

    private char[] devVer;

    @Override
    public void getRDTDeviceCompleted(String prod_name, ClassCode m_ClassCode, short nResult, int validTimes, char[] nSRVRDTVersion) {
        this.devVer = nSRVRDTVersion;
        mDiaDismiss();
        switch (nResult) {
            case 0:
                showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                        getText(R.string.adddev_tips_failed_pwd_error).toString(),
                        getText(R.string.adddev_btn_ok).toString());
                break;
            case 1:
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY_PRODNAME, prod_name);
                // The class code travels as its short value and is rebuilt with ClassCode.map in
                // the handler.
                bundle.putShort(BUNDLE_KEY_DEV_CLASSCODE, (short) m_ClassCode.getValue());
                Message msg = addDeviceHandler.obtainMessage(HANDLER_WHAT_JUMP_TO_SUCCESS);
                msg.setData(bundle);
                msg.sendToTarget();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mIsItent = false;
        Custom_Ok_Dialog.registDialogListener(this);
    }

    protected void onPause() {
        super.onPause();
        if (mCheckDev != null) {
            mCheckDev.quit(mIsItent);
        }
    }

    private CheckDeviceAlive mCheckDev;

    /**
     * Second check, with an empty type string, used for cameras after the RDT step succeeded; it
     * replaces mCheckDev, so onPause quits this newer check.
     */
    void runDeviceCheck(String uid, String pwd) {
        mDiaShow();

        mCheckDev = new CheckDeviceAlive(this, this, this, "", uid, pwd);
        mCheckDev.startCheck();
    }


    /**
     * Reads the fields again so the second check uses exactly what the user entered.
     */
    void runAddDevice() {
        // get uid
        String uid = mUIDEdtTxt.getText().toString().trim();
        // get password
        mDevicePWD = eText_password.getText().toString().trim();
        // run device check
        runDeviceCheck(uid, mDevicePWD);
    }

    /**
     * Moves the success result onto the thread this handler was created on, the main thread,
     * before jumpToAddDeviceSuccess changes views and the database.
     */
    private final Handler addDeviceHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case HANDLER_WHAT_JUMP_TO_SUCCESS:
                    jumpToAddDeviceSuccess(bundle.getString(BUNDLE_KEY_PRODNAME), ClassCode.map(bundle.getShort(BUNDLE_KEY_DEV_CLASSCODE)));
                    break;
            }
        }

    };

    /**
     * Routes by class code. IP_Camera runs a second connection check whose getConnected callback
     * leads to doOK; the listed sensor, siren, plug, light and radiator types are saved directly,
     * and other codes do nothing.
     */
    public void jumpToAddDeviceSuccess(String Prod_Name, ClassCode m_ClassCode) {


        switch (m_ClassCode) {


            case IP_Camera:
                // This call and the one inside runDeviceCheck produce one dialog because of
                // mDiaShow's showing check.
                mDiaShow();
                runAddDevice();
                break;

            // these devices are saved directly
            case TUTK_PIR:
            case TUTK_Door:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case Radiator_ZhongHan:
            case TUTK_Vibrate:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case PIR_1_Dayang:
            case Door_1_Dayang:
            case SOS_ZhongHan:
                mDiaDismiss();
                db_id = onDBAddDevice(Prod_Name, m_ClassCode);
                if (db_id == -1) {
                    showAlert(Activity_AddDevice_Gi_18.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                } else {
                    // start TPNS thread for the new device
                    new ThreadTPNS(Activity_AddDevice_Gi_18.this, 2,
                            mUIDEdtTxt.getText().toString().trim()).start();
                    // Unlike doOK, no Intent is attached to this result.
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;


        }


    }

    /**
     * for show add device failure dialog
     */
    protected void showAddDeviceFailDialog(Context context, CharSequence title, CharSequence msg, CharSequence button_txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(button_txt, (DialogInterface dialog, int i) -> {
            this.mDiaDismiss();
        });
        if (!this.isFinishing()) {
            AlertDialog dlg = builder.show();
            TextView messageText = (TextView) dlg.findViewById(android.R.id.message);
            if (messageText != null) {
                messageText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }


    /**
     * Simple warning dialog whose button also dismisses any progress dialog; nothing is shown
     * while the activity is finishing.
     */
    protected void showAlert(Context context, CharSequence title, CharSequence msg, CharSequence button_txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(button_txt, (DialogInterface dialog, int i) -> {
            mDiaDismiss();
        });
        if (!this.isFinishing()) {
            builder.show();
        }
    }
}
