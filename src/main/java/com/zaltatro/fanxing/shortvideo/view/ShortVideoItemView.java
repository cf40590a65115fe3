/*
 * Builds a video cell in code: a vertical column holding a frame with the cover image and a
 * bottom-left row of play and like counts, then the title, then a row with avatar, name and
 * distance. The fields keep each child so a list adapter can fill them through the getters.
 * loadCover is the image helper for covers, and getTargetWebpImageView hands the cover view to the
 * parent class.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.video.utils.ImageLoader;

/**
 * One video cell of a video list: the cover with the play and like counts over its bottom edge,
 * the title, and the author's avatar, name and distance. The children are built here.
 */
public class ShortVideoItemView extends AbsGiftItemView {
    private SVFrescoImageView coverPhotoIv;
    private TextView playNumsTv;
    private TextView likeNumsTv;
    private TextView titleTv;
    private SimpleDraweeView authorAvatarIv;
    private TextView authorNameTv;
    private TextView distanceTv;

    public ShortVideoItemView(Context context) {
        this(context, null);
    }

    public ShortVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One 4dp spacing, converted once, pads the counts row, the title and the author row.
        int pad = dp(4);

        FrameLayout cover = new FrameLayout(context);
        coverPhotoIv = new SVFrescoImageView(context);
        // The cover fills the width at a fixed 200dp height; the counts row is added after it, so
        // it draws on top.
        cover.addView(coverPhotoIv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
        LinearLayout counts = new LinearLayout(context);
        counts.setPadding(pad, pad, pad, pad);
        playNumsTv = label(context, Color.WHITE, 12);
        likeNumsTv = label(context, Color.WHITE, 12);
        // Only a left gap separates the like count from the play count.
        likeNumsTv.setPadding(dp(8), 0, 0, 0);
        counts.addView(playNumsTv);
        counts.addView(likeNumsTv);
        cover.addView(counts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        column.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleTv = label(context, Color.BLACK, 14);
        // The title is the only 14sp label, so label leaves it multi-line, and this caps it at two
        // lines.
        titleTv.setMaxLines(2);
        titleTv.setPadding(pad, pad, pad, 0);
        column.addView(titleTv);

        LinearLayout author = new LinearLayout(context);
        author.setGravity(Gravity.CENTER_VERTICAL);
        author.setPadding(pad, pad, pad, pad);
        authorAvatarIv = new SimpleDraweeView(context);
        author.addView(authorAvatarIv, new LinearLayout.LayoutParams(dp(20), dp(20)));
        authorNameTv = label(context, Color.DKGRAY, 12);
        authorNameTv.setPadding(pad, 0, pad, 0);
        // Zero width with weight 1 lets the name take the room left between the avatar and the
        // distance, so the distance keeps its natural width at the right end.
        author.addView(authorNameTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        distanceTv = label(context, Color.GRAY, 12);
        author.addView(distanceTv);
        column.addView(author);
    }

    private TextView label(Context context, int color, int sp) {
        TextView text = new TextView(context);
        text.setTextColor(color);
        text.setTextSize(sp);
        // Only 14sp text may wrap; every 12sp label is single-line.
        text.setSingleLine(sp != 14);
        return text;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 4dp at density 2.75 is 11 + 0.5 = 11.5, truncated to 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Loads a cover into the given view; an empty url leaves the placeholder colour. */
    public void loadCover(String url, SimpleDraweeView view) {
        // Any SimpleDraweeView can be passed, not only this cell's cover.
        ImageLoader.with(view).load(url).placeholder(R.color.fx_sv_img_emtry).show();
    }

    public SimpleDraweeView getCoverPhotoIv() {
        return coverPhotoIv;
    }

    @Override
    public SVFrescoImageView getTargetWebpImageView() {
        // This is the same view that getCoverPhotoIv returns, typed as the animated image view the
        // overridden method declares.
        return coverPhotoIv;
    }

    public TextView getPlayNumsTv() {
        return playNumsTv;
    }

    public TextView getLikeNumsTv() {
        return likeNumsTv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public SimpleDraweeView getAuthorAvatarIv() {
        return authorAvatarIv;
    }

    public TextView getAuthorNameTv() {
        return authorNameTv;
    }

    public TextView getDistanceTv() {
        return distanceTv;
    }
}
