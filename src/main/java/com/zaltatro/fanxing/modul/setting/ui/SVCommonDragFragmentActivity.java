/*
 * Hosts one fragment, named by class in the launching intent, inside a drag-to-dismiss root
 * layout. onCreate sets the title and wires a scroll listener on the drag layout. As the content
 * is pulled, the listener fades the background from opaque black toward transparent, and it
 * finishes the activity when a drag stops at position 0 against the edge. onCreate then builds the
 * fragment by reflection. onEnterAnimationComplete later paints the layout with a solid black
 * resource, replacing any faded colour set before that point.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

public class SVCommonDragFragmentActivity extends BaseUIActivity {
    public static final String KEY_EXTRA_CLASS = "KEY_EXTRA_CLASS";
    public static final String KEY_EXTRA_TITLE = "KEY_EXTRA_TITLE";
    private DragViewGroup dragRootLayout;
    /**
     * Drag distance in pixels at which the background alpha reaches zero; set from 250 dp in
     * onCreate.
     */
    private int dismissDistance;
    private ArgbEvaluator argbEvaluator;

    /**
     * Builds the launch intent; the class name must be the fully qualified name of a BaseFragment
     * subclass, or onCreate adds nothing to the container.
     */
    public static Intent getCommonFragmentIntent(Context context, String class_name, String title) {
        Intent intent = new Intent(context, SVCommonDragFragmentActivity.class);
        intent.putExtra(KEY_EXTRA_CLASS, class_name);
        intent.putExtra(KEY_EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isDragRootView() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_common_fragment_activity);

        String title = getIntent().getStringExtra(KEY_EXTRA_TITLE);
        setTitle(TextUtils.isEmpty(title) ? "" : title);
        setDisplayHomeAsUpEnabled(true);

        String target_class = getIntent().getStringExtra(KEY_EXTRA_CLASS);

        // Converted from dp so the fade needs the same physical drag on every screen density.
        dismissDistance = DisplayUtils.dip2px(this, 250.0f);
        argbEvaluator = new ArgbEvaluator();
        dragRootLayout = getDragRootLayout();
        if (dragRootLayout != null) {
            dragRootLayout.setScrollChangeListener(new DragViewGroup.ScrollChangeListener() {

                @Override
                public void onScrollDistanceChanged(final float distance) {
                    if (dragRootLayout != null && argbEvaluator != null) {
                        // Background fades out as the view is dragged further away
                        float moveDistance = Math.abs(distance) > dismissDistance ? dismissDistance : Math.abs(distance);
                        // percent stays within 0 to 1 because moveDistance is capped at
                        // dismissDistance; with dismissDistance 500 px and distance -250,
                        // moveDistance is 250, percent 0.5 and alpha (int)(255 * 0.5) = 127.
                        float percent = moveDistance / dismissDistance;
                        int color = Color.argb((int) (255 * (1 - percent)), 0, 0, 0);
                        dragRootLayout.setBackgroundColor(color);
                    }
                }

                @Override
                public void onScrollStopped(int currentPos, boolean isReachEdge) {
                    // Only a stop at position 0 that also reports reaching the edge closes the
                    // page, with an enter animation set and exit animation 0.
                    if (currentPos == 0 && isReachEdge) {
                        getActivity().overridePendingTransition(R.anim.fx_slide_bottom_in, 0);
                        getActivity().finish();
                    }
                }
            });
        }

        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a duplicate in the container.
        if (savedInstanceState == null && isClassAvailable(target_class)) {
            try {
                // A class that loads but is not a BaseFragment, or has no public no-argument
                // constructor, throws here and is only logged, leaving the container empty.
                BaseFragment fragment = (BaseFragment) Class.forName(target_class).newInstance();
                // All intent extras, including the class and title keys, become the fragment's
                // arguments.
                Bundle arguments = getIntent().getExtras();
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().add(R.id.sv_root_container_layout, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (dragRootLayout != null) {
            dragRootLayout.setBackgroundResource(R.color.fx_black);
        }

    }

    @Override
    protected void overrideExitTransition() {
        overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
    }

    /**
     * Class.forName throws for a null or unknown name, so both give false and no fragment is
     * created.
     */
    private boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
