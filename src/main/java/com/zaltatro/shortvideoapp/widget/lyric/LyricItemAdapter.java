/*
 * Binds lyric rows into list item views and colors each row by whether its position lies in the
 * inclusive range between highlightStart and highlightEnd. Callers set those two indices and read
 * back the time span they cover through getHighlightStartMs and getHighlightEndMs, which map
 * positions to row start and end times. The last row's end time can be replaced with setLastEndMs.
 */
package com.zaltatro.shortvideoapp.widget.lyric;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.shortvideoapp.R;

public class LyricItemAdapter extends BaseListAdapter<SvLyricItemEntity> {

    /**
     * Replacement end time for the final row; zero means none was set, so getRowEndMs falls back
     * to that row's own mRowEndMs.
     */
    private long lastEndMs;
    /**
     * With both indices at -1, no position satisfies start <= position <= end, so no row is
     * highlighted until the indices are set.
     */
    private int highlightStart = -1;
    private int highlightEnd = -1;

    public void setLastEndMs(long lastEndMs) {
        this.lastEndMs = lastEndMs;
    }

    public long getHighlightStartMs() {
        return getRowStartMs(highlightStart);
    }

    public long getHighlightEndMs() {
        return getRowEndMs(highlightEnd);
    }

    public long getRowStartMs(int position) {
        return getItem(position).mRowStartMs;
    }

    public long getRowEndMs(int position) {
        // the last row ends at the explicitly set end time, if one was set
        if (position == getData().size() - 1) {
            // Example: with 5 rows, position 4 returns lastEndMs if it is nonzero and the row's
            // mRowEndMs otherwise; positions 0 to 3 always return their own end.
            return lastEndMs == 0 ? getItem(position).mRowEndMs : lastEndMs;
        }
        return getItem(position).mRowEndMs;
    }

    public void setHighlightEnd(int highlightEnd) {
        this.highlightEnd = highlightEnd;
    }

    public void setHighlightStart(int highlightStart) {
        this.highlightStart = highlightStart;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LyricItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_cut_music_with_lyric_item, parent, false);
            holder = new LyricItemHolder(convertView);
        } else {
            // Recycled views find their holder under the keyed fx_item_tag slot, which the holder
            // constructor fills, so this cast needs views inflated by this adapter.
            holder = (LyricItemHolder) convertView.getTag(R.id.fx_item_tag);
        }
        holder.bind(getItem(position));
        holder.position = position;
        updateTextColor(position, holder);
        // The untyped tag is a separate slot from fx_item_tag, so replacing it with a per-position
        // string leaves the holder lookup intact.
        convertView.setTag("tag" + position);
        return convertView;
    }

    public void updateTextColor(int position, LyricItemHolder holder) {
        if (holder == null) {
            return;
        }
        // Both bounds are inclusive: with start 2 and end 4, rows 2, 3 and 4 get the first color
        // and every other row the second.
        if (highlightStart <= position && position <= highlightEnd)
            holder.lyricText.setTextColor(Color.parseColor("#FFFFDD22"));
        else
            holder.lyricText.setTextColor(Color.parseColor("#7FFFFFFF"));
    }

    /**
     * Caches the row's TextView and stores itself on the view under fx_item_tag when constructed;
     * position records the row it was last bound to.
     */
    public static class LyricItemHolder {
        int position;
        TextView lyricText;

        public LyricItemHolder(View view) {
            lyricText = (TextView) view.findViewById(R.id.sv_lyric_txt);
            view.setTag(R.id.fx_item_tag, this);
        }

        public void bind(SvLyricItemEntity entity) {
            if (entity != null) {
                lyricText.setText(entity.mRowLyric);
            }
        }
    }

}
