/*
 * Makes the user set a new device password before an IP camera is added. The screen checks the
 * password and its confirmation locally, then sends a set-password request over the camera's IOTC
 * session and waits for the reply. The camera object comes from Activity_AddDevice_Gi.mTempCamera,
 * and this screen listens to it only between onResume and onPause. A success reply disconnects the
 * camera and returns the new password to the caller after a short delay. A refusal unlocks the
 * form again, and a 60-second timer disconnects the camera and reports a timeout if no reply
 * arrives.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.dev.ClassCode;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.BaseActivity;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.dialog.Custom_Ok_Dialog;

import java.util.Timer;
import java.util.TimerTask;

public class ForciblePwdChangingActivity extends BaseActivity implements Custom_Ok_Dialog.DialogListener {

    /**
     * Button value passed to click() that closes the screen with RESULT_CANCELED; any other value
     * leaves the screen open.
     */
    private final int DIALOG_BACK = 0;

    /**
     * Time allowed for the set-password reply, in milliseconds: 1000 * 60 = 60000, one minute.
     */
    private final int TIME_OUT = 1000 * 60;

    private EditText etPwd = null;

    private EditText etConfirm = null;

    private ImageButton btnOK;

    /**
     * Stays null unless the intent's class code maps to IP_Camera.
     */
    private MyCamera mCamera;

    private Handler handler = new Handler();

    /**
     * One Timer thread for the activity's whole life; onDestroy cancels it for good, and after
     * that it cannot schedule again.
     */
    private Timer timer = new Timer();

    /**
     * The pending timeout. A refusal reply cancels it, and so does onPause, which also covers the
     * success path because finish() pauses the screen long before the 60 s are up.
     */
    private TimerTask timerTask = null;

    /**
     * Overlay shown while a request is in flight; only a refusal reply hides it again.
     */
    private LinearLayout layoutMask;

    /**
     * Current password from the "pwd" extra, sent together with the new one in the set-password
     * request.
     */
    private String oldPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);

        TextView title = (TextView) findViewById(R.id.bar_text);
        title.setText(getText(R.string.txt_update_dev_pwd));

        btnOK = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        btnOK.setBackgroundResource(R.drawable.btn_title_ok_switch);
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setOnClickListener(clickOK);

        ImageButton btnBack = (ImageButton) findViewById(R.id.bar_left_btn);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setBackgroundResource(R.drawable.btn_action_back);
        btnBack.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });

        setContentView(R.layout.forcible_pwd_changing);

        Bundle bundle = getIntent().getExtras();
        // The class code arrives as a short extra and is mapped to ClassCode; only IP_Camera gets
        // a camera here.
        ClassCode classcode = ClassCode.map(bundle.getShort("dev_classcode"));
        oldPwd = bundle.getString("pwd");
        Glog.E("Gianni", "ForciblePwdChangingActivity, classcode:" + classcode);
        if (classcode == ClassCode.IP_Camera) {
            mCamera = Activity_AddDevice_Gi.mTempCamera;
        }

        etPwd = (EditText) findViewById(R.id.edtNewPwd);
        etConfirm = (EditText) findViewById(R.id.edtConfirmPwd);

        layoutMask = (LinearLayout) findViewById(R.id.layoutMask);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means camera replies reach this screen
        // only while it is in the foreground.
        if (mCamera != null) {
            mCamera.registerIOTCListener(this);
        }
        // Routes the OK dialogs' button presses to click() below.
        Custom_Ok_Dialog.registDialogListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }

        // Drops a timeout still pending when the screen leaves the foreground, so it cannot
        // disconnect the camera or show a dialog later.
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Checks the two fields. If they pass, it sends the request, locks the form and arms the
     * timeout; each failure instead shows one OK dialog and sends nothing.
     */
    private void ChangePwd() {
        String pwd = etPwd.getText().toString();
        String confirm = etConfirm.getText().toString();

        // When the camera's session is down, nothing is validated or sent.
        if (mCamera != null && !mCamera.isSessionConnected()) {
            Custom_Ok_Dialog confirm_dialog = new Custom_Ok_Dialog(this, getText(R.string.tips_failed_create_session).toString(),getText(R.string.ok).toString(),0);
            confirm_dialog.setCanceledOnTouchOutside(false);
            confirm_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            confirm_dialog.show();
            return;
        }
        int LetterTimes = 0;
        int NumberTimes = 0;
        // Counts ASCII letters and digits and stops once one of each is seen; other characters
        // such as '!' count toward neither but are still allowed.
        for (int i = 0; i < pwd.length(); ++i) {
            String obj = String.valueOf(pwd.charAt(i));
            if (obj.matches("[a-zA-Z]")) {
                LetterTimes++;
            } else if (obj.matches("[0-9]")) {
                NumberTimes++;
            }
            if ((LetterTimes > 0) && (NumberTimes > 0))
                break;
        }
        // Rule: 8 to 20 characters inclusive, with at least one letter and one digit. Example:
        // "abc12345" has 8 characters, 3 letters and 5 digits, so it passes. "abcdefgh" has no
        // digit and "a1b2c3" has only 6 characters, so both show the rules dialog.
        if ((pwd.length() < 8) || (pwd.length() > 20) || (LetterTimes == 0) || (NumberTimes == 0)) {
            Custom_Ok_Dialog confirm_dialog = new Custom_Ok_Dialog(this, getText(R.string.tips_make_sure_rules).toString(),getText(R.string.ok).toString());
            confirm_dialog.setCanceledOnTouchOutside(false);
            confirm_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            confirm_dialog.show();

        } else if (!pwd.equals(confirm)) {

            // Reached only when the rules pass, so a mismatch is reported only for an otherwise
            // valid password.
            Custom_Ok_Dialog confirm_dialog = new Custom_Ok_Dialog(this, getText(R.string.tips_new_passwords_do_not_match).toString(),getText(R.string.ok).toString());
            confirm_dialog.setCanceledOnTouchOutside(false);
            confirm_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            confirm_dialog.show();

        } else {

            if (mCamera != null) {
                Glog.D("Gianni", "ForciblePwdChangingActivity , Send:IOTYPE_USER_IPCAM_SETPASSWORD_REQ ");
                // Sent on channel 0; SMsgAVIoctrlSetPasswdReq packs the old and the new password
                // into the payload.
                mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, pwd));
            }
            // Disabling OK and showing the mask block a second request until a reply or the
            // timeout arrives.
            btnOK.setEnabled(false);
            layoutMask.setVisibility(View.VISIBLE);

            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // No response in time: drop the connection and tell the user
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer thread. It closes the session and stops listening so a
                    // late reply is ignored, then posts the dialog to the UI thread, because views
                    // may only be touched there.
                    if (mCamera != null) {
                        mCamera.disconnect();
                        if (mCamera != null) {
                            mCamera.unregisterIOTCListener(ForciblePwdChangingActivity.this);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Custom_Ok_Dialog confirm_dialog = new Custom_Ok_Dialog(ForciblePwdChangingActivity.this, getText(R.string.tips_change_pwd_timeout).toString(),getText(R.string.ok).toString(),0);
                            confirm_dialog.setCanceledOnTouchOutside(false);
                            confirm_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            confirm_dialog.show();
                        }
                    });
                }
            };
            // One-shot: fires once after TIME_OUT unless it is cancelled first.
            timer.schedule(timerTask, TIME_OUT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread; any task still scheduled never runs.
        timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener clickOK = new View.OnClickListener() {

        // Every OK tap reaches ChangePwd; repeat taps are blocked only after validation passes and
        // the button is disabled.
        public void onClick(View v) {

            ChangePwd();

        }
    };

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Only the set-password response from this screen's camera is handled; every other message
        // is ignored. A result other than 0 is a refusal: the timeout is cancelled and OK is
        // enabled again to retry.
        if ((camera == mCamera) && (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP)) {
            Glog.D("Gianni", "ForciblePwdChangingActivity , receiveIOCtrlData:IOTYPE_USER_IPCAM_SETPASSWORD_RESP ");

            runOnUiThread(() -> {
                // The reply's first four bytes are read as a little-endian int result code; 0
                // means the camera accepted the new password.
                if (Packet.byteArrayToInt_Little(data, 0) != 0) {
                    timerTask.cancel();
                    btnOK.setEnabled(true);
                    layoutMask.setVisibility(View.GONE);
                    Toast.makeText(ForciblePwdChangingActivity.this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(ForciblePwdChangingActivity.this, getText(R.string.tips_modify_security_code_ok).toString(), Toast.LENGTH_SHORT).show();
                // On success the session is closed and the new password is read from the field
                // right away. After 1500 ms it is returned under the "new" extra with RESULT_OK,
                // so the toast shows while the screen is still open.
                mCamera.disconnect();
                String pwd = etPwd.getText().toString();
                handler.postDelayed(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("new", pwd);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }, 1500);

            });
        }
    }

    @Override
    public void click(int button) {
        // Only DIALOG_BACK closes the screen, and it reports RESULT_CANCELED to the caller.
        if(button ==DIALOG_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
