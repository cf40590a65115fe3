/*
 * One tile of the user's own opus grid, built in code: the cover fills the tile, the play count
 * sits at the bottom start, and two badges sit at the top corners, hidden at first. Callers fill
 * and show these children through the getters. The cover is also what getTargetWebpImageView
 * returns, so the base class animates that view.
 */
package com.zaltatro.shortvideoapp.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

/**
 * One opus in the user's own grid: the cover (animated while on screen), the play count at the
 * bottom and the label badges at the top.
 */
public class MineOpusItemView extends AbsGiftItemView {

    private SVFrescoImageView imageView;
    private TextView numTv;
    private ImageView starState;
    private ImageView cgcState;

    /**
     * All three constructors call init, so the children exist however the view is inflated or
     * built.
     */
    public MineOpusItemView(Context context) {
        super(context);
        init(context);
    }

    public MineOpusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MineOpusItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // It is added first so it is drawn under the text and the badges added after it.
        imageView = new SVFrescoImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        numTv = new TextView(context);
        numTv.setTextColor(0xFFFFFFFF);
        addView(numTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        // No image is set here, so callers set one through getStarState and make it visible.
        starState = new ImageView(context);
        starState.setVisibility(GONE);
        addView(starState, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        // Unlike starState, this badge always has the same drawable and callers only toggle
        // whether it shows.
        cgcState = new ImageView(context);
        cgcState.setImageResource(R.drawable.dk_pub_label_img_cases_70x30);
        cgcState.setVisibility(GONE);
        addView(cgcState, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public SVFrescoImageView getImageView() {
        return imageView;
    }

    public TextView getNumTv() {
        return numTv;
    }

    public ImageView getStarState() {
        return starState;
    }

    public ImageView getCgcState() {
        return cgcState;
    }

    /**
     * The target is given by the caller and can be a view other than this tile's cover. The
     * skin_cover color shows until the image loads.
     */
    public void setImage(String url, SVFrescoImageView target) {
        ImageLoader.with(target).load(url).placeholder(R.color.skin_cover).show();
    }

    @Override
    public SVFrescoImageView getTargetWebpImageView() {
        return imageView;
    }
}
