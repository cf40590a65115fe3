/*
 * Shows catalog names as tabs, one single-line centred TextView per catalog, drawn from the
 * adapter's own copy of the list given to setData. The mode, duration and filter values are fixed
 * at construction and do not change how a cell is drawn.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.song.entity.AudioCatalog;

import java.util.ArrayList;
import java.util.List;

/** The catalog tabs of the song choice page, one cell per catalog name. */
public class TabAdapter extends BaseAdapter {
    private final Context context;
    private final int audioMode;
    private final int recordDuration;
    private final int audioFilter;
    /**
     * Owned copy: setData clears it and copies in, so later changes to the caller's list show only
     * after setData runs again.
     */
    private final List<AudioCatalog> data = new ArrayList<>();

    public TabAdapter(Context context, int audioMode, int recordDuration, int audioFilter) {
        this.context = context;
        this.audioMode = audioMode;
        this.recordDuration = recordDuration;
        this.audioFilter = audioFilter;
    }

    public void setData(List<AudioCatalog> catalogs) {
        data.clear();
        // A null list leaves no tabs rather than failing.
        if (catalogs != null) {
            data.addAll(catalogs);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Position must lie between 0 and getCount() - 1; otherwise get throws.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        // Styling is applied only to a new view; a recycled cell already has it, and the text is
        // set again on every call.
        if (text == null) {
            text = new TextView(context);
            // 10 dp in pixels, e.g. 20 px at density 2.0.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(0xFFF2F2F2);
        }
        text.setText(data.get(position).name);
        return text;
    }
}
