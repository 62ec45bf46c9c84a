/*
 * A list row built as a RelativeLayout: it inflates a fixed child layout, finds its icon, text,
 * checkbox, alarm, arm-button and seek-bar children, and applies any drawables and strings given
 * as XML styled attributes. After construction, subclasses drive the row through the protected
 * setters, which toggle visibility, swap images or backgrounds, attach listeners and start or
 * clear alpha animations on the arm buttons. Every setter that takes a resource id compares it
 * against NULLNUMBER and leaves the view unchanged on a match. The seek-bar container starts
 * hidden.
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.SmartHome.R;

/**
 * Each view field is set once in init from the inflated layout and is null only if that layout
 * lacks the matching id, which is the case every null check guards.
 */
public class _IftttGateway_Item extends RelativeLayout {

    private RelativeLayout rel_itemInfoBody;
    private ImageView img;
    private TextView txtTitle;
    private TextView txtInfo;
    private TextView txtStatus;
    private TextView txtLoading;
    private ImageView img_connectStatus;
    private ImageView img_status;
    private CheckBox cbx;
    private ImageButton img_alarm;
    private ImageView img_more;
    private ImageButton img_arm_phone;
    private ImageButton img_arm_alarm;
    private ImageButton img_arm_alarmphone;
    private ImageView imgLineU;
    private LinearLayout linbar;
    private SeekBar seelbar;

    /**
     * These hold values read from styled attributes during init; most are pushed into views there.
     */
    private Drawable iconDrawable;
    private Drawable connectionDrawable;
    private Drawable cbxDrawable;
    private Drawable bariconDrawable;
    private Drawable powerDrawable;
    private String titleString;
    private String statusString;
    private String infoString;
    private Drawable moreDrawable;
    private Drawable lineUbackground;

    /**
     * Sentinel compared against resource ids: setIconResources(5566) does nothing, while any other
     * id replaces the image. Because the field is protected and non-final, a subclass can reassign
     * it and change which id is skipped.
     */
    protected int NULLNUMBER = 5566;

    /**
     * All three constructors funnel into init; built from code there is no attribute set and no
     * default style, so every hasValue check below fails and the inflated layout's own defaults
     * stay.
     */
    public _IftttGateway_Item(Context context) {
        super(context);
        init(null, 0);
    }

    public _IftttGateway_Item(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public _IftttGateway_Item(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The order matters: the layout must be inflated before any findViewById call, and all
     * attribute reads must finish before recycle, after which the TypedArray must not be touched.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable._Light_Item, defStyle, 0);

        inflate(getContext(), com.lormeto.SmartHome.R.layout.ifttt_gateway_device_list, this);

        rel_itemInfoBody = (RelativeLayout) findViewById(com.lormeto.SmartHome.R.id.itemInfoBody);
        img = (ImageView) findViewById(com.lormeto.SmartHome.R.id.img);
        txtTitle = (TextView) findViewById(com.lormeto.SmartHome.R.id.title);
        txtInfo = (TextView) findViewById(com.lormeto.SmartHome.R.id.info);
        txtStatus = (TextView) findViewById(com.lormeto.SmartHome.R.id.status);
        txtLoading = (TextView) findViewById(com.lormeto.SmartHome.R.id.tvLoading);
        // Returning true consumes every touch, so while the loading label is visible, presses on
        // the region it covers do not reach the views beneath it.
        txtLoading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        img_connectStatus = (ImageView) findViewById(com.lormeto.SmartHome.R.id.img_connectionStatus);
        img_status = (ImageView) findViewById(com.lormeto.SmartHome.R.id.img_status);
        cbx = (CheckBox) findViewById(com.lormeto.SmartHome.R.id.cbx);
        img_alarm = (ImageButton) findViewById(com.lormeto.SmartHome.R.id.img_alarm);
        img_more = (ImageView) findViewById(com.lormeto.SmartHome.R.id.img_more);
        img_arm_phone = (ImageButton) findViewById(com.lormeto.SmartHome.R.id.img_arm_phone);
        img_arm_alarm = (ImageButton) findViewById(com.lormeto.SmartHome.R.id.img_arm_alarm);
        img_arm_alarmphone = (ImageButton) findViewById(com.lormeto.SmartHome.R.id.img_arm_alarmphone);
        imgLineU = (ImageView) findViewById(com.lormeto.SmartHome.R.id.imgLineU);
        linbar = (LinearLayout) findViewById(com.lormeto.SmartHome.R.id.lin_bar);
        // The seek-bar container starts GONE so it takes no space in the row.
        linbar.setVisibility(GONE);
        seelbar = (SeekBar) findViewById(com.lormeto.SmartHome.R.id.seekbar);

        // Each drawable is read only when the attribute is present, since getDrawable would give
        // null and setCallback would then throw. setCallback(this) lets an animated or changing
        // drawable ask this view to redraw.
        if (a.hasValue(7)) {
            iconDrawable = a.getDrawable(
                    7);
            iconDrawable.setCallback(this);
        }

        if (a.hasValue(2)) {
            connectionDrawable = a.getDrawable(
                    2);
            connectionDrawable.setCallback(this);
        }

        if (a.hasValue(1)) {
            cbxDrawable = a.getDrawable(
                    1);
            cbxDrawable.setCallback(this);
        }

        if (a.hasValue(11)) {
            powerDrawable = a.getDrawable(
                    11);
            powerDrawable.setCallback(this);
        }

        // getString returns null for an absent attribute, so these fields may be null and are
        // checked before use below.
        titleString = a.getString(
                13);

        statusString = a.getString(
                12);

        infoString = a.getString(
                8);

        if (a.hasValue(10)) {
            moreDrawable = a.getDrawable(
                    10);
            moreDrawable.setCallback(this);
        }

        if (a.hasValue(9)) {
            lineUbackground = a.getDrawable(
                    9);
            lineUbackground.setCallback(this);
        }

        if (a.hasValue(0)) {
            bariconDrawable = a.getDrawable(
                    0);
            bariconDrawable.setCallback(this);
        }

        // The icon is set as image content, while the other drawables replace their views'
        // backgrounds.
        if (iconDrawable != null) {
            img.setImageDrawable(iconDrawable);
        }

        if (connectionDrawable != null) {
            img_connectStatus.setBackground(connectionDrawable);
        }

        if (cbxDrawable != null) {
            cbx.setBackground(cbxDrawable);
        }

        if (powerDrawable != null) {
            img_alarm.setBackground(powerDrawable);
        }

        if (titleString != null) {
            txtTitle.setText(titleString);
        }
        if (statusString != null) {
            txtStatus.setText(statusString);
        }
        if (infoString != null) {
            txtInfo.setText(infoString);
        }
        if (moreDrawable != null) {
            img_more.setBackground(moreDrawable);
        }
        if (lineUbackground != null) {
            imgLineU.setBackground(lineUbackground);
        }

        a.recycle();
    }

    /**
     * Listeners go on the info body container, not on the whole row.
     */
    protected void setItemInfoBodyOnClickListener(OnClickListener l) {
        if (rel_itemInfoBody != null)
            rel_itemInfoBody.setOnClickListener(l);
    }

    protected void setItemInfoBodyOnTouchListener(View.OnTouchListener l) {
        if (rel_itemInfoBody != null)
            rel_itemInfoBody.setOnTouchListener(l);
    }

    /**
     * GONE removes the label from layout, whereas the other show setters use INVISIBLE, which
     * keeps the view's space so neighbouring views do not shift.
     */
    protected void setLoadingShow(boolean isShow) {
        if (txtLoading != null)
            txtLoading.setVisibility(isShow ? VISIBLE : GONE);
    }

    protected void setIconShow(boolean isShow) {
        if (img != null)
            img.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setIconResources(int id) {
        if (img != null) {
            if (NULLNUMBER != id) {
                img.setImageResource(id);
            }
        }
    }

    /**
     * Visibility is applied even when id is NULLNUMBER; only the image change is skipped.
     */
    protected void setIconShowResources(boolean isShow, int id) {
        setIconShow(isShow);
        setIconResources(id);
    }

    protected void setConnectionShow(boolean isShow) {
        if (img_connectStatus != null)
            img_connectStatus.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * The connection indicator changes through its background rather than its image content.
     */
    protected void setConnectionResources(int id) {
        if (img_connectStatus != null) {
            if (NULLNUMBER != id) {
                img_connectStatus.setBackgroundResource(id);
            }
        }
    }

    protected void setConnectionShowResources(boolean isShow, int id) {
        setConnectionShow(isShow);
        setConnectionResources(id);
    }

    protected void setStatus(boolean isShow){
        img_status.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setCbxShow(boolean isShow) {
        if (cbx != null)
            cbx.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setCbxResources(int id) {
        if (cbx != null) {
            if (NULLNUMBER != id) {
                cbx.setBackgroundResource(id);
            }
        }
    }

    /**
     * CompoundButton fires its checked-change listener on programmatic changes too, so calling
     * this after setCbxOnCheckedChangeListener runs that listener if the state actually flips.
     */
    protected void setCbxChecked(boolean isChecked) {
        if (cbx != null)
            cbx.setChecked(isChecked);
    }

    protected void setCbxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        if (cbx != null)
            cbx.setOnCheckedChangeListener(l);
    }

    protected void setCbxOnTouchListener(View.OnTouchListener l) {
        if (cbx != null)
            cbx.setOnTouchListener(l);
    }

    /**
     * Show state is applied first, then the background unless id is NULLNUMBER.
     */
    protected void setCbxShowResources(boolean isShow, int id) {
        setCbxShow(isShow);
        setCbxResources(id);
    }

    protected void setImgAlarmShow(boolean isShow) {
        if (img_alarm != null)
            img_alarm.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setImgAlarmOnClickListener(OnClickListener l) {
        if (img_alarm != null)
            img_alarm.setOnClickListener(l);
    }

    protected void setImgArmPhoneOnClickListener(OnClickListener l) {
        if (img_arm_phone != null)
            img_arm_phone.setOnClickListener(l);
    }

    protected void setImgArmAlarmOnClickListener(OnClickListener l) {
        if (img_arm_alarm != null)
            img_arm_alarm.setOnClickListener(l);
    }

    protected void setImgArmAlarmPhoneOnClickListener(OnClickListener l) {
        if (img_arm_alarmphone != null)
            img_arm_alarmphone.setOnClickListener(l);
    }

    /**
     * Same sentinel rule as the other resource setters; the alarm button has no animation variant.
     */
    protected void setImgAlarmBackgroundResource(int id) {
        if (img_alarm != null) {
            if (NULLNUMBER != id) {
                img_alarm.setBackgroundResource(id);
            }
        }
    }

    /**
     * Background change and animation are independent: passing NULLNUMBER with an animation still
     * animates the current background. A null animation clears any animation attached to the
     * button.
     */
    protected void setImgArmPhoneBackgroundResource(int id, AlphaAnimation ani) {
        if (img_arm_phone != null) {
            if (NULLNUMBER != id) {
                img_arm_phone.setBackgroundResource(id);
            }
            if (ani != null) {
                img_arm_phone.startAnimation(ani);
            } else {
                img_arm_phone.setAnimation(null);
            }
        }
    }

    /**
     * Same rules as the phone arm button, applied to the alarm arm button.
     */
    protected void setImgArmAlarmBackgroundResource(int id, AlphaAnimation ani) {
        if (img_arm_alarm != null) {
            if (NULLNUMBER != id) {
                img_arm_alarm.setBackgroundResource(id);
            }
            if (ani != null) {
                img_arm_alarm.startAnimation(ani);
            } else {
                img_arm_alarm.setAnimation(null);
            }
        }
    }

    /**
     * Same rules again, for the combined alarm-and-phone arm button.
     */
    protected void setImgArmAlarmPhoneBackgroundResource(int id, AlphaAnimation ani) {
        if (img_arm_alarmphone != null) {
            if (NULLNUMBER != id) {
                img_arm_alarmphone.setBackgroundResource(id);
            }
            if (ani != null) {
                img_arm_alarmphone.startAnimation(ani);
            } else {
                img_arm_alarmphone.setAnimation(null);
            }
        }
    }

    /**
     * A null title is passed straight to the TextView, which shows no text.
     */
    protected void setTitleString(String title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    protected void setStatusString(String status){
        if (txtStatus != null) {
            txtStatus.setText(status);
        }
    }

    protected void setInfoString(String info){
        if (txtInfo != null) {
            txtInfo.setText(info);
        }
    }

    /**
     * The info line is shown for any non-null string and hidden (GONE, freeing its space) for
     * null, so callers pass null to drop the line rather than just blanking it.
     */
    protected void setTitleStatusInfoString(String title, String status, String info) {
        setTitleString(title);
        setStatusString(status);
        setInfoString(info);
        if(info != null)
            txtInfo.setVisibility(VISIBLE);
        else
            txtInfo.setVisibility(GONE);
    }

    protected void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        if (seelbar != null) {
            seelbar.setOnSeekBarChangeListener(l);
        }
    }

    /**
     * SeekBar clamps the value to its range and notifies any attached listener with fromUser set
     * to false.
     */
    protected void setSeekBarProgress(int progress) {
        if (seelbar != null) {
            seelbar.setProgress(progress);
        }
    }

    /**
     * Progress is set before the new listener is attached, so that listener is not called for this
     * initial value; a previously attached listener still is.
     */
    protected void setSeekBarProgressChangeListener(int progress, SeekBar.OnSeekBarChangeListener l) {
        setSeekBarProgress(progress);
        setOnSeekBarChangeListener(l);
    }

    /**
     * INVISIBLE keeps the more-indicator's space so the row layout does not change.
     */
    protected void setImgMoreShow(boolean isShow) {
        if (img_more != null)
            img_more.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * Only the icon view is exposed publicly; every other child is reached through the protected
     * setters.
     */
    public ImageView getImg() {
        return img;
    }
}
