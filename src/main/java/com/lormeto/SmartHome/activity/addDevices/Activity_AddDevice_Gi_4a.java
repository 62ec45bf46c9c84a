/*
 * Offers a choice between two add flows, Activity_AddDevice_Gi_4b and Activity_AddDevice_Gi_15,
 * and passes the chosen flow's result back to its own caller. Both buttons start their child with
 * the same request code, so onActivityResult handles a return from either the same way. The
 * title-bar back button and the back key close it without a result.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.dialog.Custom_Ok_Dialog;

public class Activity_AddDevice_Gi_4a extends GiSherlockActivity implements View.OnClickListener, Custom_Ok_Dialog.DialogListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title.setText(getText(R.string.adddev_title));
        title.setTextSize(20);
        showLeftImageButton(true, this, R.drawable.btn_back_n);

        setContentView(R.layout.activity_add_device_4a);

        new IntentFilter().addAction(Activity_AddDevice_Gi_4a.class.getName());
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button btn_add_doorbell = (Button) findViewById(R.id.button1);
        btn_add_doorbell.setOnClickListener((View view) -> {
            startActivityForResult(new Intent(this, Activity_AddDevice_Gi_4b.class), AppConfig.REQUEST_CODE_ADD_PROHOME);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });


        Button btn_add_camera = (Button) findViewById(R.id.button2);
        btn_add_camera.setOnClickListener((View view) -> {
            startActivityForResult(new Intent(this, Activity_AddDevice_Gi_15.class), AppConfig.REQUEST_CODE_ADD_PROHOME);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_bar_left:
                this.finish();
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new Intent receives a copy of the child's extras, so only the extras of data reach
        // this screen's caller.
        Intent bundle = new Intent();

        if (requestCode == AppConfig.REQUEST_CODE_ADD_PROHOME) {
            // The screen finishes only when the child returns extras, forwarding them with the
            // child's result code. With no extras, this screen stays open.
            if (data != null && data.getExtras() != null) {
                bundle.putExtras(data.getExtras());
                setResult(resultCode, bundle);
                finish();
            }
        }
    }

    /**
     * Back closes the screen with the right-slide animation; other keys go to the base class.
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

    @Override
    public void click(int ret) {
        // do nothing
    }
}
