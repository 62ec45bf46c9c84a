/*
 * Replaces the gateway's password and then sends it the router Wi-Fi credentials collected on the
 * previous screen. After the two password fields pass validation, the confirm button attaches a
 * settings listener to the gateway, sends the change-password command, shows a progress dialog and
 * starts a 5-second timeout. A successful reply stores the new password in the database and on the
 * in-memory gateway, then runs two steps 2 seconds apart. The first names accessory 0 after the
 * base; the second sends the Wi-Fi SSID and password, saves them to preferences and finishes with
 * result 118. onDestroy removes pending steps, the timeout and the listener so that none of them
 * fire after the screen is gone.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.CMDType;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.IRegisterGatewaySettingListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.dialog.Custom_Ok_Dialog;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class Activity_AddDevice_Gi_8 extends GiSherlockActivity implements View.OnClickListener, Custom_Ok_Dialog.DialogListener, CheckDevListener, CheckRDTDevListener {
    private IOTCProgressDialog ProgressDialog = null;
    /**
     * Filled from the extras "UID", "SSID", "SCODE" (the router password) and "UCODE" (the
     * device's current password, sent as the old password).
     */
    private String strUid, mDevicePassword, mRouterPassword, mDevAP;
    private EditText eText_newPassword;
    private EditText eText_confirmPassword;

    /**
     * The gateway that receives both commands. It is looked up on confirm and looked up again on
     * success; the separate device field is used only by the first delayed step.
     */
    private TUTK_Gateway mDevice = null;
    private Accessory accessory = null;
    private TUTK_Gateway device = null;
    private Boolean eyeEnable = false;
    /**
     * Created while the activity is being built on the main thread, so the runnables it posts also
     * run on the main thread.
     */
    private Handler timerHandle = new Handler();
    /**
     * Holds the current 5-second timeout; it is replaced each time the user confirms.
     */
    private Disposable mDisposableCheckPasswordDis = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {

            strUid = bundle.getString("UID");
            mDevAP = bundle != null ? bundle.getString("SSID") : null;
            mRouterPassword = bundle != null ? bundle.getString("SCODE") : null;
            mDevicePassword = bundle != null ? bundle.getString("UCODE") : null;
        }
        title.setText(getText(R.string.adddev_change_password));
        title.setTextSize(20);
        showLeftImageButton(true, this, R.drawable.btn_back_n);

        setContentView(R.layout.activity_add_device_8);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Activity_AddDevice_Gi_8.class.getName());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        eText_newPassword = (EditText) findViewById(R.id.edtNewPwd);
        eText_confirmPassword = (EditText) findViewById(R.id.edtConfirmPwd);

        Button buttonConfirm = (Button) findViewById(R.id.button1);

        buttonConfirm.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                String newPassword = eText_newPassword.getText().toString();
                String confirmPassword = eText_confirmPassword.getText().toString();
                // Checks run in order: both fields filled, then equal, then at least one ASCII
                // letter and one digit. For example, "abc123" passes, while "abcdef" and "123456"
                // each get the invalid-password warning.
                if (newPassword.length() == 0 || confirmPassword.length() == 0) {
                    showAlert(Activity_AddDevice_Gi_8.this, getText(R.string.tips_warning), getText(R.string.tips_all_field_can_not_empty), getText(R.string.ok));
                } else if (!newPassword.equals(confirmPassword)) {
                    showAlert(Activity_AddDevice_Gi_8.this, getText(R.string.tips_warning), getText(R.string.tips_different_password), getText(R.string.ok));
                } else if (!newPassword.matches(".*[a-zA-Z].*") || !newPassword.matches(".*[0-9].*")) {
                    showAlert(Activity_AddDevice_Gi_8.this, getText(R.string.tips_warning), getText(R.string.tips_invalid_password), getText(R.string.ok));
                } else {
                    if (strUid != null) {
                        mDevice = AllDeviceList.getGatewayByUID(strUid);
                    }
                    // The listener is attached before the command is sent, so the gateway's reply
                    // is delivered to this screen.
                    mDevice.delegate_Gateway_Setting = mIRegisterGatewaySettingListener;
                    mDevice.cmd8ChangePassword(mDevicePassword, newPassword);

                    // A new dialog is created only when none is showing, so repeated taps keep the
                    // one already open.
                    if (null == ProgressDialog || !ProgressDialog.isShowing()) {
                        ProgressDialog = new IOTCProgressDialog(Activity_AddDevice_Gi_8.this).show(null, getString(R.string.progress_add_device_msg1), false, true, 30000L);
                        ProgressDialog.setCanceledOnTouchOutside(false);
                        // Clearing the reference on cancel lets the next confirm create a fresh
                        // dialog.
                        ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                ProgressDialog = null;
                            }
                        });

                    }
                    // Starts, or restarts, the 5-second wait for the gateway's reply.
                    timeoutLoadingDis();
                }
            }
        });

        final Button btn_show_password = (Button) findViewById(R.id.button2);
        btn_show_password.setBackgroundResource(R.drawable.bt_pw_nosee);
        btn_show_password.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Both caret positions are saved before setInputType changes the fields, so the
                // focused field's caret can be put back afterwards.
                int tempNewPwd = eText_newPassword.getSelectionStart();
                int tempConfirmPwd = eText_confirmPassword.getSelectionStart();

                if (eyeEnable) {
                    eyeEnable = false;
                    btn_show_password.setBackgroundResource(R.drawable.bt_pw_nosee);
                } else {
                    eyeEnable = true;
                    btn_show_password.setBackgroundResource(R.drawable.bt_pw_see);
                }

                eText_newPassword.setInputType(eyeEnable ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                eText_confirmPassword.setInputType(eyeEnable ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));

                // Only the field that has focus gets its caret restored.
                if (eText_newPassword.hasFocus()) {
                    eText_newPassword.setSelection(tempNewPwd);
                } else if (eText_confirmPassword.hasFocus()) {
                    eText_confirmPassword.setSelection(tempConfirmPwd);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgbtn_bar_left) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void getConnected(MyCamera myCamera) {

    }

    @Override
    public void getRDTCheckingErr(int i, int i1, int i2) {

    }

    private void timeoutLoadingDis() {
        // Any earlier timer is disposed first, so only the latest confirm counts. Taps at 0 s and
        // 3 s give a single timeout at 8 s.
        timeoutLoadingCancel();
        // The timer fires once after 5 seconds, and observeOn moves the dismiss and the toast onto
        // the main thread. It does not unregister the listener, so a success reply that arrives
        // later still runs the steps below.
        mDisposableCheckPasswordDis = Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    mDiaDismiss();
                    Toast.makeText(this, getText(R.string.IOTC_ER_TIMEOUT).toString(), Toast.LENGTH_SHORT).show();
                });
    }

    private void timeoutLoadingCancel() {
        if (mDisposableCheckPasswordDis != null && !mDisposableCheckPasswordDis.isDisposed()) {
            mDisposableCheckPasswordDis.dispose();
        }
    }

    private IRegisterGatewaySettingListener mIRegisterGatewaySettingListener = (uid, cmdType, success) -> {

            // Replies for another UID or for any other command type are ignored, and they leave
            // the timeout running.
            if (uid.equals(strUid)) {

                if (cmdType == CMDType.TYPE_8_CHANGE_PASSWORD) {
                    // The timeout is cancelled before the success check, so it is stopped on both
                    // outcomes.
                    timeoutLoadingCancel();

                    if (success) {

                        // The new password is read from the field again at reply time rather than
                        // being kept from when the command was sent.
                        String newPassword = eText_newPassword.getText().toString();
                        DatabaseManager dbm = new DatabaseManager(Activity_AddDevice_Gi_8.this);

                        // The new password is written to the database first and then to the
                        // in-memory gateway, so later connections on both paths use it.
                        dbm.updateDevicePasswordByDeviceUId(strUid, newPassword);
                        mDevice = AllDeviceList.getGatewayByUID(strUid);
                        Log.i("Tracer", " changePassword      mstrUid:" + strUid);
                        AllDeviceList.getGatewayByUID(strUid).mstrPwd = newPassword;

                        changSu();
                    } else {
                        // On failure the dialog closes and a toast is shown, while the screen
                        // stays open so the user can try again.
                        mDiaDismiss();
                        Toast.makeText(Activity_AddDevice_Gi_8.this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
    };

    private void changSu() {
        // The first step runs 2 seconds after the successful reply.
        timerHandle.postDelayed(timerRun1, 2 * 1000);
    }

    private final Runnable timerRun1 = new Runnable() {
        @Override
        public void run() {
            device = AllDeviceList.getGatewayByUID(strUid);
            int index = 0;
            // Accessory index 0 of this gateway is renamed and given the gateway's mIotcHACtrl.
            accessory = AllDeviceList.getAccByUIDAID(strUid, index);

            accessory.setIotcHACtrl(device.mIotcHACtrl);

                // The name depends on how many gateways are known. With 3 the accessory becomes
                // txt_base plus " 3"; with 0 or 1 it is txt_base alone.
                int gayway_total = getGatewayNumber();
                String name = "";
                if (gayway_total > 1) {
                    name += getText(R.string.txt_base).toString() + " " + String.valueOf(gayway_total);
                } else {
                    name += getText(R.string.txt_base).toString();
                }
                accessory.setAccessoryName(name);

            // The Wi-Fi step is chained another 2 seconds later, so it runs about 4 seconds after
            // the success reply.
            timerHandle.postDelayed(timerRun2, 2 * 1000);
        }
    };

    private final Runnable timerRun2 = new Runnable() {
        @Override
        public void run() {
            // Sends the router SSID and password received from the previous screen.
            mDevice.cmd15NewSetWifi(mDevAP, mRouterPassword);

            // Each value is written to its own private preferences file (mode 0) under a key that
            // has the same name as the file.
            getSharedPreferences("WIFI_SSID", 0).edit().putString("WIFI_SSID",mDevAP).apply();
            getSharedPreferences("WIFI_PASSWORD", 0).edit().putString("WIFI_PASSWORD",mRouterPassword).apply();

            // This runs on the main thread through timerHandle, so the dialog is dismissed
            // directly rather than through mDiaDismiss.
            if (ProgressDialog != null && ProgressDialog.isShowing()) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("new", strUid);
            bundle.putString("newPassword", eText_newPassword.getText().toString());
            intent.putExtras(bundle);
            // Result 118 carries the gateway UID as "new" and the new password as "newPassword".
            // Activity_AddDevice_Gi_7 copies these extras into its own result.
            Activity_AddDevice_Gi_8.this.setResult(118, intent);
            Activity_AddDevice_Gi_8.this.finish();
        }
    };

    private int getGatewayNumber() {

        int count = 0;
        // Counts every entry in the global device list whose class code is TUTKGateway.
        for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
            if (AllDeviceList.mDeviceList.get(i).musClassCode == ClassCode.TUTKGateway) {
                count++;
            }
        }

        return count;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the delayed steps that have not run yet, so they cannot touch a destroyed
        // screen.
        timerHandle.removeCallbacks(timerRun1);
        timerHandle.removeCallbacks(timerRun2);
        timeoutLoadingCancel();
        // The delegate is cleared only if it is still this screen's listener, which leaves in
        // place any listener set by another screen.
        if (mDevice != null && mDevice.delegate_Gateway_Setting == mIRegisterGatewaySettingListener) {
            mDevice.delegate_Gateway_Setting = null;
        }

        mDiaDismiss();
    }

    void mDiaDismiss() {
        // Posted to the UI thread so that it can be called from the gateway listener, the timer or
        // the main thread alike.
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (ProgressDialog != null && ProgressDialog.isShowing()) {
                    ProgressDialog.dismiss();
                    ProgressDialog = null;
                }
            }
        });
    }

    // 返回後的動作
    public void click(int button) {
        // Button 0 ends the screen with result code 80 and any other button with 0, and the screen
        // then closes with the slide-right animation.
        if (button == 0) {
            this.setResult(80);
        } else {
            this.setResult(0);
        }
        finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public void getCheckingErr(int arg0) {

    }

    @Override
    public void getRDTDeviceCompleted(String arg0, ClassCode arg1, short arg2, int arg3, char[] arg4) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows a one-button warning whose button also clears the progress dialog, and skips showing
     * it when the screen is already closing.
     */
    protected void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDiaDismiss();
            }
        });

        if (!Activity_AddDevice_Gi_8.this.isFinishing()) {
            builder.show();
        }
    }

}
