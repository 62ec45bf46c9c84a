package com.lormeto.SmartHome.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 的 ViewHolder 基类，缓存子 View
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {
    //界面view
    private SparseArray<View> views;

    public SuperViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    /**
     * 获取界面中的View
     * @param viewId viewId
     * @param <T> <T>
     * @return <T>
     */
    public <T extends View> T getView(int viewId) {
        // The first call for an id runs findViewById and caches the result, so later binds skip
        // the tree search.
        View view = views.get(viewId);
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        // This cast is unchecked. If T does not match the actual view type, the ClassCastException
        // surfaces at the caller's assignment.
        return (T) view;
    }
}
