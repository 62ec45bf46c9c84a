/*
 * Lists the smart plugs held in the shared device list, shows each plug's connection, password and
 * on/off state, and lets the user toggle, open, re-authenticate or delete them. setListrner loads
 * the plugs, registers this activity as each owning gateway's listener, starts a password check
 * and a query for each plug, and shows a loading dialog. The gateway callbacks write their results
 * into the shared gateway and accessory objects and redraw the list through the adapter. That
 * adapter builds the rows and attaches click listeners tagged with a command code. The edit mode
 * flag, the selected deletion keys and accList are shared by the adapter, the title bar buttons
 * and the delete dialog.
 */
package com.lormeto.SmartHome.activity.devicelist;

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
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.lormeto.SmartHome.base.GiSherlockActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.Custom_Pwd_Dialog;
import com.lormeto.SmartHome.dialog.IOTCProgressDialog;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.lormeto.SmartHome.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Registered as both the smart device listener and the gateway sensor listener of every gateway
 * that owns a listed plug, so all gateway callbacks for those plugs arrive here.
 */
public class Activity_SmartPlug_List extends GiSherlockActivity implements IRegisterSmartDevListener, View.OnClickListener, IRegisterGatewaySensorListener {

    /**
     * Bottom bar holding the delete button; UIRefresh slides it in when edit mode starts and hides
     * it when edit mode ends.
     */
    private RelativeLayout rel_dele;
    private SmartplugDeviceListAdapter smartplugDeviceListAdapter;
    private Timer timer = null;
    /**
     * Set from the "TYPE" extra, or -1 when the intent carries no extras.
     */
    private int nType = 0;
    private static final int PLUG_MAX_LIMITS = 8;

    String TAG_ActivityLife = "Activity_Life";
    private final String TAG = "Activity_SmartPlug_List";
    /**
     * When true, rows show selection checkboxes and row clicks do not open the plug screen; the
     * title bar button and a confirmed delete both flip it.
     */
    private boolean isEditMode = false;

    /**
     * Selection keys made by joining an accessory's UID and AID as strings: UID "ABC" with AID 3
     * gives "ABC3". The checkboxes add and remove keys here, and syncAccessorys compares the same
     * form.
     */
    ArrayList<String> accessoryWantDelete = new ArrayList<>();
    /**
     * Rows of the list, in display order; the adapter and the click listeners index into it by
     * position, so replacing or shrinking it must be followed by notifyDataSetChanged.
     */
    List<Accessory> accList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRightButton(true, this, getString(R.string.activity_gateway_list_select));
        title.setText(getText(R.string.title_activity_smartplug));
        title.setTextSize(20);

        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle gives -1; a bundle without "TYPE" gives 0 from getInt.
        nType = (bundle != null) ? bundle.getInt("TYPE") : -1;

        showLeftImageButton(true, v -> {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }, R.drawable.btn_back_n);

        setContentView(R.layout.activity_smartplug_list);

        rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);

        final ImageButton btnDelete = (ImageButton) findViewById(R.id.btnDeleteAccessory);
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // With nothing selected the confirmation dialog is not shown at all.
                if (accessoryWantDelete.size() == 0)
                    return;
                ContextThemeWrapper cw = new ContextThemeWrapper(Activity_SmartPlug_List.this,
                        R.style.HoloAlertDialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                TextView textView = new TextView(Activity_SmartPlug_List.this);
                textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                                getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                                getResources().getDisplayMetrics()));
                textView.setTextSize(20);
                textView.setGravity(Gravity.CENTER);
                textView
                        .setText(getString(R.string.listView_Device_MENU_Remove2));
                builder.setView(textView);
                // On OK the selected plugs are deleted and edit mode is left; when that removes
                // the last plug, the screen closes because there is nothing left to list.
                builder.setPositiveButton(
                        StringUtils.setTxtColor(Activity_SmartPlug_List.this, getString(R.string.ok)),
                        new DialogInterface.OnClickListener() {
                            public void
                            onClick(DialogInterface dialoginterface, int i) {
                                syncAccessorys();
                                if (accList.size() == 0) {
                                    quit();
                                }
                            }
                        });
                builder.setNegativeButton(
                        StringUtils.setTxtColor(Activity_SmartPlug_List.this, getString(R.string.cancel)),
                        null);
                builder.show();
            }
        });

        ListView mListView = (ListView) findViewById(R.id.lstSmartplugList);
        // The adapter reads accList directly, so it must exist before setListrner replaces accList
        // and the callbacks start calling notifyDataSetChanged.
        smartplugDeviceListAdapter = new SmartplugDeviceListAdapter(this);
        mListView.setAdapter(smartplugDeviceListAdapter);

        setListrner();
    }

    /**
     * Reloads the plugs and, for each one, makes this activity the gateway's listener, resends the
     * stored password for checking and sends the CMD27 function query. The answers arrive in
     * receive_7_CheckPasswordReport and receive_27_28_Only_N_DataInfo. It is called again from
     * onRestart and onActivityResult so that listeners and states are refreshed after another
     * screen was on top.
     */
    protected void setListrner() {
        syncAcclist();
        for (int ii = 0; ii < accList.size(); ii++ ) {
            TUTK_Gateway myGateway = AllDeviceList.getGatewayByUID(accList.get(ii).getUID());
            myGateway.listener = this;
            myGateway.delegate_Gateway_Sensor = this;
            // Rechecks the saved password; the result sets the gateway's checkPassword, which
            // decides whether a row can be toggled, selected or opened.
            myGateway.checkThePassword(myGateway.mstrPwd);
            Accessory myAccessory = accList.get(ii);
            // The plug sends its commands through the gateway's control object, so that object
            // must be attached before sendCMD27QueryFunction.
            myAccessory.setIotcHACtrl(myGateway.mIotcHACtrl);
            try {
                myAccessory.sendCMD27QueryFunction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog is closed by the first 27/28 data reply or by the 10 second timer, whichever
        // comes first.
        showProgressDialog();
    }

    private IOTCProgressDialog ProgressDialog = null;
    /**
     * Posts to the UI thread, so it can be called from gateway callbacks and timers. A new dialog
     * is created only when none is showing, but the 10 second dismiss timer is restarted on every
     * call.
     */
    private void showProgressDialog(){
        runOnUiThread(() -> {
            if (ProgressDialog == null || !ProgressDialog.isShowing()){
                ProgressDialog = new IOTCProgressDialog(this).show(null,
                        getString(R.string.activity_add_device_progress_loading),
                        false, true, 30 * 1000L);
                ProgressDialog.setCanceledOnTouchOutside(false);
                // Clearing the field on cancel lets the next call create a fresh dialog instead of
                // reusing a dismissed one.
                ProgressDialog.setOnCancelListener(dialog1 -> ProgressDialog = null);
            }
            // Runs even when a dialog was already showing, so repeated calls push the automatic
            // dismissal 10 seconds past the latest call.
            timeOutProgressStart();
        });
    }

    private void dismissProgressDialog(){
        runOnUiThread(() -> {
            if (ProgressDialog != null && ProgressDialog.isShowing()) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }
        });
    }

    private Timer timerTimeOut = null;
    /**
     * Keeps at most one pending dismissal: any earlier timer is cancelled before a new one is
     * scheduled 10 000 ms ahead.
     */
    private void timeOutProgressStart() {
        if (timerTimeOut != null) {
            timerTimeOut.cancel();
        }
        timerTimeOut = new Timer();
        timerTimeOut.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, which is why dismissProgressDialog posts its
                // work to the UI thread.
                dismissProgressDialog();
            }
        }, 10*1000);
    }

    /**
     * Called once data has arrived, so the dialog the data already closed does not get a later,
     * redundant dismissal.
     */
    private void timeOutProgressStop() {
        if (timerTimeOut != null) {
            timerTimeOut.cancel();
            timerTimeOut = null;
        }
    }

    /**
     * Replaces accList with the shared list's entries of the two plug types, PLUG and
     * Plug_1_Dayang; other accessory types never appear on this screen.
     */
    private void syncAcclist() {
        ArrayList<AccessoryType> arr = new ArrayList<AccessoryType>();
        arr.add(AccessoryType.PLUG);
        arr.add(AccessoryType.Plug_1_Dayang);
        accList = AllDeviceList.getAcclist(arr);
    }

    /**
     * Deletes every selected plug on its gateway, from the shared list, from accList and from the
     * database, then leaves edit mode. UIRefresh at the end clears the selection, because
     * isEditMode is false by then.
     */
    private void syncAccessorys() {
        // Flipped first so that UIRefresh below sees the non-edit state; the delete button is
        // reachable only in edit mode, so this normally turns edit mode off.
        isEditMode = !isEditMode;
        for (int i = 0; i < accList.size(); i++) {
            for (int j = 0; j < accessoryWantDelete.size(); j++) {
                Accessory myAccessory = accList.get(i);
                // Matches by the same UID plus AID string that the checkboxes store.
                if ((myAccessory.getUID() + myAccessory.getAID()).equals(accessoryWantDelete.get(j))) {
                    TUTK_Gateway myGateway = AllDeviceList.getGatewayByUID(myAccessory.getUID());
                    // Asks the gateway to delete one item, passing a count of 1 with a one-element
                    // AID array.
                    myGateway.cmd20DeleteAccessoryItems(1, new int[]{myAccessory.getAID()});
                    accList.remove(myAccessory);
                    AllDeviceList.deleAccItem(myAccessory);
                    // AID 0 is the gateway's own entry, so deleting it also drops the gateway
                    // connection.
                    if (myAccessory.getAID() == 0){
                        myGateway.disconnect();
                    }
                    DatabaseManager databaseManager = new DatabaseManager(this);

                    // The accessory's database primary key is used as the group ID whose group
                    // links are removed. Groups left without members are then cleared.
                    int groupID = (int) databaseManager.getAccessoryByUIDAID(myAccessory.getUID(), myAccessory.getAID()).getDatabasePrimaryKey();
                    databaseManager.deleteGroupAccessory(groupID);
                    databaseManager.deleteNoUsedGroup();
                    TUTK_Gateway sensorGateWay = AllDeviceList.getGatewayByUID(myAccessory.getUID());
                    // The last argument is false only when the owning gateway's class code is
                    // TUTKGateway, and true for every other class code.
                    databaseManager.deleteAccessoryByUIDAID(myAccessory.getUID(), myAccessory.getAID(), sensorGateWay.musClassCode == ClassCode.TUTKGateway ? false : true);

                    // the list has shifted; check the element now at this index again
                    i--;
                    break;
                }
            }
        }

        UIRefresh();
    }

    /**
     * Applies isEditMode to the bottom bar, the title bar button text and the title, then redraws
     * every row so the checkboxes appear or disappear. Leaving edit mode also discards any pending
     * selection.
     */
    void UIRefresh() {
        if (isEditMode) {
            rel_dele.startAnimation(AnimationUtils.loadAnimation(Activity_SmartPlug_List.this, R.anim.bottombar_slide_show));
            rel_dele.setVisibility(View.VISIBLE);
            showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));
            title.setText(getText(R.string.activity_grouplist_edit));
        } else {
            rel_dele.startAnimation(AnimationUtils.loadAnimation(Activity_SmartPlug_List.this, R.anim.bottombar_slide_hide));
            rel_dele.setVisibility(View.GONE);
            showRightButton(true, this, getString(R.string.activity_gateway_list_select));
            title.setText(getText(R.string.title_activity_smartplug));
            accessoryWantDelete.clear();
        }
        smartplugDeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Glog.D(TAG, "onActivityResult ...requestCode = " + requestCode + ", resultCode =" + resultCode);

        syncAcclist();
        smartplugDeviceListAdapter.notifyDataSetChanged();

        if (data != null && data.getExtras() != null) {
            if (data.getExtras().containsKey("delete") && accList.size() == 0) {
                quit();
            }
        } else {
            setListrner();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Glog.E(TAG_ActivityLife, "+++onDestroy:Activity_SmartPlug_List");
        // Every gateway, since accList no longer holds the plugs deleted here.
        AllDeviceList.releaseGatewayListeners(this);
        super.onDestroy();
        quit();
        dismissProgressDialog();
    }

    /**
     * Cancels the timer field if it was set, then finishes with the slide-right transition that
     * the back button also uses.
     */
    private void quit() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Glog.E(TAG_ActivityLife, "+++onRestart:Activity_SmartPlug_List");
        // Back on screen: this activity becomes every plug gateway's listener again and the rows
        // are redrawn with the current state.
        setListrner();
        runOnUiThread(rUIAdapter);
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes through quit so the exit uses the slide-right animation; the key is
            // still passed to the superclass afterwards.
            quit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_bar_right:
                // Title bar right button: toggles between selection and normal mode without
                // deleting anything.
                isEditMode = !isEditMode;
                UIRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one row per entry of accList, reusing row views through ViewHolder tags. Each row
     * reads its gateway's live fields (connection status, checkPassword, class code) at bind time,
     * so any change to those needs notifyDataSetChanged to show.
     */
    class SmartplugDeviceListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        public SmartplugDeviceListAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return accList.size();
        }

        @Override
        public Object getItem(int position) {
            return accList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself is the ID, so IDs shift whenever accList changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The gateway is looked up by the accessory's UID; a row whose gateway is not found
            // keeps the recycled view unchanged.
            Accessory accessory = (Accessory) getItem(position);
            TUTK_Gateway myGateway = AllDeviceList.getGatewayByUID(accessory.getUID());
            if (accessory == null || myGateway == null)
                return convertView;

            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.smartplug_device_list, null);
                holder = new ViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
                holder.img_status = (ImageView) convertView.findViewById(R.id.power_button_list);
                holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);
                holder.more = (ImageView) convertView.findViewById(R.id.img_more);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                int iconResId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());

                if (!isEditMode) {
                    holder.img_del.setVisibility(View.GONE);
                    holder.img_status.setVisibility(View.VISIBLE);
                    holder.more.setVisibility(View.VISIBLE);
                } else {
                    // The old listener is removed before setChecked, so a recycled checkbox does
                    // not report the new row's state to the previous row's listener and change the
                    // wrong selection key.
                    holder.img_del.setOnCheckedChangeListener(null);
                    holder.img_del
                            .setChecked(accessoryWantDelete
                                    .contains(accessory.getUID() + accessory.getAID()));
                    holder.img_status.setVisibility(View.GONE);
                    holder.img_del.setVisibility(View.VISIBLE);
                    // Only a plug whose gateway accepted the password (checkPassword 1) gets a
                    // working checkbox; for others the listeners are removed, so ticking them
                    // changes nothing.
                    if (myGateway.checkPassword != 1) {
                        holder.img_del.setOnCheckedChangeListener(null);
                        holder.img_del.setOnTouchListener(null);
                    } else {
                        // Each tick or untick updates the selection keys and redraws the list so
                        // every recycled row shows the current selection.
                        holder.img_del.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (isChecked) {
                                accessoryWantDelete.add(accessory.getUID() + accessory.getAID());
                            } else {
                                accessoryWantDelete.remove(accessory.getUID() + accessory.getAID());
                            }

                            smartplugDeviceListAdapter.notifyDataSetChanged();
                        });
                        // Tints the row at alpha 26 of 255 (about 10% black) while pressed and
                        // clears it on release. DOWN and UP return false so the checkbox still
                        // gets the touch; CANCEL clears the tint and, like every other action,
                        // returns true.
                        holder.img_del
                                .setOnTouchListener((v, evt) -> {
                                    switch (evt.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
                                            break;
                                        case MotionEvent.ACTION_CANCEL:
                                            ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
                                        default:
                                            return true;
                                    }

                                    return false;
                                });
                    }

                    holder.more.setVisibility(View.GONE);
                }

                // A zero resource ID means the type has no icon, so the view keeps what it showed
                // before.
                if (iconResId != 0) {
                    holder.img.setImageResource(iconResId);
                }

                String path = null;
                DatabaseManager manager = new DatabaseManager(Activity_SmartPlug_List.this);
                // AID 0 is the gateway itself, so its picture is stored under the gateway UID;
                // other plugs use the picture stored for their UID and AID pair.
                if (accessory.getAID() == 0)
                    path = manager.getPicPathByDeviceUID(myGateway.mstrUid);
                else
                    path = manager.getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
                if (path != null) {
                    File file = new File(path);
                    // A custom picture replaces the type icon only when the stored path points to
                    // an existing file.
                    if (file.isFile() && file.exists()) {
                        ImageLoader.getInstance().displayImage(Uri.fromFile(file)
                                .toString(), holder.img);
                    }
                }

                holder.title.setText(accessory.getName());

                // For WiFi or gateway class codes the UID line stays invisible but keeps its space
                // in the layout.
                boolean isWiFiOrGateway = SmartDevFactory.getisWiFiOrGatewayByClassCode(myGateway.musClassCode);
                holder.info.setVisibility(isWiFiOrGateway ? View.INVISIBLE : View.VISIBLE);
                holder.info.setText(accessory.getUID());

                String connStatus = getConnectionStatusString(Activity_SmartPlug_List.this, myGateway.mConnStatus);
                holder.status.setText(connStatus);
                // Not connected: grey name icon and the disabled power image. Connected but with
                // the password not accepted: red icon and a disabled power button. Connected and
                // accepted: green icon and the on or off image.
                if (myGateway.mConnStatus != DevConnStatus.DevConnected) {
                    holder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
                    holder.img_connectionStatus
                            .setBackgroundResource(R.drawable.icon_name_gr);
                } else if (myGateway.mConnStatus == DevConnStatus.DevConnected) {
                    if (myGateway.checkPassword != 1) {
                        holder.img_connectionStatus
                                .setBackgroundResource(R.drawable.icon_name_r);
                        holder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
                        holder.img_status.setEnabled(false);
                    } else {
                        holder.img_status.setEnabled(true);
                        holder.img_connectionStatus
                                .setBackgroundResource(R.drawable.icon_name_g);
                        switch (myGateway.musClassCode) {
                            case TUTKGateway:
                            case TUTK_Plug:
                            case Plug_1_Dayang:
                                if (accessory.getType() == AccessoryType.PLUG || accessory.getType() == AccessoryType.Plug_1_Dayang) {
                                    try {
                                        // Any status other than 1 is written back as 0, so the
                                        // stored state is always 0 or 1 after drawing, and the
                                        // toggle in case 1 of the click listener sends 1 next.
                                        if (accessory.getSmartPlugOpenStatus() == 1) {
                                            holder.img_status.setBackgroundResource(R.drawable.btn_poweron_n);
                                        } else {
                                            accessory.setSmartPlugOpenStatus(0);
                                            holder.img_status.setBackgroundResource(R.drawable.btn_poweroff_n);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                }
                // The power image gets the toggle command (1); below, a wrong password removes it
                // again.
                holder.img_status.setOnClickListener(new DeviceListItem_OnClickListener(position, 1, isWiFiOrGateway));

                holder.status.setVisibility(View.GONE);
                // The checkbox starts disabled and is enabled only for a connected gateway whose
                // checkPassword is neither -1 nor 0.
                holder.img_del.setEnabled(false);
                // The status text must equal the connected string and checkPassword must not be
                // -1. Otherwise the row loses its click and touch handlers, so it cannot be
                // opened.
                if (connStatus.equals(getString(R.string.connConnected)) && myGateway.checkPassword != -1) {
                    if (myGateway.checkPassword == 0) {
                        // wrong password: tapping the row asks for a new one
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(getString(R.string.connPwdError));
                        holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 3, isWiFiOrGateway));
                        holder.img_status.setOnClickListener(null);
                    } else {
                        holder.img_del.setEnabled(true);
                        holder.status.setVisibility(View.GONE);
                        holder.status.setText(getConnectionStatusString(Activity_SmartPlug_List.this, myGateway.mConnStatus));

                        // Command 0 opens the plug screen; the touch listener gives the same
                        // pressed tint as the checkbox. Because DOWN and UP return false, the
                        // click still reaches the row.
                        holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 0, isWiFiOrGateway));
                        holder.root
                                .setOnTouchListener((v, evt) -> {
                                    switch (evt.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            v.setBackgroundColor(Color.argb(26, 0, 0, 0));
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                            break;
                                        case MotionEvent.ACTION_CANCEL:
                                            v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                        default:
                                            return true;
                                    }

                                    return false;
                                });
                    }
                } else {
                    // Both handlers are cleared here because a recycled row may still carry them
                    // from a connected plug.
                    holder.root.setOnClickListener(null);
                    holder.root.setOnTouchListener(null);
                    holder.status.setText(getConnectionStatusString(Activity_SmartPlug_List.this, myGateway.mConnStatus));
                }

                // Overwrites the accessory UID set earlier with the gateway UID.
                holder.info.setText(myGateway.mstrUid);
            }
            return convertView;
        }

        public final class ViewHolder {
            public RelativeLayout root;
            public ImageView img;
            public ImageView more;
            public TextView title;
            public TextView info;
            public TextView status;
            public ImageView img_status;
            public CheckBox img_del;
            public ImageView img_connectionStatus;
        }
    }

    /**
     * Row click handler carrying a command code: 0 opens the plug screen, 1 toggles power, 2 opens
     * the screen by gateway UID when connected, 3 asks for a new password. The position is fixed
     * when the row is bound, and accList is read at click time.
     */
    private class DeviceListItem_OnClickListener implements View.OnClickListener {
        private final int mnPos;
        private final int mnCmdId;
        private final boolean misWiFiOrGateway;

        public DeviceListItem_OnClickListener(int pos, int cmd_id, boolean is) {
            mnPos = pos;
            mnCmdId = cmd_id;
            misWiFiOrGateway = is;
        }

        @Override
        public void onClick(View v) {
            // Looks up the plug at click time, so it relies on accList not having shrunk since the
            // row was last drawn.
            Accessory myAccessory = accList.get(mnPos);
            TUTK_Gateway myGateway = AllDeviceList.getGatewayByUID(myAccessory.getUID());
            switch (mnCmdId) {
                case 0: {
                    // In edit mode a row tap only serves selection, so the plug screen does not
                    // open.
                    if (isEditMode)
                        break;
                    switch (myAccessory.getType()) {
                        case PLUG:
                        case Plug_1_Dayang:
                            Bundle extras = new Bundle();
                            extras.putString("dev_uid", myGateway.mstrUid);
                            extras.putShort("dev_classcode", (short) myGateway.musClassCode.getValue());
                            extras.putInt("accessoryType", myAccessory.getType().getTypeID());
                            extras.putInt("accessoryAID", myAccessory.getAID());

                            Intent myintent = new Intent();
                            myintent.putExtras(extras);
                            myintent.setClass(Activity_SmartPlug_List.this,
                                    view_device_abocom_outlet.class);

                            // Request code 11; onActivityResult ignores the code and reloads the
                            // list on any return.
                            Activity_SmartPlug_List.this.startActivityForResult(myintent, 11);
                            Activity_SmartPlug_List.this.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                            break;
                        default:
                            break;
                    }
                }
                break;

                case 1: {
                    switch (myGateway.musClassCode) {
                        case TUTKGateway:
                        case TUTK_Plug:
                        case Plug_1_Dayang:
                            // Only the two plug types have a power state, so other accessories
                            // under these class codes do nothing on tap.
                            if (myAccessory.getType() != AccessoryType.PLUG && myAccessory.getType() != AccessoryType.Plug_1_Dayang) {
                                break;
                            }
                            Glog.E("Activity_SmartPlug_List", "myOutlet1.mbON:" + myGateway.mbON);
                            myAccessory.setIotcHACtrl(myGateway.mIotcHACtrl);
                            try {
                                // The stored status flips after sending, so 1 sends 0 (off), and
                                // anything else sends 1 (on).
                                int newStatus = myAccessory.getSmartPlugOpenStatus() == 1 ? 0 : 1;
                                myAccessory.sendChangeSmartPlugOpenStatus(newStatus);
                                myAccessory.setSmartPlugOpenStatus(newStatus);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 2: {
                    switch (myGateway.musClassCode) {
                        case TUTKGateway:
                        case TUTK_Plug:
                        case Plug_1_Dayang:
                            // A disconnected gateway gets a short toast instead of opening the
                            // screen, and only its UID is passed.
                            if (myGateway.mConnStatus == DevConnStatus.DevConnected) {
                                Bundle extras = new Bundle();
                                extras.putString("dev_uid", myGateway.mstrUid);
                                Intent myintent = new Intent();
                                myintent.putExtras(extras);
                                myintent.setClass(Activity_SmartPlug_List.this,
                                        view_device_abocom_outlet.class);

                                Activity_SmartPlug_List.this.startActivityForResult(myintent, 11);
                                Activity_SmartPlug_List.this.overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            } else {
                                Toast.makeText(Activity_SmartPlug_List.this, "NOT ready!",
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 3: {
                    // The entered password is checked against this gateway through
                    // mPwdDialogListener.
                    showChangePasswordDialog(myGateway);
                }
                break;
                default:
                    break;
            }// end switch

        }
    }


    @Override
    public void connectionStatusChanged(String strUID, DevConnStatus DevConnStatus, int mnMsg) {
        Glog.E("Pellam", "Plug+++++connectionStatusChanged,UID:" + strUID + "  ,devConnStatus:"
                + DevConnStatus.getValue());
        TUTK_Gateway myGateway = AllDeviceList.getGatewayByUID(strUID);
        myGateway.mConnStatus = DevConnStatus;

        smartplugDeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void didCompleteReadData(String strUID, int nCmdId, int Result, int extradata, Object obj) {
        Glog.D(TAG, "Ignore - didCompleteReadData!!!");
    }

    @Override
    public void didCompleteWriteData(int cmdId, String uid, int localcmdid, int isSuccessful,
                                     int localObject, Object obj) {
        Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
    }

    @Override
    public void didResponse_queryDevicePassword(String uid, short DevPwd) {
        Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
    }

    @Override
    public void receiveAccessoryAll(String uid, int nGwNetstate, int nGroupType, Accessory[] acclist,
                                    boolean merge) {
        Glog.D(TAG, "receiveAccessoryAll!!! UID:" + uid);
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int length, byte[] infoData, boolean isLast) {
        Glog.D(TAG, "receive_27_28_Only_N_DataInfo!!! UID:" + uid);
        // The same data is merged into both this screen's list and the shared list, so other
        // screens see the updated plug state.
        accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accList, length, infoData);
        AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, length, infoData);
        smartplugDeviceListAdapter.notifyDataSetChanged();

        // Any plug's reply ends the loading phase; the 10 second timer is cancelled because the
        // dialog is being closed here.
        timeOutProgressStop();
        dismissProgressDialog();
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int i, Accessory[] accessories) {

    }

    @Override
    public void receive_29_DevVer(String strDevUID) {

    }

    @Override
    public void receive_30_Device_Report() {
        // The adapter exists only after onCreate has built it, so an early report is skipped.
        if (smartplugDeviceListAdapter != null)
            smartplugDeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> pdsInfo) {

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> pdsInfo) {

    }

    @Override
    public void receive_7_CheckPasswordReport(String uid, int checkPwd, String pwd) {
        if (checkPwd == 1) {
            if (!TextUtils.isEmpty(pwd)) {
                DatabaseManager manager = new DatabaseManager(this);
                manager.updateDevicePasswordByDeviceUId(uid, pwd);
            }
        }
        // An answer arrived, so the 5 second fallback for a dialog-entered password is no longer
        // needed.
        timeoutLoadingCancel();

        TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(uid);
        if (gateway != null) {
            if (checkPwd == 1 && !TextUtils.isEmpty(pwd)) {
                gateway.mstrPwd = pwd;
            }
            gateway.checkPassword = checkPwd;
        }

        // The flag is set only by the password dialog, so this dialog is closed only when the user
        // re-entered a password, not for the checks that setListrner starts.
        if (isCheckPassword) {
            isCheckPassword = false;
            dismissProgressDialog();
        }

        // Callbacks may not run on the UI thread, so the redraw is posted there.
        runOnUiThread(rUIAdapter);
    }

    @Override
    public void receiveDeleteAccessory(String uid, int result, int[] acc_status_array) {
        Glog.D(TAG, "Ignore - receiveDeleteAccessory!!! UID:" + uid);
    }

    private static final int MAX_Connection_Status_COUNT = 10;
    static final int NOT_CONNECTION_STATUS_CHANGED = 1;
    static final int NOT_CONNECT = 0;
    static final int SEARCHUIDOK = 2;

    /**
     * A status-changed message redraws the list, then falls into the NOT_CONNECT case, which does
     * nothing.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case NOT_CONNECTION_STATUS_CHANGED:
                    runOnUiThread(rUIAdapter);
                case NOT_CONNECT:
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Shared redraw task for runOnUiThread, used by the callbacks, the handler and onRestart.
     */
    Runnable rUIAdapter = new Runnable() {
        public void run() {
            smartplugDeviceListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void receiveSensorAllType(String strUID, ArrayList<Integer> type) {
        Glog.D(TAG, "Ignore - receiveSensorAllType!!! UID:" + strUID);
    }

    /**
     * Maps a connection status to its display text; any status not listed reads as disconnected.
     * statusCode must not be null, since a switch on a null enum throws NullPointerException.
     */
    public static String getConnectionStatusString(Context context,
                                                   DevConnStatus statusCode) {
        String result = "";
        switch (statusCode) {
            case DevConntPwdError:
                result = context.getString(R.string.connPwdError);
                break;
            case DevConntError:
                result = context.getString(R.string.connstus_connection_failed);
                break;
            case DevDisconnected:
                result = context.getString(R.string.connDisconnect);
                break;
            case DevConnecting:
                result = context.getString(R.string.connConnecting);
                break;
            case DevConnected:
                result = context.getString(R.string.connConnected);
                break;
            default:
                result = context.getString(R.string.connDisconnect);
                break;
        }
        return result;
    }

    private boolean isCheckPassword = false;
    private Disposable mDisposableCheckPasswordDis = null;
    /**
     * Fallback for a dialog-entered password: if no check result arrives within 5 seconds, the
     * loading dialog is closed and the rows redrawn on the main thread. An earlier pending timeout
     * is cancelled first, so only one is active.
     */
    private void timeoutLoadingDis() {
        timeoutLoadingCancel();
        mDisposableCheckPasswordDis = Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(check->{
                    // smartDevBase is set by showChangePasswordDialog before this timer can be
                    // started, so this branch runs whenever the timeout fires.
                    if (smartDevBase != null) {
                        isCheckPassword = false;
                        dismissProgressDialog();
                        smartplugDeviceListAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void timeoutLoadingCancel() {
        // Disposing stops the pending 5 second timeout so it cannot close the dialog after the
        // real answer came.
        if (mDisposableCheckPasswordDis != null && !mDisposableCheckPasswordDis.isDisposed()) {
            mDisposableCheckPasswordDis.dispose();
        }
    }

    private SmartDevBase smartDevBase = null;
    /**
     * Sends the entered password for checking on the gateway chosen in showChangePasswordDialog,
     * then shows the loading dialog. The 10 second dialog timer and the 5 second fallback both
     * start, so the fallback closes the dialog first if no answer comes.
     */
    private Custom_Pwd_Dialog.PwdDialogListener mPwdDialogListener = pass -> {
        if (smartDevBase != null) {
            smartDevBase.checkThePassword(pass);
            showProgressDialog();
            // Marks the pending check as user-entered so receive_7_CheckPasswordReport knows to
            // close the dialog.
            isCheckPassword = true;
            timeoutLoadingDis();
            smartplugDeviceListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Remembers the gateway for the password listener, then shows the password dialog titled with
     * the wrong-password text; a touch outside closes it.
     */
    private void showChangePasswordDialog(SmartDevBase gateWay) {
        smartDevBase = gateWay;
        Custom_Pwd_Dialog pwdDialog = new Custom_Pwd_Dialog(Activity_SmartPlug_List.this, getText(R.string.connPwdError).toString());
        pwdDialog.setCanceledOnTouchOutside(true);
        pwdDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
        pwdDialog.show();
        // The listener is registered through a static setter on the dialog class, so the most
        // recent registration handles the entered password.
        Custom_Pwd_Dialog.SetDialogListener(mPwdDialogListener);
    }
}
