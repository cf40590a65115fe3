package com.zaltatro.fanxing.core.common.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a list of items; subclasses give getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final List<T> data = new ArrayList<>();

    public BaseListAdapter() {
    }

    /** Starts with the given items (none for null). */
    public BaseListAdapter(Collection<? extends T> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The adapter's own list. */
    public List<T> getData() {
        return data;
    }

    /** Replaces the items with the given ones (none for null) and refreshes the list. */
    public void setData(Collection<? extends T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends the items and refreshes the list. */
    public void addData(Collection<? extends T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Puts item at position (0 is the top) and refreshes the list. */
    public void insertItem(int position, T item) {
        data.add(Math.max(0, Math.min(position, data.size())), item);
        notifyDataSetChanged();
    }

    /** Removes the item at position, if there is one. */
    public void removeItem(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
        }
    }

    /** Removes every item and refreshes the list. */
    public void reset() {
        data.clear();
        notifyDataSetChanged();
    }
}
