package com.lormeto.SmartHome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The group screen's vertical scroller around its member list and camera strip. */
public class VerticalScrollView extends ScrollView {
	public VerticalScrollView(Context c, AttributeSet a) { super(c, a); }
}
