package com.lormeto.SmartHome.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView with a pull-to-refresh switch; refreshing by pull is not offered, so it stays off. */
public class LRecyclerView extends RecyclerView {
    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
    }
}
