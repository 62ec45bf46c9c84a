/*
 * Shows the gateway devices as a list where each row can arm or disarm its gateway, pick one of
 * three alarm modes, open the gateway's IFTTT list, or be checked for deletion in edit mode.
 * onCreate takes the rows from AllDeviceList and then calls setListener, which makes this activity
 * the listener of each gateway and asks connected gateways for their state. The gateway callbacks
 * (connection changes, 27/28 accessory updates, password reports) update the cached AID-0
 * accessory and the shared waitDeviceAck set, then rebind the adapter on the UI thread through
 * rUIAdapter. getView draws each row from the device, its AID-0 accessory and waitDeviceAck, which
 * shows a spinner until a reply or the 5 s password timer removes the UID. accList is first
 * assigned in setListener, so GatewayOffset and fwReady depend on setListener having run.
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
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
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.devicelist.ifttt.Activity_Ifttt_List;
import com.lormeto.SmartHome.base.AppConfig;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.Custom_Pwd_Dialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Screen controller that acts as the gateway callback target (IRegisterSmartDevListener,
 * IRegisterGatewaySensorListener) and as click handler for the title bar and bottom bar.
 */
public class Activity_Ifttt_Gateway_List extends GiSherlockActivity implements IRegisterSmartDevListener,
        View.OnClickListener, IRegisterGatewaySensorListener
{
    private final String TAG = "Activity_Ifttt_Gateway_List";
    private GatewayDeviceListAdapter gatewayDeviceListAdapter;
    private TextView bar_right_text_btn;
    private RelativeLayout bottom_bar;
    /**
     * True while rows show delete checkboxes; while it is set, tapping a row body does not open
     * the IFTTT list.
     */
    private boolean isEditMode = false;
    /**
     * UIDs checked for deletion in edit mode; rebinding a row restores its checkbox from this
     * list, and leaving edit mode clears it.
     */
    private final ArrayList<String> gatewayWantDelete = new ArrayList<String>();
    private static final int NOT_CONNECTION_STATUS_CHANGED = 1;
    /**
     * UIDs of gateways waiting for a device reply; getView shows a loading spinner on every row
     * whose UID is here. A TreeSet, so adding the same UID twice keeps one entry.
     */
    private final Set<String> waitDeviceAck = new TreeSet<String>();
    /**
     * Caps how many rows onActivityResult will append and sizes fwReady.
     */
    public final static int GATEWAY_MAX_LIMITS = 8;
    /**
     * Adapter rows; onCreate and UIRefresh reassign this field to the list returned by
     * AllDeviceList.getSDBlistByClassCode, so later reads use that list rather than this initial
     * wrapper.
     */
    private List<SmartDevBase> smartDevBaseList = Collections.synchronizedList(new ArrayList<SmartDevBase>());
    /**
     * Gateway-type accessories; built in setListener and replaced by the merge in
     * receive_27_28_Only_N_DataInfo. Its index order is what GatewayOffset returns and what
     * fwReady is indexed by.
     */
    private List<Accessory> accList;
    /**
     * One flag per accList index, looked up through GatewayOffset(uid). The array has slots for
     * offsets 0 to GATEWAY_MAX_LIMITS - 1; 1 means firmware info was already saved for that gateway.
     */
    private final int[] fwReady = new int[GATEWAY_MAX_LIMITS];

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper; connectionStatusChanged also uses it for a delayed query.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case NOT_CONNECTION_STATUS_CHANGED:
                    Log.i("Sven", "NOT_CONNECTION_STATUS_CHANGED refresh ");
                    // Rebinding goes through rUIAdapter so the adapter is only touched on the UI
                    // thread.
                    runOnUiThread(rUIAdapter);
                    break;
            }
        }
    };
    /**
     * Click handler bound to one row position and one action; getView builds a new one on every
     * bind, so mnPos matches the row as last drawn. Action 0 opens the IFTTT list, 3 toggles
     * arming, and 4, 5, 6 pick alarm mode 0, 1, 2 while armed.
     */
    private class DeviceListItem_OnClickListener implements View.OnClickListener
    {
        private final int mnPos;
        private final int mnCmdId;
        public static final int TYPE_TO_SENSOR_LIST = 0;
        public static final int TYPE_ARM_SWITCH = 3;
        public static final int TYPE_ARM_ALARM = 4;
        public static final int TYPE_ARM_PHONE = 5;
        public static final int TYPE_ARM_ALARM_PHONE = 6;

        public DeviceListItem_OnClickListener(int pos, int CmdId)
        {
            mnPos = pos;
            mnCmdId = CmdId;
        }
        @Override
        public void onClick(View arg0)
        {
            Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:"+mnPos+" mnCmdId:"+mnCmdId);
            // The device is fetched by position when the click happens, so it is whatever sits at
            // mnPos in smartDevBaseList at that moment.
            SmartDevBase sdbTemp = smartDevBaseList.get(mnPos);

            // UID and class code go to the next screen as extras.
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid",sdbTemp.mstrUid);
            bundle.putShort("dev_classcode", (short)sdbTemp.musClassCode.getValue());
            Intent intent_gatewaylist = new Intent();

            switch (mnCmdId){
                case TYPE_TO_SENSOR_LIST:
                    // Edit mode ignores body taps here as well as in getView, which sets no body
                    // listener while editing.
                    if(isEditMode) break;
                    if(sdbTemp.musClassCode == ClassCode.TUTKGateway)  {
                        Log.i("IFTTT", "TUTKGateway");
                        bundle.putInt("accessoryAID", 0); // the gateway's own accessory
                        intent_gatewaylist.putExtras(bundle);
                        intent_gatewaylist.setClass(Activity_Ifttt_Gateway_List.this, Activity_Ifttt_List.class);
                        // Request code 11 brings the result back to the requestCode == 11 branch
                        // of onActivityResult.
                        startActivityForResult(intent_gatewaylist, 11);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    break;

                // Flips the arm flag and keeps the current mode: for example arm 1 with last mode
                // 2 sends cmd28SetArmAndmode(0, 2), arm 0 sends (1, 2). A null accessory throws
                // inside the try and is caught before the UID is added.
                case TYPE_ARM_SWITCH :
                    TUTK_Gateway gateway = (TUTK_Gateway)sdbTemp;
                    Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid,0);
                    try {
                        if(acc.getArm()==1)
                            gateway.cmd28SetArmAndmode(0,acc.getLast_mode());
                        else
                            gateway.cmd28SetArmAndmode(1,acc.getLast_mode());
                        // The row shows a spinner until receive_27_28_AccessoryUpdate removes this
                        // UID.
                        waitDeviceAck.add(gateway.mstrUid);
                    } catch (Exception e) { e.printStackTrace(); }
                    break;
                // Selects mode 0, only when the gateway is armed and not alarming; while alarming
                // it shows the unlock tip instead, and when disarmed it sends nothing. These mode
                // buttons do not add to waitDeviceAck.
                case TYPE_ARM_ALARM :
                    TUTK_Gateway gateway2 = (TUTK_Gateway)sdbTemp;
                    Accessory acc2 = AllDeviceList.getAccByUIDAID(gateway2.mstrUid,0);
                    try {
                        if(acc2.getAlarming_Status()==0)
                        {
                            if(acc2.getArm()==1)
                                gateway2.cmd28SetArmAndmode(acc2.getArm(),0);
                        }
                        else
                        {
                            Toast.makeText(Activity_Ifttt_Gateway_List.this,getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) { e.printStackTrace(); }
                    break;
                // Same rules as TYPE_ARM_ALARM, selecting mode 1.
                case TYPE_ARM_PHONE:
                    TUTK_Gateway gateway3 = (TUTK_Gateway)sdbTemp;
                    Accessory acc3 = AllDeviceList.getAccByUIDAID(gateway3.mstrUid,0);
                    try {
                        if(acc3.getAlarming_Status()==0)
                        {
                            if(acc3.getArm()==1)
                                gateway3.cmd28SetArmAndmode(acc3.getArm(),1);
                        }
                        else
                        {
                            Toast.makeText(Activity_Ifttt_Gateway_List.this,getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) { e.printStackTrace(); }
                    break;
                // Same rules as TYPE_ARM_ALARM, selecting mode 2.
                case TYPE_ARM_ALARM_PHONE:
                    TUTK_Gateway gateway4 = (TUTK_Gateway)sdbTemp;
                    Accessory acc4 = AllDeviceList.getAccByUIDAID(gateway4.mstrUid,0);
                    try {
                        if(acc4.getAlarming_Status()==0)
                        {
                            if(acc4.getArm()==1)
                                gateway4.cmd28SetArmAndmode(acc4.getArm(),2);
                        }
                        else
                        {
                            Toast.makeText(Activity_Ifttt_Gateway_List.this,getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) { e.printStackTrace(); }
                    break;
            }
            // Rebinds after every click, including clicks that sent nothing, so the spinner
            // appears at once for TYPE_ARM_SWITCH.
            runOnUiThread(rUIAdapter);
        }
    }
    /**
     * Closes the screen with the right-slide exit animation; quit does the same.
     */
    private void back()
    {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom title bar is installed on the action bar first, and its views (bar_text,
        // bar_left_back) are looked up right after, before setContentView.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);

        TextView tv = (TextView) findViewById(R.id.bar_text);
        tv.setText(getText(R.string.title_activity_gateway));
        tv.setTextSize(20);

        ImageButton btn_left_additem = (ImageButton) findViewById(R.id.bar_left_back);
        btn_left_additem.setVisibility(View.VISIBLE);
        btn_left_additem.setBackgroundResource(R.drawable.btn_back_n);
        btn_left_additem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        setContentView(R.layout.activity_gateway_list);

        // Kept invisible but still wired; onClick sends its id to quit.
        ImageButton btn_add = (ImageButton) findViewById(R.id.bar_left_btn);
        btn_add.setVisibility(View.INVISIBLE);
        btn_add.setOnClickListener(this);
        // Its id is handled in onClick, where a tap toggles edit mode; the delete dialog also
        // calls performClick on it to leave edit mode.
        bar_right_text_btn = (TextView) findViewById(R.id.bar_right_text_btn);
        bar_right_text_btn.setVisibility(View.VISIBLE);
        smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
        final ListView lstDeviceList = (ListView) findViewById(R.id.lstGatewayList);
        // The adapter reads smartDevBaseList directly, so the list must be assigned before the
        // first bind.
        gatewayDeviceListAdapter = new GatewayDeviceListAdapter(this);

        lstDeviceList.setAdapter(gatewayDeviceListAdapter);

        bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
        ImageButton bottom_bar_btn_delete = (ImageButton) findViewById(R.id.bottom_bar_btn_delete);
        bottom_bar_btn_delete.setOnClickListener(this);

        // setListener runs after the adapter exists, because the callbacks it triggers rebind
        // through gatewayDeviceListAdapter.
        setListener();

        Bundle bundle_other = getIntent().getExtras();
        // When the launcher asks for it, the screen forwards straight to the sensor list of the
        // given UID; request code 11 routes that result to the same branch used by the IFTTT list.
        if(null != bundle_other && bundle_other.getBoolean("enterGatewaySensorListPage"))
        {
            String strUID = bundle_other.getString("dev_uid");
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid",strUID);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(Activity_Ifttt_Gateway_List.this, Activity_Gateway_Sensor_List.class);
            startActivityForResult(intent, 11);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * First makes sure each gateway in AllDeviceList.mDeviceList has an AID-0 GATEWAY accessory,
     * then rebuilds accList and, for each accessory whose gateway is found, makes this activity
     * both of the gateway's listeners. Connected gateways are asked to check their stored password
     * and report their function state; the replies arrive in receive_7_CheckPasswordReport and
     * receive_27_28_AccessoryUpdate.
     */
    private void setListener(){
        for(SmartDevBase x :AllDeviceList.mDeviceList)
        {
            if(x.musClassCode == ClassCode.TUTKGateway)
            {
                // The haveAccessory check keeps onRestart from adding a second AID-0 accessory for
                // the same gateway.
                if(!AllDeviceList.haveAccessory(x.mstrUid,0))
                    AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(x.mstrUid,0, AccessoryType.GATEWAY,0));
            }
        }
        // accList is reassigned on each call, so indexes from GatewayOffset refer to the latest
        // build.
        accList = AllDeviceList.getAcclist(AccessoryType.GATEWAY);
        for(int i=0;i<accList.size();i++)
        {
            TUTK_Gateway _gw = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
            if(_gw!=null)
            {
                _gw.listener = this;
                _gw.delegate_Gateway_Sensor = this;
                // The accessory sends its commands through the gateway's control object, so it is
                // attached before sendCMD27QueryFunction.
                accList.get(i).setIotcHACtrl(_gw.mIotcHACtrl);
                if (_gw.mConnStatus == DevConnStatus.DevConnected)
                {
                    try
                    {
                        // Re-sends the stored password; the outcome sets checkPassword through
                        // receive_7_CheckPasswordReport, which decides how the row is drawn.
                        _gw.checkThePassword(_gw.mstrPwd);
                        accList.get(i).sendCMD27QueryFunction();
                        Log.i("JSON", "setListener................1   "+accList.get(i).getFWVersion());
                    }
                    catch (Exception e)
                    {
                        // A failed query for one gateway is printed and the loop goes on to the
                        // next accessory.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked for any request code before the request-code branches. The returned "url" value
        // is kept as name and handed to setAccessoryUpgrade; the upgrade starts only for a
        // connected gateway, but the toast appears either way.
        if(resultCode == AppConfig.RESULT_CODE_UPGRADE)
        {
            Bundle bundle = data.getExtras();
            String uid = bundle.getString("uid");
            String name = bundle.getString("url");
            // GatewayOffset returns 0 when the UID is not in accList: with accList UIDs [A, B],
            // "B" gives 1 and an unknown "C" gives 0, so the first accessory is used.
            int gatewayoffset = GatewayOffset(uid);
            TUTK_Gateway _gw = AllDeviceList.getGatewayByUID(accList.get(gatewayoffset).getUID());
            if(_gw!=null)
            {
                _gw.listener = this;
                _gw.delegate_Gateway_Sensor = this;
                accList.get(gatewayoffset).setIotcHACtrl(_gw.mIotcHACtrl);
                if (_gw.mConnStatus == DevConnStatus.DevConnected) {
                    accList.get(gatewayoffset).setAccessoryUpgrade(name);
                }
            }
            Toast.makeText(this,getString(R.string.tips_update_online ), Toast.LENGTH_LONG).show();

        }
        // Result of the add flow: on RESULT_OK the returned UID is looked up in AllDeviceList and,
        // if found, asked for its sensor types.
        if(requestCode == 10) {
            Log.i("Sven", "REQUEST_CODE_SMARTHOMEDEVICE_ADD 55555555555555555 resultCode = "+resultCode);
            if(resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String strUid = bundle.getString("dev_uid");
                short classCode = bundle.getShort("musClassCode");
                String strProdName = bundle.getString("mstrProdName");
                String strName = bundle.getString("mstrName");
                String strWifiPwd = bundle.getString("view_pwd");
                int nSmartLoc = bundle.getInt("mnSmartLoc", 0);

                TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(strUid);

                if(gateway != null) {
                    gateway.cmdGetAllType();
                    // Appends only below GATEWAY_MAX_LIMITS (8) rows and only when the gateway
                    // object is not already listed, then rebinds.
                    if (smartDevBaseList.size() < GATEWAY_MAX_LIMITS) {
                        if (!smartDevBaseList.contains(gateway)) {
                            smartDevBaseList.add(gateway);
                            gatewayDeviceListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        else if(requestCode == 11 )
        {
            // A child screen that reports "delete" while no rows remain closes this screen too.
            if(null != data&&null != data.getExtras() && data.getExtras().containsKey("delete") && smartDevBaseList.size() == 0)
            {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            // resultCode 11 carries a device's fields; a new device is built from them with
            // SmartDevFactory and treated as a TUTK_Gateway.
            if(resultCode==11)
            {
                Bundle bundle = data.getExtras();
                String strUid = bundle.getString("mstrUid");
                // The class code is read with getInt and narrowed to short before ClassCode.map,
                // unlike the request-10 branch which uses getShort.
                short classCode = (short)bundle.getInt("musClassCode");
                String strProdName = bundle.getString("mstrProdName");
                String strName = bundle.getString("mstrName");
                String strWifiPwd = bundle.getString("mstrPwd");
                int nSmartLoc = bundle.getInt("mnSmartLoc", 0);
                Log.i("Sven", "onStart_NewSmartDev2222 strUid = "+strUid);
                SmartDevBase sdbTemp = SmartDevFactory.onStart_NewSmartDev(strUid, ClassCode.map(classCode), strWifiPwd,
                        strProdName,strName, nSmartLoc, this);
                TUTK_Gateway gateway = (TUTK_Gateway) sdbTemp;
                gateway.cmdGetAllType();
                // Same 8-row cap as the add flow, but without the duplicate check.
                if(smartDevBaseList.size() < GATEWAY_MAX_LIMITS) {
                    smartDevBaseList.add(sdbTemp);
                    gatewayDeviceListAdapter.notifyDataSetChanged();
                }
            }
            else if(resultCode ==14)
            {
                // resultCode 14 empties the rows and rebinds.
                smartDevBaseList.clear();
                runOnUiThread(rUIAdapter);
            }
        }
        else if(requestCode == 12) {
            // Returning from request 12 only redraws the rows.
            runOnUiThread(rUIAdapter);
        }
    }

    /**
     * Closes with the right-slide animation, like back().
     */
    private void quit() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    protected void onRestart()
    {
        Glog.E("Sven","+++onRestart:Activity_Ifttt_Gateway_List");
        // Runs before super.onRestart, so when the activity comes back to the front its gateways
        // point their listeners at it again and accList is rebuilt.
        setListener();
        super.onRestart();
    }
    @Override
    protected void onDestroy()
    {
        // Gateway listeners are released before the activity is destroyed.
        AllDeviceList.releaseGatewayListeners(this);
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls quit and the key event is still handed to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            quit();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch(view.getId()) {
            case R.id.bar_left_btn:
                Log.i("Sven", "quit2");
                quit();
                break;

            // Leaving edit mode clears the selections and slides the bottom bar out; entering
            // slides it in. The flag flips after, and the rebind shows or hides every row's
            // checkbox.
            case R.id.bar_right_text_btn:
                if(isEditMode) {
                    gatewayWantDelete.clear();
                    bottom_bar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    bottom_bar.setVisibility(View.GONE);
                } else {
                    bottom_bar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    bottom_bar.setVisibility(View.VISIBLE);
                }
                isEditMode = !isEditMode;
                gatewayDeviceListAdapter.notifyDataSetChanged();
                break;

            case R.id.bottom_bar_btn_delete:
                // With nothing checked the delete button does nothing.
                if(gatewayWantDelete.size() != 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            new ContextThemeWrapper(Activity_Ifttt_Gateway_List.this, R.style.HoloAlertDialog));
                    TextView tvdialog = new TextView(this);
                    // 20 dp and 10 dp are converted to pixels; on a density of 2.0 they give 40 px
                    // and 20 px. The value named topPaddingPx is passed as left and right padding,
                    // bottomPaddingPx as top and bottom.
                    int bottomPaddingPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,20 , getResources().getDisplayMetrics());
                    int topPaddingPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,10 , getResources().getDisplayMetrics());
                    tvdialog.setPadding(topPaddingPx, bottomPaddingPx, topPaddingPx, bottomPaddingPx);
                    tvdialog.setTextSize(20);
                    tvdialog.setGravity(Gravity.CENTER);
                    tvdialog.setText(getString(R.string.listView_Device_MENU_Remove2));
                    dialog.setView(tvdialog);
                    dialog.setPositiveButton(StringUtils.setTxtColor(this, getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each checked UID is dropped from DeviceInfoHelper and then from the
                            // database and device lists; Remove_DeviceList calls UIRefresh, which
                            // closes the screen if no gateways remain.
                            for(String wantDeleteString: gatewayWantDelete) {
                                DeviceInfoHelper.removeInfo(wantDeleteString);
                                Remove_DeviceList(wantDeleteString);
                            }
                            // Since edit mode is on, this click turns it off, which also clears
                            // gatewayWantDelete and hides the bottom bar.
                            bar_right_text_btn.performClick();
                        }
                    });
                    dialog.setNegativeButton(StringUtils.setTxtColor(this, getString(R.string.cancel)), null);
                    dialog.show();
                }
                break;
        }
    }
    /**
     * Stores the new status on the gateway object; on connection, after 1500 ms on the main-thread
     * handler, the AID-0 accessory is bound to the gateway's control object and asked for its
     * function state. The list is rebound right away, even when the UID matches no gateway.
     */
    @Override
    public void connectionStatusChanged(String _strUid, DevConnStatus enConnStatus, int enClassCode)
    {
        Log.i("444", "Gateway+++++++connectionStatusChanged,UID:" + _strUid + "  ,devConnStatus:"
                + getConnectionStatusString(this, enConnStatus));
        TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(_strUid);

        if(gateway != null) {
            // Copy of the gateway reference that the delayed lambda captures.
            TUTK_Gateway finalGateway = gateway;
            gateway.mConnStatus = enConnStatus;
            if (gateway.mConnStatus == DevConnStatus.DevConnected) {
                handler.postDelayed(() -> {
                    try {
                        Accessory acc = AllDeviceList.getAccByUIDAID(finalGateway.mstrUid, 0);
                        acc.setIotcHACtrl(finalGateway.mIotcHACtrl);
                        Log.i("Sven","sendCMD27QueryFunction "+acc.getUID());
                        acc.sendCMD27QueryFunction();
                        Log.i("444","sendCMD27QueryFunction...4 "+acc.getFWVersion());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 1500);
            }
        }
        runOnUiThread(rUIAdapter);
    }
    @Override
    public void didCompleteReadData(String uid, int iotcCtrlType, int ret, int len, Object data) {
        Glog.D(TAG, "Ignore - didCompleteReadData!!!");
    }

    @Override
    public void didCompleteWriteData(int iotcCtrlType,String uid, int ret, int data_size,int start_idx, Object data) {
        Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
    }

    @Override
    public void didResponse_queryDevicePassword(String uid, short resultCode) {
        Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
    }

    /**
     * Full accessory lists are not used by this screen.
     */
    @Override
    public void receiveAccessoryAll(String uid, int nAmount,int nOffset,
                                    Accessory[] acc, boolean isPushMsg) {
    }

    /**
     * A null accessors array only triggers a rebind. Otherwise the first update for each accList
     * slot whose firmware upgrade status is above 0 saves firmware details, the UID leaves
     * waitDeviceAck, and arm and mode are copied from accessors[0] into the cached AID-0
     * accessory.
     */
    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int nAmount,  Accessory[] accessors) {
        if (accessors != null)
        {
            try
            {
                Accessory acc = AllDeviceList.getAccByUIDAID(uid, 0);
                // The fwReady slot for this gateway is set after the first save, so later updates
                // skip it.
                if (fwReady[GatewayOffset(uid)] == 0)
                {
                    if (acc.getFWUpgradeStatus() > 0)
                    {
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        // Joins year, Calendar's zero-based month and day with no separators or
                        // padding, so the first month adds "0" and day 5 adds "5".
                        String fwDate = String.valueOf(year) + month + day;

                        DeviceInfoHelper.Info info = DeviceInfoHelper.getInfo(uid);
                        info.fwDate = fwDate;
                        // The version is kept with its dots, e.g. "1.2.3".
                        info.fwWifi = acc.getFWVersion();
                        // fwGsm holds the upgrade status number as text.
                        info.fwGsm = "" + acc.getFWUpgradeStatus();
                        DeviceInfoHelper.putInfo(info);
                        fwReady[GatewayOffset(uid)] = 1;
                    }
                }
                // The reply ends the wait, so the row's spinner goes away on the next bind.
                waitDeviceAck.remove(uid);
                if(accessors[0]!=null)
                {
                    // getView reads these two values to choose the armed or disarmed look and the
                    // highlighted mode button.
                    acc.setArm(accessors[0].getArm());
                    acc.setLast_mode(accessors[0].getLast_mode());
                }
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        Log.i("Sven", "receive_27_28_AccessoryUpdate refresh ");
        // The rebind runs even after a caught exception.
        runOnUiThread(rUIAdapter);
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int _n, byte[] buffer_data,boolean onclick)
    {
        Log.i("Sven", "receive_27_28_Only_N_DataInfo refresh ");
        // The merge returns the accList to use from now on; UIRefresh then reloads the rows and
        // closes the screen if no gateway is left.
        accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid,accList, _n, buffer_data);
        UIRefresh();
    }


    @Override
    public void receive_29_DevVer(String uid) {
    }

    @Override
    public void receive_30_Device_Report() {
        runOnUiThread(rUIAdapter);
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> list) {
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> list) {
    }

    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> SensorAllType) {
    }

    @Override
    public void receiveDeleteAccessory(String uid, int nSum, int[] SensorAID) {}


    /**
     * A confirmed check (1) with a non-empty password is saved to the database and to the first
     * row with the same UID. getView reads checkPassword: 0 draws the password-error look, -1 the
     * disconnected look, and any other value the normal controls.
     */
    @Override
    public void receive_7_CheckPasswordReport(String uid, int checkPassword, String pwd) {
        if(checkPassword == 1 && !TextUtils.isEmpty(pwd))
        {
            DatabaseManager dbmanager = new DatabaseManager(this);
            dbmanager.updateDevicePasswordByDeviceUId(uid, pwd);
        }
        Log.i("TocoText", "receive_7_CheckPasswordReport  -----    uid:"+uid+"  ,amount:"+checkPassword);
        for(SmartDevBase x:smartDevBaseList) {
            if(!x.mstrUid.equals(uid))
                continue;
            x.checkPassword = checkPassword;
            if(checkPassword == 1 && !TextUtils.isEmpty(pwd))
            {
                x.mstrPwd = pwd;
            }
            break;
        }
        // A report for the device last opened in the password dialog clears its spinner and
        // cancels the 5 s fallback timer.
        if(smartDevBase != null && smartDevBase.mstrUid.equals(uid)) {
            timeoutLoadingCancel();
            waitDeviceAck.remove(smartDevBase.mstrUid);
        }
        runOnUiThread(rUIAdapter);
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
    /**
     * Adapter over smartDevBaseList; each row's look and click wiring are rebuilt on every bind
     * from the device, its AID-0 accessory and the screen's shared state.
     */
    class GatewayDeviceListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public GatewayDeviceListAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount()
        {
            return smartDevBaseList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return smartDevBaseList.get(position);
        }

        /**
         * Item ids are positions, so they change when rows are removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public final class ViewHolder
        {
            public RelativeLayout root;
            public ImageView img;
            public TextView title;
            public TextView status;
            public TextView info;
            public ImageView img_alarm;
            public ImageView img_status;
            public ImageView img_connectionStatus;
            public ImageView icMore;
            public ImageButton reconnect;
            public CheckBox cbx;
        }

        /**
         * The row view _IftttGateway_Item is also its own tag, so a recycled convertView gives
         * back the same object.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            _IftttGateway_Item cur = null;
            SmartDevBase dev = (SmartDevBase) getItem(position);
            if(dev == null)
                return null;
            if(convertView == null) {
                cur =  new _IftttGateway_Item(Activity_Ifttt_Gateway_List.this.getApplicationContext());
                convertView = cur;
                convertView.setTag(cur);
            } else {
                cur = (_IftttGateway_Item) convertView.getTag();
            }
            if(cur != null) {
                // Recycled rows keep their last state, so the flags are reset before this device's
                // state is drawn.
                cur.setStatus(false);
                cur.setImgMoreShow(false);
                cur.setCbxShow(isEditMode);
                cur.setImgAlarmShow(false);
                String strStatus;
                // Status text starts from the connection state and is replaced by the
                // password-error text for checkPassword 0 or the disconnect text for -1.
                strStatus = getConnectionStatusString(Activity_Ifttt_Gateway_List.this, dev.mConnStatus);
                Accessory acc = AllDeviceList.getAccByUIDAID(dev.mstrUid,0);
                // Title and status are set only when the AID-0 accessory exists; the accessory
                // name is the title unless it is empty, then the device name is used.
                if(acc!= null)
                {
                    if(dev.musClassCode == ClassCode.TUTKGateway)  {
                        if(TextUtils.isEmpty(acc.getName())){
                            if(dev.checkPassword == 0)
                                strStatus = getString(R.string.connPwdError);
                            else if(dev.checkPassword == -1)
                                strStatus = getString(R.string.connDisconnect);
                            cur.setTitleStatusInfoString(dev.mstrName, strStatus, dev.mstrUid);
                        }
                        else
                        {
                            if(dev.checkPassword == 0)
                                strStatus = getString(R.string.connPwdError);
                            else if(dev.checkPassword == -1)
                                strStatus = getString(R.string.connDisconnect);
                            cur.setTitleStatusInfoString(acc.getName(), strStatus, dev.mstrUid);
                        }
                    }
                }
                // Connected devices with checkPassword other than -1 get the password-error look
                // (0) or the armed or disarmed look; every other case falls to the offline look
                // below.
                if(dev.mConnStatus == DevConnStatus.DevConnected && dev.checkPassword != -1) {
                    if(dev.checkPassword == 0)
                    {
                        cur.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm_offline);
                        cur.setConnectionResources(R.drawable.icon_name_r);
                        cur.setLoadingShow(false);
                        cur.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n,null);
                        cur.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n,null);
                        cur.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n,null);
                    }
                    else
                    {
                        cur.setConnectionResources(R.drawable.icon_name_g);
                        try {
                            Accessory Gateway_Accessory = AllDeviceList.getAccByUIDAID(dev.mstrUid,0);
                            // Armed: all three mode buttons get their armed images, then the one
                            // for last mode 0 (alarm), 1 (phone) or 2 (alarm and phone) is
                            // highlighted.
                            if(Gateway_Accessory.getArm()==1) {
                                cur.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm);
                                cur.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_n,null);
                                cur.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_n,null);
                                cur.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_n,null);
                                // One animation shared by all rows, made on first use: alpha 0.2
                                // to 1 over 500 ms, repeated 4 more times in reverse mode (2), so
                                // 5 passes, about 2.5 s. Its end rebinds all rows, which starts it
                                // again while the gateway is still alarming.
                                if(mAlphaAnimation==null) {
                                    mAlphaAnimation = new AlphaAnimation(0.2f,1);
                                    mAlphaAnimation.setDuration(500);
                                    mAlphaAnimation.setRepeatCount(4);
                                    mAlphaAnimation.setRepeatMode(2);
                                    mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }
                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            gatewayDeviceListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                AlphaAnimation mAniFadeAnimation;
                                // The highlighted button blinks only while the gateway reports an
                                // alarm.
                                if(Gateway_Accessory.getAlarming_Status()!=0) mAniFadeAnimation = mAlphaAnimation;
                                else mAniFadeAnimation=null;
                                switch (Gateway_Accessory.getLast_mode()) {
                                    case 0:
                                        cur.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_h,mAniFadeAnimation);
                                        break;
                                    case 1:
                                        cur.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_h,mAniFadeAnimation);
                                        break;
                                    case 2:
                                        cur.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_h,mAniFadeAnimation);
                                        break;
                                }
                            }
                            else
                            {
                                // Disarmed: all three buttons get their disarmed images and the
                                // last mode's button gets its dimmed variant.
                                cur.setImgAlarmBackgroundResource(R.drawable.btn_gateway_disarm);
                                cur.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n,null);
                                cur.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n,null);
                                cur.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n,null);
                                switch (Gateway_Accessory.getLast_mode()) {
                                    case 0:
                                        cur.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_d,null);
                                        break;
                                    case 1:
                                        cur.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_d,null);
                                        break;
                                    case 2:
                                        cur.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_d,null);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    Log.i("Sven", "Devconnected setLoadingShow waitDeviceAck.contains(dev.mstrUid) = "+waitDeviceAck.contains(dev.mstrUid));
                    // The spinner tracks waitDeviceAck only for connected devices; the offline
                    // branch turns it off.
                    cur.setLoadingShow(waitDeviceAck.contains(dev.mstrUid));
                }
                else
                {
                    cur.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm_offline);
                    cur.setConnectionResources(R.drawable.icon_name_gr);
                    Log.i("Sven", " connectStaus != DevConnected setLoadingShow(false)");
                    cur.setLoadingShow(false);
                    cur.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n,null);
                    cur.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n,null);
                    cur.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n,null);
                }
                final TUTK_Gateway dev_tmp = (TUTK_Gateway) dev;
                // The old listener is removed before the checked state is restored, so the
                // recycled row's listener does not add or remove a UID for the wrong device.
                cur.setCbxOnCheckedChangeListener(null);
                cur.setCbxChecked(gatewayWantDelete.contains(dev_tmp.mstrUid));
                cur.setCbxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            gatewayWantDelete.add(dev_tmp.mstrUid);
                        } else {
                            gatewayWantDelete.remove(dev_tmp.mstrUid);
                        }
                        // Rebinding here redraws the rows with the new selection.
                        gatewayDeviceListAdapter.notifyDataSetChanged();
                    }
                });
                // Shades the checkbox's parent with black at alpha 26 of 255 while pressed and
                // clears it on up or cancel. Down and up return false so the checkbox still
                // handles them; other actions return true.
                cur.setCbxOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((RelativeLayout) v.getParent()).setBackgroundColor(Color
                                        .argb(26, 0, 0, 0));
                                return false;
                            case MotionEvent.ACTION_UP:
                                ((RelativeLayout) v.getParent()).setBackgroundColor(Color
                                        .argb(0, 0, 0, 0));
                                return false;
                            case MotionEvent.ACTION_CANCEL:
                                ((RelativeLayout) v.getParent()).setBackgroundColor(Color
                                        .argb(0, 0, 0, 0));
                        }
                        return true;
                    }
                });
                // Click wiring follows the same status rules: with checkPassword -1 nothing
                // responds, with 0 only the body responds by opening the password dialog, and
                // otherwise the four arm buttons work and the body opens the IFTTT list unless in
                // edit mode. Rows that are not connected get no listeners at all.
                if(dev.mConnStatus == DevConnStatus.DevConnected) {
                    if(dev.checkPassword == -1)
                    {
                        cur.setImgAlarmOnClickListener(null);
                        cur.setItemInfoBodyOnTouchListener(null);
                        cur.setImgArmPhoneOnClickListener(null);
                        cur.setImgArmAlarmOnClickListener(null);
                        cur.setImgArmAlarmPhoneOnClickListener(null);
                        cur.setItemInfoBodyOnClickListener(null);
                    }
                    else if(dev.checkPassword== 0)
                    {
                        cur.setImgAlarmOnClickListener(null);
                        cur.setItemInfoBodyOnTouchListener(null);
                        cur.setImgArmPhoneOnClickListener(null);
                        cur.setImgArmAlarmOnClickListener(null);
                        cur.setImgArmAlarmPhoneOnClickListener(null);
                        cur.setItemInfoBodyOnClickListener(v -> showChangePasswordDialog(dev_tmp));
                    }
                    else
                    {
                        cur.setImgAlarmOnClickListener(new DeviceListItem_OnClickListener(position, DeviceListItem_OnClickListener.TYPE_ARM_SWITCH));
                        cur.setImgArmPhoneOnClickListener(new DeviceListItem_OnClickListener(position, DeviceListItem_OnClickListener.TYPE_ARM_PHONE));
                        cur.setImgArmAlarmOnClickListener(new DeviceListItem_OnClickListener(position, DeviceListItem_OnClickListener.TYPE_ARM_ALARM));
                        cur.setImgArmAlarmPhoneOnClickListener(new DeviceListItem_OnClickListener(position, DeviceListItem_OnClickListener.TYPE_ARM_ALARM_PHONE));

                        if (isEditMode) {
                            cur.setItemInfoBodyOnClickListener(null);
                        } else {
                            cur.setItemInfoBodyOnClickListener(new DeviceListItem_OnClickListener(position, DeviceListItem_OnClickListener.TYPE_TO_SENSOR_LIST));
                        }
                    }

                    // Set for every connected row, so it replaces the null touch listener set just
                    // above in the -1 and 0 cases.
                    cur.setItemInfoBodyOnTouchListener((v, event) -> {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setBackgroundColor(Color.argb(26, 0, 0, 0));
                                return false;
                            case MotionEvent.ACTION_UP:
                                v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                return false;
                            case MotionEvent.ACTION_CANCEL:
                                v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                        }
                        return true;
                    });
                }
                else
                {
                    cur.setImgAlarmOnClickListener(null);
                    cur.setItemInfoBodyOnClickListener(null);
                    cur.setItemInfoBodyOnTouchListener(null);
                    cur.setImgArmPhoneOnClickListener(null);
                    cur.setImgArmAlarmOnClickListener(null);
                    cur.setImgArmAlarmPhoneOnClickListener(null);

                }
                // The stored picture path is read from the database on every bind.
                DatabaseManager dbPicPathManager = new DatabaseManager(Activity_Ifttt_Gateway_List.this);
                String picPath = dbPicPathManager.getPicPathByDeviceUID(dev_tmp.mstrUid);
                // The row's image is cleared first, and the picture is only loaded when the stored
                // path points to an existing file.
                ImageLoader.getInstance().displayImage(null, cur.getImg());
                if(picPath != null) {
                    File imgFile = new File(picPath);
                    if (imgFile.isFile() && imgFile.exists()) {
                        // Use Universal Image Loader to display Device Pic
                        ImageLoader.getInstance().displayImage(Uri.fromFile(imgFile).toString(), cur.getImg());
                    }
                }
            }
            return convertView;
        }

        // Shows the small device picture stored in a Parse object.
        private void loadSmallPic(_IftttGateway_Item cur, ParseObject object, ParseException e) {
            // Shows the picSmall file only when the lookup had no error and both the object and
            // the file are present.
            if(e == null && object != null) {
                ParseFile imagePF = object.getParseFile("picSmall");
                if(imagePF != null) {
                    ImageLoader.getInstance().displayImage(
                            imagePF.getUrl(), cur.getImg());
                }
            }
        }
    }

    /**
     * Removes the gateway from the database and from AllDeviceList, then its sensors, then reloads
     * the rows; UIRefresh closes the screen when this removed the last gateway.
     */
    public void Remove_DeviceList(String uid) {
        System.out.println("Remove_DeviceList uid:"+uid);
        DatabaseManager manager = new DatabaseManager(this);
        manager.removeDeviceByUID(uid);
        AllDeviceList.deleGatewayByUID(uid);
        removeGatewaySensor(uid);
        UIRefresh();
    }

    /**
     * For each stored accessory of the gateway, its group link (found by database primary key) and
     * its in-memory entry are deleted; after that all the gateway's accessory rows go, then groups
     * left without members.
     */
    public void removeGatewaySensor(String uid)
    {
        DatabaseManager dbmanager = new DatabaseManager(this);

        List<Accessory> DeleteAccessories  = dbmanager.getAccessoriesByUID(uid);
        for(Accessory temp: DeleteAccessories)
        {
            Accessory acc = dbmanager.getAccessoryByUIDAID(temp.getUID(),temp.getAID());
            if(acc!=null) dbmanager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
            AllDeviceList.deleAccItem(uid,temp.getAID());
        }
        dbmanager.deleteAccessoryByUID(uid);
        dbmanager.deleteNoUsedGroup();
    }

    /**
     * Reloads the rows from AllDeviceList; with none left it returns RESULT_OK with "delete" set
     * to true and closes, the same key this screen checks in its own request-11 results.
     */
    void UIRefresh() {
        smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
        gatewayDeviceListAdapter.notifyDataSetChanged();

        if(smartDevBaseList.size() == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("delete", true);
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);
            quit();
        }
    }

    /**
     * Goes through the gateways one by one: disconnect, Thread.sleep for 6 s on the calling
     * thread, reconnect, ask for sensor types and mark the UID as waiting. Three gateways take at
     * least 18 s before the rows are rebound.
     */
    void ADDSuccessAndRefresh() {
        smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
        for(int i = 0; i < smartDevBaseList.size(); i++) {
            TUTK_Gateway _gatyway = (TUTK_Gateway)smartDevBaseList.get(i);
            Log.i("Sven","disconnect 99999999999999uid ="+_gatyway.mstrUid);
            _gatyway.disconnect();
            Log.i("Sven","reconnect uid = "+_gatyway.mstrUid);
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            _gatyway.connect(1000);
            _gatyway.cmdGetAllType();
            waitDeviceAck.add(_gatyway.mstrUid);
        }
        gatewayDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a connection state to its display text; any state not listed gets the disconnect text,
     * and a null state throws NullPointerException in the enum switch.
     */
    public static String getConnectionStatusString(Context con, DevConnStatus connectStaus) {
        String retVal = "";

        switch(connectStaus) {
            case DevDisconnected:
                retVal = con.getString(R.string.connDisconnect);
                break;
            case DevConnected:
                retVal = con.getString(R.string.connConnected);
                break;
            case DevConnecting:
                retVal = con.getString(R.string.connConnecting);
                break;
            case DevConntError:
                retVal = con.getString(R.string.connstus_connection_failed);
                break;
            case DevConntPwdError:
                retVal = con.getString(R.string.connPwdError);
                break;
            default:
                retVal = con.getString(R.string.connDisconnect);
        }
        return retVal;
    }

    /**
     * Shared rebind task; the callbacks post it through runOnUiThread, which runs it at once when
     * already on the UI thread.
     */
    Runnable rUIAdapter = new Runnable() {
        @Override
        public void run() {
            gatewayDeviceListAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Linear search for the first accessory with this UID in accList; an empty list or a missing
     * UID returns 0. With UIDs [A, B, C], "C" gives 2.
     */
    public int GatewayOffset(String gatewayuid)
    {
        if(accList.size()>0)
        {
            for(int i=0;i<accList.size();i++)
            {
                if(accList.get(i).getUID().equals(gatewayuid))
                    return i;
            }
            return 0;
        }
        return 0;
    }
    /**
     * The pending 5 s password timer; at most one is active, since starting a new one disposes the
     * old.
     */
    private Disposable mDisposableCheckPasswordDis = null;
    /**
     * Starts a 5 s timer on the io scheduler and delivers its end on the main thread, where the
     * spinner for the dialog's device is cleared if no password report came first.
     */
    private void timeoutLoadingDis() {
        timeoutLoadingCancel();
        mDisposableCheckPasswordDis = Observable.timer(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((l) -> {
                    if(smartDevBase != null) {
                        waitDeviceAck.remove(smartDevBase.mstrUid);
                        gatewayDeviceListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Stops a pending timer; does nothing before the first one starts or after it has fired.
     */
    private void timeoutLoadingCancel() {
        if(mDisposableCheckPasswordDis != null && !mDisposableCheckPasswordDis.isDisposed()) {
            mDisposableCheckPasswordDis.dispose();
        }
    }

    /**
     * Blink animation shared by all rows, created in getView.
     */
    private AlphaAnimation mAlphaAnimation;
    /**
     * Device last opened in the password dialog; read by the dialog listener, the timer and
     * receive_7_CheckPasswordReport.
     */
    private SmartDevBase smartDevBase = null;
    /**
     * Remembers the device, then shows the password dialog titled with the password-error text.
     */
    private void showChangePasswordDialog(SmartDevBase sDevBase) {
        smartDevBase = sDevBase;
        Custom_Pwd_Dialog cdd = new Custom_Pwd_Dialog(Activity_Ifttt_Gateway_List.this, getText(R.string.connPwdError).toString());
        cdd.setCanceledOnTouchOutside(true);
        cdd.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
        cdd.show();
        // The listener is registered through a static Custom_Pwd_Dialog method after show(), not
        // on the cdd instance.
        Custom_Pwd_Dialog.SetDialogListener(mPwdDialogListener);
    }

    /**
     * A submitted password is sent for checking, the device is marked as waiting and the 5 s
     * fallback timer starts; the row shows a spinner until the report or the timer clears it.
     */
    private Custom_Pwd_Dialog.PwdDialogListener mPwdDialogListener = (password) -> {
        if(smartDevBase != null) {
            smartDevBase.checkThePassword(password);
            waitDeviceAck.add(smartDevBase.mstrUid);
            timeoutLoadingDis();
            gatewayDeviceListAdapter.notifyDataSetChanged();
        }
    };
}
