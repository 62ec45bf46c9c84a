/*
 * Shows one gateway's accessories grouped by type, as a list whose first row is "all" and whose
 * other rows are the types present; tapping a row opens the gateway's event list or a per-type
 * item screen. On each resume it shows a progress dialog, registers itself as the gateway's sensor
 * delegate and asks the gateway for its accessories. It uses one combined command or one request
 * per type, chosen by the gateway's reported version. Replies arrive through listener callbacks
 * and are handled on background threads. The final reply rewrites the gateway's accessory list,
 * the global accessory list and the database, then posts rUIAdapter to the UI thread, which sorts
 * the accessories into the static per-type lists and redraws.
 */
package com.lormeto.SmartHome.activity.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.view.FloatingSwipeListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 傳感归类列表
 */
public class Activity_Event_SensorList extends Activity implements IRegisterGatewaySensorListener {
    /**
     * These static category lists outlive this activity and are shared by every instance. initData
     * clears and refills them from this gateway's accessories, with contains() (equals) keeping out
     * duplicates.
     */
    public static List<Accessory> LightList = new ArrayList<>();
    public static List<Accessory> PlugList = new ArrayList<>();
    public static List<Accessory> DoorSensorList = new ArrayList<>();
    public static List<Accessory> SmokeSensorList = new ArrayList<>();
    public static List<Accessory> WaterLeakSensorList = new ArrayList<>();
    public static List<Accessory> PirSensorList = new ArrayList<>();
    public static List<Accessory> GasSensorList = new ArrayList<>();
    public static List<Accessory> VibrateSensorList = new ArrayList<>();
    public static List<Accessory> SirenSensorList = new ArrayList<>();
    public static List<Accessory> RadiatorList = new ArrayList<>();
    public static List<Accessory> TemperatureList = new ArrayList<>();
    public static List<Accessory> SOSList = new ArrayList<Accessory>();
    /**
     * Written by refreshGatewaySensorStatus from the database, by the reply thread in
     * receiveAccessoryAll, and by rUIAdapter from gateway.pAccessory; initData only ever sees the
     * last of these.
     */
    private List<Accessory> sensorList = new ArrayList<>();
    /**
     * Types present on the gateway, in a fixed display order; adapter row n (n >= 1) shows entry n
     * - 1, and row 0 is the "all" row.
     */
    private List<AccessoryType> SensorTypeList = new ArrayList<>();
    private String strUid = null;
    private String strName = null;
    /**
     * Per-type replies still awaited; set and decremented while holding the typeAcc lock.
     */
    private int cmdCount = 0;
    /**
     * Collects the accessories from per-type replies until the last one arrives; it also serves as
     * the lock guarding cmdCount.
     */
    private final ArrayList<Accessory> typeAcc = new ArrayList<Accessory>();
    /**
     * Set in refreshGatewaySensorStatus from the gateway's version; when true a single accessory
     * reply completes the load, otherwise cmdCount replies are needed.
     */
    private boolean supportCMD31 = false;
    private FloatingSwipeListView mListView = null;
    private SensorListAdapter sensorListAdapter;
    private IOTCProgressDialog ProgressDialog = null;
    private ImageButton bar_left_btn;
    private ImageButton bar_right_btn;
    private TUTK_Gateway gateway;
    /**
     * The has* flags are reset and set again by initData, and read only there to build
     * SensorTypeList in display order.
     */
    private boolean hasLight;
    private boolean hasPlug;
    private boolean hasVibrate_Sensor;
    private boolean hasSiren_Sensor;
    private boolean hasGas_Sensor;
    private boolean hasPir_Sensor;
    private boolean hasWaterLeak_Sensor;
    private boolean hasSmoke_Sensor;
    private boolean hasDoor_Sensor;
    private boolean hasRadiator;
    private boolean hasTemperature;
    private boolean hasSOS = false;
    /**
     * Runs on the UI thread once the accessory load is complete, or at once when the gateway
     * reports no types.
     */
    private Runnable rUIAdapter = new Runnable() {
        @Override
        public void run() {
            if (ProgressDialog != null) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }
            // Reads gateway.pAccessory, which receiveAccessoryAll has just replaced with the
            // merged reply list, so the screen shows the gateway's view rather than the database
            // rows.
            sensorList = gateway.pAccessory;
            initData(sensorList);
            // The adapter is set again on each load; getCount reads SensorTypeList at draw time,
            // so the rebuilt type list is picked up.
            mListView.setListViewAdapter(sensorListAdapter);
            mListView.refreshListView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        // The starting intent must carry extras: dev_uid selects the gateway, and dev_name sets
        // the title (null falls back to a default title in setupActionBar).
        Bundle bundle = this.getIntent().getExtras();
        strUid = bundle.getString("dev_uid");
        strName = bundle.getString("dev_name");
        setContentView(R.layout.activity_slidingmenu_event_sensorlist);
        setupActionBar();

        mListView = (FloatingSwipeListView) findViewById(R.id.floatingSwipeListView);
        sensorListAdapter = new SensorListAdapter(this);
        // Pull-to-refresh is off; reloading happens only through onResume.
        mListView.setIsSupportRefresh(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the screens opened from this list show on
        // return.
        refreshGatewaySensorStatus();
    }

    private void setupActionBar() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        TextView textView = (TextView) layout.findViewById(R.id.bar_text);
        if (strName != null) {
            textView.setText(strName);
        } else {
            textView.setText(getText(R.string.txtAdvanced_Gateway));
        }
        textView.setTextSize(20);

        bar_left_btn = (ImageButton) layout.findViewById(R.id.bar_left_btn);
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setBackgroundResource(R.drawable.btn_action_back);
        bar_left_btn.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });

        bar_right_btn = (ImageButton) layout.findViewById(R.id.bar_right_btn);
        // INVISIBLE rather than GONE keeps the button's space in the title bar layout.
        bar_right_btn.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the delegate only if it still points here, so a newer instance that registered
        // itself is not unhooked.
        if (gateway != null && gateway.delegate_Gateway_Sensor == this)
            gateway.delegate_Gateway_Sensor = null;
        if ((ProgressDialog != null) && (ProgressDialog.isShowing())) {
            ProgressDialog.dismiss();
            ProgressDialog = null;
        }
    }

    private void refreshGatewaySensorStatus() {
        // Reuses a dialog that is already showing, so repeated resumes do not stack dialogs.
        if (ProgressDialog == null || !ProgressDialog.isShowing()) {
            ProgressDialog = new IOTCProgressDialog(this);
            ProgressDialog = ProgressDialog.show(null, getString(R.string.activity_add_device_progress_loading), false, true, 30000);
            ProgressDialog.setCanceledOnTouchOutside(false);
            ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    // Clearing the field lets the next refresh create a new dialog and makes
                    // rUIAdapter and onDestroy skip dismissing it.
                    ProgressDialog = null;
                }
            });
            ProgressDialog.show();
        }

        /* Load Gateway Accessory */
        DatabaseManager dmb = new DatabaseManager(this);
        sensorList = dmb.getNonRepeatingGatewayAccessoriesByUID(strUid);
        // Swaps each database row for the matching live instance (by equals) from AllDeviceList,
        // so the list holds the same objects used elsewhere; a row with no match keeps its
        // database object.
        for (int i = 0; i < sensorList.size(); i++) {
            List<Accessory> listObj = AllDeviceList.getAcclist(sensorList.get(i).getType());
            for (Accessory device : listObj) {
                if (device.equals(sensorList.get(i))) {
                    sensorList.set(i, device);
                    break;
                }
            }
        }

        // With no gateway for this UID nothing is requested, so no callback will run rUIAdapter.
        gateway = AllDeviceList.getGatewayByUID(strUid);
        if (gateway != null) {
            gateway.delegate_Gateway_Sensor = this;
            // Emptied before the request, since the replies fill it again.
            gateway.pAccessory.clear();
            //wait gateway response refresh user interface and database
            char[] pdevVer = gateway.mIotcHACtrl.devVer;
            // Each of the three version parts is checked on its own: {1,1,0} and {2,3,7} take the
            // combined command, while {1,0,9} and {0,9,9} fall back to per-type requests.
            if ((pdevVer != null && pdevVer.length == 3) && (pdevVer[0] >= 1 && pdevVer[1] >= 1 && pdevVer[2] >= 0)) {
                supportCMD31 = true;
                // Combined mode: the gateway answers with receiveAccessoryAll directly.
                gateway.cmd31GetAllTypeandAccessoryItems();
            } else {
                supportCMD31 = false;
                // Per-type mode: the gateway first answers with receiveSensorAllType, which then
                // requests each type.
                gateway.cmdGetAllType();
            }
            try {
                // Blocks the calling thread for 100 ms after the request is sent.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void receiveSensorAllType(String uid, final ArrayList<Integer> allType) {
        if (allType != null && !allType.isEmpty()) {
            new Thread() {
                public void run() {
                    synchronized (typeAcc) {
                        typeAcc.clear();
                        cmdCount = allType.size();
                    }
                    // Sends one request per type, 1 s apart, on its own thread; for example, 3
                    // types give cmdCount 3 and requests at about 0, 1 and 2 s.
                    for (int i = 0; i < allType.size(); i++) {
                        if (strUid.equalsIgnoreCase(gateway.mstrUid)) {
                            // AccessoryType.map turns the numeric type from the reply into the
                            // enum the request takes.
                            gateway.cmdGetAccessoryItems(AccessoryType.map(allType.get(i)));
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        } else {
            runOnUiThread(rUIAdapter);
        }
    }

    @Override
    public void receiveAccessoryAll(String uid, int type, int status, final Accessory[] accessorys, boolean bStart) {
        new Thread() {
            public void run() {
                ArrayList<Accessory> list = new ArrayList<Accessory>();
                if (accessorys != null) {
                    for (Accessory obj : accessorys) {
                        list.add(obj);
                    }
                }

                if (supportCMD31 == false) {
                    // In per-type mode, cmdCount is set to the number of types requested. Each
                    // reply is gathered and counts it down. Until it reaches zero, the reply returns
                    // here without touching the gateway, the database or the screen.
                    synchronized (typeAcc) {
                        typeAcc.addAll(list);
                        cmdCount--;
                        if (cmdCount != 0)
                            return;
                        // A snapshot is taken and the buffer cleared, so the next load starts
                        // empty. Example with three types whose replies hold 2, 0 and 1
                        // accessories: cmdCount goes 2, 1, 0 and only the third reply continues,
                        // carrying all 3 accessories.
                        list = new ArrayList<Accessory>(typeAcc);
                        typeAcc.clear();
                    }
                }

                DatabaseManager dmb = new DatabaseManager(Activity_Event_SensorList.this);
                // The UID match here ignores case, and the matching entry is cast to TUTK_Gateway.
                for (int index = 0; index < AllDeviceList.mDeviceList.size(); index++) {
                    if (uid.equalsIgnoreCase(AllDeviceList.mDeviceList.get(index).mstrUid)) {
                        TUTK_Gateway gat = (TUTK_Gateway) AllDeviceList.mDeviceList.get(index);
                        if ((gat != null) && (gat.pAccessory != null)) {
                            // Replaces the gateway's accessory list; rUIAdapter reads it from
                            // here.
                            gat.pAccessory = list;
                            // Removes every global accessory of this gateway. i is stepped back
                            // after each removal so the element that shifts into slot i is not
                            // skipped. This comparison uses equals and is case-sensitive.
                            for (int i = 0; i < AllDeviceList.mAccessoryList.size(); i++) {
                                if (AllDeviceList.mAccessoryList.get(i).getUID().equals(uid)) {
                                    AllDeviceList.mAccessoryList.remove(i);
                                    i--;
                                }
                            }
                            AllDeviceList.mAccessoryList.addAll(list);
                            // For this class code, a GATEWAY entry with AID 0 is added so the
                            // gateway itself stays in the global accessory list.
                            if (gat.musClassCode == ClassCode.TUTKGateway)
                                AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(uid, 0, AccessoryType.GATEWAY, 0));
                            // Database rows for accessories not in the reply are deleted first,
                            // then each reply accessory is added or updated, keyed by UID, AID and
                            // type.
                            dmb.deleteDisconnectAccessoryByAccList(gat.mstrUid, list);
                            for (Accessory device : list) {
                                if (dmb.haveAccessory(device.getUID(), device.getAID(), device.getType()) == false) {
                                    dmb.addAccessory(device.getUID(), device.getAID(), device.getType(),
                                            null, device.getName(), device.getFWVersion(), device.getAvatorPath());
                                } else {
                                    dmb.updateAccessory(device.getUID(), device.getAID(), device.getType(),
                                            null, device.getName(), device.getFWVersion(), device.getAvatorPath());
                                }
                            }
                        }
                    }
                }
                sensorList = list;
                // In combined mode the single reply always refreshes the screen; in per-type mode
                // only the reply that brought cmdCount to zero reaches this point.
                if (supportCMD31)
                    runOnUiThread(rUIAdapter);
                else {
                    if (cmdCount == 0)
                        runOnUiThread(rUIAdapter);
                }
            }
        }.start();
    }

    /**
     * This callback and the ones below have no effect on this screen; only the type list and
     * accessory list replies drive it.
     */
    @Override
    public void receiveDeleteAccessory(String uid, int result, int[] aidList) {

    }

    @Override
    public void receive_30_Device_Report() {

    }

    @Override
    public void receive_7_CheckPasswordReport(String uid, int result, String pwd) {

    }

    @Override
    public void receive_27_28_AccessoryUpdate(final String uid, final int accCount, final Accessory[] accessorys) {

    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int accType, byte[] pData, boolean bStart) {

    }

    @Override
    public void receive_29_DevVer(String uid) {

    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfoArrayList) {

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfoArrayList) {

    }

    /**
     * Maps a type to its localized label; types not listed, such as GATEWAY, give an empty string.
     */
    private String AccessoryType2String(AccessoryType type) {
        String strDes = "";
        switch (type) {
            case LIGHT:
                strDes = getResources().getString(R.string.lb_light);
                break;
            case PLUG:
                strDes = getResources().getString(R.string.lb_smart_plug);
                break;
            case DOOR_SENSOR:
                strDes = getResources().getString(R.string.lb_door);
                break;
            case SMOKE_SENSOR:
                strDes = getResources().getString(R.string.lb_smoke);
                break;
            case WATERLEAK_SENSOR:
                strDes = getResources().getString(R.string.lb_water);
                break;
            case PIR_SENSOR:
                strDes = getResources().getString(R.string.lb_pir);
                break;
            case GAS_SENSOR:
                strDes = getResources().getString(R.string.lb_gas);
                break;
            case VIBRATE_SENSOR:
                strDes = getResources().getString(R.string.lb_virbation);
                break;
            case SIREN_SENSOR:
                strDes = getResources().getString(R.string.lb_siren);
                break;
            case Radiator_ZhongHan:
                strDes = getResources().getString(R.string.lb_radiator);
                break;
            case Temperature_ZhongHan:
                strDes = getResources().getString(R.string.lb_temperature);
                break;
            case SOS_SENSOR:
                strDes = getResources().getString(R.string.lb_sos);
                break;
            default:
                break;
        }

        return strDes;
    }

    private void initData(List<Accessory> accList) {
        // An empty list leaves SensorTypeList and every has* flag as they were. Otherwise the
        // flags are reset and rebuilt from the list.
        if (accList.size() > 0) {
            for (List<Accessory> l : Arrays.asList(LightList, PlugList, DoorSensorList, SmokeSensorList, WaterLeakSensorList, PirSensorList,
                    GasSensorList, VibrateSensorList, SirenSensorList, RadiatorList, TemperatureList, SOSList))
                l.clear(); // another gateway's sensors are not this one's
            hasLight = hasPlug = hasVibrate_Sensor = hasSiren_Sensor = hasGas_Sensor = hasPir_Sensor = hasWaterLeak_Sensor
                    = hasSmoke_Sensor = hasDoor_Sensor = hasRadiator = hasTemperature = hasSOS = false;
            // Each accessory goes into the static list for its type, and contains() (equals) skips
            // one already there; types with no case, such as GATEWAY, are left out of every list
            // and set no flag.
            for (Accessory device : accList) {
                switch (device.getType()) {
                    case PLUG:
                        hasPlug = true;
                        if (!PlugList.contains(device)) {
                            PlugList.add(device);
                        }
                        break;
                    case LIGHT:
                        hasLight = true;
                        if (!LightList.contains(device)) {
                            LightList.add(device);
                        }
                        break;
                    case DOOR_SENSOR:
                        hasDoor_Sensor = true;
                        if (!DoorSensorList.contains(device)) {
                            DoorSensorList.add(device);
                        }
                        break;
                    case SMOKE_SENSOR:
                        hasSmoke_Sensor = true;
                        if (!SmokeSensorList.contains(device)) {
                            SmokeSensorList.add(device);
                        }
                        break;
                    case WATERLEAK_SENSOR:
                        hasWaterLeak_Sensor = true;
                        if (!WaterLeakSensorList.contains(device)) {
                            WaterLeakSensorList.add(device);
                        }
                        break;
                    case PIR_SENSOR:
                        hasPir_Sensor = true;
                        if (!PirSensorList.contains(device)) {
                            PirSensorList.add(device);
                        }
                        break;
                    case GAS_SENSOR:
                        hasGas_Sensor = true;
                        if (!GasSensorList.contains(device)) {
                            GasSensorList.add(device);
                        }
                        break;
                    case VIBRATE_SENSOR:
                        hasVibrate_Sensor = true;
                        if (!VibrateSensorList.contains(device)) {
                            VibrateSensorList.add(device);
                        }
                        break;
                    case SIREN_SENSOR:
                        hasSiren_Sensor = true;
                        if (!SirenSensorList.contains(device)) {
                            SirenSensorList.add(device);
                        }
                        break;
                    case Radiator_ZhongHan:
                        hasRadiator = true;
                        if (!RadiatorList.contains(device)) {
                            RadiatorList.add(device);
                        }
                        break;
                    case Temperature_ZhongHan:
                        hasTemperature = true;
                        if (!TemperatureList.contains(device)) {
                            TemperatureList.add(device);
                        }
                        break;
                    case SOS_SENSOR:
                        hasSOS = true;
                        if (!SOSList.contains(device)) {
                            SOSList.add(device);
                        }
                        break;
                }
            }

            // Rows follow this fixed order, not the order of the reply. For example, lights and
            // door sensors give [DOOR_SENSOR, LIGHT] and the rows "all", door, light.
            SensorTypeList.clear();
            if (hasRadiator)
                SensorTypeList.add(AccessoryType.Radiator_ZhongHan);

            if (hasVibrate_Sensor)
                SensorTypeList.add(AccessoryType.VIBRATE_SENSOR);

            if (hasPir_Sensor)
                SensorTypeList.add(AccessoryType.PIR_SENSOR);

            if (hasWaterLeak_Sensor)
                SensorTypeList.add(AccessoryType.WATERLEAK_SENSOR);

            if (hasDoor_Sensor)
                SensorTypeList.add(AccessoryType.DOOR_SENSOR);

            if (hasLight)
                SensorTypeList.add(AccessoryType.LIGHT);

            if (hasPlug)
                SensorTypeList.add(AccessoryType.PLUG);

            if (hasSmoke_Sensor)
                SensorTypeList.add(AccessoryType.SMOKE_SENSOR);

            if (hasGas_Sensor)
                SensorTypeList.add(AccessoryType.GAS_SENSOR);

            if (hasSiren_Sensor)
                SensorTypeList.add(AccessoryType.SIREN_SENSOR);

            if (hasTemperature)
                SensorTypeList.add(AccessoryType.Temperature_ZhongHan);

            if(hasSOS){
                SensorTypeList.add(AccessoryType.SOS_SENSOR);
            }
        }
    }

    /**
     * Row 0 opens Activity_SensorEventList for the whole gateway (GATEWAY type, AID 0). Any other
     * row opens Activity_SensorItems for the type at position - 1. The title goes under title_name
     * in the first case and titleName in the second.
     */
    private class ListItemClickListener implements View.OnClickListener {
        private int position = 0;
        private String titlename;

        public ListItemClickListener(int pos, String name) {
            this.position = pos;
            this.titlename = name;
        }

        @Override
        public void onClick(View v) {
            if (this.position == 0) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("dev_uid", strUid);
                bundle.putString("title_name", titlename);
                bundle.putInt("type", AccessoryType.GATEWAY.getTypeID());
                bundle.putInt("accessoryAID", 0);
                intent.putExtras(bundle);
                intent.setClass(Activity_Event_SensorList.this, Activity_SensorEventList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", strUid);
                bundle.putString("titleName", titlename);
                // The position is fixed when the row is bound, but SensorTypeList is indexed at
                // click time.
                bundle.putInt("accessoryType", SensorTypeList.get(this.position - 1).getTypeID());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(Activity_Event_SensorList.this, Activity_SensorItems.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * getCount is one more than the number of types; for example, two types give three rows, with
     * row 0 always the "all" row.
     */
    class SensorListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SensorListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return SensorTypeList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Row 0 has no type behind it, so it returns null.
            if (position == 0) {
                return null;
            }
            return SensorTypeList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String strTitle = "";
            ViewHolder holder = null;

                if (convertView == null) {
                    holder = new ViewHolder();
                    // Inflated without a parent; the list attaches the returned view itself.
                    convertView = mInflater.inflate(R.layout.sample_item_text, null);

                    holder.info_text = (TextView) convertView.findViewById(R.id.info_text);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    if (position == 0) {
                        // The row label is read back from the TextView so the next screen's title
                        // matches what was shown.
                        holder.info_text.setText(getText(R.string.lb_all_));
                        strTitle = holder.info_text.getText().toString();
                    } else {
                        String str = AccessoryType2String(SensorTypeList.get(position - 1));
                        holder.info_text.setText(str);
                        strTitle = holder.info_text.getText().toString();
                    }
                    // A new listener is attached on every bind, because a recycled view may now
                    // stand for a different position.
                    convertView.setOnClickListener(new ListItemClickListener(position, strTitle));
                }

                return convertView;

        }

        /**
         * Holds the row's TextView in the view's tag, so recycled rows skip findViewById.
         */
        private final class ViewHolder {
            private TextView info_text;
        }
    }
}
