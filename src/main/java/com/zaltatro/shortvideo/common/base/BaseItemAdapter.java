package com.zaltatro.shortvideo.common.base;

import android.widget.BaseAdapter;

/**
 * A list adapter that reports clicks on its items itself, with the item's position.
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        /**
         * realPosition: the row of the list that was clicked; adapterPosition: the item's
         * position in the adapter of the items.
         */
        void onItemClick(int realPosition, int adapterPosition);
    }

    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
