/*
 * Builds its children in code, with no layout file: a vertical LinearLayout holding a cover image
 * and then three texts. Each text is kept to one line and cut with an ellipsis at the end. The
 * getters give callers direct access to the four views so they can fill them.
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
 * One music video in a list: its cover with the play count on it, then its title and author.
 * The adapters size the cover and fill the views.
 */
public class SVDayMvItemView extends LinearLayout {

    private final SVFrescoImageView coverIv;
    private final TextView playNumsTv;
    private final TextView titleTv;
    private final TextView authorTv;

    public SVDayMvItemView(Context context) {
        // Passes null attributes, so only the properties set in code apply.
        this(context, null);
    }

    public SVDayMvItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        coverIv = new SVFrescoImageView(context);
        // The cover fills the width; with WRAP_CONTENT its height depends on what is loaded into
        // it or on params a caller sets later.
        addView(coverIv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The order of these calls sets the order on screen: grey 11 sp play count, black 14 sp
        // title, grey 12 sp author, all below the cover.
        playNumsTv = addText(context, Color.GRAY, 11);
        titleTv = addText(context, Color.BLACK, 14);
        authorTv = addText(context, Color.GRAY, 12);
    }

    /**
     * setTextSize(float) takes scaled pixels (sp). Each text fills the width and is appended after
     * the views already in the layout, so the order of calls matters.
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

    public TextView getPlayNumsTv() {
        return playNumsTv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getAuthorTv() {
        return authorTv;
    }
}
