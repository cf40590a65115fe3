/*
 * Produces a centred, pulsing ripple effect. initAttributes reads the ripple settings and adds
 * rippleAmount invisible ImageViews, each sized to the ripple diameter and centred. It then builds
 * one AnimatorSet that scales each copy up and fades it out, with the copies started at even steps
 * across one duration. startRippleAnimation shows the copies and runs the set once. The animating
 * flag is cleared by the set's end listener, which stops a second start from overlapping a running
 * one. The one-argument constructor skips all of this setup.
 */
package com.zaltatro.fanxing.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;

public class RippleLayout extends RelativeLayout {
    /**
     * The drawable shown by each ripple when rb_ripple_resource_id is not given.
     */
    private static final int defaultRippleRes = R.drawable.fx_ripple_default_bg;
    /**
     * True from the start of the set until the AnimatorSet ends.
     */
    private boolean animating = false;

    private int rippleColor;
    private float strokeWidth;
    private float radius;
    private int duration;
    private int rippleAmount;
    private int type;
    private Paint paint;
    private RelativeLayout.LayoutParams rippleLayoutParams;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private float scale;
    private ArrayList<ImageView> rippleViews = new ArrayList();
    private int startDelayStep;
    private int rippleResId;

    public RippleLayout(Context context) {
        super(context);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // In the layout editor preview, no ripple views or animators are built.
        if (isInEditMode()) {
            return;
        }
        if (attrs == null) {
            // Null attributes throw, so this view must be inflated from XML or given attributes.
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout);
        this.rippleColor = typedArray.getColor(R.styleable.RippleLayout_rb_color, getResources().getColor(R.color.fx3_default_blue));
        this.strokeWidth = typedArray.getDimension(R.styleable.RippleLayout_rb_strokeWidth, getResources().getDimension(R.dimen.fx_common_10dp));
        this.radius = typedArray.getDimension(R.styleable.RippleLayout_rb_radius, getResources().getDimension(R.dimen.fx_common_10dp));
        this.duration = typedArray.getInt(R.styleable.RippleLayout_rb_duration, 3000);
        this.rippleAmount = typedArray.getInt(R.styleable.RippleLayout_rb_rippleAmount, 6);
        // The default end scale is 1.471 times the starting size.
        this.scale = typedArray.getFloat(R.styleable.RippleLayout_rb_scale, 1.471F);
        this.type = typedArray.getInt(R.styleable.RippleLayout_rb_type, 0);
        this.rippleResId = typedArray.getResourceId(R.styleable.RippleLayout_rb_ripple_resource_id, defaultRippleRes);

        typedArray.recycle();

        // The gap between ripple starts. The defaults give 3000 / 6 = 500 ms, so ripple i starts
        // at 500*i ms and the whole set lasts 2500 + 3000 = 5500 ms.
        this.startDelayStep = (this.duration / this.rippleAmount);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // Type 0 uses the fill style and drops the stroke from the size; any other value uses the
        // stroke style.
        if (this.type == 0) {
            this.strokeWidth = 0.0F;
            this.paint.setStyle(Paint.Style.FILL);
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
        }
        this.paint.setColor(this.rippleColor);
        // The diameter covers the radius plus the stroke on each side. A radius of 10 px and a
        // stroke of 10 px give 40 px in stroke mode and 20 px in fill mode.
        int rippleWidth = (int) ((this.radius + this.strokeWidth) * 2.0F);
        int rippleHeight = (int) ((this.radius + this.strokeWidth) * 2.0F);

        // One params object is shared by every ripple view, so all copies have the same size and
        // placement.
        this.rippleLayoutParams = new RelativeLayout.LayoutParams(rippleWidth, rippleHeight);
        this.rippleLayoutParams.addRule(13, -1);

        this.animatorSet = new AnimatorSet();
        this.animatorSet.setInterpolator(new AccelerateInterpolator());

        this.animators = new ArrayList();

        for (int i = 0; i < this.rippleAmount; ++i) {
            final ImageView rippleView = new ImageView(getContext());
            rippleView.setImageResource(this.rippleResId);
            // The copies start hidden, so nothing shows before the first startRippleAnimation.
            rippleView.setVisibility(View.INVISIBLE);
            addView(rippleView, this.rippleLayoutParams);
            this.rippleViews.add(rippleView);
            // With keyframes 1, scale, scale, each copy grows to scale during the first part of
            // the duration and holds that size for the rest.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", new float[]{1.0F, this.scale, this.scale});
            scaleXAnimator.setStartDelay(this.startDelayStep * i);
            scaleXAnimator.setDuration(this.duration);
            this.animators.add(scaleXAnimator);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", new float[]{1.0F, this.scale, this.scale});
            scaleYAnimator.setStartDelay(this.startDelayStep * i);
            scaleYAnimator.setDuration(this.duration);
            this.animators.add(scaleYAnimator);
            // Alpha steps down from opaque to fully transparent, so each copy ends invisible even
            // though its visibility stays VISIBLE.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", new float[]{1.0F, 0.8F, 0.4F, 0.2F, 0.0F});
            alphaAnimator.setStartDelay(this.startDelayStep * i);
            alphaAnimator.setDuration(this.duration);
            this.animators.add(alphaAnimator);
        }

        // The set's interpolator is handed to each child animator, so every scale and fade
        // accelerates.
        this.animatorSet.setInterpolator(new AccelerateInterpolator());
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                RippleLayout.this.animating = false;
            }

        });
        // playTogether starts every animator at once; the per-animator start delays create the
        // stagger.
        this.animatorSet.playTogether(this.animators);
    }

    /**
     * Shows the ripple views and plays the set once; does nothing while it is still playing.
     */
    public void startRippleAnimation() {
        if (!this.animating) {
            for (ImageView rippleView : this.rippleViews) {
                rippleView.setVisibility(View.VISIBLE);
            }
            // The flag is set before start, so a call made during the run is ignored.
            this.animating = true;
            this.animatorSet.start();
        }
    }
}
