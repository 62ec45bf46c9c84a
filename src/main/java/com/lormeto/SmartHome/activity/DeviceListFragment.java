/*
 * Shows the shared camera list held in ActivityDevicesMain_Gi.mCameraList as rows with a saved
 * snapshot, nickname, UID and connection status, and routes taps to live view, the QR-code add
 * screen or a per-row settings dialog. A remove mode swaps each row's arrow for a checkbox backed
 * by mRemoveList, which stays index-aligned with the camera list. The remove button confirms and
 * then calls doDelete, which purges each checked device from the database, its connection and its
 * local files before dropping it from the shared list. The settings dialog calls back into this
 * fragment with a row position to open events, photos or device editing.
 */
package com.lormeto.SmartHome.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.addDevices.QrCodeActivity;
import com.lormeto.SmartHome.activity.photo.GridViewGalleryActivity;
import com.lormeto.SmartHome.activity.playback.EventListActivity;
import com.lormeto.SmartHome.activity.settings.EditDeviceActivity;
import com.lormeto.SmartHome.base.InitCamActivity;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.MyCamera;
import com.lormeto.SmartHome.dialog.Multi_Setting_custom_Dialog;
import com.lormeto.SmartHome.fcm.ThreadTPNS;
import com.lormeto.SmartHome.utils.StoragePathUtils;
import com.lormeto.SmartHome.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself as the settings dialog's button listener, so the btn_* callbacks below receive
 * the row position the dialog was built with.
 */
public class DeviceListFragment extends Fragment
        implements Multi_Setting_custom_Dialog.On_Dialog_button_click_Listener {

    private ListView mCameraList;

    private ImageButton button_plus;
    private RelativeLayout layoutRemove;
    private ImageButton btnRemove;
    private DeviceListAdapter mAdapter;

    /**
     * True while remove mode is shown; getView, item clicks and doDelete all change behaviour on
     * this flag, and doDelete does nothing while it is false.
     */
    private boolean mIsRemovable = false;
    /**
     * One checked flag per camera at the same index as mCameraList; it is refilled with false each
     * time remove mode opens and shrinks in step with the list during deletion.
     */
    private ArrayList<Boolean> mRemoveList = new ArrayList<>();

    public static final DeviceListFragment newInstance() {
        return new DeviceListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.device_list_fragment, parent, false);
        mCameraList = (ListView) view.findViewById(R.id.lstCameraList);
        button_plus = (ImageButton) view.findViewById(R.id.button_plus);
        layoutRemove = (RelativeLayout) view.findViewById(R.id.layoutRemove);
        btnRemove = (ImageButton) view.findViewById(R.id.btnRemove);

        if (getActivity() != null) {
            mAdapter = new DeviceListAdapter(getActivity());
            mCameraList.setAdapter(mAdapter);
            mCameraList.setOnItemClickListener(listViewOnItemClickListener);
            // An empty, selectable footer. A click on it arrives with position equal to the camera
            // count, so in normal mode it falls to the listener's else branch and opens the add
            // screen; in remove mode the bounds check skips it.
            mCameraList.addFooterView(new View(getActivity()), null, true);

            button_plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), QrCodeActivity.class);
                    // Request code 0 is the one onActivityResult treats as the add-device result.
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            btnRemove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing checked the button skips the dialog and only closes remove
                    // mode.
                    if (checkDelete()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        TextView textView = new TextView(getActivity());
                        // Padding is 10dp left and right and 20dp top and bottom, converted by
                        // screen density and truncated to int; at density 2.0 that gives 20px and
                        // 40px.
                        textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
                        // The single-argument setTextSize is in sp.
                        textView.setTextSize(20);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(getString(R.string.listView_Device_MENU_Remove2));
                        builder.setView(textView);
                        // Both buttons hand leaving remove mode to the host, which must be a
                        // DeviceListActivity or the cast throws ClassCastException.
                        builder.setNegativeButton(StringUtils.setTxtColor(getActivity(), getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((DeviceListActivity) getActivity()).showHideDelelteLayout();
                            }
                        });
                        builder.setPositiveButton(StringUtils.setTxtColor(getActivity(), getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // doDelete returns early once mIsRemovable is false, so it has to
                                // run before the layout toggle.
                                doDelete();
                                ((DeviceListActivity) getActivity()).showHideDelelteLayout();
                            }
                        }).show();
                    } else {
                        ((DeviceListActivity) getActivity()).showHideDelelteLayout();
                    }
                }
            });
        }

        // Applies the add-button visibility rule once the views exist.
        verifyCameraLimit();

        return view;
    }

    private void verifyCameraLimit() {

        // Hidden in every case; adding stays reachable through the list footer and its click
        // branch.
        button_plus.setVisibility(View.GONE);
    }

    /**
     * Flips remove mode. Leaving it redraws the rows in normal mode and slides the bar out.
     * Entering it rebuilds mRemoveList before the redraw, because getView reads
     * mRemoveList.get(position) for every row while the flag is set.
     */
    public void showHideDelelteLayout() {
        if (getActivity() == null)
            return;

        if (mIsRemovable) {
            mIsRemovable = !mIsRemovable;
            button_plus.setVisibility(View.GONE);

            mAdapter.notifyDataSetChanged();

            // The slide animation starts before GONE is set, so it still plays as the bar
            // disappears.
            Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottombar_slide_hide);
            layoutRemove.startAnimation(mAnimation);
            layoutRemove.setVisibility(View.GONE);
        } else {
            mIsRemovable = !mIsRemovable;
            mRemoveList.clear();
            // One false per camera, e.g. three cameras give [false, false, false].
            for (int i = 0; i < ActivityDevicesMain_Gi.mCameraList.size(); i++) {
                mRemoveList.add(false);
            }
            button_plus.setVisibility(View.GONE);

            mAdapter.notifyDataSetChanged();
            Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottombar_slide_show);
            layoutRemove.startAnimation(mAnimation);
            layoutRemove.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Scans until the first true flag; an empty list gives false.
     */
    public boolean checkDelete() {
        boolean isDelete = false;

        for (int i = 0; i < mRemoveList.size(); i++) {
            if (mRemoveList.get(i)) {
                isDelete = true;
                break;
            }
        }

        return isDelete;
    }

    /**
     * Deletes every checked row, in place and in list order.
     */
    public void doDelete() {
        if (!mIsRemovable) {
            return;
        }

        // After a removal, i-- revisits the same index, which now holds the next camera. For flags
        // [true, true, false], i=0 removes camera 0 and the flags become [true, false]; i goes to
        // -1 then back to 0, which removes the former camera 1. Only the original third camera is
        // left.
        for (int i = 0; i < mRemoveList.size(); i++) {
            if (mRemoveList.get(i)) {
                // The camera and its flag are removed at the same index, so both lists stay
                // aligned for the next pass.
                mAdapter.removeItemFromList(i);
                mRemoveList.remove(i);
                i--;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Handles only the add screen's result with the IP-camera class code; the new device's UID
        // comes back under "dev_uid".
        if (requestCode == 0 && resultCode == ActivityDevicesMain_Gi.CLASS_CODE_IPCAM) {
            Bundle bundle = intent.getExtras();
            String uid = bundle.getString("dev_uid");
            MyCamera camera = null;

            // The rows are refreshed only if that UID is found in the shared list. The host must
            // be an InitCamActivity so initCameraList can be called.
            for (HomeAutomationCamera cam : ActivityDevicesMain_Gi.mCameraList) {
                if (cam.getCamera().uid.equals(uid)) {
                    camera = cam.getCamera();
                    break;
                }
            }

            if (camera != null) {
                ((InitCamActivity) getActivity()).initCameraList();
                notifyData();
            }

        }

        // Request 1 refreshes the rows whatever the result code.
        if (requestCode == 1) {
            notifyData();
        }
    }

    /**
     * mAdapter exists only if onCreateView had an activity, hence the null check before notifying.
     */
    public void notifyData() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        verifyCameraLimit();
    }

    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            if (mIsRemovable) {
                // The bounds check keeps the footer click from indexing past mRemoveList; the
                // redraw then flips that row's checkbox image.
                if (position < mRemoveList.size())
                    mRemoveList.set(position, !mRemoveList.get(position));
                mAdapter.notifyDataSetChanged(); //會重新call getView();
                return;
            }

            // Positions at or past the camera count mean the footer.
            if (position < ActivityDevicesMain_Gi.mCameraList.size()) {

                HomeAutomationCamera device = ActivityDevicesMain_Gi.mCameraList.get(position);
                if (device == null)
                    return;
                MyCamera camera = device.getCamera();
                // Taps on offline cameras are ignored.
                if (!camera.online)
                    return;
                // Identity, status and view credentials travel under fixed string keys. The same
                // keys are built again in btn_event_click and btn_set_click.
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", camera.uid);
                bundle.putString("dev_nickname", camera.nickName);
                bundle.putString("conn_status", camera.status);
                bundle.putString("view_acc", camera.account);
                bundle.putString("view_pwd", camera.password);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), LiveViewActivity.class);
                // Started from the activity rather than the fragment, so the result for request 1
                // goes to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            } else if (getActivity() != null) {
                Intent intent = new Intent();

                intent.setClass(getActivity(), QrCodeActivity.class);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        }

    };

    /**
     * Reads straight from the static shared list and keeps no copy of its own. Any change to that
     * list needs notifyDataSetChanged before the next layout.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public DeviceListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ActivityDevicesMain_Gi.mCameraList.size();
        }

        @Override
        public Object getItem(int position) {
            return ActivityDevicesMain_Gi.mCameraList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it shifts when rows are deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            if (position > ActivityDevicesMain_Gi.mCameraList.size())
                return null;

            final MyCamera cam = ActivityDevicesMain_Gi.mCameraList.get(position).getCamera();

            if (cam == null)
                return null;
            // ViewHolder pattern: a new row caches its child views in the tag, and a recycled row
            // reuses them. Every visibility, background and listener therefore has to be set on
            // each call, or a recycled row keeps the last camera's state.
            ViewHolder holder = null;
            if (convertView == null) {

                // Inflated with no parent, so the row layout's root layout params are not applied.
                convertView = mInflater.inflate(R.layout.cam_device_list, null);
                holder = new ViewHolder();

                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.imgMaskLeft = (ImageView) convertView.findViewById(R.id.imgMaskLeft);
                holder.imgMaskRight = (ImageView) convertView.findViewById(R.id.imgMaskRight);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.eventLayout);
                holder.more = (ImageView) convertView.findViewById(R.id.more);
                holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
                holder.btnStatus = (ImageButton) convertView.findViewById(R.id.btnStatus);
                holder.btnSettings = (ImageButton) convertView.findViewById(R.id.btnSettings);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            if (holder != null) {
                holder.eventLayout.setVisibility(View.VISIBLE);

                // Remove mode hides the masks and status button, disables settings and uses the
                // arrow image as a checkbox. It needs mRemoveList filled for this position.
                if (mIsRemovable) {
                    holder.imgMaskLeft.setVisibility(View.GONE);
                    holder.imgMaskRight.setVisibility(View.GONE);
                    holder.btnStatus.setVisibility(View.GONE);
                    holder.btnSettings.setEnabled(false);

                    if (mRemoveList.get(position)) {
                        holder.more.setBackgroundResource(R.drawable.btn_checkbox_h);
                    } else {
                        holder.more.setBackgroundResource(R.drawable.btn_checkbox_n);
                    }

                } else {
                    holder.btnSettings.setEnabled(true);

                    // Status is matched against localized resource strings, so camera.status has
                    // to hold that same localized text for a branch to match.
                    if (cam.status.equals(getText(R.string.connstus_connected).toString())) {
                        holder.more.setBackgroundResource(R.drawable.btn_list_next_switch);
                        holder.imgMaskLeft.setVisibility(View.GONE);
                        holder.imgMaskRight.setVisibility(View.GONE);
                        holder.btnStatus.setVisibility(View.GONE);
                        holder.imgStatus.setBackgroundResource(R.drawable.ic_name_g);
                    } else if (cam.status.equals(getText(R.string.connstus_unknown_device).toString())
                            || cam.status.equals(getText(R.string.connstus_wrong_password).toString())) {
                        // An unknown device or wrong password shows an error icon with no action.
                        holder.more.setBackgroundResource(R.drawable.btn_next_d);
                        holder.imgMaskLeft.setVisibility(View.VISIBLE);
                        holder.imgMaskRight.setVisibility(View.VISIBLE);
                        holder.btnStatus.setBackgroundResource(R.drawable.btn_error);
                        // Clears any refresh listener left by a recycled row.
                        holder.btnStatus.setOnClickListener(null);
                        holder.btnStatus.setVisibility(View.VISIBLE);
                        holder.imgStatus.setBackgroundResource(R.drawable.ic_name_r);
                    } else {
                        // Any other status, such as disconnected, failed or connecting, shows a
                        // refresh button.
                        holder.more.setBackgroundResource(R.drawable.btn_next_d);
                        holder.imgMaskLeft.setVisibility(View.VISIBLE);
                        holder.imgMaskRight.setVisibility(View.VISIBLE);
                        holder.btnStatus.setBackgroundResource(R.drawable.btn_refresh_switch);
                        holder.btnStatus.setVisibility(View.VISIBLE);
                        // Refresh: reconnect the camera and request its basic info again
                        holder.btnStatus.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The status is checked again when clicked, since it may have
                                // changed after the row was drawn.
                                if (cam.status.equals(getText(R.string.connstus_unknown_device).toString())
                                        || cam.status.equals(getText(R.string.connstus_disconnect).toString())
                                        || cam.status.equals(getText(R.string.connstus_connection_failed).toString())
                                        || cam.status.equals(getText(R.string.connstus_connecting).toString())) {
                                    // Uses the position captured when the row was drawn to look
                                    // the camera up again in the shared list.
                                    MyCamera camera = ActivityDevicesMain_Gi.mCameraList.get(position).getCamera();
                                    // Reconnects from scratch: disconnect, connect by UID, then
                                    // start channel 0 with the stored account and password.
                                    camera.disconnect();
                                    camera.connect(cam.uid);
                                    camera.start(0, cam.account, cam.password);
                                    // The four requests go out on channel 0 after start, each
                                    // command number paired with its payload builder.
                                    camera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                                    camera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                                    camera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(0));
                                    camera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                                }
                            }
                        });
                        holder.imgStatus.setBackgroundResource(R.drawable.ic_name_gr);
                    }
                }

                // The thumbnail is the saved live-view image for this UID and channel. A missing
                // file or any exception leaves bm null and the placeholder is shown.
                Bitmap bm = null;
                try {
                    String filePath = StoragePathUtils.getPrivateLiveviewShowPath(cam.uid, cam.channel);
                    if (new File(filePath).exists()) {
                        bm = BitmapFactory.decodeFile(filePath);
                    }
                } catch (Exception ex) {

                }

                if (bm != null) {
                    holder.img.setImageBitmap(bm);
                    // The snapshot is cropped to fill the view; the placeholder is centred without
                    // scaling.
                    holder.img.setScaleType(ScaleType.CENTER_CROP);
                } else {
                    holder.img.setImageResource(R.drawable.ic_videoimage);
                    holder.img.setScaleType(ScaleType.CENTER);
                }

                holder.title.setText(cam.nickName);
                holder.info.setText(cam.uid);
                // An empty status is shown as the connecting text.
                if (!cam.status.equals(""))
                    holder.status.setText(cam.status);
                else {
                    holder.status.setText(getText(R.string.connstus_connecting).toString());
                }

                // The dialog gets this row's position and online flag, and its buttons come back
                // to the btn_* methods with that position.
                holder.btnSettings.setOnClickListener(view -> {
                    Multi_Setting_custom_Dialog alertDialog = new Multi_Setting_custom_Dialog(getActivity(), position, cam.online);
                    alertDialog.set_button_click_Listener(DeviceListFragment.this);
                    alertDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    alertDialog.show();
                });


            }

            return convertView;

        }

        /**
         * Removes one device everywhere: push thread, database, connection, files and finally the
         * shared list. It returns early without an activity.
         */
        private void removeItemFromList(int position) {
            if (getActivity() == null)
                return;

            DatabaseManager dbManager = new DatabaseManager(getActivity());
            MyCamera camera = ActivityDevicesMain_Gi.mCameraList.get(position).getCamera();


            // ThreadTPNS runs on its own thread with mode 3 and the UID, so the removal does not
            // wait for it.
            ThreadTPNS thread = new ThreadTPNS(getActivity(), 3, camera.uid);
            thread.start();

            Accessory mAccessory = null;
            // Only accessory ID 0 for this UID has its group links deleted. The empty-group purge
            // then runs, then all accessories and the device row for the UID are deleted.
            mAccessory = dbManager.getAccessoryByUIDAID(camera.uid, 0);
            if (null != mAccessory) {
                int accID = (int) mAccessory.getDatabasePrimaryKey();
                dbManager.deleteGroupAccessory(accID);
            }
            dbManager.deleteNoUsedGroup();

            dbManager.deleteAccessoryByUID(camera.uid);

            dbManager.removeDeviceByUID(camera.uid);

            // Channel 0 is stopped before the session is disconnected.
            camera.stop(0);
            camera.disconnect();

            //刪除本地資料
            String new_CaptureDir = StoragePathUtils.getPrivateSnapshotRootPath(camera.uid);
            // Snapshot and record folders for the UID are deleted recursively through
            // StoragePathUtils.
            String new_CaptureNohint = StoragePathUtils.getPrivateRecordRootPath(camera.uid);
            String new_CaptureNohintIdvServer = StoragePathUtils.getPrivateSnapshotRootPath(camera.uid);


            StoragePathUtils.deleteDirectory(new_CaptureDir);
            StoragePathUtils.deleteDirectory(new_CaptureNohint);
            StoragePathUtils.deleteDirectory(new_CaptureNohintIdvServer);

            // Removed last, after the camera object above has been used, so position still refers
            // to this camera during cleanup.
            ActivityDevicesMain_Gi.mCameraList.remove(position);
            notifyDataSetChanged();


            verifyCameraLimit();

            // The host is closed once no cameras remain.
            if (ActivityDevicesMain_Gi.mCameraList.size() == 0)
                getActivity().finish();
        }

        /**
         * Cached child views of one row, stored in the row's tag.
         */
        public final class ViewHolder {
            public ImageView img;
            public ImageView imgMaskLeft;
            public ImageView imgMaskRight;
            public TextView title;
            public TextView info;
            public TextView status;
            public FrameLayout eventLayout;
            public ImageView more;
            public ImageView imgStatus;
            public ImageButton btnStatus;
            public ImageButton btnSettings;

        }

    }

    /**
     * Opens the event list for the row on channel 0. get(position) throws if the list has shrunk
     * below that position since the dialog opened.
     */
    @Override
    public void btn_event_click(DialogInterface dialog, int position) {
        //event
        HomeAutomationCamera device = ActivityDevicesMain_Gi.mCameraList.get(position);
        if (device == null)
            return;
        Bundle bundle = new Bundle();

        MyCamera camera = device.getCamera();

        bundle.putString("dev_uid", camera.uid);
        bundle.putString("dev_nickname", camera.nickName);
        bundle.putString("conn_status", camera.status);
        bundle.putString("view_acc", camera.account);
        bundle.putString("view_pwd", camera.password);
        bundle.putInt("camera_channel", 0);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        intent.setClass(getActivity(), EventListActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);


    }

    /**
     * Opens the gallery with this UID's snapshot and record folder paths.
     */
    @Override
    public void btn_photo_click(DialogInterface dialog, int position) {
        HomeAutomationCamera device = ActivityDevicesMain_Gi.mCameraList.get(position);
        String UID_temp;
        if (device == null)
            return;

        UID_temp = device.getCamera().uid;
        //photo
        Intent intent2 = new Intent(getActivity(), GridViewGalleryActivity.class);
        String img_path = StoragePathUtils.getPrivateSnapshotRootPath(UID_temp);
        String video_path = StoragePathUtils.getPrivateRecordRootPath(UID_temp);
        intent2.putExtra("images_path", img_path);
        intent2.putExtra("videos_path", video_path);

        getActivity().startActivity(intent2);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);


    }

    /**
     * Opens device editing from the activity with request code 2, so the result goes to the
     * activity.
     */
    @Override
    public void btn_set_click(DialogInterface dialog, int position) {
        HomeAutomationCamera device = ActivityDevicesMain_Gi.mCameraList.get(position);

        if (device == null)
            return;
        Bundle bundle = new Bundle();

        MyCamera camera = device.getCamera();

        bundle.putString("dev_uid", camera.uid);
        bundle.putString("dev_nickname", camera.nickName);
        bundle.putString("conn_status", camera.status);
        bundle.putString("view_acc", camera.account);
        bundle.putString("view_pwd", camera.password);
        bundle.putInt("camera_channel", 0);


        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(getActivity(), EditDeviceActivity.class);

        getActivity().startActivityForResult(intent, 2);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);


    }

    /**
     * Changing channel does nothing here.
     */
    @Override
    public void btn_changech_click(DialogInterface dialog, int position) {

    }

    /**
     * Deletion from the dialog does nothing here; devices are removed through remove mode.
     */
    @Override
    public void btn_delete_click(DialogInterface dialog, int position) {

    }

    /**
     * Cancelling the dialog needs no action.
     */
    @Override
    public void cancel_click(DialogInterface dialog) {

    }
}
