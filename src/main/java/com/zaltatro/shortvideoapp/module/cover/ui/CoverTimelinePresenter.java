/*
 * Builds the cover timeline: a row of eight video thumbnails with a sliding selection window laid
 * over it. initView must run first to find the container, list and text views. setupFrames then
 * creates the frame provider, the selector and the adapter, once only. Each scroll-state change of
 * the selector writes the window bounds and scrolling flag into CoverState and tells the clip
 * callback whether scrolling started or settled.
 */
package com.zaltatro.shortvideoapp.module.cover.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.shortvideo.localvideo.LocalVideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView.OnScrollStateChangedListener.ScrollState;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.cover.adapter.CoverFrameAdapter;
import com.zaltatro.shortvideoapp.module.cover.state.CoverState;
import com.zaltatro.shortvideoapp.module.cover.widget.CoverFrameView;

/**
 * 封面时间线
 */
public class CoverTimelinePresenter implements CoverContract.CoverTimelineView {

    private Activity activity;
    private SvHorizontalListView frameList;
    private FrameLayout frameContainer;
    private TextView duration;
    private CoverContract.CoverClipCallback clipCallback;
    private CoverState state;
    private LocalVideoFrameProvider videoSource;
    private CoverFrameAdapter frameAdapter;
    private CoverFrameView frameView;
    /**
     * Set only at the end of the first setupFrames, so repeated calls do nothing.
     */
    private volatile boolean initialized;

    public CoverTimelinePresenter(
            Activity activity, CoverContract.CoverClipCallback callback
            , CoverState state
    ) {
        this.clipCallback = callback;
        this.state = state;
        this.activity = activity;
    }

    @Override
    public void initView(View rootView) {
        findViews(rootView);
    }

    private void findViews(View rootView) {
        frameContainer = (FrameLayout) rootView.findViewById(R.id.dk_sv_conver_frame_container);
        frameList = (SvHorizontalListView) rootView.findViewById(R.id.dk_sv_cover_frame_lv);
        duration = (TextView) rootView.findViewById(R.id.fx_sv_video_clipping_text);
    }

    @Override
    public void setupFrames(int duration) {
        if (!initialized) {
            // Needs a session with a merge path in the state; the provider is started before its
            // duration is read.
            videoSource = new LocalVideoFrameProvider(state.getSession().getMergePath());
            videoSource.start();
            int count = 8;
            // Spreads the eight thumbnails evenly; for example, a duration of 16000 gives an
            // interval of 2000.
            videoSource.setFrameInterval(videoSource.getDuration() / count);
            int padding = DisplayUtils.dip2px(activity, 20);
            int vPadding = DisplayUtils.dip2px(activity, 3);
            int height = DisplayUtils.dip2px(activity, 56);
            // At density 3 on a 1080 px screen: padding 60, vPadding 9, totalWidth 1080 - 120 - 18
            // = 942, and gap 942 / 8 = 117.
            int totalWidth = DisplayUtils.getScreenWidth(activity) - padding * 2 - vPadding * 2;
            int gap = totalWidth / count;
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
            containerParams.leftMargin = padding + vPadding;
            containerParams.rightMargin = padding + vPadding;
            containerParams.gravity = Gravity.CENTER;

            // 创建截图选取控件
            frameView = new CoverFrameView(activity);
            frameView.setVideoDuration(duration);
            // The selection window is one thumbnail cell wide.
            frameView.setChoseWidth(gap);
            frameView.setChoseDuration(1000);
            frameView.setOnScrollStateChangedListener(
                    new SlideClippingView.OnScrollStateChangedListener() {
                        @Override
                        public void onScrollStateChanged(ScrollState scrollState) {
                            // Bounds are copied into the state on every state change, not only at
                            // idle, so the state tracks the selector during the drag as well.
                            long st = frameView.getStartTime();
                            long ed = frameView.getEndTime();
                            state.setStartTime(st);
                            state.setEndTime(ed);
                            if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                                state.setScrolling(false);
                                clipCallback.onScrollProgress(st);
                            } else {
                                state.setScrolling(true);
                                clipCallback.onScrollStart();
                            }
                        }
                    });
            // These overwrite the earlier height and margins: the selector sits padding from each
            // side and gains vPadding above and below, e.g. 9 * 2 + 168 = 186 px at density 3.
            containerParams.height = vPadding * 2 + height;
            containerParams.leftMargin = padding;
            containerParams.rightMargin = padding;
            frameContainer.addView(frameView, containerParams);

            if (null == frameAdapter) {
                frameAdapter = new CoverFrameAdapter(activity, videoSource);
                frameAdapter.setFrameCount(8);
                // The last cell takes the remainder of the division: with the numbers above, 942 -
                // 117 * 7 = 123 instead of 117.
                frameAdapter.setLastItemWidth(totalWidth - gap * 7);
                frameAdapter.setItemWidth(gap);
                frameAdapter.setItemHeight(height);
                frameList.setAdapter(frameAdapter);
                frameAdapter.notifyDataSetChanged();
                // The initial window starts at 0 and ends wherever the selector's end time lies.
                state.setStartTime(0);
                state.setEndTime(frameView.getEndTime());
            }
            initialized = true;
        }
    }

    @Override
    public void release() {
        // Does nothing if setupFrames never ran; views already added to the container stay.
        if (videoSource != null) {
            videoSource.release();
        }
    }
}
