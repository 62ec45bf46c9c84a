/*
 * Turns a list of text items into wheel row views. A subclass supplies the count and each item's
 * text. getItem inflates the row layout only when no view is passed in for reuse, then writes the
 * text into either the whole row or the child with id itemTextResource. notifyDataChangedEvent
 * calls onChanged on every observer added through registerDataSetObserver.
 */
package com.lormeto.SmartHome.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Wheel adapter that inflates itemResource and puts getItemText into its itemTextResource TextView. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    private final int itemResource;
    private int itemTextResource;
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
        // When itemTextResource is 0, the inflated root itself must be the TextView; otherwise the
        // child with that id must be one, or the cast below fails.
        View t = itemTextResource == 0 ? convertView : convertView.findViewById(itemTextResource);
        ((TextView) t).setText(getItemText(index));
        return convertView;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void notifyDataChangedEvent() {
        for (DataSetObserver o : observers) o.onChanged();
    }
}
