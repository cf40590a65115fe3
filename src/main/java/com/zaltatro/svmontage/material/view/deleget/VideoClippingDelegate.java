/*
 * Lets the user pick where a fixed-length window starts inside the material's source video.
 * attachView binds views and calls loadMaterial, which creates a FrameProvider for
 * materialEntity.link and a FrameStripAdapter; 100 ms later it sizes the strip from clipView's
 * scale and takes the saved range from the entity. Horizontal scrolling adds to scrollOffset, and
 * when scrolling stops the derived range goes to presenter.previewItem. A first preview is sent
 * 500 ms after attach, after the 100 ms setup has run. Confirm writes the range back into the
 * entity.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.material.event.ClippingConfirmEvent;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.ItemPreviewContract;
import com.zaltatro.svmontage.material.view.adapter.FrameStripAdapter;
import com.zaltatro.video.route.VideoRouter;

import de.greenrobot.event.EventBus;

/**
 * Clip-range picker. A frame strip scrolls under a fixed window of materialEntity.duration, and
 * the scroll offset sets the start time. Confirm posts a ClippingConfirmEvent and closes the
 * activity, while cancel only closes it.
 */
public class VideoClippingDelegate extends BaseDelegate implements View.OnClickListener, ItemPreviewContract.PreviewBaseView {
    private RecyclerView recyclerView;
    private SlideClippingView clipView;
    private TextView startTimeText;
    private TextView confirmButton;
    private TextView cancelButton;
    /**
     * Full length of the source video, copied from the entity; it sets clipView's duration and
     * spreads frame thumbnails over the strip.
     */
    private long sourceDuration;
    /**
     * The confirmed range starts from the entity's saved startTime and endTime and changes only
     * when a scroll settles on a new position.
     */
    private long startTimeMs;
    private long endTimeMs;
    private ItemPreviewContract.PreviewPresenter presenter;
    private FrameProvider trackController;
    private View rootView;
    private FrameStripAdapter frameAdapter;
    /**
     * Pixel offset of the frame strip, built up from each onScrolled dx and reset to 0 by
     * loadMaterial.
     */
    private int scrollOffset;
    private VideoMaterialEntity materialEntity;

    public VideoClippingDelegate(Activity hostActivity, VideoMaterialEntity entity) {
        super(hostActivity);
        this.materialEntity = entity;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        this.rootView = rootView;
        this.bindViews();
        this.loadMaterial();
        // The 500 ms delay lets the 100 ms setup in loadMaterial first load startTimeMs and
        // endTimeMs from the entity; this first preview passes visibleSync false.
        ThreadExecutor.MAIN.schedule(new Runnable() {
            @Override
            public void run() {
                notifyRangeChanged(VideoClippingDelegate.this.startTimeMs, VideoClippingDelegate.this.endTimeMs, false);
            }
        }, 500L);
    }

    @Override
    public Context getContext() {
        return this.mActivity;
    }

    @Override
    public boolean isAlive() {
        // Alive while the host is valid; the presenter can check this before calling the view.
        return !this.isHostInvalid();
    }

    public void bindViews() {
        this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.sv_video_edit_func_clipping_frame);
        this.clipView = (SlideClippingView)this.rootView.findViewById(R.id.sv_video_edit_func_clipping_slide_view);
        this.startTimeText = (TextView)this.rootView.findViewById(R.id.sv_filter_select_time);
        this.confirmButton = (TextView)this.rootView.findViewById(R.id.sv_video_edit_clipping_confirm);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton = (TextView)this.rootView.findViewById(R.id.sv_video_edit_clipping_cancel);
        this.cancelButton.setOnClickListener(this);
        // With touch disabled and the start-edge mode set, the window itself stays fixed and only
        // the strip beneath it scrolls.
        this.clipView.setTouchEnabled(false);
        this.clipView.setMode(SlideClippingView.MODE_START_EDGE);
        int rodWidth = DisplayUtils.dip2px(mActivity, 15.0F);
        // The window is 212 dp wide and centred. On a 1080 px screen at density 3, 212 dp is 636
        // px, so padding is (1080 - 636) / 2 = 222 px.
        int padding = (DisplayUtils.getScreenWidth(this.getContext()) - DisplayUtils.dip2px(this.getContext(), 212.0F)) / 2;
        this.clipView.setSlideRodWidth(rodWidth);
        this.clipView.setBoardPadding(padding);
        this.clipView.setInnerRectHeight(DisplayUtils.dip2px(this.mActivity, 45.0F));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset is updated before the null check, so it keeps pace with the strip
                // even when there is no entity.
                scrollOffset = scrollOffset + dx;
                if(materialEntity == null) {
                    return;
                }

                // Pixels become milliseconds as offset * scaleDuration * 1000 / scaleWidth. With
                // offset 150, scaleDuration 1 and scaleWidth 50, start is 3000 and, for a 5000 ms
                // clip, end is 8000.
                long startTime = (long)(scrollOffset * clipView.getScaleDuration() * 1000.0F / clipView.getScaleWidth());
                long endTime = materialEntity.duration + startTime;
                updateDurationLabel(startTime, endTime);
                clipView.setUnderViewScrollX(scrollOffset);
                clipView.invalidate();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Settling is ignored when there is no entity or while isPause is set, so no
                // preview is requested then.
                if(materialEntity == null || isPause) {
                    return;
                }

                long startTime = (long)(scrollOffset * clipView.getScaleDuration() * 1000.0F / clipView.getScaleWidth());
                long endTime = materialEntity.duration + startTime;
                // State 0 is RecyclerView.SCROLL_STATE_IDLE. Frame loading pauses during any
                // scroll and resumes when idle, and a preview is requested only if the range
                // differs from the last one.
                if(newState == 0) {
                    frameAdapter.resumeLoading();
                    if (startTimeMs != startTime || endTimeMs != endTime) {
                        startTimeMs = startTime;
                        endTimeMs = endTime;
                        notifyRangeChanged(startTime, endTime, true);
                    }
                } else {
                    frameAdapter.pauseLoading();
                }

            }
        });
    }

    private void notifyRangeChanged(long startTime, long endTime, boolean visibleSync) {
        this.presenter.previewItem(startTime, endTime, visibleSync);
    }

    private void loadMaterial() {
        if(this.materialEntity != null && !TextUtils.isEmpty(this.materialEntity.link)) {
            // A reload releases the previous provider and pauses the previous adapter, so only the
            // new provider feeds the strip.
            if (this.trackController != null){
                this.trackController.release();
            }
            this.trackController = VideoRouter.getInstance().clippingFrameProvider.createFrameProvider(this.materialEntity.link);
            this.trackController.start();
            if(this.frameAdapter != null) {
                this.frameAdapter.pauseLoading();
            }

            this.frameAdapter = new FrameStripAdapter(this.mActivity, trackController);
            this.scrollOffset = 0;
            this.sourceDuration = this.materialEntity.sourceDuration;
            this.clipView.setVideoDuration(this.sourceDuration);
            // The window is capped at the clip's duration, with a floor of 1000 ms.
            this.clipView.setMaxDuration((int)this.materialEntity.duration);
            this.clipView.setMinClippingDuration(1000L);
            // Setup runs 100 ms later so that clipView reports its scale. If the total width is
            // still 0, the strip is not built and the range stays as it was.
            ThreadExecutor.MAIN.schedule(new Runnable() {
                @Override
                public void run() {
                    float totalWidth = clipView.getScaleCounts() * clipView.getScaleWidth();
                    int frameWidth = DisplayUtils.dip2px(mActivity, 50.0F);
                    if(totalWidth == 0.0F) {
                        return;
                    }

                    float remain = totalWidth % (float)frameWidth;
                    // The frame count is the ceiling of totalWidth / frameWidth. With totalWidth
                    // 1020 and frameWidth 150 the remainder is 120, so count is 7, and a 21000 ms
                    // source gets one frame every 3000 ms.
                    int count = (int)(remain == 0.0F?totalWidth / (float)frameWidth:totalWidth / (float)frameWidth + 1.0F);
                    trackController.setFrameInterval(sourceDuration / count);
                    frameAdapter.setFrameCount(count);
                    frameAdapter.setStartOffset(0);
                    frameAdapter.resumeLoading();
                    // The last frame takes the leftover width, frameWidth + totalWidth - count *
                    // frameWidth: 150 + 1020 - 1050 = 120 px in the example above.
                    frameAdapter.setFrameWidths(frameWidth, (int)clipView.getPaddingWidth(), (int)((float)frameWidth + totalWidth - (float)(count * frameWidth)));
                    recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext(), 0, false));
                    recyclerView.setAdapter(frameAdapter);
                    frameAdapter.notifyDataSetChanged();
                    // The range starts from the entity's saved values, while scrollOffset was
                    // reset to 0 above.
                    startTimeMs = materialEntity.startTime;
                    endTimeMs = materialEntity.endTime;
                    updateDurationLabel(startTimeMs, endTimeMs);
                }
            }, 100L);
        }

    }

    private void updateDurationLabel(long startTime, long endTime) {
        // The label shows only the clip's fixed duration; the start and end passed in are not
        // displayed.
        this.startTimeText.setText("片段时长" + this.formatDuration(this.materialEntity.duration));
        this.startTimeText.setVisibility(View.VISIBLE);
    }

    public String formatDuration(long durationMs) {
        // Milliseconds become seconds shown to one decimal place, so 2500 becomes 2.5 and is shown
        // with an "s" suffix.
        float second = durationMs / 1000.0F;
        String formated = NumberUtils.formatDecimal(second, 1);
        return formated + "s";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_video_edit_clipping_confirm) {
            // The range is written into the same entity object this delegate was given, and that
            // object is posted in the event, so subscribers receive the updated instance.
            this.materialEntity.startTime = startTimeMs;
            this.materialEntity.endTime = endTimeMs;
            EventBus.getDefault().post(new ClippingConfirmEvent(this.materialEntity));
            this.getActivity().finish();
        } else if (id == R.id.sv_video_edit_clipping_cancel) {
            this.getActivity().finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The frame provider exists only once loadMaterial has run with a link, so destroy
        // releases it only when it was created.
        if (this.trackController != null) {
            this.trackController.release();
        }
    }

    @Override
    public void setPresenter(FrameStateRestorer restorer) {
        // The restorer must implement ItemPreviewContract.PreviewPresenter, or this cast throws;
        // it must be set before attachView, whose delayed first preview calls it.
        this.presenter = (ItemPreviewContract.PreviewPresenter)restorer;
    }
}
