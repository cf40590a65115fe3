/*
 * RelativeLayout that builds its own children in code. A default cover picture fills the whole
 * view, and an empty vertical LinearLayout is added after it, so it is drawn on top. maxWidth is
 * fixed at construction as the screen width minus 32 dp.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;

public class MoeBigImgView extends RelativeLayout {

    private int maxWidth;

    private LinearLayout contentLayout;
    private ImageView coverImage;

    public MoeBigImgView(Context context) {
        // Passes a null AttributeSet, so readAttributes is skipped.
        super(context, null);
        initWithAttributes(null);
    }

    public MoeBigImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttributes(attrs);
    }

    private void initWithAttributes(AttributeSet attrs) {
        if (attrs != null)
            readAttributes(attrs);

        // Computed after the attributes are read and before the children are created, using the
        // screen size at construction time.
        maxWidth = ScreenUtils.getScreenWidth(getContext()) - DimenUtils.dpToPx(getContext(), 32.0F);

        initViews();
    }

    /**
     * Protected and called from the constructors, so a subclass override runs before that
     * subclass's own fields are initialized.
     */
    protected void initViews() {
        coverImage = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // CENTER_INSIDE centers the default picture and only scales it down, never up, inside the
        // full-size image.
        coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        coverImage.setImageResource(R.drawable.cover_default_pic);
        coverImage.setLayoutParams(params);
        addView(coverImage);

        contentLayout = new LinearLayout(getContext());
        params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(params);
        addView(contentLayout);
    }



    private void readAttributes(AttributeSet attrs) {

    }

}
