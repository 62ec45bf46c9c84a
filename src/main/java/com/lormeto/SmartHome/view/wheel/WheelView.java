/*
 * A vertical list of the adapter's item views with a highlighted current item. setViewAdapter
 * watches the adapter and rebuilds. rebuild reuses the child at each index, appends new views,
 * drops extras, sets backgrounds and makes each tap call setCurrentItem. setCurrentItem notifies
 * listeners and then rebuilds to move the highlight.
 */
package com.lormeto.SmartHome.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lormeto.SmartHome.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/** A vertical list of the adapter's items; tapping one makes it the current item. */
public class WheelView extends LinearLayout {
    private WheelViewAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Must come before anything that rebuilds, since rebuild reads the adapter without a null
     * check.
     */
    public void setViewAdapter(WheelViewAdapter a) {
        adapter = a;
        a.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { rebuild(); }
        });
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener l) {
        listeners.add(l);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // No adapter, an out-of-range index or the same index changes nothing, so listeners only
        // hear real changes.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        // Listeners run before the highlight is redrawn.
        for (OnWheelChangedListener l : listeners) l.onChanged(this, old, index);
        rebuild();
    }

    private void rebuild() {
        int n = adapter.getItemsCount();
        for (int i = 0; i < n; i++) {
            // Passing the existing child lets the adapter reuse it instead of creating a new view.
            View v = adapter.getItem(i, i < getChildCount() ? getChildAt(i) : null, this);
            // A reused view is already attached; only a new one is appended.
            if (v.getParent() == null) addView(v);
            final int idx = i;
            v.setOnClickListener(x -> setCurrentItem(idx));
            v.setBackgroundColor(i == currentItem ? Color.LTGRAY : Color.TRANSPARENT);
        }
        // Drops children left over from a longer earlier list.
        if (getChildCount() > n) removeViews(n, getChildCount() - n);
    }
}
