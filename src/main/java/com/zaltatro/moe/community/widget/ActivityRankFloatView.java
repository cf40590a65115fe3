/*
 * Shows a draggable badge inside a caller-supplied RelativeLayout with a ranking entry's name,
 * rank and poll count, and opens the entry's web page when it is tapped. Callers set the entity
 * and then call show. show lays out the container once at the right edge and fills the three text
 * views whenever an entity is set. onTouch moves the container by the raw finger delta and clamps
 * it to the computed area. It treats a press shorter than 200 ms as a click, and 300 ms after
 * release slides the badge back to the right edge. removeFloatView detaches the container from the
 * parent layout.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.community.entity.ActivityRankEntity;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.widget.BoldTextView;

public class ActivityRankFloatView implements View.OnTouchListener {

    /**
     * Holds the parent layout itself once initLayout has run; a non-null value is what stops show
     * from laying out again.
     */
    private View floatView;
    private Context context;
    private RelativeLayout parentLayout;
    private RelativeLayout floatContainer;
    private BoldTextView topicText;
    private BoldTextView likeText;
    private BoldTextView rankText;
    private ActivityRankEntity rankEntity;


    /**
     * Pixel size of the container, fixed in initLayout; used both to clamp drags and to compute
     * the right-edge left margin.
     */
    private int floatWidth = 0;
    private int floatHeight = 0;


    /**
     * Bounds used for drag clamping; screenHeight is reduced by the 16:9 area computed in
     * initLayout.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int navigationBarHeight = 0;

    /**
     * Smallest allowed top margin while dragging; it stays 0 here, so the badge can reach the top
     * of the parent.
     */
    private int topBound = 0;

    /**
     * Raw screen coordinates of the previous touch event, so each ACTION_MOVE applies only the
     * movement since the last event.
     */
    private int touchX;
    private int touchY;
    /**
     * Time of ACTION_DOWN, compared in ACTION_UP to tell a tap from a drag.
     */
    private long touchDownTime;


    public void setRankEntity(ActivityRankEntity rankEntity) {
        this.rankEntity = rankEntity;
    }

    /**
     * The parent layout must contain views with the ids looked up below. A repeated call keeps the
     * first layout and only refreshes the fields and texts.
     */
    public void show(Context context, RelativeLayout parentLayout) {

        this.context = context;
        this.parentLayout = parentLayout;
        if (floatView == null) {
            initLayout();
        }
        topicText = (BoldTextView) floatView.findViewById(R.id.topice_tv);
        rankText = (BoldTextView) floatView.findViewById(R.id.rank_tv);
        likeText = (BoldTextView) floatView.findViewById(R.id.like_tv);

        // With no entity set, the texts keep whatever they showed before.
        if (rankEntity != null) {
            topicText.setText(String.format("#%s", rankEntity.getName()));
            // For example, rank 3 is shown as "NO.3".
            rankText.setText(String.format("NO.%s", rankEntity.getRank()));
            likeText.setText(String.valueOf(rankEntity.getPoll()));
        }


    }

    private void initLayout() {
        floatView = parentLayout;
        floatContainer = (RelativeLayout) floatView.findViewById(R.id.floating_container);


        floatWidth = DimenUtils.dpToPx(context, 142.0F);
        floatHeight = DimenUtils.dpToPx(context, 41.0F);

        // Pixel height kept free at the bottom when clamping drags.
        navigationBarHeight = DimenUtils.getPixelSize(64);
        KGLog.d("navigationBarHeight :" + navigationBarHeight);
        // Example: for a 1080×1920 screen, 1080*9/16 is 607 in integer division, so screenHeight
        // becomes 1313.
        screenWidth = ScreenUtils.getScreenWidth(context);
        // usable height below a 16:9 area at the top
        screenHeight = ScreenUtils.getScreenHeight(context) - (screenWidth * 9 / 16);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(floatWidth, floatHeight);
        // The badge starts flush with the right edge, at a third of the reduced height (437 in the
        // example above).
        layoutParams.leftMargin = screenWidth - floatWidth;
        layoutParams.topMargin = screenHeight / 3;
        floatContainer.setLayoutParams(layoutParams);
        // The listener is set on the container, so the view passed to onTouch is floatContainer.
        floatContainer.setOnTouchListener(this);

    }


    /**
     * The tap is reported on every click, but the page opens only when the entity has a non-empty
     * URL.
     */
    public void onViewClick() {

        if (KGLog.isDebug()) {
            KGLog.d("FloatingView", "onViewClick");
        }
        DetailTracker.reportDetailPrevClick();
        if (rankEntity != null && !TextUtils.isEmpty(rankEntity.getH5_url())) {
            H5Activity.startActivity(context, rankEntity.getH5_url(), "", true);
        }
    }

    /**
     * floatView stays set after removal, so a later show does not run initLayout again.
     */
    public void removeFloatView() {
        if (floatView != null) {
            parentLayout.removeView(floatContainer);

        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Masking strips the pointer index; ACTION_POINTER_DOWN and similar actions match no case
        // and only trigger the invalidate below.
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
                // Width and height are reset to the fixed size so they match the sizes used in
                // clamping.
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
                // Keeps the bottom edge above screenHeight minus navigationBarHeight; e.g. 1313 −
                // 192 − 123 caps top at 998.
                if (screenHeight - navigationBarHeight - top < floatHeight) {
                    top = screenHeight - floatHeight - navigationBarHeight;
                }
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "left :" + left + "  top:" + top);
                }
                v.setLayoutParams(layoutParams);

                // The baseline is reset so the next move is measured from here.
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                break;

            // A press under 200 ms counts as a click even if it moved, and the snap below runs
            // after clicks as well.
            case MotionEvent.ACTION_UP:
                long onTouchEndTime = System.currentTimeMillis();
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "ACTION_UP onTouchEndTime:" + onTouchEndTime);
                }
                // a short press counts as a click
                if (onTouchEndTime - touchDownTime < 200) {
                    onViewClick();
                }
                // snap back to the right edge
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only leftMargin is reset, so the badge keeps the vertical position where
                        // it was dropped.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        layoutParams.leftMargin = screenWidth - floatWidth;
                        floatContainer.setLayoutParams(layoutParams);
                    }
                }, 300);
                break;

        }
        parentLayout.invalidate();
        // Returning true consumes the whole gesture, so the container keeps receiving MOVE and UP
        // events.
        return true;
    }


}
