package com.lormeto.SmartHome.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** On/off switch; a click toggles the checked state (CompoundButton). */
public class SwitchButton extends CompoundButton {
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
