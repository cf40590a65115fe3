package com.zaltatro.shortvideo.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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

    /**
     * Sets a grid cell's margins so that spanCount columns share margin of space between them
     * equally and each row has margin below it.
     */
    public static void applyItemSpacing(View itemView, int position, int spanCount, int margin) {
        if (!(itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        int columns = Math.max(1, spanCount);
        int column = Math.max(0, position) % columns;
        params.leftMargin = column * margin / columns;
        params.rightMargin = margin - (column + 1) * margin / columns;
        params.bottomMargin = margin;
        itemView.setLayoutParams(params);
    }

    /** A row's view and its adapter position. */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /** A row holder that shows one item. */
    public static class ItemHolder<T> extends RecyclerView.ViewHolder {

        protected final Context context;
        private Object holderExtra;
        private ItemClickListener listener;
        protected int itemPosition;

        /** The holder's view left the window; it may be attached again. */
        public void onDetached() {
        }

        /** The holder is recycled; what it holds for its item is freed. */
        public void onRecycled() {
        }

        public ItemHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
        }

        public void bind(T item) {
        }

        public void setItemPosition(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        public void setHolderExtra(Object holderExtra) {
            this.holderExtra = holderExtra;
        }

        public Object getHolderExtra() {
            return holderExtra;
        }

        /** The adapter's item click listener, handed over on bind; holders cast it to their own kind. */
        public ItemClickListener getListener() {
            return listener;
        }

        /** Reports clicks on the row to the listener with the row's adapter position; null stops them. */
        public void setOnItemClickListener(final ItemClickListener listener) {
            if (listener == null) {
                itemView.setOnClickListener(null);
                return;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    public void setData(List<T> data) {
        dataList = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /** Appends a page of rows after the current ones. */
    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = dataList.size();
        dataList.addAll(data);
        notifyItemRangeInserted(start, data.size());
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

    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    /** Rows shown above the data; the data row at index i sits at position i plus this. */
    public int getHeaderCount() {
        return 0;
    }

    /** Drops the data row at position without notifying; the caller sends the notification. */
    public void removeItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            dataList.remove(position);
        }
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

    /** Makes the holder for a row of the view type; adapters that create their own override this. */
    public ItemHolder<?> createItemHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException("no holder for view type " + viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return (VH) createItemHolder(parent, viewType);
    }

    /** Hands the item click listener to the row, and sends it the row's clicks unless the row has its own. */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof ItemHolder) {
            ((ItemHolder<?>) holder).listener = itemClickListener;
            ((ItemHolder<?>) holder).setHolderExtra(holderExtra);
            ((ItemHolder<?>) holder).setItemPosition(position);
        }
        // A row that handles its own clicks keeps them.
        if (itemClickListener != null && !holder.itemView.hasOnClickListeners()) {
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
