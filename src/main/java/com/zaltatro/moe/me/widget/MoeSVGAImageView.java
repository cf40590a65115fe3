package com.zaltatro.moe.me.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGAImageView;

public class MoeSVGAImageView extends SVGAImageView {

    public MoeSVGAImageView(Context context) {
        super(context);
    }

    public MoeSVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoeSVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MoeSVGAImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs startAnimation() only after the superclass has finished its own attach handling, and on every
        // attach, so it repeats whenever the view is re-added to a window.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
