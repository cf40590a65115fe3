/*
 * RecyclerView adapter that binds each row by handing the item at its position to its holder.
 * onBindViewHolder casts the holder to the item-holder type, and bindViewHolder runs the parent
 * binding first, then passes the holder extra and the item to the holder.
 */
package com.zaltatro.fanxing.core.common.base;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideo.common.base.BaseCallback;

/**
 * 代理Adapter
 */
public class DelegateViewAdapter<T, S extends BaseCallback.ItemHolder<T>> extends BaseCallback<T, RecyclerView.ViewHolder> {

    public DelegateViewAdapter() {
        super();
    }

    public int getLeadingItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders must be BaseCallback.ItemHolder instances, or this cast throws
        // ClassCastException.
        bindViewHolder((S) holder, position);
    }

    public void bindViewHolder(S holder, int position) {
        super.onBindViewHolder(holder, position);
        // A null holder skips item binding, but the parent binding above has already run.
        if (holder != null) {
            holder.setHolderExtra(getHolderExtra());
            holder.bind((T) getItem(position));
        }
    }

    public int getTrailingItemCount() {
        return 0;
    }
}
