/*
 * Contract a wheel view uses to count items, build or reuse row views, and register for
 * data-change callbacks.
 */
package com.lormeto.SmartHome.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();
    View getItem(int index, View convertView, ViewGroup parent);
    void registerDataSetObserver(DataSetObserver observer);
}
