/*
 * Shows a draggable invite badge inside a caller-supplied RelativeLayout and opens the invite web
 * page when it is tapped. show lays out the container once, placing it at the right edge below an
 * optional top view. onTouch moves it by the raw finger delta and clamps it within the screen
 * bounds. A press under 100 ms counts as a tap, and 300 ms after release the badge slides back to
 * the right edge.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.StatsReporter;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.entity.InviteInfoEntity;

public class InviteFloatView implements View.OnTouchListener {

    /**
     * This is the parent layout once initLayout has run; a non-null value prevents a second
     * layout.
     */
    private View floatView;
    private Context context;
    private View floatContainer;
    private RelativeLayout parentLayout;


    private int floatWidth = 0;
    private int floatHeight = 0;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int navigationBarHeight = 0;

    /**
     * The drag clamp's smallest top margin; it stays 0, so dragging can reach the parent's top.
     */
    private int topBound = 0;

    private int touchX;
    private int touchY;
    private long touchDownTime;
    private InviteInfoEntity inviteInfo;


    public InviteFloatView setInviteInfo(InviteInfoEntity inviteInfo) {
        this.inviteInfo = inviteInfo;
        return this;
    }

    /**
     * topView is read only during the first layout; later calls ignore it.
     */
    public void show(Context context, RelativeLayout parentLayout, View topView) {

        this.context = context;
        this.parentLayout = parentLayout;
        if (floatView == null) {
            initLayout(topView);
        }

    }

    private void initLayout(View topView) {
        floatView = parentLayout;
        floatContainer = floatView.findViewById(R.id.floating_container);


        floatWidth = DimenUtils.dpToPx(context, 80.0F);
        floatHeight = DimenUtils.dpToPx(context, 63.0F);

        navigationBarHeight = DimenUtils.getPixelSize(64);
        // Shrinking the width by 13 dp leaves that gap between the snapped badge and the screen
        // edge.
        screenWidth = ScreenUtils.getScreenWidth(context) - DimenUtils.dpToPx(context, 13.0F);
        screenHeight = ScreenUtils.getScreenHeight(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(floatWidth, floatHeight);
        layoutParams.leftMargin = screenWidth - floatWidth;
        layoutParams.topMargin = calculateTopMargin(topView);
        floatContainer.setLayoutParams(layoutParams);
        floatContainer.setOnTouchListener(this);

    }

    // places the view below topView when it is on screen, otherwise at half the screen height
    private int calculateTopMargin(View topView) {
        // A window y of 0 or less, for example a view scrolled above the window, falls back to the
        // default. A view at y 300 gives 300 px plus 40 dp; the fallback for a 1920 px screen is
        // 960.
        if (topView != null) {
            int[] location = new int[2];
            topView.getLocationInWindow(location);
            if (location[1] > 0) {
                int screenOffsetTop = location[1];
                return screenOffsetTop + UiExtKt.dpToPxInt(40);
            }
        }
        return (int) (screenHeight * 2.5 / 5);
    }

    private void jumpToInviteWeb() {
        // Tracking fires only when a non-empty invite URL exists, so taps without a URL are not
        // reported.
        if (inviteInfo != null && !TextUtils.isEmpty(inviteInfo.getInvite_web_url())) {
            StatsReporter.INSTANCE.trackClick20041();
            H5Activity.startActivity(context, inviteInfo.getInvite_web_url(), "", true);
        }
    }


    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "ACTION_DOWN onTouchStartTime:" + touchDownTime);
                }
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "ACTION_MOVE ");
                }

                // The delta since the last event is added to the view's current position.
                int dx = (int) event.getRawX() - touchX;
                int dy = (int) event.getRawY() - touchY;
                int left = v.getLeft() + dx;
                int top = v.getTop() + dy;


                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                layoutParams.height = floatHeight;
                layoutParams.width = floatWidth;

                if (left < 0) {
                    left = 0;
                }
                if (left + floatWidth > screenWidth) {
                    left = screenWidth - floatWidth;
                }
                if (top < topBound) {
                    top = topBound;
                }
                // Keeps the bottom edge above screenHeight minus navigationBarHeight; e.g. 1920 −
                // 192 − 189 caps top at 1539.
                if (screenHeight - navigationBarHeight - top < floatHeight) {
                    top = screenHeight - floatHeight - navigationBarHeight;
                }
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "left :" + left + "  top:" + top);
                }
                v.setLayoutParams(layoutParams);

                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                long onTouchEndTime = System.currentTimeMillis();
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "ACTION_UP onTouchEndTime:" + onTouchEndTime);
                }
                // a short press counts as a click
                if (onTouchEndTime - touchDownTime < 100) {
                    // A press under 100 ms counts as a tap even if the finger moved, and the snap
                    // below still runs.
                    jumpToInviteWeb();
                }
                // snap back to the right edge
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only leftMargin is reset, so the vertical drop position is kept.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        layoutParams.leftMargin = screenWidth - floatWidth;
                        floatContainer.setLayoutParams(layoutParams);
                    }
                }, 300);
                break;
        }
        parentLayout.invalidate();
        // Returning true consumes the whole gesture, so MOVE and UP events keep arriving.
        return true;
    }


}
