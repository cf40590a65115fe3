package com.zaltatro.moe.videoupload.localvideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A cell of the local video grid, filled from the adapter's item at a position.
 */
public abstract class LocalVideoViewHolder extends RecyclerView.ViewHolder {

    public LocalVideoViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);
}
