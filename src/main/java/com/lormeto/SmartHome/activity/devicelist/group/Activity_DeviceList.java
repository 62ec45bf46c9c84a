/*
 * Shows the stored accessories as a checklist so the user can pick a set of them, and returns the
 * chosen database keys to the caller. onCreate reads the mode and the preselected keys from the
 * intent. onResume loads the accessories once, counts the cameras already chosen and asks each
 * owning gateway for fresh accessory data. Gateway replies in receiveAccessoryAll swap refreshed
 * objects into the shared list, and the adapter redraws it. Checkbox changes edit accessoryChoosed
 * and ipCamChooseCount, which cap cameras at four, and the OK button hands the keys back through
 * setResult.
 */
package com.lormeto.SmartHome.activity.devicelist.group;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.DevConnStatus;
import com.tutk.SmartHome.dev.IRegisterGatewaySensorListener;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.factory.SmartDevFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_DeviceList extends GiSherlockActivity implements
        View.OnClickListener, IRegisterSmartDevListener,
        IRegisterGatewaySensorListener {
    /**
     * Accessories loaded from the database in onResume; stays null until the first resume, and
     * gateway replies replace its entries in place.
     */
    private List<Accessory> list;
    private AccessoryListAdapter adapter;
    private DatabaseManager manager;

    // edit mode
    private TextView txtActionBarLeft;
    private TextView txtActionBarRight;
    /**
     * Database primary keys of the checked accessories, narrowed to int. It comes from the
     * launching intent and must not be null, since updateUI, onResume and the adapter read it
     * without checks.
     */
    private ArrayList<Integer> accessoryChoosed;
    /**
     * Upper limit on checked IPCAM and IPCAMERA_SENSOR accessories together; other types are not
     * counted.
     */
    private final static int MAX_IPCAM_CHOOSE_COUNT = 4;
    /**
     * Number of checked camera-type accessories. onResume seeds it from the preselected keys and
     * the checkbox listener keeps it in step, so it must change only together with
     * accessoryChoosed.
     */
    private int ipCamChooseCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null. Mode 0 titles the screen for adding devices and mode 1 for
        // the device list; any other value leaves the title text from the layout.
        int mode = getIntent().getExtras().getInt("mode", 0);
        accessoryChoosed = (ArrayList<Integer>) getIntent().getExtras()
                .getSerializable("accessoryChoosed");

        ActionBar actionBar = getActionBar();

        // Replacing the display options with DISPLAY_SHOW_CUSTOM alone hides the default title, so
        // the custom bar layout set next supplies the title and both text buttons.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.view_titlebar);

        TextView txtActionBar = (TextView) (findViewById(R.id.bar_text));
        if (mode == 0) {
            txtActionBar.setText(getText(R.string.title_activity_adddevice));
            txtActionBar.setTextSize(20);
        } else if (mode == 1) {
            txtActionBar.setText(getText(R.string.title_activity_devicelist));
            txtActionBar.setTextSize(20);
        }

        // edit mode
        txtActionBarLeft = (TextView) findViewById(R.id.bar_left_text_btn);
        txtActionBarLeft.setVisibility(View.VISIBLE);
        txtActionBarLeft.setText(getString(R.string.activity_accessorylist_cancel));
        txtActionBarLeft.setOnClickListener(this);
        txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
        txtActionBarRight.setVisibility(View.VISIBLE);
        txtActionBarRight.setText(getString(R.string.activity_accessorylist_ok));
        txtActionBarRight.setOnClickListener(this);
        // end of edit mode

        setContentView(R.layout.activity_accessorylist);

        // The adapter reads the list field directly, so it can be attached before the data is
        // loaded; getCount reports 0 until onResume fills the list.
        ListView listViewAccessory = (ListView) findViewById(R.id.accessoryList);
        adapter = new AccessoryListAdapter(this);
        listViewAccessory.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The database manager is created lazily and kept for the activity's lifetime, so later
        // resumes reuse it.
        if (manager == null)
            manager = new DatabaseManager(this);

        // The list is fetched only on the first resume. Later resumes keep the in-memory list and
        // the gateway updates already merged into it, and only recolour the OK button.
        if (list == null) {
            list = manager.getAccessories();
            for (Accessory accessory : list) {
                if (accessory != null) {
                    // Counts cameras among the preselected keys so the four-camera cap also covers
                    // picks made before this screen opened; e.g. three chosen cameras leave room
                    // for one more.
                    if (accessoryChoosed.contains((int) accessory
                            .getDatabasePrimaryKey())
                            && (accessory.getType() == AccessoryType.IPCAM || accessory
                                    .getType() == AccessoryType.IPCAMERA_SENSOR)) {
                        ipCamChooseCount++;
                    }
                }
            }
            System.out.println("accessory list size: " + list.size());
            // 更新狀態
            syncAccessorys();
        }
        updateUI();
    }

    /**
     * Asks each accessory's gateway to send its current accessory items, with this activity
     * registered as the reply listener. Consecutive accessories that share a UID reuse the gateway
     * found for the previous one, so no second search is made. The database must hold a class code
     * for every accessory UID, because the lookup result is unboxed directly.
     */
    private void syncAccessorys() {
        if (list != null) {
            SmartDevBase gateway = null;
            for (Accessory accessory : list) {
                if (gateway == null
                        || !gateway.mstrUid.equals(accessory
                                .getUID())) {
                    // Clears the cached gateway before searching, so a UID with no matching device
                    // leaves it null and that accessory gets no request.
                    gateway = null;
                    List<SmartDevBase> sdBlist = AllDeviceList
                            .getSDBlistByClassCode(ClassCode.map(manager
                                    .getClassCodeByDeviceUId(accessory.getUID())
                                    .shortValue()));
                    if (sdBlist != null) {
                        for (SmartDevBase sd : sdBlist) {
                            if (sd.mstrUid.equals(accessory.getUID())) {
                                gateway = sd;
                                break;
                            }
                        }
                    }
                }
                if (gateway != null) {
                    // 連線裝置取得所有該裝置底下掛的配件資訊
                    TUTK_Gateway d = ((TUTK_Gateway) (gateway));
                    // Registering this activity routes the gateway's replies to
                    // receiveAccessoryAll; onDestroy releases the registration.
                    d.delegate_Gateway_Sensor = this;
                    d.cmdGetAccessoryItems(accessory.getType());
                }
                try {
                    // Pauses 100 ms after each accessory on the calling thread, spacing out the
                    // requests; for example, 20 accessories hold onResume for at least 2 seconds.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops this activity from every gateway listener it registered in syncAccessorys, so
        // replies that arrive later do not reach a destroyed activity.
        AllDeviceList.releaseGatewayListeners(this);
        super.onDestroy();
    }

    /**
     * Dims the OK text to a dark brown when nothing is chosen and shows it in white otherwise,
     * matching onClick, which ignores OK on an empty selection.
     */
    public void updateUI() {
        if (accessoryChoosed.size() == 0) {
            txtActionBarRight.setTextColor(Color.argb(0xff, 0x7b, 0x27, 0x04));
        } else {
            txtActionBarRight.setTextColor(getResources().getColor(
                    android.R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bar_left_text_btn: {
            setResult(RESULT_CANCELED);
            finish();
            break;
        }

        case R.id.bar_right_text_btn: {
            // With no accessory chosen the press does nothing and the screen stays open; otherwise
            // the key list goes back under the same extra name it arrived with.
            if (accessoryChoosed.size() != 0) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("accessoryChoosed", accessoryChoosed);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Turns an accessory type into a label for the list rows. Vendor-specific variants share the
     * label of their base type, such as the two Dayang plugs both giving "Plug"; any type not
     * listed gives an empty string.
     */
    public static String convertAccessoryTypeToReadableString(AccessoryType type) {
        switch (type) {
        case GATEWAY:
            return "Gateway";
        case LIGHT:
        case Light_1_Dayang:
        case Light_2_Dayang:
            return "Light";
        case PLUG:
        case Plug_1_Dayang:
        case Plug_2_Dayang:
            return "Plug";
        case IPCAM:
            return "IPCam";

        case DOOR_SENSOR:
        case Door_1_Dayang:
            return "Door Sensor";
        case SMOKE_SENSOR:
            return "Smoke Sensor";
        case WATERLEAK_SENSOR:
            return "Water Sensor";
        case PIR_SENSOR:
        case PIR_1_Dayang:
            return "Passive infrared sensor(PIR)";
        case GAS_SENSOR:
            return "Gas Sensor";
        case VIBRATE_SENSOR:
            return "Vibrate Sensor";
        case IPCAMERA_SENSOR:
            return "IP Camera Sensor";
        case LEAK_SENSOR:
            return "Leak Sensor";
        case AIR_CONDITIONER:
            return "Air conditioner";
        case SIREN_SENSOR:
            return "Siren Sensor";
        case Radiator_ZhongHan:
            return "Radiator";
        case SOS_SENSOR:
            return "SOS";
        default:
            return "";
        }
    }

    /**
     * The listener interfaces require these callbacks. This screen only acts on
     * receiveAccessoryAll and receive_30_Device_Report, so the others have empty bodies.
     */
    @Override
    public void connectionStatusChanged(String muid,
            DevConnStatus connectionStatus, int errorCode) {

    }

    @Override
    public void didCompleteReadData(String muid, int cmdType, int ret,
            int errorCode, Object extra) {

    }

    @Override
    public void receiveDeleteAccessory(String muid, int nType, int[] nAIDs) {

    }

    /**
     * Merges a gateway's accessory reply into the list, and only when count is 1. Each received
     * accessory replaces the stored entry that has the same UID, AID and type. Received
     * accessories with no match are dropped, so the list never grows here.
     */
    @Override
    public void receiveAccessoryAll(String deviceUid, int count, int type,
            Accessory[] accessoryList, boolean bLastPacket) {
        if (count == 1) {
            if (list != null && accessoryList != null) { // update
                for (Accessory accessory : accessoryList) {
                    for (int i = 0; i < list.size(); i++) {
                        Accessory existed = list.get(i);
                        if (existed.getUID().equals(accessory.getUID())
                                && existed.getAID() == accessory.getAID()
                                && existed.getType() == accessory.getType()) {
                            // The gateway's objects carry no database key or avatar path, so both
                            // are copied from the stored entry; without this the row's checkbox
                            // state, which is keyed by the database key, would be lost.
                            accessory.setDatabasePrimaryKey(existed
                                    .getDatabasePrimaryKey());
                            accessory.setAvatorPath(existed.getAvatorPath());
                            list.set(i, accessory);
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void receive_27_28_AccessoryUpdate(String deviceUid, int type,
            Accessory[] accessoryList) {
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String deviceUid,
            int nCGICMDType, byte[] pdata, boolean endFlag) {
    }

    @Override
    public void receive_29_DevVer(String deviceUid) {

    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String deviceUid,
            ArrayList<AccessoryDevicePushDataInfo> pushDataInfoList) {

    }

    @Override
    public void didResponse_queryDevicePassword(String deviceUid, short userMode) {

    }

    @Override
    public void didCompleteWriteData(int cmdType, String muid, int ret,
            int errorCode, int ack, Object extra) {

    }

    @Override
    public void receiveSensorAllType(String deviceUid,
            ArrayList<Integer> SensorTypes_Gateway) {

    }

    @Override
    public void receive_30_Device_Report() {
        // The adapter is null-checked because a report could arrive before onCreate created it.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String deviceUid,
            ArrayList<AccessoryDevicePushDataInfo> pushDataInfoList) {

    }

    @Override
    public void receive_7_CheckPasswordReport(String deviceUid, int result,
            String password) {

    }

    /**
     * Adapter over the activity's list field; each row shows an icon or custom picture, the names
     * and a selection checkbox bound to accessoryChoosed.
     */
    class AccessoryListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public AccessoryListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (list != null)
                return list.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if (list != null)
                return list.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, because the list is replaced element by element and has no
            // stable ids of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Accessory accessory = (Accessory) getItem(position);
            if (accessory == null) {
                return null;
            }

            TUTK_Gateway gatewayDeviceSmartBase = null;
            List<SmartDevBase> accessoryDeviceSmartBases = null;
            List<HomeAutomationCamera> cameraList = null;

            if (accessory != null) {
                // Looks up the devices of this accessory's type and, for camera types, the camera
                // list shared by the devices screen. A row is drawn only if at least one of these
                // two lists exists.
                accessoryDeviceSmartBases = AllDeviceList
                        .getSDBlistByAccType(accessory.getType());
                // check camera?
                if (accessory.getType() == AccessoryType.IPCAMERA_SENSOR
                        || accessory.getType() == AccessoryType.IPCAM) {
                    cameraList = ActivityDevicesMain_Gi.mCameraList;
                }
            }

            if (accessoryDeviceSmartBases != null) {
                for (SmartDevBase sd : accessoryDeviceSmartBases) {
                    // UIDs are compared ignoring case here, unlike the exact match used in
                    // syncAccessorys.
                    if (accessory.getUID().equalsIgnoreCase(sd.mstrUid)) {
                        gatewayDeviceSmartBase = (TUTK_Gateway) sd;
                        break;
                    }
                }

                // Falls back to a gateway lookup by UID when no device of the accessory's type has
                // that UID.
                if (gatewayDeviceSmartBase == null)
                    gatewayDeviceSmartBase = AllDeviceList
                            .getGatewayByUID(accessory.getUID());
            }

            HomeAutomationCamera camera = null;
            if (cameraList != null) {
                for (HomeAutomationCamera c : cameraList) {
                    if (accessory.getUID().equalsIgnoreCase(c.getCamera().uid)) {
                        camera = c;
                        break;
                    }
                }

                // When camera lists exist but none has this UID, the gateway is fetched by UID
                // again, which replaces any match from the type lookup.
                if (camera == null)
                    gatewayDeviceSmartBase = AllDeviceList
                            .getGatewayByUID(accessory.getUID());
            }

            if (accessoryDeviceSmartBases == null && cameraList == null) {
                // something wrong happen!
                return null;
            }

            final ViewHolder holder;
            // Standard view recycling: a new row is inflated and its child views cached in a
            // ViewHolder tag, while a recycled row reuses its cached views. Every field set below
            // must be reset on each call, because a recycled row still shows its previous
            // accessory.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.accessory_list_item,
                        null);
                holder = new ViewHolder();
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                holder.root = (RelativeLayout) convertView
                        .findViewById(R.id.itemRoot);
                holder.accessoryName = (TextView) convertView
                        .findViewById(R.id.accessoryName);
                holder.accessoryType = (TextView) convertView
                        .findViewById(R.id.accessoryType);
                holder.gatewayName = (TextView) convertView
                        .findViewById(R.id.gatewayName);
                holder.cbx = (CheckBox) convertView.findViewById(R.id.cbx);
                convertView.setTag(holder);
            } else {
                // holder is reused
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // A resource id of 0 means the factory has no icon for the type, and the image is
                // then left unchanged.
                int resid = SmartDevFactory
                        .getIconResIdByAccessoryType(accessory.getType());
                if (resid != 0)
                    holder.pic.setImageResource(resid);

                // Opens a separate DatabaseManager for each row to look up the custom picture for
                // this UID and AID. A picture path that points to an existing file replaces the
                // type icon through ImageLoader.
                DatabaseManager manager = new DatabaseManager(
                        Activity_DeviceList.this);
                String accessoryPicPath = manager
                        .getAccessoryPicPathByUIDAID(accessory.getUID(),
                                accessory.getAID());
                if (accessoryPicPath != null) {
                    File pictureFile = new File(accessoryPicPath);
                    if (pictureFile.isFile()) {
                        if (pictureFile.exists()) {
                            ImageLoader
                                    .getInstance()
                                    .displayImage(
                                            Uri.fromFile(pictureFile)
                                                    .toString(), holder.pic);
                        }
                    }
                }

                holder.accessoryType.setText(convertAccessoryTypeToReadableString(accessory
                        .getType()));
                if (gatewayDeviceSmartBase != null) {
                    // A device that is not a TUTK gateway is shown by its own name with the
                    // gateway line hidden. Under a TUTK gateway the row shows the accessory's
                    // name, and the second line shows the camera's name if a camera matched, or
                    // the gateway's name otherwise.
                    if (gatewayDeviceSmartBase.musClassCode != ClassCode.TUTKGateway) {
                        holder.gatewayName.setVisibility(View.GONE);
                        holder.accessoryName
                                .setText(gatewayDeviceSmartBase.mstrName != null ? gatewayDeviceSmartBase.mstrName
                                        : "");
                    } else {
                        holder.gatewayName.setVisibility(View.VISIBLE);
                        if (camera != null) {
                            holder.gatewayName
                                    .setText(camera.mstrName != null ? camera.mstrName
                                            : "");
                            holder.accessoryName
                                    .setText(accessory.getName() != null ? accessory
                                            .getName() : "");
                        } else {
                            holder.gatewayName
                                    .setText(gatewayDeviceSmartBase.mstrName != null ? gatewayDeviceSmartBase.mstrName
                                            : "");
                            holder.accessoryName
                                    .setText(accessory.getName() != null ? accessory
                                            .getName() : "");
                        }
                    }

                } else if (camera != null) {
                    holder.gatewayName.setVisibility(View.GONE);
                    holder.accessoryName
                            .setText(camera.getCamera().nickName != null ? camera
                                    .getCamera().nickName : "");
                }

                // The old listener is removed first because setChecked on a recycled row would
                // otherwise fire the previous accessory's listener and change the selection and
                // camera count.
                holder.cbx.setOnCheckedChangeListener(null);
                if (accessoryChoosed.contains((int) accessory
                        .getDatabasePrimaryKey()))
                    holder.cbx.setChecked(true);
                else
                    holder.cbx.setChecked(false);

                holder.cbx
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // Unchecking lowers the camera count only if the key was actually
                                // chosen. The key is boxed to Integer so remove(Object) deletes
                                // the value and not the element at that index.
                                if (!isChecked) {
                                    // only count down cameras that were actually chosen
                                    if ((accessory.getType() == AccessoryType.IPCAM
                                            || accessory.getType() == AccessoryType.IPCAMERA_SENSOR)
                                            && accessoryChoosed.contains((int) accessory
                                                    .getDatabasePrimaryKey())) {
                                        ipCamChooseCount--;
                                    }
                                    accessoryChoosed
                                            .remove((Integer) (int) (accessory
                                                    .getDatabasePrimaryKey()));
                                } else {

                                    if (accessory.getType() == AccessoryType.IPCAM
                                            || accessory.getType() == AccessoryType.IPCAMERA_SENSOR) {
                                        // At the cap, the box is unchecked again and a dialog is
                                        // shown. That setChecked(false) re-enters this listener
                                        // with isChecked false, but the key is not in
                                        // accessoryChoosed, so the count stays put and the remove
                                        // does nothing; e.g. with 4 cameras chosen, a fifth leaves
                                        // the count at 4.
                                        if (ipCamChooseCount >= MAX_IPCAM_CHOOSE_COUNT) {
                                            buttonView.setChecked(false);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    new ContextThemeWrapper(
                                                            Activity_DeviceList.this,
                                                            R.style.HoloAlertDialog));
                                            builder.setTitle(getString(R.string.activity_accessorylist_dialog_max_ipcam_count));
                                            builder.setPositiveButton(
                                                    getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {

                                                        }
                                                    });
                                            builder.show();
                                            // Returning here skips the add below and the redraw,
                                            // so the rejected camera is never recorded.
                                            return;
                                        }
                                        ipCamChooseCount++;
                                    }

                                    accessoryChoosed
                                            .add((int) accessory
                                                    .getDatabasePrimaryKey());

                                }

                                // Redrawing the list refreshes the row backgrounds, and updateUI
                                // recolours the OK button for the new selection size.
                                adapter.notifyDataSetChanged();
                                updateUI();
                            }
                        });

                // Checked rows get a transparent background and unchecked rows a black tint of
                // alpha 0x1a (26 of 255), so unselected rows look slightly dimmed.
                if (holder.cbx.isChecked()) {
                    holder.root.setBackgroundColor(Color.argb(0x00, 0, 0, 0));
                } else {
                    holder.root.setBackgroundColor(Color.argb(0x1a, 0, 0, 0));
                }
            }
            return convertView;
        }

        /**
         * Cached child views of one row layout, stored as the row's tag so recycled rows skip the
         * findViewById lookups.
         */
        public final class ViewHolder {
            public ImageView pic;
            public RelativeLayout root;
            public TextView accessoryName;
            public TextView accessoryType;
            public TextView gatewayName;
            public CheckBox cbx;
        }
    }

}
