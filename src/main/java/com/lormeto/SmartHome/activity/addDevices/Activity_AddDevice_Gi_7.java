/*
 * Asks for the Wi-Fi password of the router named by the SSID extra and hands it to
 * Activity_AddDevice_Gi_8 together with the device UID and the device password received from the
 * previous screen. The confirm button checks only that the field is not empty, then starts Gi_8
 * for a result. When Gi_8 returns extras, onActivityResult copies them into this screen's own
 * result and finishes, so the data reaches whoever started this screen. The eye button switches
 * the field between masked and plain text, and both the title-bar back button and the Back key
 * close the screen.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.SmartHome.dev.ClassCode;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.dialog.Custom_Ok_Dialog;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;

public class Activity_AddDevice_Gi_7 extends GiSherlockActivity implements View.OnClickListener, Custom_Ok_Dialog.DialogListener, CheckDevListener, CheckRDTDevListener {
    private IOTCProgressDialog ProgressDialog = null;
    private final String TAG = "Activity_AddDevice_Gi";
    /**
     * Read from the launching intent's "dev_uid", "PASSWORD" and "SSID" extras; all three stay
     * null when the intent carries no extras.
     */
    private String strUid, mDevAPPwd, mDevAP;
    private TextView mWifiAp;
    private EditText eText_password;
    /**
     * False means masked, which matches the "nosee" drawable and the password input type set up in
     * onCreate.
     */
    private Boolean eyeEnable = false;
    private char[] devVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            strUid = bundle.getString("dev_uid");
            mDevAPPwd = bundle != null ? bundle.getString("PASSWORD") : null;
            mDevAP = bundle != null ? bundle.getString("SSID") : null;
        }
        title.setText(getText(R.string.adddev_wifi_password));
        title.setTextSize(20);
        showLeftImageButton(true, this, R.drawable.btn_back_n);

        setContentView(R.layout.activity_add_device_7);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Activity_AddDevice_Gi_7.class.getName());

        mWifiAp = (TextView) this.findViewById(R.id.wifi_ssid);

        // A null SSID leaves the label empty.
        mWifiAp.setText(mDevAP);

        // Keeps the soft keyboard closed when the screen opens, until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        eText_password = (EditText) findViewById(R.id.edittext_new_password);
        eText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        Button buttonWpaConnect = (Button) findViewById(R.id.button1);

        buttonWpaConnect.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String password = eText_password.getText().toString();
                // Only the empty string is rejected, so a password made only of spaces is accepted
                // and forwarded.
                if (password.length() == 0) {
                    showAlert(Activity_AddDevice_Gi_7.this, getText(R.string.tips_warning), getText(R.string.adddev_tips_prompt71), getText(R.string.ok));
                } else {
                    // The keys change between screens: the UID and device password arrive as
                    // "dev_uid" and "PASSWORD" but are sent on as "UID" and "UCODE". "SCODE"
                    // carries the router password just typed, and Gi_8 reads exactly these four
                    // keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("UID", strUid);
                    bundle.putString("SSID", mDevAP);
                    bundle.putString("SCODE", password);
                    bundle.putString("UCODE", mDevAPPwd);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(Activity_AddDevice_Gi_7.this, Activity_AddDevice_Gi_8.class);
                    // Gi_8's answer comes back through onActivityResult under this same request
                    // code.
                    startActivityForResult(intent, AppConfig.REQUEST_CODE_ADD_PROHOME);
                    Activity_AddDevice_Gi_7.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        final Button btn_show_password = (Button) findViewById(R.id.button2);
        btn_show_password.setBackgroundResource(R.drawable.bt_pw_nosee);
        btn_show_password.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The cursor position is saved here and restored after setInputType, so the caret
                // stays where the user left it while the masking changes.
                int tempStartPosition = eText_password.getSelectionStart();

                if (eyeEnable) {
                    eyeEnable = false;
                    btn_show_password.setBackgroundResource(R.drawable.bt_pw_nosee);
                } else {
                    eyeEnable = true;
                    btn_show_password.setBackgroundResource(R.drawable.bt_pw_see);
                }

                eText_password.setInputType(eyeEnable ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                eText_password.setSelection(tempStartPosition);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left title-bar button is handled; any other view passed here is ignored.
        int id = v.getId();
        if (id == R.id.imgbtn_bar_left) {
            finish();
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returning activity, and closes the progress dialog only if one is
        // showing.
        mDiaDismiss();
        // The result is relayed only for the Gi_8 request and only when it brings extras. The
        // request code is reused as the result code, so the caller sees REQUEST_CODE_ADD_PROHOME
        // rather than Gi_8's 118. If Gi_8 is left with Back and returns no data, this screen stays
        // open.
        if (requestCode == AppConfig.REQUEST_CODE_ADD_PROHOME) {
            if (data != null) {
                if (data.getExtras() != null) {
                    Intent intent = new Intent();
                    intent.putExtras(data.getExtras());
                    this.setResult(requestCode, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen with the slide-right animation. Every other key goes to the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    void mDiaDismiss() {
        if (ProgressDialog != null && ProgressDialog.isShowing()) {
            ProgressDialog.dismiss();
        }
    }

    // 返回後的動作
    public void click(int button) {
        // Button 0 ends the screen with result code 80 and any other button with 0; the screen
        // always closes with the slide-right animation.
        if (button == 0) {
            this.setResult(80);
        } else {
            this.setResult(0);
        }
        finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void getCheckingErr(int i) {

    }

    @Override
    public void getRDTCheckingErr(int i, int i1, int i2) {

    }

    @Override
    public void getConnected(MyCamera myCamera) {

    }

    @Override
    public void getRDTDeviceCompleted(String s, ClassCode classCode, short i, int i1, char[] c) {
        // Keeps the character array reported when the RDT device check completes.
        devVer = c;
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
     * Shows a one-button warning whose button also closes any progress dialog. The isFinishing
     * check stops a dialog from being shown on a screen that is already closing.
     */
    protected void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mDiaDismiss();
            }
        });

        if (!Activity_AddDevice_Gi_7.this.isFinishing()) {
            builder.show();
        }
    }

}
