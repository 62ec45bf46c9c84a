/*
 * Shows the user's gateways and opens the event sensor list for the one tapped. onCreate loads
 * every device with the TUTKGateway class code from AllDeviceList and registers this activity as
 * each gateway's sensor delegate. setListener then makes sure each gateway has an accessory with
 * ID 0, attaches the gateway's control handle to it and sends query command 27 to the connected
 * gateways. Replies reach receive_27_28_Only_N_DataInfo, which merges them into accList and
 * rebuilds the list on the UI thread, while connectionStatusChanged repeats the query 1500 ms
 * after a gateway connects.
 */
package com.lormeto.SmartHome.activity.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.lormeto.SmartHome.adapter.DataAdapter;
import com.lormeto.SmartHome.adapter.LRecyclerViewAdapter;
import com.lormeto.SmartHome.view.LRecyclerView;
import com.lormeto.SmartHome.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_Event_GatewayList extends Activity implements IRegisterGatewaySensorListener, IRegisterSmartDevListener
{
    private LRecyclerView mRecyclerView = null;
    private DataAdapter mDataAdapter = null;

    /**
     * The synchronized wrapper only lasts until onCreate replaces this field with the list
     * returned by AllDeviceList. UIRefresh assigns it again, so click positions always index the
     * same list that was last handed to the adapter.
     */
    List<SmartDevBase> smartDevBaseList = Collections.synchronizedList(new ArrayList<SmartDevBase>());
    /**
     * Gateway accessories from setListener; each 27/28 data reply replaces this with the merged
     * list.
     */
    private List<Accessory> accList;

    private RelativeLayout rlayout_progress;
    /**
     * Created with the activity on the main thread, so runnables posted in connectionStatusChanged
     * run on the UI thread.
     */
    private Handler handler = new Handler();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //去除标题栏
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // The framework bar is hidden because setupActionBar fills in the title bar defined in the
        // layout.
        getActionBar().hide();
        setContentView(R.layout.activity_slidingmenu_event_gatewaylist);
        setupActionBar();

        // Holds only TUTKGateway devices, which is what the TUTK_Gateway cast in the loop below
        // relies on.
        smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);

        mRecyclerView = (LRecyclerView)findViewById(R.id.list);
        mDataAdapter = new DataAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setPullRefreshEnabled(false);           //禁用"下滑刷新"
        // The progress layout stays visible until the first UIRefresh hides it and shows the list.
        rlayout_progress = (RelativeLayout)findViewById(R.id.rlayout_progress);

        //设置每个网关的传感器监听对象
        if(smartDevBaseList.size()>0)
        {
            // The 250 ms sleep after each assignment blocks the UI thread, so four gateways hold
            // onCreate for one second.
            for(int i = 0; i<smartDevBaseList.size(); i++)
            {
                ((TUTK_Gateway)smartDevBaseList.get(i)).delegate_Gateway_Sensor = this;

                try
                {
                    Thread.sleep(250);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        //得到profile的Acclist，并放入当前的Acclist
        setListener();
    }



    /**
     * Runs after the delegates are set, so replies to the queries sent here already have a
     * receiver.
     */
    private void setListener()
    {
        //为第一次进入时没有accessory为0创造条件。
        for(SmartDevBase dev: AllDeviceList.mDeviceList)
        {
            if(dev.musClassCode!= ClassCode.TUTKGateway)
                continue;
            else
            {
                // Accessory ID 0 stands for the gateway itself. Adding it when missing lets
                // getAcclist return every gateway on first entry, and lets the later
                // getAccByUIDAID(uid, 0) lookups find it.
                if(!AllDeviceList.haveAccessory(dev.mstrUid, 0))
                {
                    AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(dev.mstrUid, 0,  AccessoryType.GATEWAY, 0));
                }
            }
        }


        accList = AllDeviceList.getAcclist(AccessoryType.GATEWAY);

        for(int i=0; i<accList.size(); i++)
        {
            final TUTK_Gateway dev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());

            dev.listener = this;
            dev.delegate_Gateway_Sensor = this;                 //设置设备的监听对象
            // The query needs the control handle, so it must be attached before
            // sendCMD27QueryFunction below.
            accList.get(i).setIotcHACtrl(dev.mIotcHACtrl);      //设定集合列表里的每个对象的mIotcHACtrl

            //初始化的时候取得网关数据
            if(dev.mConnStatus == DevConnStatus.DevConnected)
            {
                try
                {
                    // Only connected gateways are queried here; the others are queried from
                    // connectionStatusChanged once they report DevConnected.
                    accList.get(i).sendCMD27QueryFunction();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Set up the title bar.
     */
    private void setupActionBar() {

        RelativeLayout bar_rlayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        TextView bar_text= (TextView)bar_rlayout.findViewById(R.id.bar_text);
        bar_text.setText(getText(R.string.txtAdvanced_All_Gateway));
        bar_text.setTextSize(20);

        ImageButton left_imgbtn = (ImageButton) bar_rlayout.findViewById(R.id.bar_left_btn);
        left_imgbtn.setVisibility(View.VISIBLE);
        left_imgbtn.setBackgroundResource(R.drawable.btn_back_n);
        // Finishes with a right-slide animation, the reverse of the left slide used when opening
        // the sensor list.
        left_imgbtn.setOnClickListener((v) ->
        {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });

        ((ImageButton) bar_rlayout.findViewById(R.id.bar_right_btn)).setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onDestroy()
    {
        // Hands this activity to AllDeviceList so the delegate and listener registrations made in
        // onCreate and setListener are released before teardown.
        AllDeviceList.releaseGatewayListeners(this);
        super.onDestroy();
    }

    //刷新UI
    void UIRefresh()
    {
        // Re-reads the gateway list and wraps the adapter in a new LRecyclerViewAdapter on every
        // call; callers reach this through runOnUiThread.
        smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);

        mDataAdapter.setDataList(smartDevBaseList);


        LRecyclerViewAdapter lRecyclerViewAdapter  = new LRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        rlayout_progress.setVisibility(View.GONE);

        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The position indexes smartDevBaseList, the same list passed to setDataList
                // earlier in this call.
                final SmartDevBase sdb = smartDevBaseList.get(position);

                Accessory a = AllDeviceList.getAccByUIDAID(sdb.mstrUid, 0);

                Bundle bundle = new Bundle();
                bundle.putString("dev_name", a.getName());
                bundle.putString("dev_uid", sdb.mstrUid);
                // The class code is passed as a short taken from getValue.
                bundle.putShort("dev_classcode", (short) sdb.musClassCode.getValue());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(Activity_Event_GatewayList.this, Activity_Event_SensorList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }












    //region 网关Delegate

    //接收CMD=27、28的接口信息。
    @Override
    public void receive_27_28_AccessoryUpdate(String UID, int iMsgID, Accessory[] accessory)
    {
        // Only element 0 of the array is used: its arm state and last mode are copied onto the
        // stored gateway accessory with ID 0. An empty array or a failed lookup throws inside the
        // try block and is only logged.
        if (accessory != null)
        {
            try
            {
                Accessory a = AllDeviceList.getAccByUIDAID(UID, 0);
                if (accessory[0] != null)
                {
                    a.setArm(accessory[0].getArm());
                    a.setLast_mode(accessory[0].getLast_mode());
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String UID, int iMsgID, byte[] alldata, boolean isPushData)
    {
        // The raw bytes are merged into accList on whatever thread delivers the callback, so the
        // list rebuild is posted to the UI thread.
        accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(UID, accList, iMsgID, alldata);
        //刷新UI
        runOnUiThread(this::UIRefresh);
    }

    //设备状态改变
    @Override
    public void connectionStatusChanged(String uid, DevConnStatus connectionStatus, int behind_iCanSeeSpace)
    {
        final TUTK_Gateway dev = AllDeviceList.getGatewayByUID(uid);
        if (dev != null)
        {
            // The new status is stored on the shared device object, so later connection checks
            // such as the one in setListener see it.
            dev.mConnStatus = connectionStatus;

            //连接成功后取得网关数据
            if(dev.mConnStatus == DevConnStatus.DevConnected) {
                // Waits 1500 ms, then reattaches the control handle and sends the query, in the
                // same order as setListener.
                handler.postDelayed(()->{
                    try
                    {
                        Accessory a = AllDeviceList.getAccByUIDAID(dev.mstrUid, 0);
                        a.setIotcHACtrl(dev.mIotcHACtrl);
                        a.sendCMD27QueryFunction();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                },1500);
            }
        }
    }



    /**
     * This and the remaining callbacks are left empty; this screen only acts on 27/28 replies and
     * connection changes.
     */
    @Override
    public void receiveAccessoryAll(String UID, int netGetVer, int acc_total, Accessory[] accessory, boolean isXML_Error)
    {

    }

    @Override
    public void receiveSensorAllType(String UID, ArrayList<Integer> iConnectSensoryTypes)
    {

    }

    @Override
    public void receive_29_DevVer(String UID)
    {

    }

    @Override
    public void receive_30_Device_Report()
    {

    }



    @Override
    public void receive_32_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> listInfo)
    {

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> listInfo)
    {

    }

    @Override
    public void receiveDeleteAccessory(String UID, int netGetVer, int[] accID_list)
    {

    }

    @Override
    public void receive_7_CheckPasswordReport(String account, int netGetMsgid, String versionNumber)
    {

    }

    @Override
    public void didCompleteReadData(String UID, int isuccess, int data_struct_type, int stream_id, Object object_data)
    {

    }

    @Override
    public void didCompleteWriteData(int isuccess, String UID, int stream_id, int stream1_id, int data_struct_type, Object object_data)
    {

    }

    @Override
    public void didResponse_queryDevicePassword(String UID, short response)
    {

    }
    //endregion
}
