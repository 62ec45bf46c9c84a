/*
 * Shows an about screen with the app's version name and the version numbers of two native
 * libraries, and opens web pages when three labels are tapped. Each library reports its version as
 * one packed int, which is split into four bytes, most significant first, and joined with dots.
 * The back button closes the screen with a slide-out animation.
 */
package com.lormeto.SmartHome.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.lormeto.SmartHome.R;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().hide();

        setContentView(R.layout.about_activity);

        TextView tvVer = (TextView)findViewById(R.id.tvVersion);
        TextView tvIOTC = (TextView)findViewById(R.id.tvIOTC);
        TextView tvAV = (TextView)findViewById(R.id.tvAV);
        ImageButton imageButton = (ImageButton) findViewById(R.id.bar_left_back);

        imageButton.setOnClickListener(v -> {
            finish();
            // Called straight after finish() so that these animations replace the default exit
            // transition.
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);    //实现自定义跳转动画
        });

        // If the package lookup throws, this stays at its initial value and the version label
        // shows nothing.
        String current_version="";
        try{
            PackageInfo packageInfo =getPackageManager().getPackageInfo(getPackageName(),0);
            current_version =packageInfo.versionName;

        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        tvVer.setText(current_version);
        tvIOTC.setText(getIOTCAPis());
        tvAV.setText(getAVAPis());

        TextView tv_impresssum = (TextView) findViewById(R.id.tv_imprint);
        tv_impresssum.setOnClickListener((view) -> {
                this.openUrl("https://www.homevendor.example/de/impressum.html");
        });

        TextView tv_conditions = (TextView) findViewById(R.id.tv_conditions);
        tv_conditions.setOnClickListener((view) -> {
            this.openUrl("https://www.homevendor.example/de/downloads.html");
        });

        TextView tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);
        tv_privacy_policy.setOnClickListener((view) -> {
            this.openUrl("https://www.homevendor.example/de/downloads.html");
        });
    }

    private String getIOTCAPis()
    {
        byte[] version = new byte[4];
        int []iVer = new int[1];
        // The version comes back through the one-element array, which the native call fills as an
        // out-parameter.
        IOTCAPIs.IOTC_Get_Version(iVer);
        int ret = iVer[0];
        StringBuffer strBuffer = new StringBuffer();
        for(int i =0;i<4;i++)
        {
            version[i] =  (byte) (ret>>>(3-i)*8);
        }
        // Masking with 0xFF turns the signed byte back into 0 to 255; a byte holding 0xC8 is -56
        // as a byte but prints as 200.
        strBuffer.append(version[0]&0xFF).append(".");
        strBuffer.append(version[1]&0xFF).append(".");
        strBuffer.append(version[2]&0xFF).append(".");
        strBuffer.append(version[3]&0xFF);
        return strBuffer.toString();
    }

    private String getAVAPis()
    {
        byte[] version = new byte[4];
        // This library returns the packed int directly, and it is then unpacked the same way as in
        // getIOTCAPis.
        int ret = AVAPIs.avGetAVApiVer();
        StringBuffer strBuffer = new StringBuffer();
        for(int i =0;i<4;i++)
        {
            version[i] =  (byte) (ret>>>(3-i)*8);
        }
        strBuffer.append(version[0]&0xFF).append(".");
        strBuffer.append(version[1]&0xFF).append(".");
        strBuffer.append(version[2]&0xFF).append(".");
        strBuffer.append(version[3]&0xFF);
        return strBuffer.toString();
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException if no app handles ACTION_VIEW for the
        // URI.
        startActivity(intent);
    }
}
