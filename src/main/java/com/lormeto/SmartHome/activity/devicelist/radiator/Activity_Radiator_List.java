/*
 * Lists the accessories of one class code, which the "dev_classcode" extra selects. From this list
 * the user can open an accessory's settings screen, re-enter a gateway password, or switch to edit
 * mode, check rows and delete them. On start and after each return from settings, sendCMD27
 * registers this activity on each accessory's gateway, starts a password check and sends a query.
 * The gateway callbacks merge the replies into AllDeviceList, update password and connection
 * state, and redraw the adapter. The adapter and syncAccessorys share accList, isEditMode and
 * accessoryWantDelete: the adapter reads them to draw rows, and syncAccessorys deletes the checked
 * entries.
 */
package com.lormeto.SmartHome.activity.devicelist.radiator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
 * Implements both gateway listener interfaces because sendCMD27 assigns this activity as each
 * gateway's listener and delegate_Gateway_Sensor.
 */
public class Activity_Radiator_List extends GiSherlockActivity implements View.OnClickListener, IRegisterSmartDevListener,
        IRegisterGatewaySensorListener {

    String TAG = "Activity_Radiator_List";
    /**
     * Accessories of the current type, loaded from AllDeviceList in findView and reloaded in
     * onActivityResult; the adapter draws one row per entry and sendCMD27 queries each one.
     */
    List<Accessory> accList;
    /**
     * UNKNOWN until onCreate reads the extra; getAccTypeByClassCode turns it into the
     * AccessoryType that selects which accessories are listed.
     */
    private ClassCode mClassCode = ClassCode.UNKNOWN;

    private boolean isEditMode = false;
    /**
     * Keys are the UID string followed by the AID digits, so UID "ABC" with AID 3 gives "ABC3";
     * UIRefresh empties this list whenever edit mode is left.
     */
    private ArrayList<String> accessoryWantDelete = new ArrayList<String>();
    private IOTCProgressDialog ProgressDialog = null;
    /**
     * Counts 10 seconds before closing the progress dialog; each start replaces the previous
     * timer, so only the latest countdown fires.
     */
    private java.util.Timer timerTimeOut = null;
    private PIRAccessoryListAdapter mPIRAccessoryListAdapter;
    private RelativeLayout rel_dele;
    /**
     * Gateway whose password dialog was opened last; the password listener and the 5-second
     * timeout both do nothing while it is null.
     */
    private SmartDevBase smartDevBase = null;
    private Disposable mDisposableCheckPasswordDis = null;
    /**
     * True from a password submission until its check report or the 5-second timeout, so
     * receive_7_CheckPasswordReport closes the dialog only for checks the user started.
     */
    private boolean isCheckPassword = false;
    /**
     * Sends the typed password to the remembered gateway, shows the loading dialog, marks a check
     * as pending and starts the 5-second timeout that clears the mark if no report comes.
     */
    private Custom_Pwd_Dialog.PwdDialogListener mPwdDialogListener = password -> {
        if (smartDevBase != null) {
            smartDevBase.checkThePassword(password);
            showProgressDialog();
            isCheckPassword = true;
            timeoutLoadingDis();
            mPIRAccessoryListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        showRightButton(
                true,
                Activity_Radiator_List.this,
                getString(R.string.activity_gateway_list_select));
        showLeftImageButton(true,
                v -> {
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }, R.drawable.btn_back_n);

        // The launching intent must carry extras holding "dev_classcode", since getExtras() is
        // dereferenced directly.
        mClassCode = ClassCode.map(getIntent().getExtras().getShort("dev_classcode"));

        title.setText(getText(SmartDevFactory.getTypeStringByClassCode(mClassCode)));
        title.setTextSize(20);

        setContentView(R.layout.activity_pir_list);
        // findView has to run before sendCMD27, because sendCMD27 walks accList and the gateway
        // callbacks it triggers call the adapter that findView creates.
        findView();

        sendCMD27();

        showProgressDialog();
        // Starts the 10-second countdown that closes the dialog if no query reply arrives;
        // showProgressDialog restarts it on the UI thread, and each start cancels the one before.
        timeOutProgressStart();
    }

    /**
     * Closes the screen with the slide-right transition; used when the list has become empty.
     */
    void quit() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Runs when any started activity returns, including the settings screen (request code 11). It
     * reloads accList, redraws and re-sends the queries. If a "delete" extra came back and the
     * list is now empty, the screen closes; with a "delete" extra and items left, only the adapter
     * refresh above applies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));
        mPIRAccessoryListAdapter.notifyDataSetChanged();
        sendCMD27();

        if (data != null && data.getExtras() != null) {
            if (data.getExtras().containsKey("delete")) {
                if (accList.size() == 0) {
                    quit();
                }
            } else {
                UIRefresh();
            }
        } else {
            UIRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Applies isEditMode to the bottom delete bar, the right button text and the title. The slide
     * animation plays on every call, even when the mode did not change. Leaving edit mode clears
     * accessoryWantDelete, so checks do not carry into the next edit session.
     */
    void UIRefresh() {
        if (isEditMode) {
            rel_dele.startAnimation(AnimationUtils.loadAnimation(Activity_Radiator_List.this,
                    R.anim.bottombar_slide_show));
            rel_dele.setVisibility(View.VISIBLE);

            showRightButton(
                    true,
                    this,
                    getString(R.string.activity_gateway_list_cancel));
            title.setText(getText(R.string.activity_grouplist_edit));
        } else {
            rel_dele.startAnimation(AnimationUtils.loadAnimation(Activity_Radiator_List.this,
                    R.anim.bottombar_slide_hide));
            rel_dele.setVisibility(View.GONE);

            showRightButton(
                    true,
                    Activity_Radiator_List.this,
                    getString(R.string.activity_gateway_list_select));
            title.setText(getText(SmartDevFactory.getTypeStringByClassCode(mClassCode)));
            accessoryWantDelete.clear();
        }
        mPIRAccessoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Must run after setContentView, since it looks up the layout's views; it also creates the
     * adapter that every later refresh uses.
     */
    private void findView() {

        accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));

        rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
        ImageButton btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);

        ListView lst = (ListView) findViewById(R.id.lstGatewayList);
        lst.setAdapter(mPIRAccessoryListAdapter = new PIRAccessoryListAdapter(this));

        btnDeleteAccessory.setOnClickListener(v -> {
            // With nothing checked the button does nothing; otherwise it asks for confirmation
            // first.
            if (accessoryWantDelete.size() != 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(
                                Activity_Radiator_List.this,
                                R.style.HoloAlertDialog));

                TextView warning = new TextView(this);
                // Pads 10dp left and right and 20dp top and bottom, converted to pixels for the
                // screen density: 20dp at density 3.0 becomes 60 px.
                warning.setPadding(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
                warning.setTextSize(20);
                warning.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                warning.setText(getString(R.string.listView_Device_MENU_Remove2));
                builder.setView(warning);

                builder.setPositiveButton(
                        StringUtils.setTxtColor(
                                this,
                                getString(R.string.ok)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                // syncAccessorys deletes the checked accessories and leaves edit
                                // mode; if that empties accList, the screen closes.
                                syncAccessorys();
                                if (accList.size() == 0) {
                                    quit();
                                }
                            }
                        });

                builder.setNegativeButton(
                        StringUtils.setTxtColor(
                                this,
                                getString(R.string.cancel)),
                        null);

                builder.show();
            }

        });

        mPIRAccessoryListAdapter.notifyDataSetChanged();

    }

    /**
     * Called from edit mode, so flipping isEditMode returns to normal mode. Each accessory whose
     * UID+AID key is checked is deleted on its gateway, removed from accList and AllDeviceList,
     * and removed from the database with its group link. UIRefresh then clears the selections.
     */
    final void syncAccessorys() {
        isEditMode = !isEditMode;

        /* Remove Accessorys */
        for (int i = 0; i < accList.size(); i++) {
            for (int u = 0; u < accessoryWantDelete.size(); u++) {
                Accessory a_Acc = accList.get(i);
                String strUidaid = a_Acc.getUID() + a_Acc.getAID();
                if (strUidaid.equals(accessoryWantDelete.get(u))) {

                    // IOTC delete
                    TUTK_Gateway dev = AllDeviceList.getGatewayByUID(a_Acc.getUID());
                    // The count 1 matches the single AID in the array.
                    dev.cmd20DeleteAccessoryItems(
                            1,
                            new int[]{a_Acc.getAID()});

                    // AID 0 is the same case in which getView shows the device's own picture;
                    // deleting that entry also disconnects its gateway.
                    if (a_Acc.getAID() == 0) {
                        dev.disconnect();
                    }

                    accList.remove(a_Acc);
                    AllDeviceList.deleAccItem(a_Acc);

                    // delete database
                    DatabaseManager DBManager = new DatabaseManager(this);
                    // The group link is found through the primary key read back from the database,
                    // so this lookup has to run before deleteAccessoryByUIDAID removes the row
                    // further down.
                    DBManager.deleteGroupAccessory((int) DBManager.getAccessoryByUIDAID(a_Acc.getUID(), a_Acc.getAID()).getDatabasePrimaryKey());
                    DBManager.deleteNoUsedGroup();
                    TUTK_Gateway gw = AllDeviceList.getGatewayByUID(a_Acc.getUID());
                    DBManager.deleteAccessoryByUIDAID(a_Acc.getUID(), a_Acc.getAID(), gw.musClassCode != ClassCode.TUTKGateway);

                    // the next item has moved into index i
                    i--;
                    // Stops comparing the removed accessory with the remaining keys. Together with
                    // i-- the outer loop re-reads index i: after removing index 2 of 5, i drops to
                    // 1 and then rises to 2, which now holds the former index 3.
                    break;
                }
            }
        }

        UIRefresh();
    }

    /**
     * Stops the 10-second timer and the 5-second Rx timer so neither fires after destruction,
     * unregisters from the gateways and closes any dialog that is still open.
     */
    @Override
    protected void onDestroy() {
        back();
        timeOutProgressStop();
        timeoutLoadingCancel();
        // Every gateway, since accList no longer holds the accessories deleted here.
        AllDeviceList.releaseGatewayListeners(this);

        super.onDestroy();

        // dismissProgressDialog posts its work with runOnUiThread, so it does not touch the dialog
        // directly here.
        dismissProgressDialog();
    }

    private void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Only the first Back press, not its auto-repeats, finishes with the slide animation; the
     * event is still passed to super either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Override
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Only the right title button is handled. It toggles edit mode without deleting anything,
        // so pressing Cancel in edit mode drops the selections through UIRefresh.
        switch (v.getId()) {
            case R.id.txt_bar_right:
                isEditMode = !isEditMode;
                UIRefresh();
                break;
        }
    }

    /**
     * Merges the reply bytes into the global accessory list through AccessoryFactory and stores
     * the result back in AllDeviceList.mAccessoryList. Any such reply counts as loading finished:
     * it stops the 10-second timer and closes the dialog.
     */
    @Override
    public void receive_27_28_Only_N_DataInfo(String a_UID, int cmd,
                                              byte[] datas, boolean isResponse) {
        AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(a_UID, AllDeviceList.mAccessoryList, cmd, datas);
        mPIRAccessoryListAdapter.notifyDataSetChanged();

        timeOutProgressStop();
        dismissProgressDialog();
    }

    /**
     * A device report starts a new query round; the adapter check keeps this from running before
     * findView has created the adapter and accList.
     */
    @Override
    public void receive_30_Device_Report() {
        if (mPIRAccessoryListAdapter != null) {
            sendCMD27();
        }
    }

    /**
     * A value of 1 with a non-empty password means the password was accepted, so it is saved to
     * the database and to the gateway. Every value is stored in checkPassword, which getView
     * reads: 0 gives a red icon, error text and the password dialog on click; -1 gives a red icon
     * and no click; only 1 enables the delete checkbox.
     */
    @Override
    public void receive_7_CheckPasswordReport(String a_UID,
                                              int checkPassword,
                                              String mstrPwd) {

        if (checkPassword == 1 && !TextUtils.isEmpty(mstrPwd)) {
            DatabaseManager DBManager = new DatabaseManager(this);
            DBManager.updateDevicePasswordByDeviceUId(a_UID, mstrPwd);
        }
        // A report has arrived, so the 5-second fallback is no longer needed.
        timeoutLoadingCancel();
        TUTK_Gateway dev = AllDeviceList.getGatewayByUID(a_UID);
        if (dev != null) {
            if (checkPassword == 1 && !TextUtils.isEmpty(mstrPwd)) {
                dev.mstrPwd = mstrPwd;
            }
            dev.checkPassword = checkPassword;
        }

        // Only a check started from the password dialog closes the dialog here; checks sent by
        // sendCMD27 leave it to the query reply or the 10-second timer.
        if (isCheckPassword) {
            isCheckPassword = false;
            dismissProgressDialog();
        }
        // Posted with runOnUiThread, so the redraw happens on the UI thread whichever thread
        // delivers the report.
        runOnUiThread(() -> mPIRAccessoryListAdapter.notifyDataSetChanged());

    }

    @Override
    public void receiveAccessoryAll(String a_UID, int NumberOfItem,
                                    int totalNumber, Accessory[] allAccessory, boolean isResponse) {
    }

    /**
     * For each reported AID that the database still holds, removes it from AllDeviceList,
     * disconnects its gateway and deletes its group link and row by primary key. AIDs unknown to
     * the database are skipped. Afterwards it prunes unused groups and queries again.
     */
    @Override
    public void receiveDeleteAccessory(String a_UID, int NumberOfItem,
                                       int[] allItems) {

        DatabaseManager DBManager = new DatabaseManager(Activity_Radiator_List.this);

        for (int item : allItems) {
            Accessory acc = DBManager.getAccessoryByUIDAID(a_UID, item);

            if (acc != null) {
                AllDeviceList.deleAccItem(a_UID, item);
                TUTK_Gateway dev = AllDeviceList.getGatewayByUID(acc.getUID());
                if (dev != null) {
                    dev.disconnect();
                }
                DBManager.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
                DBManager.deleteAccessoryByDBID((int) acc.getDatabasePrimaryKey());
            }
        }

        DBManager.deleteNoUsedGroup();
        sendCMD27();
        mPIRAccessoryListAdapter.notifyDataSetChanged();
    }

    /**
     * A new dialog is created only when none is showing, so repeated calls do not stack dialogs.
     * The cancel listener clears the field so the next call builds a fresh one, and every call
     * restarts the 10-second timer.
     */
    private void showProgressDialog() {
        runOnUiThread(() -> {
            if (ProgressDialog == null || ProgressDialog.isShowing() == false) {
                ProgressDialog = new IOTCProgressDialog(Activity_Radiator_List.this)
                        .show(null, getString(R.string.activity_add_device_progress_loading), false, true, 30000);
                ProgressDialog.setCanceledOnTouchOutside(false);
                ProgressDialog.setOnCancelListener(dialog -> ProgressDialog = null);
            }
            timeOutProgressStart();
        });
    }

    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            sendCMD27();
        }

    };

    /**
     * The Timer runs its task on its own thread; dismissProgressDialog moves the actual dismissal
     * onto the UI thread.
     */
    private void timeOutProgressStart() {

        if (timerTimeOut != null)
            timerTimeOut.cancel();

        timerTimeOut = new java.util.Timer();
        timerTimeOut.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 10 * 1000);
    }

    /**
     * Does nothing when no countdown is running, so it can be called from several places in any
     * order.
     */
    private void timeOutProgressStop() {
        if (timerTimeOut != null) {
            timerTimeOut.cancel();
            timerTimeOut = null;
        }
    }

    /**
     * Goes through runOnUiThread so the Timer thread, the Rx timer and the gateway callbacks can
     * all call it.
     */
    private void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (ProgressDialog != null && ProgressDialog.isShowing()) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }
        });
    }

    /**
     * Binds a row position to an action: 1 opens the settings screen (ignored in edit mode) and 3
     * opens the password dialog. The position is looked up in accList at click time.
     */
    private class DeviceListItem_OnClickListener
            implements View.OnClickListener {

        private final int mnPos;
        private final int mnCmdId;

        public DeviceListItem_OnClickListener(int MnPos, int nCmdId) {
            this.mnPos = MnPos;
            this.mnCmdId = nCmdId;
        }

        @Override
        public void onClick(View v) {
            Glog.D(TAG, "DeviceListItem_OnClickListener ..."
                    + "mnPos:" + mnPos + " "
                    + "mnCmdId:" + mnCmdId);

            Accessory _AcioRtc = accList.get(mnPos);
            // The gateway is needed only by action 3.
            SmartDevBase dev = AllDeviceList.getGatewayByUID(_AcioRtc.getUID());
            Bundle bundle = new Bundle();
            Intent intent = new Intent();

            switch (mnCmdId) {
                case 1:
                    if (isEditMode == false) {
                        bundle.putShort("dev_classcode",
                                (short) mClassCode.getValue());
                        bundle.putString("dev_uid", _AcioRtc.getUID());
                        bundle.putInt("accessoryType",
                                _AcioRtc.getType().getTypeID());

                        bundle.putInt("accessoryAID", _AcioRtc.getAID());

                        intent.putExtras(bundle);
                        intent.setClass(Activity_Radiator_List.this,
                                Activity_Radiator_Setting.class);
                        // onActivityResult does not check this request code; any returning
                        // activity triggers its reload.
                        startActivityForResult(intent, 11);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    break;
                case 3:
                    showChangePasswordDialog(dev);
                    break;
            }
        }
    }

    /**
     * Remembers the gateway so that the password listener and the 5-second timeout act on it; the
     * listener is registered through the static SetDialogListener after the dialog is shown.
     */
    private void showChangePasswordDialog(SmartDevBase smartDevBase) {
        this.smartDevBase = smartDevBase;
        Custom_Pwd_Dialog mCustomPwdDialog = new Custom_Pwd_Dialog(Activity_Radiator_List.this
                , getText(R.string.connPwdError).toString());
        mCustomPwdDialog.setCanceledOnTouchOutside(true);
        mCustomPwdDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
        mCustomPwdDialog.show();
        Custom_Pwd_Dialog.SetDialogListener(mPwdDialogListener);
    }

    /**
     * For each accessory whose gateway is known, registers this activity as both listeners,
     * re-checks the stored password (answered in receive_7_CheckPasswordReport), gives the
     * accessory the gateway's mIotcHACtrl and sends the query. Accessories without a gateway are
     * skipped, and a failing query is printed without stopping the loop. Several accessories on
     * one gateway repeat that gateway's registration and password check.
     */
    void sendCMD27() {
        for (int i = 0; i < accList.size(); i++) {
            TUTK_Gateway dev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
            if (dev == null)
                continue;

            dev.listener = this;
            dev.delegate_Gateway_Sensor = this;
            dev.checkThePassword(dev.mstrPwd);
            accList.get(i).setIotcHACtrl(dev.mIotcHACtrl);
            try {
                accList.get(i).sendCMD27QueryFunction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Draws one row per accList entry from isEditMode, accessoryWantDelete and the gateway's
     * connection and password state.
     */
    class PIRAccessoryListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        public PIRAccessoryListAdapter(Context c) {

            mInflater = LayoutInflater.from(c);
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            Accessory accessory = (Accessory) getItem(position);
            // A null accessory yields a null view.
            if (accessory == null)
                return null;

            TUTK_Gateway dev = AllDeviceList.getGatewayByUID(accessory.getUID());
            // With no gateway, a recycled view is returned unchanged, and a freshly inflated one
            // is returned unfilled.
            if (dev == null && convertView != null)
                return convertView;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gateway_senser_device_list, null);
                holder = new ViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);

                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.info = (TextView) convertView.findViewById(R.id.info);

                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
                holder.btn_next = (ImageView) convertView.findViewById(R.id.btn_next);
                holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);

                holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);
                holder.triggeredBanner = (ImageView) convertView.findViewById(R.id.triggeredBanner);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            if (holder != null && dev != null) {
                holder.title.setText(accessory.getName());
                boolean isFullMac = SmartDevFactory.getisWiFiOrGatewayByClassCode(dev.musClassCode);
                // INVISIBLE hides the UID but keeps its space when SmartDevFactory reports the
                // class code as Wi-Fi or gateway.
                holder.info.setVisibility(isFullMac ? View.INVISIBLE : View.VISIBLE);
                holder.info.setText(accessory.getUID());
                DevConnStatus mConnStatus = DevConnStatus.DevDisconnected;
                if (dev != null)
                    mConnStatus = dev.mConnStatus;

                String status = getConnectionStatusString(Activity_Radiator_List.this, mConnStatus);

                // The status text is reset to hidden here; only the password-error branch below
                // shows it.
                holder.status.setVisibility(View.GONE);
                holder.status.setText(status);
                holder.img_status.setVisibility(View.GONE);

                holder.triggeredBanner.setVisibility(View.GONE);

                holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);

                // Green only when connected and the check result is neither -1 nor 0. For example,
                // connected with 0 gives red plus the error text, and disconnected gives red
                // whatever the check result is.
                if (status.equals(getString(R.string.connConnected)) && dev.checkPassword != -1) {
                    if (dev.checkPassword == 0) {
                        holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(getString(R.string.connPwdError));
                    } else {
                        holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
                    }
                } else {
                    holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                }

                if (isEditMode == false) {
                    holder.img_del.setVisibility(View.GONE);
                    holder.btn_next.setVisibility(View.VISIBLE);
                } else {
                    // Without an accepted password the checkbox is shown but disabled, so such
                    // accessories cannot be selected for deletion.
                    if (dev.checkPassword != 1) {
                        holder.img_status.setVisibility(View.GONE);
                        holder.img_del.setVisibility(View.VISIBLE);
                        holder.img_del.setEnabled(false);
                        holder.btn_next.setVisibility(View.INVISIBLE);


                    } else {
                        holder.img_del.setEnabled(true);
                        holder.img_status.setVisibility(View.GONE);
                        holder.img_del.setVisibility(View.VISIBLE);
                        holder.btn_next.setVisibility(View.INVISIBLE);

                        // Clearing the listener first keeps setChecked on a recycled row from
                        // firing the previous row's listener and changing the selection set.
                        holder.img_del.setOnCheckedChangeListener(null);
                        holder.img_del
                                .setChecked(accessoryWantDelete
                                        .contains(accessory.getUID()
                                                + accessory.getAID()));
                        holder.img_del
                                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                                    if (isChecked) {
                                        accessoryWantDelete
                                                .add(accessory.getUID()
                                                        + accessory.getAID());
                                    } else {
                                        accessoryWantDelete
                                                .remove(accessory.getUID()
                                                        + accessory.getAID());
                                    }
                                    // Redraws so that every visible row reflects the changed
                                    // selection.
                                    mPIRAccessoryListAdapter.notifyDataSetChanged();
                                });

                        // Darkens the parent row to alpha 0x1a while pressed and clears it on
                        // release or cancel. Returning false on down and up lets the checkbox
                        // still handle its click; cancel and any other action, such as a move, are
                        // consumed.
                        holder.img_del.setOnTouchListener((v, event) -> {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    ((RelativeLayout) v.getParent())
                                            .setBackgroundColor(Color.argb(0x1a, 0, 0,
                                                    0));
                                    return false;
                                case MotionEvent.ACTION_UP:
                                    ((RelativeLayout) v.getParent())
                                            .setBackgroundColor(Color.argb(0, 0, 0, 0));
                                    return false;
                                case MotionEvent.ACTION_CANCEL:
                                    ((RelativeLayout) v.getParent())
                                            .setBackgroundColor(Color.argb(0, 0, 0, 0));
                                    return true;
                            }
                            return true;
                        });

                    }
                }

                int iconResourceId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());

                holder.img.setBackgroundResource(iconResourceId);

                String picFileStr = null;

                DatabaseManager DBManager = new DatabaseManager(Activity_Radiator_List.this);

                // The AID 0 entry uses the device's picture path; other accessories use their own
                // path.
                if (accessory.getAID() == 0) {
                    picFileStr = DBManager
                            .getPicPathByDeviceUID(dev.mstrUid);
                } else {
                    picFileStr = DBManager.getAccessoryPicPathByUIDAID(
                            accessory.getUID(), accessory.getAID());
                }

                if (picFileStr != null) {
                    File picFile = new File(picFileStr);

                    // The type icon set above stays in place unless a picture file exists at the
                    // stored path.
                    if (picFile != null && picFile.isFile() && picFile.exists()) {
                        ImageLoader.getInstance().displayImage(
                                Uri.fromFile(picFile).toString(),
                                holder.img);
                    }
                }

                // Uses the same conditions as the icon: a password error routes the click to
                // action 3, and any other checked state routes it to action 1. Otherwise the
                // listeners are removed so a recycled view does not keep another row's click.
                if (status.equals(getString(R.string.connConnected))
                        && dev.checkPassword != -1) {
                    if (dev.checkPassword == 0) {
                        holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 3));
                    } else {
                        holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
                    }
                    holder.root.setOnTouchListener((v, event) -> {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setBackgroundColor(Color.argb(0x1a, 0, 0, 0));
                                return false;
                            case MotionEvent.ACTION_UP:
                                v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                return false;
                            case MotionEvent.ACTION_CANCEL:
                                v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                return true;
                        }
                        return true;
                    });
                } else {
                    holder.root.setOnClickListener(null);
                    holder.root.setOnTouchListener(null);
                }

            }

            return convertView;
        }

        /**
         * Child views cached in the row's tag, so recycled rows skip the findViewById lookups.
         */
        public final class ViewHolder {
            public RelativeLayout root;

            public ImageView img;
            public TextView title;
            public TextView info;
            public TextView GCM_Prompt;
            public ImageView triggeredBanner;
            public TextView status;

            public ImageView img_connectionStatus;

            public ImageView btn_next;
            public ImageView img_status;
            public CheckBox img_del;
        }
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int AID, Accessory[] acc) {
    }

    @Override
    public void receive_29_DevVer(String a_UID) {
    }

    /**
     * Stores the new status on the gateway, where getView turns it into text and an icon; a
     * gateway must exist for a_UID.
     */
    @Override
    public void connectionStatusChanged(String a_UID, DevConnStatus devConnStatus, int nAccessoryID) {
        Glog.E("Gianni", "connectionStatusChanged" + ",strUid:" + a_UID + ",devConnStatus:" + devConnStatus.getValue());
        AllDeviceList.getGatewayByUID(a_UID).mConnStatus = devConnStatus;
        mPIRAccessoryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void didCompleteReadData(String strUID, int packageType, int packageID, int itemKind, Object itemObject) {
        Glog.E(TAG, "didCompleteReadData");
    }

    @Override
    public void didCompleteWriteData(int cmd, String strUID, int packageType, int packageID, int writeStatus, Object itemObject) {
        Glog.E(TAG, "didCompleteWriteData");
    }

    @Override
    public void didResponse_queryDevicePassword(String strUID, short password) {
        Glog.E(TAG, "didResponse_queryDevicePassword");
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String aUid,
                                                          ArrayList<AccessoryDevicePushDataInfo> adList) {
    }


    @Override
    public void receive_33_Device_Push_To_Client_Function(String strUid,
                                                          ArrayList<AccessoryDevicePushDataInfo> adList) {

    }

    @Override
    public void receiveSensorAllType(String strUid, ArrayList<Integer> bindTypeList) {
        Glog.E(TAG, "receiveSensorAllType" + strUid);
    }

    /**
     * Maps each listed class code to its accessory type; any other code, such as UNKNOWN, falls
     * back to IPCAM.
     */
    AccessoryType getAccTypeByClassCode(ClassCode classCode) {
        AccessoryType acctype;
        switch (classCode) {
            case TUTK_PIR:
                acctype = AccessoryType.PIR_SENSOR;
                break;
            case TUTK_Door:
                acctype = AccessoryType.DOOR_SENSOR;
                break;
            case TUTK_Water:
                acctype = AccessoryType.WATERLEAK_SENSOR;
                break;
            case TUTK_Smoke:
                acctype = AccessoryType.SMOKE_SENSOR;
                break;
            case TUTK_Siren:
                acctype = AccessoryType.SIREN_SENSOR;
                break;
            case TUTK_Gas:
                acctype = AccessoryType.GAS_SENSOR;
                break;
            case TUTK_Vibrate:
                acctype = AccessoryType.VIBRATE_SENSOR;
                break;
            case Radiator_ZhongHan:
                acctype = AccessoryType.Radiator_ZhongHan;
                break;
            case SOS_ZhongHan:
                acctype = AccessoryType.SOS_SENSOR;
                break;
            default:
                acctype = AccessoryType.IPCAM;
        }
        return acctype;
    }

    /**
     * getView compares this text with the connConnected string to decide whether a gateway is
     * connected; statuses not listed read as disconnected.
     */
    public static String getConnectionStatusString(Context context, DevConnStatus devConnStatus) {
        String status;
        switch (devConnStatus) {
            case DevConntPwdError:
                status = context.getString(R.string.connPwdError);
                break;
            case DevConntError:
                status = context.getString(R.string.connstus_connection_failed);
                break;
            case DevDisconnected:
                status = context.getString(R.string.connDisconnect);
                break;
            case DevConnecting:
                status = context.getString(R.string.connConnecting);
                break;
            case DevConnected:
                status = context.getString(R.string.connConnected);
                break;
            default:
                status = context.getString(R.string.connDisconnect);
                break;
        }
        return status;
    }

    /**
     * Replaces any pending timeout with a new 5-second timer whose result is delivered on the main
     * thread. If a gateway is remembered, it clears the pending-check flag, closes the dialog and
     * redraws.
     */
    private void timeoutLoadingDis() {
        timeoutLoadingCancel();
        mDisposableCheckPasswordDis = Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    if (smartDevBase != null) {
                        isCheckPassword = false;
                        dismissProgressDialog();
                        mPIRAccessoryListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Disposes a pending timeout; called when a check report arrives, before a new timer starts,
     * and in onDestroy.
     */
    private void timeoutLoadingCancel() {
        if (mDisposableCheckPasswordDis != null && !mDisposableCheckPasswordDis.isDisposed()) {
            mDisposableCheckPasswordDis.dispose();
        }
    }
}
