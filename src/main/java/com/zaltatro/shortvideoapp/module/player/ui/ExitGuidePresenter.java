/*
 * Shows a one-time overlay over the player when the user tries to leave, hinting (in Chinese) that
 * they can swipe up and down to change videos. initView must run first to find the ViewStub;
 * show() then inflates it, starts a finger animation after a short delay, and records a preference
 * flag. The overlay takes every touch while it is visible, and the first press cancels the
 * animation and hides it. The PlayerUiView passed in is asked whether the host is still valid
 * before anything is inflated.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.shortvideo.common.helper.PreferenceHelper;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;

public class ExitGuidePresenter implements PlayerContracts.ExitGuideView {
    private PlayerContracts.PlayerUiView view;
    private ComponentHost host;
    private ViewStub guideStub;

    public ExitGuidePresenter(ComponentHost host, PlayerContracts.PlayerUiView view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public void initView(View view) {
        // Looked up once and kept. If the layout has no view with this id, guideStub stays null
        // and show() does nothing.
        guideStub = (ViewStub) view.findViewById(R.id.fx_first_exit_guide);
    }

    @Override
    public void show() {
        // Inflating a ViewStub replaces it in its parent, so getParent() is null afterwards. This
        // check makes the guide inflate at most once, and later calls are no-ops.
        if (guideStub != null &&
                guideStub.getParent() != null &&
                !view.isHostInvalid()) {
            // The stub's layout root must be an InterceptLayout, or this cast throws.
            final InterceptLayout layout = (InterceptLayout) guideStub.inflate();
            TextView hint = (TextView) layout.findViewById(R.id.fx_first_exit_guide_hint);
            hint.setText("真的要离开吗？\n试试上下滑动切换视频吧~");
            // Null when the inflated layout has no finger view, which is why both uses check for
            // null.
            final Animator fingerAnimator = createFingerAnimator(layout);
            layout.setVisibility(View.VISIBLE);
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (fingerAnimator != null) {
                            fingerAnimator.cancel();
                        }
                        layout.setVisibility(View.GONE);
                    }
                    // Returning true consumes every touch while the overlay is visible, so nothing
                    // reaches the player underneath until the first press hides it.
                    return true;
                }
            });
            // The finger animation starts 300 ms after the overlay appears.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fingerAnimator != null) {
                        fingerAnimator.start();
                    }
                }
            }, 300);

            // Written as soon as the guide is shown, whether or not the user taps it.
            PreferenceHelper.putBoolean("is_first_exit_short_video", false);
        }
    }

    /**
     * Builds two steps played in order on translationY: down from 0 to 80 dp over 600 ms with
     * deceleration, then up to -44 dp over 1000 ms. That is 1600 ms in total, played once because
     * no repeat is set. Returns null when the layout has no finger view.
     */
    private Animator createFingerAnimator(View holderLayout) {
        Animator animator = null;
        View finger = holderLayout.findViewById(R.id.fx_finger);
        if (finger != null) {
            float toY = DisplayUtils.dip2px(host.getContext(), 80.0f);
            // Negative, so the second step ends above the starting point, 124 dp above the lowest
            // point.
            float toY2 = -DisplayUtils.dip2px(host.getContext(), 44.0f);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(finger, "translationY", 0, toY);
            animator1.setInterpolator(new DecelerateInterpolator());
            animator1.setDuration(600);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(finger, "translationY", toY, toY2);
            animator2.setInterpolator(new AccelerateDecelerateInterpolator());
            animator2.setDuration(1000);
            animator = new AnimatorSet();
            ((AnimatorSet) animator).playSequentially(animator1, animator2);
        }
        return animator;
    }
}
