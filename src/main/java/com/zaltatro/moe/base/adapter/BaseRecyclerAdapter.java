/*
 * Backs a RecyclerView with a list of items and pairs each list edit with the matching
 * fine-grained notify call, unless notifyOnChange has been turned off. Subclasses build holders in
 * createViewHolder. onCreateViewHolder builds one LayoutInflater from the first parent it sees,
 * reuses it after that, and wires the click and long-click listeners onto each new holder's root
 * view. A holder created while a listener is null never gets a handler for it, so listeners should
 * be set before the list is laid out.
 */
package com.zaltatro.moe.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<T> items = new ArrayList<>();
    /**
     * When false, every edit below changes the list silently and the caller must notify the
     * adapter itself.
     */
    private boolean notifyOnChange = true;
    private LayoutInflater inflater;

    public BaseRecyclerAdapter() {
    }

    public BaseRecyclerAdapter(List<T> items) {
        // A null list becomes Collections.emptyList(). Any other list is kept by reference, so
        // outside edits to it change what is shown without any notify.
        this.items = items == null ? Collections.<T>emptyList() : items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VH onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        final VH holder = createViewHolder(inflater, parent, viewType);

        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder when the click happens, not captured at
                    // creation, because a recycled holder is rebound to other positions over time.
                    itemClickListener.onItemClick(parent, v, holder.getLayoutPosition(), holder.getItemId());
                }
            });
        }

        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's result is handed back to the view, so returning true consumes
                    // the long press and no click follows it.
                    return itemLongClickListener.onItemLongClick(parent, v, holder.getLayoutPosition(), holder.getItemId());
                }
            });
        }

        return holder;
    }

    /**
     * Called from onCreateViewHolder with the adapter's cached inflater. The holder returned here
     * is the one whose itemView gets the click wiring.
     */
    protected abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private OnItemLongClickListener itemLongClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * 数据变化时是否刷新列表
     */
    public void setNotifyOnChange(boolean notifyChange) {
        this.notifyOnChange = notifyChange;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> list) {
        // The new list is taken by reference. A full notifyDataSetChanged is sent because no
        // per-item difference is computed.
        items = list == null ? Collections.<T>emptyList() : list;
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * 获取本地数据。
     */
    protected List<T> getItems() {
        return items;
    }

    /**
     * 获取本地数据的副本。
     * 对副本当元素的添加/删除不会对当前Adapter生效。
     * 如要更新Adapter的数据及UI显示，应调用#replaceAll(Collection)
     */
    public List<T> getItemsCopy() {
        return new ArrayList<>(items);
    }

    public boolean add(T object) {
        // The old size is the index the appended item lands at. With 3 items, the new one sits at
        // 3 and notifyItemInserted(3) is sent.
        int size = items.size();
        if (items.add(object)) {
            if (notifyOnChange)
                notifyItemInserted(size);
            return true;
        }
        return false;
    }

    public void add(int position, T value) {
        items.add(position, value);
        if (notifyOnChange)
            notifyItemInserted(position);
    }

    public T removeAt(int position) {
        T removedValue = items.remove(position);
        if (notifyOnChange)
            notifyItemRemoved(position);
        return removedValue;
    }

    public T setItem(int position, T value) {
        T oldValue = items.set(position, value);
        if (notifyOnChange)
            notifyItemChanged(position);
        return oldValue;
    }

    public boolean addAll(Collection<? extends T> collection) {
        if (collection == null)
            return false;
        int size = items.size();
        if (items.addAll(collection)) {
            if (notifyOnChange)
                notifyItemRangeInserted(size, collection.size());
            return true;
        }
        return false;
    }

    /**
     * 替换所有数据为指定的数据集
     */
    public void replaceAll(Collection<? extends T> collection) {
        // The current list is emptied in place rather than swapped, so a list passed in through
        // the constructor or setItems is cleared as well.
        items.clear();
        if (collection != null && !collection.isEmpty())
            items.addAll(collection);
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    public void clear() {
        // An already empty list is neither cleared nor notified.
        if (items.size() > 0) {
            items.clear();
            if (notifyOnChange)
                notifyDataSetChanged();
        }
    }
}
