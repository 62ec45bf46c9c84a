package com.lormeto.SmartHome.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** On/off switch; a tap toggles the checked state and the switch shows it (android.widget.Switch, its default style). */
public class SwitchButton extends Switch {
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
