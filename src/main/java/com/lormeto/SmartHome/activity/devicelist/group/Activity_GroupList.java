/*
 * Shows every stored group as a two-column grid of tiles beside a left sliding menu, and rebuilds
 * the grid from the database on each resume and whenever the add or detail screen returns
 * RESULT_OK. onCreate sets the layout and wires the sliding menu buttons. updateGroupList
 * re-inflates the whole grid and title bar, so their listeners are attached again on every
 * refresh. Tapping a tile opens the detail screen with that group's ID, and the add button opens
 * the settings screen in add mode. Every menu button except the groups entry closes this screen
 * and passes its tag string back to the caller.
 */
package com.lormeto.SmartHome.activity.devicelist.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.lormeto.SmartHome.dialog.PicturePickerDialog;

import java.io.File;
import java.util.List;

/**
 * Group List Activity
 */
public class Activity_GroupList extends FragmentActivity implements View.OnClickListener {

    /**
     * Created once in setupSlideMenu and toggled from onClick.
     */
    private SlidingMenu slidingMenu;

    /**
     * Request codes for startActivityForResult; onActivityResult rebuilds the grid for either one
     * when the result is RESULT_OK.
     */
    private static final int REQUESTCODE_ADDGROUP = 0;
    private static final int REQUESTCODE_GROUPDETAIL = 2;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar feature is requested before setContentView, because window features must
        // be requested before content is set. The bar is then hidden, and the layout's own title
        // bar, set up in updateGroupList, takes its place.
        super.onCreate(savedInstanceState);
        // Initialize windows style
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // hide action bar
        getActionBar().hide();
        // Set layout
        setContentView(R.layout.activity_grouplist);
        // Set sliding menu
        setupSlideMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid is rebuilt on every resume, so it shows database changes even when a started
        // screen returns without RESULT_OK.
        updateGroupList();
    }

    private void setupSlideMenu() {
        // construct the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        // set slide menu settings
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // TOUCHMODE_NONE disables swipe-to-open, so the menu opens only through
        // slidingMenu.toggle() in onClick.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setMenu(R.layout.slide_menu);
        // The slide_menu buttons looked up below depend on the menu having been set and attached
        // first.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        // Title bar left back button
        ImageButton btnBack = (ImageButton) findViewById(R.id.bar_left_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setBackgroundResource(R.drawable.btn_action_back);
        // Back closes the screen without calling setResult, so the caller receives
        // RESULT_CANCELED, and it plays a slide-right transition.
        btnBack.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });

        // Each tag is the string that onClick's default branch returns under the "tag" extra.
        // btnGroups is tagged as well, but onClick toggles the menu for it instead of finishing.
        Button btn;
        btn = (Button) findViewById(R.id.btnAllDevices);
        btn.setTag("btnAllDevices");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnGroups);
        btn.setTag("btnGroups");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnschedule);
        btn.setTag("btnschedule");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btneventlist);
        btn.setTag("btneventlist");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnAddGateway);
        btn.setTag("btnAddGateway");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnAddCamera);
        btn.setTag("btnAddCamera");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnAddDoorbell);
        btn.setTag("btnAddDoorbell");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnIfttt);
        btn.setTag("btnIfttt");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnHelp);
        btn.setTag("btnHelp");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnInformation);
        btn.setTag("btnInformation");
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnInfo);
        btn.setTag("btnInfo");
        btn.setOnClickListener(this);
    }

    /**
     * Update ListView
     */
    public void updateGroupList() {
        // The root is emptied and grouplist is inflated into it again, so every view found below
        // is new on each call. That is why the add button, title text and menu button are wired
        // again each time.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.root);
        relativeLayout.removeAllViews();
        inflater.inflate(R.layout.grouplist, relativeLayout, true);

        // Add Group btn
        ImageButton imageBtnAddGroup = (ImageButton) findViewById(R.id.btnAddGroup);
        // Opens the settings screen in MODE_ADD; its result comes back under REQUESTCODE_ADDGROUP.
        imageBtnAddGroup.setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.setClass(Activity_GroupList.this, Activity_GroupSetting.class);
            Bundle bundle = new Bundle();
            bundle.putInt(Activity_GroupSetting.BUNDLE_KEY_MODE, Activity_GroupSetting.MODE_ADD);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUESTCODE_ADDGROUP);
        });

        // ListView
        TableLayout listView = (TableLayout) findViewById(R.id.groupList);

        // Title bar settings
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
        // title bar text
        TextView text = (TextView) titleBar.findViewById(R.id.bar_text);
        text.setText(this.getText(R.string.title_activity_group));
        text.setTextSize(20);
        // btnMenu
        ImageButton imageBtnMenu = (ImageButton) titleBar.findViewById(R.id.bar_left_btn);
        imageBtnMenu.setVisibility(View.VISIBLE);
        imageBtnMenu.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
        imageBtnMenu.setOnClickListener(this);

        // remove all children, or will appear duplicate items
        listView.removeAllViews();

        // get all groups
        DatabaseManager dbManager = new DatabaseManager(this);
        // A new DatabaseManager is created on each refresh. The list order sets the tile order:
        // left to right, then top to bottom.
        List<GroupDB> groups = dbManager.getAllGroups();

        TableRow tableRow = null;

        final int GROUPS_PER_ROW = 2;

        for (int i = 0; i < groups.size(); i++) {

            final GroupDB group = groups.get(i);

            // Tiles are packed two per row. For three groups, rows start at i=0 and i=2, so groups
            // 0 and 1 share the first row. The finished row is added only when the next one
            // starts, and the last row is added after the loop.
            if (i % GROUPS_PER_ROW == 0) { // new row
                if (tableRow != null) {
                    listView.addView(tableRow);
                }

                tableRow = new TableRow(this);
                // A weight sum of 2 with weight 1 per tile gives each tile half the width, so a
                // single tile in the last row still takes only half.
                tableRow.setWeightSum(2);
            }

            TableRow.LayoutParams layoutParams;
            RelativeLayout infoRelativeLayout;
            ImageView imageView;
            TextView textView;

            // Inflated with a null parent, so the item's root layout params are dropped and
            // replaced by the TableRow params set below.
            infoRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.group_list_item, null);

            // groupPic
            imageView = (ImageView) infoRelativeLayout.findViewById(R.id.groupPic);
            // With no stored path the default icon is shown centred. With a path, the picture is
            // loaded only on the first layout pass, after the view has been measured.
            if (group.getPicFilePath() == null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(R.drawable.icon_group_list);
            } else {
                ImageView finalImageView = imageView;
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        File picFile = new File(group.getPicFilePath());
                        // If the file is gone, the view keeps whatever image the item layout gives
                        // it, and the listener is still removed.
                        if (picFile.exists()) {
                            finalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            PicturePickerDialog
                                    .setPicIntoImageView(finalImageView, picFile);
                        }
                        // Remove this listener to avoid executing twice
                        finalImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }

            // groupTitle
            textView = (TextView) infoRelativeLayout.findViewById(R.id.groupName);
            textView.setText(group.getGroupName());

            // A width of 0 with weight 1 lets the row split its width evenly between its tiles.
            layoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT); // set 0 to divide equally if use weight, param 2 is height
            layoutParams.weight = 1;
            // The tag carries the group ID to the click handler, which unboxes it as an Integer.
            infoRelativeLayout.setTag(group.getGroupID());
            infoRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(Activity_GroupList.this, Activity_GroupDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("groupID", (Integer) view.getTag());
                    intent.putExtras(bundle);
                    // The detail screen's result returns under REQUESTCODE_GROUPDETAIL.
                    startActivityForResult(intent, REQUESTCODE_GROUPDETAIL);
                }
            });
            tableRow.addView(infoRelativeLayout, layoutParams);

        }

        // Adds the last, possibly half-filled row. With no groups tableRow stays null, so the grid
        // stays empty.
        if (tableRow != null) {
            listView.addView(tableRow);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // update list after a group is added or changed
        if ((requestCode == REQUESTCODE_ADDGROUP || requestCode == REQUESTCODE_GROUPDETAIL)
                && resultCode == RESULT_OK) {
            // onResume runs after this callback, so the grid is rebuilt once more at that point.
            updateGroupList();
        }
    }

    @Override
    public void onClick(View v) {
        // The title menu button and the groups entry toggle the menu. Any other view using this
        // listener finishes the screen and returns its tag as the result.
        switch (v.getId()) {
            case R.id.bar_left_btn:
            case R.id.btnGroups: {
                slidingMenu.toggle();
                break;
            }
            default: {
                Intent intent = new Intent();
                // The cast needs a String tag; the menu buttons receive theirs in setupSlideMenu.
                intent.putExtra("tag", (String) v.getTag());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
