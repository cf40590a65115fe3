package com.zaltatro.shortvideo.common.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the short video list adapters: keeps the rows in {@link #dataList}, hands every holder
 * the adapter's holder extra, and reports a row's click to the item click listener.
 */
public abstract class BaseCallback<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> dataList = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private Object holderExtra;

    /** A row's view and its adapter position. */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /** A row holder that shows one item. */
    public static class ItemHolder<T> extends RecyclerView.ViewHolder {

        private Object holderExtra;

        public ItemHolder(View itemView) {
            super(itemView);
        }

        public void bind(T item) {
        }

        public void setHolderExtra(Object holderExtra) {
            this.holderExtra = holderExtra;
        }

        public Object getHolderExtra() {
            return holderExtra;
        }
    }

    public void setData(List<T> data) {
        dataList = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return dataList;
    }

    /** The row at position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setHolderExtra(Object holderExtra) {
        this.holderExtra = holderExtra;
    }

    public Object getHolderExtra() {
        return holderExtra;
    }

    /** Sends the row's clicks to the item click listener, when one is set. */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if (holder == null) {
            return;
        }
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && itemClickListener != null) {
                        itemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }
}
