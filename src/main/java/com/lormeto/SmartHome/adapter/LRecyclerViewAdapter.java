/*
 * Creating, binding and counting all go to the inner adapter. On each bind the wrapper adds a
 * click listener that reports the view and its current adapter position. Of the inner adapter's
 * notices only the full-change one is forwarded, as notifyDataSetChanged.
 */
package com.lormeto.SmartHome.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeto.SmartHome.view.OnItemClickListener;

/** Wraps an adapter, passes on its change notices, and reports row taps to an OnItemClickListener. */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter inner;
    private OnItemClickListener listener;

    public LRecyclerViewAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        inner.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so a row moved since binding reports where it is
            // now; the listener is read then too, so it may be set after binding.
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount();
    }
}
