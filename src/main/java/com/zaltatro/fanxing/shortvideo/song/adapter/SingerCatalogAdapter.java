/*
 * Lists the flattened singers of a SingerIndex, one TextView per row. A row counts as a letter
 * header when the index's positions map gives that row for the singer's letter; headers get a
 * smaller grey style and cannot be tapped, and all other rows are singers. getPositionForLetter
 * maps a letter to its header row. Rows show only after setIndex, and each new index refreshes the
 * list.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.song.entity.Singer;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerIndex;

/** Singer catalog rows: a letter header row before each letter's singers. */
public class SingerCatalogAdapter extends BaseAdapter {
    private static final int TYPE_LETTER = 0;
    private static final int TYPE_SINGER = 1;

    private final Activity activity;
    /**
     * Null until setIndex; every lookup treats a null index or null lists as empty.
     */
    private SingerIndex index;
    /** Recording length handed on from the caller; -1 when there is none. */
    private int recordDuration = -1;

    public SingerCatalogAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setIndex(SingerIndex index) {
        this.index = index;
        notifyDataSetChanged();
    }

    /** Row of the letter's header, or 0 (the top) for a letter that has no group. */
    public int getPositionForLetter(String letter) {
        if (index == null || index.positions == null) {
            return 0;
        }
        Integer position = index.positions.get(letter);
        // With positions {A=0, B=5}, "B" returns 5 and "C" returns 0.
        return position != null ? position : 0;
    }

    @Override
    public int getCount() {
        return index == null || index.singers == null ? 0 : index.singers.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range rows give null, so getItemViewType and getView cope without throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return index.singers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Singer singer = (Singer) getItem(position);
        // A singer is a header only if its letter's header row is this very row: with positions
        // {A=0}, row 0 with letter A is a header and row 1 with letter A is a singer.
        Integer header = singer != null && index.positions != null ? index.positions.get(singer.singerLetter) : null;
        // Comparing the Integer with an int unboxes it, so values are compared rather than
        // references.
        return header != null && header == position ? TYPE_LETTER : TYPE_SINGER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        boolean letter = getItemViewType(position) == TYPE_LETTER;
        // Styling happens only when a view is made; since getViewTypeCount is 2, a recycled view
        // comes from a row of the same type and already has that style.
        if (text == null) {
            text = new TextView(activity);
            float density = activity.getResources().getDisplayMetrics().density;
            // 12 dp of side padding in pixels, e.g. 24 px at density 2.0; headers get 4 dp above
            // and below, singers 12 dp.
            int h = (int) (12 * density);
            text.setPadding(h, (int) ((letter ? 4 : 12) * density), h, (int) ((letter ? 4 : 12) * density));
            text.setTextSize(letter ? 13 : 16);
            text.setTextColor(letter ? Color.GRAY : Color.BLACK);
            text.setBackgroundColor(letter ? 0xFFEEEEEE : Color.WHITE);
        }
        Singer singer = (Singer) getItem(position);
        text.setText(singer != null ? singer.name : "");
        return text;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled so they take no clicks.
        return getItemViewType(position) == TYPE_SINGER;
    }
}
