/*
 * Shows a draggable badge inside a given RelativeLayout, fills it with rank data passed to
 * setData, and opens a web page when it is tapped. setData should come before show, because show
 * copies the entity's name, rank and poll count into the text views. On the first show, initView
 * places the container at the right edge, a third of the way down the screen, and registers this
 * object as its touch listener. onTouch moves the container by changing its margins within screen
 * limits. It treats a press shorter than 200 ms as a click and snaps the badge back to the right
 * edge 300 ms after release.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.community.entity.ActivityRankEntity;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.widget.BoldTextView;

public class FloatingView implements View.OnTouchListener {

    private int lastRawX;
    private int lastRawY;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int screenWidth = 0;
    private int screenHeight =0;
    private View floatingView;
    private RelativeLayout floatingContainer;
    private int bottomLimit = 0;
    private int topLimit = 0;
    private long touchDownTime;
    private RelativeLayout parentLayout;
    private Context context;
    private BoldTextView topicTextView;
    private BoldTextView rankTextView;
    private BoldTextView likeTextView;
    private ActivityRankEntity rankEntity;
    private Post post;

    public void setData(ActivityRankEntity rankEntity, Post post) {
        this.rankEntity = rankEntity;
        this.post = post;
    }

    /**
     * With a null context it returns without touching any state. parentLayout is replaced on every
     * call, but initView runs only on the first, so a later parent is used only by the invalidate
     * in onTouch.
     */
    public void show(Context context, RelativeLayout parent) {
        if (null == context) {
            return;
        }
        this.context = context;
        parentLayout = parent;
        if (null == floatingView)
            initView();
        topicTextView = (BoldTextView)floatingView.findViewById(R.id.topice_tv);
        rankTextView = (BoldTextView)floatingView.findViewById(R.id.rank_tv);
        likeTextView = (BoldTextView)floatingView.findViewById(R.id.like_tv);
        // Without an entity the text views keep whatever text they already had.
        if (null != rankEntity) {
            topicTextView.setText(String.format("#%s", rankEntity.getName()));
            rankTextView.setText(String.format("NO.%s", rankEntity.getRank()));
            likeTextView.setText(String.valueOf(rankEntity.getPoll()));
        }
    }

    private void initView() {
        // The parent layout itself becomes floatingView, so setFloatingVisibility hides the whole
        // parent, while the inner container is the part that moves.
        floatingView = parentLayout;
        floatingContainer = floatingView.findViewById(R.id.floating_container);
        viewWidth = DimenUtils.dpToPx(context, 142);
        viewHeight = DimenUtils.dpToPx(context, 41);
        bottomLimit = DimenUtils.getPixelSize(64);
        topLimit = DimenUtils.getPixelSize(40);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight =ScreenUtils.getScreenHeight(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        // Example: on a 1080 px wide screen with a 426 px badge (142 dp at density 3), the left
        // margin is 654, which puts the badge flush with the right edge.
        params.leftMargin = (screenWidth - viewWidth);
        params.topMargin = (screenHeight / 3);
        floatingContainer.setLayoutParams(params);
        floatingContainer.setOnTouchListener(this);
    }

    public void onViewClick() {
        // When isRecyclePostTips returns true, nothing else happens, not even the tracking report.
        if (null != post && post.isRecyclePostTips(context)) {
            return;
        }
        if (KGLog.isDebug()) {
            KGLog.d("FloatingView", "onViewClick");
        }
        DetailTracker.reportDetailPrevClick();
        // The tracking event is reported even when no page opens; a page opens only for an entity
        // with a non-empty URL.
        if (null != rankEntity && !TextUtils.isEmpty(rankEntity.getH5_url())) {
            H5Activity.startActivity(context, rankEntity.getH5_url(), "", true);
        }
    }

    public void setFloatingVisibility(int visibility) {
        if (null != floatingView) {
            floatingView.setVisibility(visibility);
        }
    }

    public void removeFromParent() {
        if (null != floatingContainer && floatingContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatingContainer.getParent()).removeView(floatingContainer);
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Masking removes the pointer-index bits, so secondary-pointer actions match none of these
        // cases and only the invalidate runs.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchDownTime = System.currentTimeMillis();
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // The deltas are in raw screen coordinates since the previous event, and the last
            // position is updated at the end, so each move adds only the new movement to the
            // current left and top.
            int dx = (int) event.getRawX() - lastRawX;
            int dy = (int) event.getRawY() - lastRawY;
            int left = v.getLeft() + dx;
            int top = v.getTop() + dy;

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            p.height = viewHeight;
            p.width = viewWidth;
            // The horizontal clamp keeps the whole badge on screen. The top is held at topLimit or
            // below it, but the bottom check runs second, so on a short screen the bottom limit
            // wins.
            if (left < 0) {
                left = 0;
            }
            if (left + viewWidth > screenWidth) {
                left = screenWidth - viewWidth;
            }
            if (top < topLimit) {
                top = topLimit;
            }
            // Example with a 1920 px screen, 192 px bottomLimit and 123 px badge: any top above
            // 1605 is pulled back to 1605.
            if (screenHeight - bottomLimit - top < viewHeight) {
                top = screenHeight - viewHeight - bottomLimit;
            }
            p.leftMargin = left;
            p.topMargin = top;
            v.setLayoutParams(p);
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();
            break;
        case MotionEvent.ACTION_UP:
            // A click is judged only by press duration, so a fast drag under 200 ms also counts as
            // a click.
            long span = System.currentTimeMillis() - touchDownTime;
            if (span < 200) {
                onViewClick();
            }
            // Snap back to the right edge of the screen
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only leftMargin is reset, so the vertical position from the drag is kept. v
                    // and floatingContainer are the same view, since the listener is registered
                    // only on the container.
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)v.getLayoutParams();
                    p.leftMargin = screenWidth - viewWidth;
                    floatingContainer.setLayoutParams(p);
                }
            }, 300);
            break;
        }
        parentLayout.invalidate();
        // Returning true consumes every event, so the container keeps receiving the move and up
        // events of the gesture.
        return true;
    }

}
