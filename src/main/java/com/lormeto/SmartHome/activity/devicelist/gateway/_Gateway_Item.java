/*
 * Builds one gateway row as a RelativeLayout that inflates its layout into itself and applies
 * styled XML attributes once at construction. After that, subclasses change each part through
 * protected setters. init runs in a fixed order: inflate, look up the child views, read drawables
 * and strings from the TypedArray, push them onto the views, then recycle the array. Most setters
 * skip a view that findViewById did not find, and the resource setters skip an id equal to
 * NULLNUMBER. Combined setters such as setCbxShowResources only call the single setters in
 * sequence.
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

public class _Gateway_Item extends RelativeLayout {

	/**
	 * Sentinel resource id: every setter taking resId leaves the current image in place when given
	 * 5566, while the method's other arguments still take effect.
	 */
	protected int NULLNUMBER = 5566;

	private RelativeLayout rel_itemInfoBody;
	private Context mContext;
	private ImageView img;
	private ImageButton reconnect;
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
	private ImageButton img_arm_phone_animation;
	private ImageButton img_arm_alarm;
	private ImageButton img_arm_alarmphone;

	private ImageView imgLineU;
	private LinearLayout linbar;
	private SeekBar seelbar;

	private Drawable iconDrawable;
	private Drawable moreDrawable;
	private Drawable connectionDrawable;
	private Drawable cbxDrawable;
	private Drawable powerDrawable;
	private Drawable lineUbackground;
	private Drawable lineDbackground;
	private Drawable bariconDrawable;

	private String titleString;
	private String statusString;
	private String infoString;

	/**
	 * Each constructor stores the context and runs init; this one passes null attributes and style
	 * 0, so no attribute has a value and only the layout's own content shows.
	 */
	public _Gateway_Item(Context context) {
		super(context);
		mContext = context;
		init(null, 0);
	}

	public _Gateway_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs, 0);
	}

	public _Gateway_Item(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs, defStyle);
	}

	/**
	 * The layout must be inflated before any findViewById, and every TypedArray read must come
	 * before the recycle at the end, after which the array must not be used.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		// Attributes come from the _Light_Item styleable of com.tutk.SmartHome.R. The layout and
		// ids come from com.lormeto.SmartHome.R. The numeric indexes below are positions in that
		// styleable, so reordering its attributes changes what each index reads.
		final TypedArray typedArray = getContext()
				.obtainStyledAttributes(attrs,
						R.styleable._Light_Item,
						defStyle, 0);

		/* 載入佈局 */
		inflate(getContext(),
				com.lormeto.SmartHome.R.layout.gateway_device_list, this);

		/* 設置元件 */
		rel_itemInfoBody = (RelativeLayout) findViewById(com.lormeto.SmartHome.R.id.itemInfoBody);
		img = (ImageView) findViewById(com.lormeto.SmartHome.R.id.img);
		reconnect = (ImageButton) findViewById(com.lormeto.SmartHome.R.id.reconnect);
		txtTitle = (TextView) findViewById(com.lormeto.SmartHome.R.id.title);
		txtInfo = (TextView) findViewById(com.lormeto.SmartHome.R.id.info);
		txtStatus = (TextView) findViewById(com.lormeto.SmartHome.R.id.status);

		txtLoading = (TextView) findViewById(com.lormeto.SmartHome.R.id.tvLoading);
		// The loading overlay consumes every touch by returning true, so while it is visible taps
		// do not reach the views behind it in this row.
		txtLoading.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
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
		seelbar = (SeekBar) findViewById(com.lormeto.SmartHome.R.id.seekbar);

		/* 設置元件屬性 */
		if (typedArray.hasValue(7)) {
			// Each drawable is read only when its attribute is present; setCallback(this) lets the
			// drawable ask this view to redraw it or schedule its animation frames.
			iconDrawable = typedArray.getDrawable(7);
			iconDrawable.setCallback(this);
		}

		if (typedArray.hasValue(2)) {
			connectionDrawable = typedArray.getDrawable(2);
			connectionDrawable.setCallback(this);
		}

		if (typedArray.hasValue(1)) {
			cbxDrawable = typedArray.getDrawable(1);
			cbxDrawable.setCallback(this);
		}

		if (typedArray.hasValue(11)) {
			powerDrawable = typedArray.getDrawable(11);
			powerDrawable.setCallback(this);
		}

		// getString returns null when the attribute is absent; the null checks below then keep the
		// layout's own text.
		titleString = typedArray.getString(13);

		statusString = typedArray.getString(12);

		infoString = typedArray.getString(8);

		if (typedArray.hasValue(10)) {
			moreDrawable = typedArray.getDrawable(10);
			moreDrawable.setCallback(this);
		}

		if (typedArray.hasValue(9)) {
			lineUbackground = typedArray.getDrawable(9);
			lineUbackground.setCallback(this);
		}
		if (typedArray.hasValue(0)) {
			bariconDrawable = typedArray.getDrawable(0);
			bariconDrawable.setCallback(this);
		}
		/* 初始化元件狀態及顯示 */
		// set default value and paint color

		if (iconDrawable != null)
			img.setImageDrawable(iconDrawable);

		// Apart from the icon, which is set as an image, each present drawable is applied as a
		// view background.
		if (connectionDrawable != null)
			img_connectStatus.setBackground(connectionDrawable);

		if (cbxDrawable != null)
			cbx.setBackground(cbxDrawable);

		if (powerDrawable != null)
			img_alarm.setBackground(powerDrawable);

		if (titleString != null)
			txtTitle.setText(titleString);

		if (statusString != null)
			txtStatus.setText(statusString);

		if (infoString != null)
			txtInfo.setText(infoString);

		if (moreDrawable != null)
			img_more.setBackground(moreDrawable);

		if (lineUbackground != null)
			imgLineU.setBackground(lineUbackground);

		typedArray.recycle();
	}

	/** 設置 item body 的 OnClickListener */
	protected void setItemInfoBodyOnClickListener(OnClickListener onClickListener) {
		if (rel_itemInfoBody != null)
			rel_itemInfoBody.setOnClickListener(onClickListener);
	}

	/** 設置 item body 的 OnTouchListener */
	protected void setItemInfoBodyOnTouchListener(OnTouchListener onTouchListener) {
		if (rel_itemInfoBody != null)
			rel_itemInfoBody.setOnTouchListener(onTouchListener);
	}

	/** 設置 Loading View 狀態 */
	protected void setLoadingShow(boolean isShow) {
		// Hiding uses GONE, so the overlay gives up its space; the icon, connection, status,
		// checkbox, alarm, refresh and more setters use INVISIBLE, which keeps the space and the
		// row's layout fixed.
		if (txtLoading != null)
			txtLoading.setVisibility(isShow ? VISIBLE : GONE);
	}

	/** 設置 Icon 狀態 */
	protected void setIconShow(boolean isShow) {
		if (img != null)
			img.setVisibility(isShow ? VISIBLE : INVISIBLE);
	}

	/** 設置 Icon 圖片 */
	protected void setIconResources(int resId) {
		// The icon image changes only when resId differs from NULLNUMBER; visibility is handled
		// separately by setIconShow.
		if (img != null && resId != NULLNUMBER) {
			img.setImageResource(resId);
		}
	}

	/** 設置 Icon 狀態及圖片 */
	protected void setIconShowResources(boolean isShow, int resId) {
		// Visibility is applied first, then the image, which NULLNUMBER keeps.
		setIconShow(isShow);
		setIconResources(resId);
	}

	/** 設置 連接 狀態圖示 狀態 */
	protected void setConnectionShow(boolean isShow) {
		if (img_connectStatus != null)
			img_connectStatus.setVisibility(isShow ? VISIBLE : INVISIBLE);
	}

	/** 設置 連接 狀態圖示 圖片 */
	protected void setConnectionResources(int resId) {
		// Sets the indicator's background, not an image, matching how init applies the connection
		// drawable.
		if (img_connectStatus != null && resId != NULLNUMBER)
			img_connectStatus.setBackgroundResource(resId);
	}

	/** 設置 連接 狀態圖示 狀態 及圖片 */
	protected void setConnectionShowResources(boolean isShow, int resId) {
		setConnectionShow(isShow);
		setConnectionResources(resId);
	}

	/** 設置 Status 狀態 */
	protected void setStatus(boolean isShow) {
		img_status.setVisibility(isShow ? VISIBLE : INVISIBLE);
	}

	/** 設置 CheckBox 狀態 */
	protected void setCbxShow(boolean isShow) {
		if (cbx != null)
			cbx.setVisibility(isShow ? VISIBLE : INVISIBLE);
	}

	/** 設置 CheckBox 圖片 */
	protected void setCbxResources(int resId) {
		// The checkbox image is its background, as in init; NULLNUMBER keeps it.
		if (cbx != null && resId != NULLNUMBER)
			cbx.setBackgroundResource(resId);
	}

	/**
	 * Changing the checked state fires any listener already set through
	 * setCbxOnCheckedChangeListener, so set the state before attaching a listener when no callback
	 * is wanted.
	 */
	protected void setCbxChecked(boolean isCheck) {
		if (cbx != null)
			cbx.setChecked(isCheck);
	}

	protected void setCbxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		if (cbx != null)
			cbx.setOnCheckedChangeListener(listener);
	}

	protected void setCbxOnTouchListener(OnTouchListener onTouchListener) {
		if (cbx != null)
			cbx.setOnTouchListener(onTouchListener);
	}

	/** 設置 CheckBox 狀態及圖片 */
	protected void setCbxShowResources(boolean isShow, int resId) {
		setCbxShow(isShow);
		setCbxResources(resId);
	}

	/** 設置 Alarm 狀態 */
	protected void setImgAlarmShow(boolean isShow) {
		if (img_alarm != null)
			img_alarm.setVisibility(isShow ? VISIBLE : INVISIBLE);
	}

	/** 設置 Alarm 的 OnClickListener */
	protected void setImgAlarmOnClickListener(OnClickListener onClickListener) {
		if (img_alarm != null)
			img_alarm.setOnClickListener(onClickListener);
	}

	/**
	 * Like the other listener setters except the refresh one, a null listener is passed straight
	 * to the button.
	 */
	protected void setImgArmPhoneOnClickListener(OnClickListener onClickListener) {
		if (img_arm_phone != null)
			img_arm_phone.setOnClickListener(onClickListener);
	}

	protected void setImgArmAlarmOnClickListener(OnClickListener onClickListener) {
		if (img_arm_alarm != null)
			img_arm_alarm.setOnClickListener(onClickListener);
	}

	protected void setImgArmAlarmPhoneOnClickListener(OnClickListener onClickListener) {
		if (img_arm_alarmphone != null)
			img_arm_alarmphone.setOnClickListener(onClickListener);
	}

	/**
	 * Only the background changes; visibility and listener come from the sibling setters.
	 */
	protected void setImgAlarmBackgroundResource(int resId) {
		if (img_alarm != null && resId != NULLNUMBER)
			img_alarm.setBackgroundResource(resId);
	}

	/**
	 * Image and animation are independent: NULLNUMBER keeps the current background while a
	 * non-null animation still starts, and a null animation clears the one set on the button
	 * whatever resId is.
	 */
	protected void setImgArmPhoneBackgroundResource(int resId, AlphaAnimation alphaAnimation) {
		if (img_arm_phone != null) {
			if (resId != NULLNUMBER)
				img_arm_phone.setBackgroundResource(resId);

			if (alphaAnimation != null)
				img_arm_phone.startAnimation(alphaAnimation);
			else {
				img_arm_phone.setAnimation(null);
			}
		}
	}

	/**
	 * Same rules as setImgArmPhoneBackgroundResource, applied to img_arm_alarm.
	 */
	protected void setImgArmAlarmBackgroundResource(int resId, AlphaAnimation alphaAnimation) {
		if (img_arm_alarm != null) {
			if (resId != NULLNUMBER)
				img_arm_alarm.setBackgroundResource(resId);

			if (alphaAnimation != null)
				img_arm_alarm.startAnimation(alphaAnimation);
			else {
				img_arm_alarm.setAnimation(null);
			}
		}
	}

	/**
	 * Same rules again, applied to img_arm_alarmphone.
	 */
	protected void setImgArmAlarmPhoneBackgroundResource(int resId, AlphaAnimation alphaAnimation) {
		if (img_arm_alarmphone != null) {
			if (resId != NULLNUMBER)
				img_arm_alarmphone.setBackgroundResource(resId);

			if (alphaAnimation != null)
				img_arm_alarmphone.startAnimation(alphaAnimation);
			else {
				img_arm_alarmphone.setAnimation(null);
			}
		}
	}

	/** 設置 Alarm 狀態、設置OnClickListener、圖示 */
	protected void setImgAlarmShowOnClickListenerBackgroundResource(boolean isShow,
			OnClickListener onClickListener, int resId) {
		// Applied in order: visibility, then listener, then background, which NULLNUMBER leaves
		// unchanged.
		setImgAlarmShow(isShow);
		setImgAlarmOnClickListener(onClickListener);
		setImgAlarmBackgroundResource(resId);
	}

	/** 設置 Refresh 狀態 */
	protected void setImgRefreshShow(boolean isShow) {
		if (reconnect != null) {
			reconnect.setVisibility(isShow ? VISIBLE : INVISIBLE);
		}
	}

	/** 設置 Refresh 的 OnClickListener */
	protected void setImgRefreshOnClickListener(OnClickListener onClickListener) {
		// A null listener is ignored here, so this setter cannot remove a listener already on the
		// refresh button.
		if (reconnect != null && onClickListener != null)
			reconnect.setOnClickListener(onClickListener);
	}

	/** 設置 Refresh 圖示 */
	protected void setImgRefreshBackgroundResource(int resId) {
		if (reconnect != null && resId != NULLNUMBER)
			reconnect.setBackgroundResource(resId);
	}

	/** 設置 TextView Title 顯示 */
	protected void setTitleString(String titleString) {
		// TextView shows null as empty text, so a null title clears the label instead of keeping
		// the old one.
		if (txtTitle != null)
			txtTitle.setText(titleString);
	}

	/** 設置 TextView Status 顯示 */
	protected void setStatusString(String statusString) {
		if (txtStatus != null)
			txtStatus.setText(statusString);
	}

	/** 設置 TextView Info 顯示 */
	protected void setInfoString(String infoString) {
		if (txtInfo != null)
			txtInfo.setText(infoString);
	}

	/** 設置 TextView Title、Status、Info */
	protected void setTitleStatusInfoString(String titleString, String statusString,
			String infoString) {
		// All three texts are written even when null; only info also changes visibility.
		setTitleString(titleString);
		setStatusString(statusString);
		setInfoString(infoString);

		// A null info hides the line with GONE so the row closes the gap; any non-null string,
		// even an empty one, shows it.
		if (infoString != null)
			txtInfo.setVisibility(View.VISIBLE);
		else
			txtInfo.setVisibility(View.GONE);
	}

	/** 設置 OnSeekBarChangeListener */
	protected void setOnSeekBarChangeListener(
			SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		if (seelbar != null)
			seelbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}

	/** 設置 SeekBar Progress */
	protected void setSeekBarProgress(int progress) {
		// setProgress clamps to the bar's range and, when the value changes, calls the attached
		// listener with fromUser false.
		if (seelbar != null)
			seelbar.setProgress(progress);
	}

	/** 設置 SeekBar Progress 及 OnSeekBarChangeListener */
	protected void setSeekBarProgressChangeListener(int progress,
			SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		// Progress is set before the new listener is attached, so that listener is not called for
		// this value; a listener attached earlier still is.
		setSeekBarProgress(progress);
		setOnSeekBarChangeListener(onSeekBarChangeListener);
	}

	/** 設置 More Image 狀態 */
	protected void setImgMoreShow(boolean isShow) {
		if (img_more != null)
			img_more.setVisibility(isShow ? VISIBLE : INVISIBLE);
	}

	/** 取得 Icon */
	public ImageView getImg() {
		// Returns the icon view itself, so callers can change it beyond what the icon setters
		// offer.
		return img;
	}

}
