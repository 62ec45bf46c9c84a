/*
 * get makes a new holder only when the list offers no recycled row. The new holder inflates the
 * layout and tags the row with itself, so from then on the row's tag returns the same holder.
 * getView looks up a child by id once and caches it in a SparseArray, so later calls for that id
 * skip findViewById. The setters cast the cached view to the type they need and return this for
 * chaining.
 */
package com.lormeto.SmartHome.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

/** Row holder for CommonAdapter: caches the row's child views by id. */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled row's holder comes from the tag set in the constructor.
        return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = convertView.findViewById(id);
            // An id that isn't found is searched for again on each call, since a stored null reads
            // the same as no entry.
            views.put(id, v);
        }
        return (T) v;
    }

    public ViewHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public ViewHolder setVisible(int id, boolean visible) {
        // Hidden views use GONE, so they take no space in the row.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setChecked(int id, boolean checked) {
        ((CompoundButton) getView(id)).setChecked(checked);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener l) {
        getView(id).setOnClickListener(l);
        return this;
    }

    public ViewHolder setOnCheckChangedListener(int id, CompoundButton.OnCheckedChangeListener l) {
        ((CompoundButton) getView(id)).setOnCheckedChangeListener(l);
        return this;
    }

    public ViewHolder setOnTouchListener(int id, View.OnTouchListener l) {
        getView(id).setOnTouchListener(l);
        return this;
    }
}
