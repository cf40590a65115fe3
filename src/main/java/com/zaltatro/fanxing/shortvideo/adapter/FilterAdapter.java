/*
 * List adapter over FilterController. The count and the cell text both come from the controller.
 * Each cell is a padded single-line TextView built in code, and it is recoloured on every bind by
 * comparing its position with the controller's selected index.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;

/** The filter list of the beauty panel: one cell per filter, the selected one highlighted. */
public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final FilterController filterController;

    public FilterAdapter(Context context, FilterController filterController) {
        this.context = context;
        this.filterController = filterController;
    }

    @Override
    public int getCount() {
        return filterController.getCount();
    }

    @Override
    public Object getItem(int position) {
        return filterController.getName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are cast to TextView, which holds because this adapter creates no other
        // kind of cell.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(context);
            // 8 dp converted to pixels; at a density of 2.0 this gives 16 px on each side.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
        }
        // Colours are set on every bind, not only on creation, so a recycled cell drops the
        // highlight of its earlier position.
        boolean selected = position == filterController.getSelectedFilterIndex();
        text.setText(filterController.getName(position));
        text.setTextColor(selected ? Color.BLACK : Color.WHITE);
        // The selected cell gets an opaque yellow background, and the others get translucent black
        // with alpha 0x66.
        text.setBackgroundColor(selected ? 0xFFFFD600 : 0x66000000);
        return text;
    }
}
