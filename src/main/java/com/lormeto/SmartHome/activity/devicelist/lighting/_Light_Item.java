/*
 * Builds a list row for a lighting device by inflating _lighting_item into itself and exposing
 * setters for its parts: icon, connection indicator, checkbox, power button, title, status and
 * info text, a "more" image, a divider line and a seek bar. Initial drawables and texts can come
 * from styled XML attributes, which are read once in init. The setters check that their view was
 * found before touching it, and the image setters skip the call when given NULLNUMBER, so callers
 * can change visibility without changing the picture. The combined setters just call the single
 * setters in a fixed order.
 */
package com.lormeto.SmartHome.activity.devicelist.lighting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.SmartHome.R;

public class _Light_Item extends RelativeLayout  {
	/**
	 * Sentinel resource ID: image setters leave the current image unchanged when passed this
	 * value, so setCbxResources(NULLNUMBER) keeps the old background.
	 */
	protected int NULLNUMBER = 5566;//這數字沒意義
	
	/**
	 * Child views are looked up in init after inflation; an ID missing from the layout leaves its
	 * field null, which the setters check before use.
	 */
	private RelativeLayout rel_itemInfoBody; 
	private ImageView  img, img_connectStatus,img_power,img_more ,  imgLineU ;
	private CheckBox cbx;
	private TextView txtTitle , txtStatus , txtInfo;
	private LinearLayout linbar;
	private SeekBar seelbar;
	
	/**
	 * Drawables and texts read from the styled attributes; each is null when its attribute is
	 * absent.
	 */
	private Drawable iconDrawable, connectionDrawable, cbxDrawable   ,  lineUbackground , lineDbackground , powerDrawable ,moreDrawable ,  bariconDrawable  ;
	private String titleString,statusString,infoString ;
	/**
	 * All three constructors end in init; when the row is created from code, attrs is null and the
	 * style is 0.
	 */
	public _Light_Item(Context context) {
		super(context);
		init(null, 0);
	}

	public _Light_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public _Light_Item(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	
	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes (indices into R.styleable._Light_Item)
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable._Light_Item, defStyle, 0);
		 
        // Inflates with this view as the root and attaches the children, so the findViewById calls
        // below find the row's children.
        LayoutInflater.from(getContext()).inflate(com.lormeto.SmartHome.R.layout._lighting_item, this); 
        
        
        rel_itemInfoBody			= (RelativeLayout) findViewById(com.lormeto.SmartHome.R.id.itemInfoBody);
        img							= (ImageView) findViewById(com.lormeto.SmartHome.R.id.img);
        img_connectStatus			= (ImageView) findViewById(com.lormeto.SmartHome.R.id.img_connectionStatus);
        cbx 						= (CheckBox) findViewById(com.lormeto.SmartHome.R.id.cbx);
        img_power					= (ImageView) findViewById(com.lormeto.SmartHome.R.id.power_button_list);

        txtTitle					= (TextView) findViewById(com.lormeto.SmartHome.R.id.title);
        txtStatus					= (TextView) findViewById(com.lormeto.SmartHome.R.id.status);
        txtInfo						= (TextView) findViewById(com.lormeto.SmartHome.R.id.info);
        
        img_more					= (ImageView) findViewById(com.lormeto.SmartHome.R.id.img_more);
        imgLineU					= (ImageView) findViewById(com.lormeto.SmartHome.R.id.imgLineU);

        
        linbar						= (LinearLayout) findViewById(com.lormeto.SmartHome.R.id.lin_bar);
        
        seelbar						= (SeekBar) findViewById(com.lormeto.SmartHome.R.id.seekbar);
        
		// Each drawable is read only if its attribute is set, because getDrawable would return
		// null and setCallback would then throw.
		if (a.hasValue(7)) {
			iconDrawable = a.getDrawable(7);
			iconDrawable.setCallback(this);
		}
		
		if (a.hasValue(2)) {
			connectionDrawable = a.getDrawable(2);
			connectionDrawable.setCallback(this);
		}
		
		
		if (a.hasValue(1)) {
			cbxDrawable = a.getDrawable(1);
			cbxDrawable.setCallback(this);
		}

		if (a.hasValue(11)) {
			powerDrawable = a.getDrawable(11);
			powerDrawable.setCallback(this);
		}

		// getString returns null for unset attributes, and the null checks below then keep the
		// layout's own text.
		titleString =   a.getString(13);
	    statusString = a.getString(12);
		infoString  =  a.getString(8);
		
		if (a.hasValue(10)) {
			moreDrawable = a.getDrawable(10);
			moreDrawable.setCallback(this);
		}
		if (a.hasValue(9)) {
			lineUbackground = a.getDrawable(9);
			lineUbackground.setCallback(this);
		}
		 
		if (a.hasValue(0)) {
			bariconDrawable = a.getDrawable(0);
			bariconDrawable.setCallback(this);
		}
		
		
		// Only attributes that were given override the inflated layout; the icon sets the image
		// content, while the others set backgrounds.
		if(null!=iconDrawable)img.setImageDrawable(iconDrawable);
		
		if(null!=connectionDrawable)img_connectStatus.setBackground(connectionDrawable);
		if(null!=cbxDrawable)cbx.setBackground(cbxDrawable);
		if(null!=powerDrawable)img_power.setBackground(powerDrawable);
		
		if(null!=titleString)txtTitle.setText(titleString);
		if(null!=statusString)txtStatus.setText(statusString);
		if(null!=infoString)txtInfo.setText(infoString);
		
		if(null!=moreDrawable)img_more.setBackground(moreDrawable);
		if(null!=lineUbackground)imgLineU.setBackground(lineUbackground);

		a.recycle();


		}
	protected void setItemInfoBodyOnClickListener(OnClickListener onclick) {
		if(null!=rel_itemInfoBody)rel_itemInfoBody.setOnClickListener(onclick);
	}
	protected void setItemInfoBodyOnTouchListener(OnTouchListener onTouch){
		if(null!=rel_itemInfoBody)rel_itemInfoBody.setOnTouchListener(onTouch);
	}
	
	//Visible 設定
	protected void setIconShow(boolean ConnectState){
		// INVISIBLE keeps the icon's space in the layout, so neighbouring views do not shift.
		if(null!=img)img.setVisibility(ConnectState?VISIBLE:INVISIBLE);
	}
	//icon 圖片設定
	protected void setIconResources(int ConnectResources){
		if(null!=img){
			if(ConnectResources != NULLNUMBER){
				img.setImageResource(ConnectResources);
			}
		}
	}
	//icon visible 和 圖片設定
	protected void setIconShowResources(boolean ConnectState , int ConnectResources){
		setIconShow(ConnectState);
		setIconResources(ConnectResources);
	}
	
	//Visible 設定
	protected void setConnectionShow(boolean ConnectState){
		if(null!=img_connectStatus)img_connectStatus.setVisibility(ConnectState?VISIBLE:INVISIBLE);
	}
	//圖片設定
	protected void setConnectionResources(int ConnectResources){
		if(null!=img_connectStatus){
			if(ConnectResources != NULLNUMBER){
				img_connectStatus.setBackgroundResource (ConnectResources);
			}
		}

	}
	//visible 和 圖片設定
	protected void setConnectionShowResources(boolean ConnectState , int ConnectResources){
		setConnectionShow(ConnectState);
		setConnectionResources(ConnectResources);
	}
	
	//cbx visible 設定
	protected void setCbxShow (boolean state){
		if(null!=cbx)cbx.setVisibility(state?VISIBLE:INVISIBLE);
	}

	//cbx 圖片設定
	protected void setCbxResources (int resources){
		if(null!=cbx){
			if(resources != NULLNUMBER){
				cbx.setBackgroundResource (resources);
			}
		}
	}
	
	//cbx checked
	protected void setCbxChecked (boolean checked){
		if(null!=cbx)cbx.setChecked(checked);
	}
	//cbx checked listener
	protected void setCbxOnCheckedChangeListener (CompoundButton.OnCheckedChangeListener onCbxChecked){
		if(null!=cbx)cbx.setOnCheckedChangeListener(onCbxChecked);
	}
		
	protected void setCbxOnTouchListener(OnTouchListener onTouch){
		if(null!=cbx)cbx.setOnTouchListener(onTouch);
	}
	
	//cbx visible 和 圖片設定
	protected void setCbxShowResources(boolean state , int resources){
		setCbxShow(state);
		setCbxResources(resources);
	}
	

	
	//電源鍵visible 設定
	protected void setImgPowerShow(boolean powerState){
		if(null!=img_power)img_power.setVisibility(powerState?VISIBLE:INVISIBLE);
	}
	//電源鍵 onclick 設定
	protected void setImgPowerOnClickListener(OnClickListener onlisten){
		if(null!=img_power)img_power.setOnClickListener(onlisten);
	}
	//電源鍵 圖片設定
	protected void setImgPowerBackgroundResource(int powerResources){
		if(null!=img_power){
			if(powerResources != NULLNUMBER){
				img_power.setBackgroundResource (powerResources);
			}
		}
	}
	//電源鍵 visible 設定和 onclick listen 和圖片設定
	protected void setImgPowerShowOnClickListenerBackgroundResource(boolean powerState,OnClickListener onlisten,int powerResources){
		setImgPowerShow(powerState);
		setImgPowerOnClickListener(onlisten);
		setImgPowerBackgroundResource(powerResources);
	}
	
	//Title 設定
	protected void setTitleString(String strTitle){
		if(null!=txtTitle)txtTitle.setText(strTitle);
	}
	//Status 設定
	protected void setStatusString(String strStatus){
		if(null!=txtStatus)txtStatus.setText(strStatus);
	}
	//Info 設定
	protected void setInfoString(String strInfo){
		if(null!=txtInfo)txtInfo.setText(strInfo);
	}
	//Title Status Info 設定
	protected void setTitleStatusInfoString(String strTitle ,String strStatus ,String strInfo){
		setTitleString(strTitle);
		setStatusString(strStatus);
		setInfoString(strInfo);

		
		// The info text is set to GONE when null so it takes no space; the visibility of the title
		// and status views is not changed here.
		if(null!=strInfo)txtInfo.setVisibility(VISIBLE);
		else txtInfo.setVisibility(GONE);
	}
	
	
	//seekbar 監聽事件
	protected void setOnSeekBarChangeListener (SeekBar.OnSeekBarChangeListener seekbarOnSeekBarChangeListener){
		if(null!=seelbar)seelbar.setOnSeekBarChangeListener(seekbarOnSeekBarChangeListener);
	}
	//seekbar 等級
	protected void setSeekBarProgress (int progress){
		if(null!=seelbar)seelbar.setProgress(progress);
	}

	//seekbar 監聽事件和seekbar等級設定
	protected void setSeekBarProgressChangeListener (int progress , SeekBar.OnSeekBarChangeListener seekbarOnSeekBarChangeListener){
		setSeekBarProgress(progress);
		setOnSeekBarChangeListener(seekbarOnSeekBarChangeListener);
	}
	
	
	protected void setImgMoreShow(boolean moreState){
		if(null!=img_more)img_more.setVisibility(moreState?VISIBLE:INVISIBLE);
	}
	
	/**
	 * Gives callers direct access to the icon view for changes beyond what setIconResources
	 * offers.
	 */
	public ImageView getImg(){
		return img;
	}
	
}
