/*
 * Lets the user create a group or edit an existing one: its name, an optional picture copied into
 * app storage, and a set of accessory IDs chosen on the device list screen. The mode, and for
 * edits the group ID, come from the intent extras but are read only on the first layout pass. In
 * edit mode that pass loads the stored name, picture and IDs and keeps them as originals. updateUI
 * restyles the save button after every change to the name, devices or picture, and uses canSave to
 * compare against the originals in edit mode. Save writes through DatabaseManager and finishes
 * with RESULT_OK; delete asks for confirmation first.
 */
package com.lormeto.SmartHome.activity.devicelist.group;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.PicturePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Add/Edit Group Activity
 */
public class Activity_GroupSetting extends Activity implements View.OnClickListener, TextWatcher {

    /**
     * Extra key for the mode; the value is also forwarded to the device list screen.
     */
    public static final String BUNDLE_KEY_MODE = "mode";
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;

    /**
     * Extra key under which the accessory ID list goes to the device list screen and comes back.
     */
    public static final String INTENT_EXTRA_ACCESSORYCHOOSED = "accessoryChoosed";

    private TextView txtActionBarLeft;
    private TextView txtActionBarRight;
    private EditText editTextGroupName;
    private ImageView groupPicView;
    private TextView txtAccessoryChoosedCount;
    private TextView txtAddDevice;
    /**
     * The currently chosen picture; null until one is loaded from the group or picked.
     */
    private File groupPicFile;
    /**
     * Selected accessory IDs. The list starts empty and becomes null if the device list result
     * lacks the extra; updateUI and save both check for null.
     */
    private ArrayList<Integer> accessoryChoosed = new ArrayList<>();

    /**
     * Set from the intent only inside the first layout callback. Until then it holds 0, which
     * equals MODE_ADD.
     */
    private int mode;
    /**
     * Stays -1 unless edit mode reads the ID; delete uses whatever value is here.
     */
    private int groupID = -1;
    /**
     * In edit mode, canSave compares these originals from the database with the current values to
     * decide whether anything changed.
     */
    private String oriGroupName = null;
    private ArrayList<Integer> oriAccessoryChoosed = null;
    private File oriGroupPicFile = null;

    private DatabaseManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = new DatabaseManager(this);

        // Title bar view
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);
        // title bar text
        TextView textView = (TextView) findViewById(R.id.bar_text);
        textView.setText(this.getText(R.string.title_activity_addgroup));
        textView.setTextSize(20);
        // title left, right btn
        txtActionBarLeft = (TextView) findViewById(R.id.bar_left_text_btn);
        txtActionBarLeft.setVisibility(View.VISIBLE);
        txtActionBarLeft.setText(this.getString(R.string.activity_groupsetting_cancel));
        txtActionBarLeft.setOnClickListener(this);
        txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
        txtActionBarRight.setVisibility(View.VISIBLE);
        txtActionBarRight.setText(this.getString(R.string.activity_groupsetting_save));
        txtActionBarRight.setOnClickListener(this);

        // Set layout
        setContentView(R.layout.activity_groupsetting);

        groupPicView = (ImageView) findViewById(R.id.groupPic);
        // Picks an image through the system content chooser. onActivityResult handles request code
        // 116 by copying the image into app storage.
        groupPicView.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 116));

        // addDevice click event
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.addDeviceSection);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Activity_GroupSetting.this, Activity_DeviceList.class);
                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_KEY_MODE, mode);
                intent.putExtras(bundle);
                // Passes the current mode and selection. onActivityResult reads the updated list
                // under the same extra for request code 115.
                intent.putExtra(INTENT_EXTRA_ACCESSORYCHOOSED, accessoryChoosed);
                // request code for choosing devices
                startActivityForResult(intent, 115);
            }
        });

        // Set a listener to check number of devices and change text color & visibility
        editTextGroupName = (EditText) findViewById(R.id.editTextGroupName);
        // Every edit of the name reruns updateUI through afterTextChanged.
        editTextGroupName.addTextChangedListener(this);

        // accessories count
        txtAccessoryChoosedCount = (TextView) findViewById(R.id.txtCount);

        // delete button
        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        // The button is made visible only in edit mode, during the layout callback below.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // delete confirm
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(Activity_GroupSetting.this, R.style.HoloAlertDialog));
                builder.setTitle(getString(R.string.activity_groupsetting_dialog_delete_group));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the group ID read in edit mode, then returns RESULT_OK with a
                        // "delete" flag in the extras.
                        manager.deleteGroupByGroupID(groupID);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("delete", true);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        });

        txtAddDevice = (TextView) findViewById(R.id.txtAddDevice);

        // set group pic
        groupPicView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Bundle extras = getIntent().getExtras();
                // A missing mode extra defaults to MODE_ADD.
                mode = extras.getInt(BUNDLE_KEY_MODE, MODE_ADD);
                if (mode == MODE_EDIT) { // update mode

                    txtAddDevice.setText(R.string.activity_groupsetting_devicelist);

                    // get group id from intent
                    groupID = extras.getInt("groupID");

                    oriAccessoryChoosed = manager.getAccessoryIDByGroupID(groupID);
                    // The selection and the original start as the same list object. This file
                    // never changes that list in place; the device list result replaces the
                    // reference, so the comparison in canSave still detects a change.
                    accessoryChoosed = oriAccessoryChoosed;

                    GroupDB group = manager.getGroupByGroupID(groupID);
                    if (group != null) {
                        oriGroupName = group.getGroupName();
                        editTextGroupName.setText(oriGroupName);
                        String groupPicFilePath = group.getPicFilePath();
                        if (groupPicFilePath != null) {
                            groupPicFile = new File(groupPicFilePath);
                            if (groupPicFile.exists()) {
                                PicturePickerDialog.setPicIntoImageView(groupPicView, groupPicFile);
                            }
                        }
                    }
                    // Recorded even when null or when the file is missing, so canSave compares any
                    // newly picked picture against the stored one with File equality.
                    oriGroupPicFile = groupPicFile;
                    btnDelete.setVisibility(View.VISIBLE);
                }
                // Set default UI
                updateUI();
                // Remove this listener to avoid executing twice
                groupPicView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private ImageButton btnDelete;

    /**
     * The save text turns white when canSave allows saving and a fixed dim colour otherwise. The
     * count badge is hidden for an empty or null selection.
     */
    public void updateUI() {
        if (accessoryChoosed != null) {
            // canSave
            if (canSave()) {
                txtActionBarRight.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                txtActionBarRight.setTextColor(Color.argb(0xFF, 0x7B, 0x27, 0x04));
            }
            // numbers of accessories selected
            if (accessoryChoosed.size() == 0) {
                txtAccessoryChoosedCount.setVisibility(View.GONE);
            } else {
                txtAccessoryChoosedCount.setVisibility(View.VISIBLE);
                txtAccessoryChoosedCount.setText(String.valueOf(accessoryChoosed.size()));
            }
        } else {
            txtAccessoryChoosedCount.setVisibility(View.GONE); // GONE by default
            txtActionBarRight.setTextColor(Color.argb(0xFF, 0x7B, 0x27, 0x04));
        }
    }

    /**
     * Callers must ensure accessoryChoosed is non-null. Saving needs a name and at least one
     * device. In edit mode the name, the picture or the device set must also differ from the originals.
     */
    public boolean canSave() {
        // Example: in edit mode, with the name unchanged, the same IDs in a different order and
        // the same picture, compareList and Objects.equals both return true. So this returns
        // false, and save stays disabled.
        if (editTextGroupName.length() != 0 && accessoryChoosed.size() > 0) {
            // don't save if same as ori
            if (mode == MODE_ADD) { // mode add
                return true;
            } else if (mode == MODE_EDIT) { // mode edit
                if (!oriGroupName.equals(editTextGroupName.getText().toString()) || !compareList(oriAccessoryChoosed, accessoryChoosed)
                        || !java.util.Objects.equals(oriGroupPicFile, groupPicFile)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the lists have the same size and list1 contains every element of list2. Duplicates
     * are not counted, so [1,1,2] and [1,2,2] compare equal.
     */
    private boolean compareList(ArrayList<Integer> list1, ArrayList<Integer> list2) {
        if (list1.size() == list2.size()) {
            for (Integer i : list2) {
                if (!list1.contains(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Thin wrappers that pass the values straight to DatabaseManager.
     */
    public void addGroupToDB(String groupName, String groupPicFilePath, List<Integer> accessoryIDs) {
        manager.addGroup(groupName, groupPicFilePath, accessoryIDs);
    }

    public void updateGroupToDB(int groupID, String groupName, String groupPicFilePath, List<Integer> accessoryIDs) {
        manager.updateGroup(groupID, groupName, groupPicFilePath, accessoryIDs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 115 && resultCode == Activity.RESULT_OK) {
            // Replaces the selection with the returned list. If the extra is absent the selection
            // becomes null, and updateUI shows the disabled state.
            accessoryChoosed = (ArrayList<Integer>) data.getSerializableExtra(INTENT_EXTRA_ACCESSORYCHOOSED);
            // update UI like btnSave & number of accessory selected
            updateUI();
        } else if (requestCode == 116 && resultCode == Activity.RESULT_OK && data != null) {
            // the chosen picture is kept as the group's own copy
            File f = new File(getFilesDir(), "group_" + System.currentTimeMillis() + ".jpg");
            // The picked content is copied into a timestamped file in app storage, so the group
            // keeps its own copy. If opening or copying fails, the file is deleted and a toast is
            // shown.
            try (java.io.InputStream in = getContentResolver().openInputStream(data.getData())) {
                java.nio.file.Files.copy(in, f.toPath());
                groupPicFile = f;
                PicturePickerDialog.setPicIntoImageView(groupPicView, f);
                updateUI();
            } catch (Exception e) {
                e.printStackTrace();
                f.delete();
                Toast.makeText(this, getString(R.string.text_loading_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right_text_btn: { // save changes
                // While the selection is null or canSave refuses, save does nothing and the screen
                // stays open.
                if (accessoryChoosed != null) {
                    if (canSave()) {
                        if (mode == MODE_ADD) { // mode add
                            addGroupToDB(
                                    editTextGroupName.getText().toString(),
                                    groupPicFile == null ? null : groupPicFile.getAbsolutePath(),
                                    accessoryChoosed);
                        } else if (mode == MODE_EDIT) { // mode edit
                            updateGroupToDB(
                                    groupID,
                                    editTextGroupName.getText().toString(),
                                    groupPicFile == null ? null : groupPicFile.getAbsolutePath(),
                                    accessoryChoosed);
                        }
                        // Both modes return RESULT_OK, which makes the group list rebuild its
                        // grid.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;
            }
            case R.id.bar_left_text_btn: { // discard changes & close
                // Cancelling returns RESULT_CANCELED without touching the database.
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            default:
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only this TextWatcher callback reacts; the other two are empty.
        updateUI();
    }
}
