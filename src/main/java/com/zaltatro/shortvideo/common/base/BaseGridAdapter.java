package com.zaltatro.shortvideo.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows the items of a wrapped adapter in a list as a grid: each list row is a horizontal row of
 * columnCount items. Subclasses fill a row with fillRow; a click on an item is reported with the
 * row and the item's position in the wrapped adapter.
 *
 * @param <A> the adapter of the items
 */
public abstract class BaseGridAdapter<A extends BaseAdapter> extends BaseItemAdapter {

    protected final Context mContext;
    protected int columnCount = 1;
    private final A wrappedAdapter;

    public BaseGridAdapter(Context context, A adapter) {
        this.mContext = context;
        this.wrappedAdapter = adapter;
    }

    public A getWrappedAdapter() {
        return wrappedAdapter;
    }

    /** The number of rows. */
    @Override
    public int getCount() {
        int items = wrappedAdapter.getCount();
        int columns = Math.max(1, columnCount);
        return (items + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The view type of a row is that of its first item. */
    @Override
    public int getItemViewType(int position) {
        int first = position * Math.max(1, columnCount);
        return first < wrappedAdapter.getCount() ? wrappedAdapter.getItemViewType(first) : 0;
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
        }
        return fillRow(position, row, parent);
    }

    /** Puts the items of the row itemRowIndex into rowView and returns it. */
    protected abstract ViewGroup fillRow(int itemRowIndex, View rowView, ViewGroup rootView);

    /** Fills the columns of the row from absItemPos on with empty cells of the same width. */
    protected void fillEmptyCells(ViewGroup row, int absItemPos) {
        int filled = absItemPos % Math.max(1, columnCount);
        while (row.getChildCount() > filled) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        for (int column = filled; column < columnCount; column++) {
            View empty = new View(mContext);
            empty.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            empty.setVisibility(View.INVISIBLE);
            row.addView(empty);
        }
    }

    /** Gives the item an equal share of the row's width. */
    protected void resetItemLayoutParams(ViewGroup rootView, View childView) {
        childView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Space of margin between the columns, and below each row when there are several columns. */
    protected void applyItemSpacing(View childView, int absItemPos, int columnCount, int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
        int column = absItemPos % Math.max(1, columnCount);
        params.leftMargin = column == 0 ? 0 : margin / 2;
        params.rightMargin = column == columnCount - 1 ? 0 : margin / 2;
        params.bottomMargin = columnCount > 1 ? margin : 0;
        childView.setLayoutParams(params);
    }

    /** Makes a click on the item report its row and position. */
    protected void bindItemPosition(View childView, final int itemRowIndex, final int absItemPos) {
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(itemRowIndex, absItemPos);
                }
            }
        });
    }
}
