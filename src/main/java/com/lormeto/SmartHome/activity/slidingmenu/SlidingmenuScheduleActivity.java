/*
 * Shows the schedule menu, with one button for smart plugs and one for radiators. A button is
 * enabled only when AllDeviceList reports at least one accessory of its type. An enabled button
 * opens Activity_Schedule_List and passes that kind's class code in the "dev_classcode" extra.
 */
package com.lormeto.SmartHome.activity.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.ClassCode;
import com.lormeto.SmartHome.R;

import java.util.ArrayList;

public class SlidingmenuScheduleActivity extends Activity {
	private Button button_smartplug;
	private Button button_radiator;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature is requested before setContentView and hidden at once, because
		// the layout supplies its own title bar.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_slidingmenu_schedule);
		setupActionBar();
		button_smartplug = (Button)findViewById(R.id.button_smartplug);
		button_radiator = (Button)findViewById(R.id.button_radiator);
		// 有对应设备时才启用按钮
		ArrayList<AccessoryType> TypeList = new ArrayList<AccessoryType>();
		TypeList.add(AccessoryType.PLUG);
		// When there is no plug accessory, the button gets the disabled drawable and its listener
		// is cleared, so a tap does nothing.
		if(AllDeviceList.getAcclist(TypeList).size() > 0){
			button_smartplug.setBackgroundResource(R.drawable.btn_smartplug_n);
			button_smartplug.setOnClickListener(scheduleClick);
		}else{
			button_smartplug.setBackgroundResource(R.drawable.btn_smartplug_d);
			button_smartplug.setOnClickListener(null);
		}
		
		ArrayList<AccessoryType> TypeList2 = new ArrayList<AccessoryType>();
		TypeList2.add(AccessoryType.Radiator_ZhongHan);
		// The radiator button gets the same check against radiator accessories.
		if(AllDeviceList.getAcclist(TypeList2).size() > 0){
			button_radiator.setBackgroundResource(R.drawable.btn_raditor_n);
			button_radiator.setOnClickListener(scheduleClick);
		}else{
			button_radiator.setBackgroundResource(R.drawable.btn_raditor_d);
			button_radiator.setOnClickListener(null);
		}
	}

	/**
	 * Because this is set up as a field, it already exists when onCreate attaches it to the
	 * buttons. It tells the buttons apart by view ID, and both branches store a short class code
	 * under "dev_classcode", differing only in which ClassCode they send.
	 */
	View.OnClickListener scheduleClick = view -> {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.button_smartplug:
                bundle.putShort("dev_classcode", (short) ClassCode.TUTK_Plug.getValue());
                intent.putExtras(bundle);
                startActivity(intent.setClass(SlidingmenuScheduleActivity.this, Activity_Schedule_List.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.button_radiator:
                bundle.putShort("dev_classcode", (short) ClassCode.Radiator_ZhongHan.getValue());
                intent.putExtras(bundle);
                startActivity(intent.setClass(SlidingmenuScheduleActivity.this, Activity_Schedule_List.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    };

	private void setupActionBar() {
		RelativeLayout title_bar_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
		TextView textView =(TextView)title_bar_layout.findViewById(R.id.bar_text);
		// The title comes from a string resource, whereas Activity_SensorItems takes its title
		// from the intent.
		textView.setText(getText(R.string.txtAdvanced_Setting_Schedule));
		textView.setTextSize(20);

		bar_left_btn = (ImageButton) title_bar_layout.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_back_n);
		// Back finishes the screen with a slide-right animation, the reverse of the slide-left
		// used when the schedule list opens.
		bar_left_btn.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        });

		bar_right_btn = (ImageButton) title_bar_layout.findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
	}
}
