/*
 * Lays out one song entry in code as a vertical LinearLayout: a full-width cover, then a name text
 * and a count text, each kept to one line with an ellipsis at the end. Callers reach the three
 * views through the getters and fill them.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * One song of the music-video lists: its cover, then its name and how many videos use it.
 */
public class SVMusicInfoChildItemView extends LinearLayout {

    private final SVFrescoImageView coverIv;
    private final TextView nameTv;
    private final TextView countTv;

    public SVMusicInfoChildItemView(Context context) {
        this(context, null);
    }

    public SVMusicInfoChildItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        coverIv = new SVFrescoImageView(context);
        // The cover's height wraps its content, so it follows the loaded image or params a caller
        // sets later.
        addView(coverIv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The name is added before the count, so it sits directly under the cover, in black 13 sp;
        // the count follows below in grey 11 sp.
        nameTv = addText(context, Color.BLACK, 13);
        countTv = addText(context, Color.GRAY, 11);
    }

    /**
     * The size is in sp, as setTextSize(float) expects. Each text is appended to the end of the
     * layout and fills its width.
     */
    private TextView addText(Context context, int color, float sp) {
        TextView text = new TextView(context);
        text.setTextColor(color);
        text.setTextSize(sp);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    public SVFrescoImageView getCoverIv() {
        return coverIv;
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public TextView getCountTv() {
        return countTv;
    }
}
