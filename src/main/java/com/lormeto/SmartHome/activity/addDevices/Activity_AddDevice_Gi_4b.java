/*
 * Manual add-device screen that collects a device UID, Wi-Fi password and SSID in place of a
 * scanned code, checks them, and passes them on to the next setup step. The Next handler joins the
 * three trimmed values into one slash-separated string and starts Activity_AddDevice_Gi_5 with it
 * under the "SCAN_RESULT" key. When that child returns extras, onActivityResult copies them and
 * the child's result code to this screen's caller and closes. A second button switches the
 * password field between masked and visible text.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.dialog.Custom_Ok_Dialog;
import com.lormeto.SmartHome.utils.SystemUtils;

public class Activity_AddDevice_Gi_4b extends GiSherlockActivity implements View.OnClickListener, Custom_Ok_Dialog.DialogListener {
    private final String TAG = Activity_AddDevice_Gi_4b.class.getSimpleName();

    private EditText mUIDEdtTxt;
    private EditText eText_password;
    private EditText mSSIDEdtTxt;
    /**
     * Tracks whether the password is currently shown as plain text; the toggle button and its
     * drawable follow this flag.
     */
    private Boolean eyeEnable = false;
    private TextView tvErr;
    private LinearLayout layoutErr;

    /**
     * Built only after validation passes, for example UID "ABCDEFGHIJKLMNOPQRST", password
     * "pass1234" and SSID "Home" give "ABCDEFGHIJKLMNOPQRST/pass1234/Home/dummy".
     */
    private String qrString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(getText(R.string.adddev_title));
        title.setTextSize(20);
        showLeftImageButton(true, this, R.drawable.btn_back_n);
        setContentView(R.layout.activity_add_device_4b);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Activity_AddDevice_Gi_4b.class.getName());

        layoutErr = (LinearLayout) findViewById(R.id.layoutErr);
        tvErr = (TextView) findViewById(R.id.tvErr);

        // Keeps the soft keyboard closed when the screen opens, so the warning text below stays
        // visible until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        tvErr.setText(getText(R.string.adddev_tips_prompt4));
        layoutErr.setVisibility(View.VISIBLE);

        mUIDEdtTxt = (EditText) findViewById(R.id.edtUID);
        eText_password = (EditText) findViewById(R.id.edittext_new_password);
        mSSIDEdtTxt = (EditText) findViewById(R.id.edtSSID);
        eyeEnable = false;
        // TYPE_TEXT_VARIATION_PASSWORD shows the password masked and TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        // shows it as visible text. The toggle below switches between the two.
        eText_password.setInputType(eyeEnable ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));

        Button btnNext = (Button) findViewById(R.id.button1);
        btnNext.setOnClickListener(v -> {
            // If the Wi-Fi permission check fails, the click does nothing else here: no alert and
            // no navigation.
            boolean hasWFPerm = SystemUtils.verifyWiFiPermissions(this);
            if (hasWFPerm) {
                String UIDStr = mUIDEdtTxt.getText().toString().trim();
                String password = eText_password.getText().toString().trim();
                String SSIDStr = mSSIDEdtTxt.getText().toString().trim();
                // Empty fields are checked before the UID length, so an empty password with a
                // wrong UID shows only the empty-field alert. The UID is not part of this check;
                // an empty UID falls through to the length check below.
                if (password.length() == 0 || SSIDStr.length() == 0) {
                    //alert dialog
                    showAlert(Activity_AddDevice_Gi_4b.this, getText(R.string.tips_warning), getText(R.string.tips_all_field_can_not_empty), getText(R.string.ok));
                    return;
                }
                // The trimmed UID must be exactly 20 characters; 19 or 21 both show the UID alert
                // and stop.
                if (UIDStr.length() != 20) {
                    //alert dialog
                    showAlert(Activity_AddDevice_Gi_4b.this, getText(R.string.tips_warning), getText(R.string.adddev_tips_dev_uid_character), getText(R.string.ok));
                    return;
                }

                qrString = UIDStr + "/" + password + "/" + SSIDStr + "/" + "dummy";  //add a dummy place holder
                Intent intent = new Intent().setClass(Activity_AddDevice_Gi_4b.this, Activity_AddDevice_Gi_5.class);
                Bundle bundle = new Bundle();
                bundle.putString("SCAN_RESULT", qrString);
                intent.putExtras(bundle);
                // The request code sent here is checked in onActivityResult so that only this
                // child's reply is forwarded back.
                startActivityForResult(intent, AppConfig.REQUEST_CODE_ADD_PROHOME);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        Button btnShowHidePassword = (Button) findViewById(R.id.button2);
        btnShowHidePassword.setBackgroundResource(R.drawable.bt_pw_nosee);
        btnShowHidePassword.setOnClickListener(v -> {
            // The cursor position is saved before the input type changes and restored after it, so
            // the caret stays where the user left it.
            int currentPw = eText_password.getSelectionStart();
            if (eyeEnable) {
                eyeEnable = false;
                btnShowHidePassword.setBackgroundResource(R.drawable.bt_pw_nosee);
            } else {
                eyeEnable = true;
                btnShowHidePassword.setBackgroundResource(R.drawable.bt_pw_see);
            }
            eText_password.setInputType(eyeEnable ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
            eText_password.setSelection(currentPw);
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left bar button is handled; it closes the screen without the slide-right
        // animation that the Back key uses.
        switch (v.getId()) {
            case R.id.imgbtn_bar_left: {
                finish();
            }
            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent it = new Intent();
        // This must match the request code passed to startActivityForResult. The child's result
        // code is sent back.
        if (requestCode == AppConfig.REQUEST_CODE_ADD_PROHOME) {
            // If the child returns no intent or an intent with no extras, nothing is forwarded and
            // this screen stays open.
            if (data != null && data.getExtras() != null) {
                it.putExtras(data.getExtras());
                setResult(resultCode, it);
                finish();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes with the slide-right animation and returns false instead of passing
            // the key to the superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void click(int position) {
    }

    protected void showAlert(Context context, CharSequence title, CharSequence message, CharSequence buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText,
                (dialog, which) -> {
                });
        // Showing a dialog on an activity that is already finishing can fail, so the alert is only
        // shown while the activity is still active.
        if (!isFinishing())
            builder.show();
    }
}
