package com.zaltatro.fanxing.core.widget.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a WheelView: each row is the item layout (or a plain TextView when there is none)
 * with the item's text in its text view. Subclasses give the count and the texts.
 */
public abstract class BaseWheelTextAdapter {

    /** Told when the rows have changed. */
    interface DataObserver {
        void onDataChanged();
    }

    private final Context context;
    private final int itemResource;
    private int itemTextResource;
    private final List<DataObserver> observers = new ArrayList<>();

    /**
     * itemResource is the row layout (0 for a plain TextView), itemTextResource the id of the
     * TextView in it (0 when the row itself is the TextView).
     */
    protected BaseWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** Redraws the wheels that show this adapter. */
    public void notifyDataChanged() {
        for (DataObserver observer : new ArrayList<>(observers)) {
            observer.onDataChanged();
        }
    }

    void registerObserver(DataObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    void unregisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    /** The row of index, reusing convertView when given. */
    View getItem(int index, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = itemResource != 0
                    ? LayoutInflater.from(context).inflate(itemResource, parent, false)
                    : new TextView(context);
        }
        TextView text = itemTextResource != 0 ? (TextView) row.findViewById(itemTextResource)
                : (row instanceof TextView ? (TextView) row : null);
        if (text != null) {
            text.setText(getItemText(index));
        }
        return row;
    }
}
