/*
 * Shows an icon above a text label as one vertical unit. The constructors read text, text size,
 * image and icon size from XML attributes into fields, then inflate the child layout and find both
 * children. onFinishInflate pushes those fields into the children and sizes the icon. Each setter
 * updates its field and its child together. setEnabled dims both children to half alpha, and
 * setChecked switches the icon's drawable state.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

public class SvTextImageView extends LinearLayout {
    /**
     * These are state sets for the icon's drawable. setChecked uses only the checked set and
     * passes null otherwise.
     */
    public static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    public static final int[] UNCHECKED_STATE_SET = {
        -android.R.attr.state_checked
    };
    private TextView textView;
    private ImageView imageView;
    private CharSequence text;
    private int textSize;
    private Drawable srcDrawable;
    private boolean checked;
    private int iconWidth;
    private int iconHeight;

    public SvTextImageView(Context context) {
        this(context, null);
    }

    public SvTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr, 0);
        initView(context);
    }

    public SvTextImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Defaults are set first: empty text, 11sp in pixels, and wrap-content for both icon sides.
     * The loop visits only attributes actually present and overrides the matching default.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SvTextImageView, defStyleAttr, defStyleRes);
        int N = a.getIndexCount();
        text = "";
        // For example, at a scale density of 3 this gives 33 pixels.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics());
        iconWidth = iconHeight = -2; // LayoutParam.WRAP_CONTENT = -2
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.SvTextImageView_android_text) {
                text = a.getText(attr);
            } else if (attr == R.styleable.SvTextImageView_android_textSize) {
                textSize = a.getDimensionPixelSize(attr, textSize);
            } else if (attr == R.styleable.SvTextImageView_android_src) {
                srcDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.SvTextImageView_sv_icon_width) {
                iconWidth = a.getDimensionPixelSize(attr, iconWidth);
            } else if (attr == R.styleable.SvTextImageView_sv_icon_height) {
                iconHeight = a.getDimensionPixelSize(attr, iconHeight);
            }
        }
        // The TypedArray must not be used after it is recycled.
        a.recycle();
    }

    private void initView(Context context) {
        // The child views are looked up right after the layout is inflated. The attribute values
        // are applied in onFinishInflate, which the framework calls after this view is inflated
        // from XML.
        View.inflate(context, R.layout.sv_text_image_view_layout, this);
        imageView = (ImageView) findViewById(R.id.sv_ti_iv);
        textView = (TextView) findViewById(R.id.sv_ti_tv);
        // This goes through the override below, which forces VERTICAL.
        setOrientation(VERTICAL);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.sv_ti_iv);
        textView = (TextView) findViewById(R.id.sv_ti_tv);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        imageView.setImageDrawable(srcDrawable);
        // The icon is resized only when both sides are positive pixel sizes. Wrap-content (-2) or
        // a missing attribute on either side keeps the layout's own size. The params are edited in
        // place before the first layout pass.
        if (iconWidth > 0 && iconHeight > 0) {
            LinearLayout.LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            if (lp != null) {
                lp.height = iconHeight;
                lp.width = iconWidth;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both children go from alpha 1.0 to 0.5 when disabled. They must already exist, so this
        // relies on initView having run.
        textView.setAlpha(enabled ? 1.0f : 0.5f);
        textView.setEnabled(enabled);
        imageView.setEnabled(enabled);
        imageView.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void setText(CharSequence text) {
        this.text = text;
        textView.setText(this.text);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // TextView's one-argument setTextSize reads this value as sp, and getTextSize returns it
        // as passed.
        textView.setTextSize(this.textSize);
    }

    public void setSrcDrawable(Drawable srcDrawable) {
        this.srcDrawable = srcDrawable;
        imageView.setImageDrawable(this.srcDrawable);
    }

    public CharSequence getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    public Drawable getSrcDrawable() {
        return srcDrawable;
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Unchecked passes null, so the icon falls back to the view's own states. The true flag
        // merges the checked state into them.
        imageView.setImageState(checked ? CHECKED_STATE_SET : null, true);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
