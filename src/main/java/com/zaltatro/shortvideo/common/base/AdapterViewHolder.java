package com.zaltatro.shortvideo.common.base;

import android.view.View;

/**
 * The holder of a list adapter's row view. It puts itself on the row as the view's tag, so a
 * recycled row gives its holder back through getTag.
 *
 * @param <A> the adapter, which the holder reads its state from
 * @param <T> the row's data
 */
public abstract class AdapterViewHolder<A, T> {

    protected final A adapter;
    protected final View itemView;

    public AdapterViewHolder(A adapter, View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
        itemView.setTag(this);
    }
}
