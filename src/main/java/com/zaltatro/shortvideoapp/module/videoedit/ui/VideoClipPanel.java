/*
 * Shows a clipping panel, inflated from a stub on first use, for picking a time window inside one
 * video item of an edit: a frame-strip RecyclerView with a SlideClippingView overlay on top.
 * show() binds a VideoEditPlayParam through bindParam, which builds the frame provider and
 * adapter, sizes the strip and scrolls it to the current start. Scrolling the strip, dragging the
 * seek bar, or dragging the overlay in slide mode turns pixel offsets into milliseconds, stores
 * startTime and endTime, and previews the range through the presenter. The previous and next
 * buttons move between non-image items, keeping per-item edits in editedParams until confirm hands
 * them to the presenter or cancel drops them; setEditContext and attachPresenter must run before
 * the first show.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FrameStripAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoClipContract.ClipPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoClipContract.ClipView;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.video.route.VideoRouter;

import java.util.List;

public class VideoClipPanel extends BaseDelegate implements View.OnClickListener, ClipView {

    private ViewStub viewStub;
    private View clipView;
    private RecyclerView frameList;
    private SlideClippingView slideClippingView;
    private ClipPresenter presenter;
    private FrameStripAdapter clipAdapter;
    private FrameProvider playerController;
    private VideoEditPlayParam playParam;
    /**
     * True when the edit type is 3: the overlay can then be dragged to set the window, and the
     * strip does not move it; otherwise the window has a fixed length and strip scrolling slides
     * it.
     */
    private boolean slideMode;
    /**
     * Current selection in milliseconds, relative to smartClipStartTime for smart-split items; new
     * values are compared against these so the same range is not previewed twice.
     */
    private long startTime, endTime;
    /**
     * Set while the user drags the seek bar; it stops strip scrolling from writing progress back
     * and postpones the range preview to onStopTrackingTouch.
     */
    private boolean seeking = false;
    private TextView startTimeText, endTimeText, selectTimeText, selectedTimeText;
    private View verticalSpace;
    private View confirmButton;
    private View cancelButton;
    /**
     * Horizontal scroll of the frame strip in pixels, summed from each onScrolled dx; reset to 0
     * by bindParam and hide.
     */
    private int scrollOffset;
    /**
     * Length in milliseconds that the strip represents, chosen per item in bindParam; it also
     * scales the seek bar percentages.
     */
    private long videoDuration;
    private EditContext dataManager;
    private View navigateLayout;
    private View previousButton;
    private View nextButton;
    private View seekbarLayout;
    private TextView positionText;
    private SeekBar seekBar;
    private TextView totalStartText;
    private TextView totalEndText;
    /**
     * Index into the edit context's play-param list of the item on screen; -1 until the first bind
     * after hide, which takes it from getPlayIndex.
     */
    private int currentIndex = -1;
    /**
     * 1-based position of the current item among the clippable items and their count, shown as
     * "n/m"; 0 means not yet counted since the last hide.
     */
    private int clipOrdinal = 0;
    private int clipTotal = 0;
    private boolean visible = false;

    /**
     * Keyed by itemIndex, holds a copy of each item visited since show, updated when the user
     * navigates away; passed to confirmClips and then cleared.
     */
    private SparseArray<VideoEditPlayParam> editedParams = new SparseArray<>();

    public VideoClipPanel(Activity activity) {
        super(activity);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isViewInvalid() {
        return isHostInvalid();
    }

    @Override
    public void attachPresenter(FrameStateRestorer presenter) {
        // Casts without a check, so the presenter passed in must be a ClipPresenter.
        this.presenter = (ClipPresenter) presenter;
    }

    @Override
    public void attachView(View delegateView) {
        super.attachView(delegateView);
        // Only the stub is looked up here; it is inflated in initClipView on the first show.
        viewStub = (ViewStub) delegateView.findViewById(R.id.sv_video_edit_func_clipping);
    }

    /**
     * Inflates the stub and wires every listener. It reads dataManager and presenter, so
     * setEditContext and attachPresenter must have been called before.
     */
    private void initClipView() {
        clipView = viewStub.inflate();
        navigateLayout = mView.findViewById(R.id.sv_clip_item_navigate_layout);
        previousButton = mView.findViewById(R.id.sv_clip_previous);
        previousButton.setOnClickListener(this);
        nextButton = mView.findViewById(R.id.sv_clip_next);
        nextButton.setOnClickListener(this);
        positionText = (TextView) mView.findViewById(R.id.sv_clip_position_tv);
        int positionWidth = presenter.getPositionWidth();
        // A non-positive width from the presenter falls back to 190dp.
        if (positionWidth <= 0) {
            positionWidth = DisplayUtils.dip2px(mActivity, 190f);
        }
        positionText.getLayoutParams().width = positionWidth;

        int panelHeight = 0;
        if (dataManager.getEditType() == 2) {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
        } else {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) clipView.getLayoutParams();
        lp.height = panelHeight;

        seekbarLayout = clipView.findViewById(R.id.sv_clip_seekbar_layout);
        startTimeText = (TextView) clipView.findViewById(R.id.sv_filter_start_time);
        endTimeText = (TextView) clipView.findViewById(R.id.sv_filter_end_time);
        selectTimeText = (TextView) clipView.findViewById(R.id.sv_filter_select_time);
        selectedTimeText = (TextView) clipView.findViewById(R.id.sv_clip_selected_time);
        verticalSpace = clipView.findViewById(R.id.sv_vertical_space);
        confirmButton = clipView.findViewById(R.id.sv_video_edit_clipping_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = clipView.findViewById(R.id.sv_video_edit_clipping_cancel);
        cancelButton.setOnClickListener(this);
        seekBar = (SeekBar) clipView.findViewById(R.id.sv_clipping_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The range is computed once, when the drag ends, from the scrollOffset that the
                // drag built up through frameList.scrollBy.
                if (seeking) {
                    seeking = false;
                    // Pixels to milliseconds: one scale of getScaleWidth() pixels covers
                    // getScaleDuration() * 1000 ms, e.g. 250px at 100px per 1-unit scale gives
                    // 2500 ms; the window keeps playParam.duration.
                    long startTime = (long) (scrollOffset * slideClippingView.getScaleDuration() * 1000f / slideClippingView.getScaleWidth());
                    long endTime = startTime + playParam.duration;
                    // Frame loading was paused in onProgressChanged while the strip moved.
                    clipAdapter.resumeLoads();
                    if (VideoClipPanel.this.startTime != startTime || VideoClipPanel.this.endTime != endTime) {
                        VideoClipPanel.this.startTime = startTime;
                        VideoClipPanel.this.endTime = endTime;
                        applyClipRange(startTime, endTime);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seeking) {
                    // Percent to milliseconds to pixels, e.g. progress 50 of a 60000 ms video is
                    // 30000 ms, which is 3000px at 100px per 1-unit scale; scrollBy moves the
                    // strip by the difference, and onScrolled updates scrollOffset.
                    int posX = (int) (progress / 100f * videoDuration);
                    posX = (int) (posX * slideClippingView.getScaleWidth() / (slideClippingView.getScaleDuration() * 1000f));
                    int move = posX - scrollOffset;
                    if (move != 0) {
                        frameList.scrollBy(move, 0);
                        clipAdapter.pauseLoads();
                    }
                }
            }
        });
        totalStartText = (TextView) clipView.findViewById(R.id.sv_total_duration_start);
        totalEndText = (TextView) clipView.findViewById(R.id.sv_total_duration_end);
        frameList = (RecyclerView) clipView.findViewById(R.id.sv_video_edit_func_clipping_frame);
        slideClippingView = (SlideClippingView) clipView.findViewById(R.id.sv_video_edit_func_clipping_slide_view);
        slideMode = dataManager.getEditType() == 3;
        slideClippingView.setTouchEnabled(slideMode);
        slideClippingView.setMode(slideMode ? SlideClippingView.MODE_LONG_PRESS_DRAG : SlideClippingView.MODE_START_EDGE);
        if (slideMode) {
            slideClippingView.setOnScrollStateChangedListener(new SlideClippingView.OnScrollStateChangedListener() {
                @Override
                public void onScrollStateChanged(ScrollState scrollState) {
                    // The overlay's start position is added to the strip offset before converting;
                    // the end is start plus the overlay's clipping duration in seconds times 1000.
                    long startTime = (long) ((scrollOffset + slideClippingView.getStartPosition()) * slideClippingView.getScaleDuration() * 1000f / slideClippingView.getScaleWidth());
                    long endTime = (long) (startTime + slideClippingView.getClippingDuration() * 1000f);
                    // Labels follow the overlay on every state change, but the range is applied
                    // only once scrolling is idle.
                    VideoClipPanel.this.updateTimeLabels(startTime, endTime);
                    VideoClipPanel.this.selectTimeText.setText("已选" + dataManager.formatSeconds(endTime - startTime));
                    if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                        Log.d("zgq", "mStartTime = " + VideoClipPanel.this.startTime + " mEndTime = " + VideoClipPanel.this.endTime);
                        if (VideoClipPanel.this.startTime != startTime || VideoClipPanel.this.endTime != endTime) {
                            VideoClipPanel.this.startTime = startTime;
                            VideoClipPanel.this.endTime = endTime;
                            applyClipRange(VideoClipPanel.this.startTime, VideoClipPanel.this.endTime);
                        }
                    }
                }
            });
        } else {
            // Without slide mode the strip itself is scrolled under a fixed window, so its offset
            // sets the start and the length stays playParam.duration.
            frameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Summed before the null check so the offset keeps tracking the strip even
                    // while no param is bound.
                    scrollOffset += dx;
                    if (playParam == null) {
                        return;
                    }
                    long startTime = (long) (scrollOffset * slideClippingView.getScaleDuration() * 1000f / slideClippingView.getScaleWidth());
                    long endTime = startTime + playParam.duration;
                    VideoClipPanel.this.updateTimeLabels(startTime, endTime);
                    // The overlay is given the strip's scroll so what it draws stays aligned with
                    // the frames.
                    slideClippingView.setUnderViewScrollX(scrollOffset);
                    slideClippingView.invalidate();
                    if (seekBar != null && !seeking) {
                        // Start as a percentage of videoDuration, e.g. 15000 of 60000 ms gives 25;
                        // skipped while seeking so the bar is not pulled from under the finger.
                        int progress = (int) (startTime * 1f / videoDuration * 100);
                        seekBar.setProgress(progress);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // During a seek-bar drag this returns early; onStopTrackingTouch applies the
                    // range instead.
                    if (playParam == null || !visible || isPause || seeking) {
                        return;
                    }
                    long startTime = (long) (scrollOffset * slideClippingView.getScaleDuration() * 1000f / slideClippingView.getScaleWidth());
                    long endTime = startTime + playParam.duration;
                    // Idle resumes thumbnail loading and previews the new range; every other state
                    // pauses loading while the strip moves.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        clipAdapter.resumeLoads();
                        //duration不变，更新start,end
                        if (VideoClipPanel.this.startTime != startTime || VideoClipPanel.this.endTime != endTime) {
                            VideoClipPanel.this.startTime = startTime;
                            VideoClipPanel.this.endTime = endTime;
                            applyClipRange(VideoClipPanel.this.startTime, VideoClipPanel.this.endTime);
                        }
                    } else {
                        clipAdapter.pauseLoads();
                    }
                }
            });
        }

        int slideRodWidth = DisplayUtils.dip2px(mActivity, 15f);
        // Side padding that centres a 212dp region, e.g. a 1080px screen at 3x density gives (1080
        // - 636) / 2 = 222px; slide mode uses a fixed 30 instead.
        int padding = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 212f)) / 2;
        slideClippingView.setSlideRodWidth(slideRodWidth);
        slideClippingView.setBoardPadding(slideMode ? 30 : padding);
        slideClippingView.setInnerRectHeight(DisplayUtils.dip2px(mActivity, 45f));

        RelativeLayout.LayoutParams startTimeParams = (RelativeLayout.LayoutParams) startTimeText.getLayoutParams();
        // The start and selected-time labels are lined up with the padding edges, pulled in by a
        // few dp.
        startTimeParams.leftMargin = padding - DisplayUtils.dip2px(mActivity, 5f);
        RelativeLayout.LayoutParams selectedTimeParams = (RelativeLayout.LayoutParams) selectedTimeText.getLayoutParams();
        selectedTimeParams.rightMargin = padding - DisplayUtils.dip2px(mActivity, 2f);

    }

    /**
     * Previews start..end for the current item; for smart-split items the relative times are
     * shifted by smartClipStartTime, e.g. 10000 + 2000 gives 12000.
     */
    private void applyClipRange(long start, long end) {
        //start,end是相对裁剪开始时间走的
        if (playParam.isSmartSplit) {
            presenter.previewClipRange(playParam.itemIndex, playParam.smartClipStartTime + start, playParam.smartClipStartTime + end);
        } else {
            presenter.previewClipRange(playParam.itemIndex, start, end);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sv_video_edit_clipping_confirm) {
            // Saved first because hide() resets currentIndex to -1.
            int confirmIndex = currentIndex;
            hide();
            if (playParam != null) {
                // Only a changed range is written back; a smart-split item keeps its start in
                // smartStartOffset, and its duration changes only in slide mode, where the window
                // length can vary.
                boolean changed = playParam.startTime != startTime || playParam.endTime != endTime;
                if (changed) {
                    if (playParam.isSmartSplit) {
                        playParam.smartStartOffset = startTime;
                        if (slideMode) {
                            playParam.duration = endTime - playParam.smartStartOffset;
                        }
                    } else {
                        playParam.startTime = startTime;
                        playParam.endTime = endTime;
                        playParam.duration = playParam.endTime - playParam.startTime;
                    }
                    editedParams.put(playParam.itemIndex, playParam);
                }
                // All edited items go to the presenter, including the copies saved while
                // navigating, not just the one on screen.
                presenter.confirmClips(editedParams, confirmIndex, dataManager.getEditType());
                editedParams.clear();
            }
            clipAdapter.pauseLoads();
            clipAdapter.clearPending();
        } else if (v.getId() == R.id.sv_video_edit_clipping_cancel) {
            hide();
            presenter.cancelClip(playParam);
            clipAdapter.pauseLoads();
            clipAdapter.clearPending();
            editedParams.clear();
        } else if (v.getId() == R.id.sv_clip_previous) {
            // Stores the current selection into this item's cached copy, made by cacheParam in
            // bindParam, so returning to it or confirming later sees the edit.
            VideoEditPlayParam param = editedParams.get(playParam.itemIndex);
            if (playParam.isSmartSplit) {
                param.smartStartOffset = startTime;
                if (slideMode) {
                    param.duration = endTime - param.smartStartOffset;
                }
            } else {
                param.startTime = startTime;
                param.endTime = endTime;
                param.duration = param.endTime - param.startTime;
            }

            // Steps backwards over image items; the loop stops once getPlayParam yields null, and
            // then nothing is shown.
            currentIndex--;
            VideoEditPlayParam last = dataManager.getPlayParam(currentIndex);
            while (last != null) {
                if (last.isImageType) {
                    currentIndex--;
                    last = dataManager.getPlayParam(currentIndex);
                } else {
                    // A cached copy is preferred so edits made on an earlier visit come back.
                    VideoEditPlayParam edited = VideoClipPanel.this.editedParams.get(last.itemIndex);
                    if (edited != null) {
                        last = edited;
                    }
                    clipOrdinal--;
                    // show rebinds the panel to the new item, and switchClip tells the presenter
                    // about the change.
                    VideoClipPanel.this.show(last);
                    VideoClipPanel.this.presenter.switchClip(last);
                    return;
                }
            }
        } else if (v.getId() == R.id.sv_clip_next) {
            // Same bookkeeping as the previous button, stepping forwards.
            VideoEditPlayParam param = editedParams.get(playParam.itemIndex);
            if (playParam.isSmartSplit) {
                param.smartStartOffset = startTime;
                if (slideMode) {
                    param.duration = endTime - param.smartStartOffset;
                }
            } else {
                param.startTime = startTime;
                param.endTime = endTime;
                param.duration = param.endTime - param.startTime;
            }

            currentIndex++;
            VideoEditPlayParam next = dataManager.getPlayParam(currentIndex);
            while (next != null) {
                if (next.isImageType) {
                    currentIndex++;
                    next = dataManager.getPlayParam(currentIndex);
                } else {
                    VideoEditPlayParam edited = VideoClipPanel.this.editedParams.get(next.itemIndex);
                    if (edited != null) {
                        next = edited;
                    }
                    clipOrdinal++;
                    VideoClipPanel.this.show(next);
                    VideoClipPanel.this.presenter.switchClip(next);
                    return;
                }
            }

        }
    }

    /**
     * 缓存编辑过的参数
     */
    private void cacheParam(VideoEditPlayParam param) {
        // Copies the param only the first time an item is seen; an existing copy is kept so
        // earlier edits are not replaced by a fresh bind.
        if (playParam == null) return;
        VideoEditPlayParam cache = editedParams.get(param.itemIndex);
        if (cache == null) {
            cache = param.copy();
            editedParams.put(cache.itemIndex, cache);
        }
    }

    @Override
    public void setEditContext(EditContext dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public void show(final VideoEditPlayParam param) {
        visible = true;
        if (clipView == null) {
            initClipView();
            clipView.post(new Runnable() {
                @Override
                public void run() {
                    bindParam(param);
                }
            });
        } else {
            bindParam(param);
        }

        if (clipView != null) {
            clipView.setVisibility(View.VISIBLE);
        }

        if (navigateLayout != null) {
            navigateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides hiding, resets the strip offset and navigation counters so the next show takes
     * currentIndex and the clip count afresh.
     */
    public void hide() {
        visible = false;
        if (clipAdapter != null) {
            clipAdapter.pauseLoads();
            clipAdapter.clearPending();
        }

        if (clipView != null) {
            clipView.setVisibility(View.GONE);
        }
        if (navigateLayout != null) {
            navigateLayout.setVisibility(View.GONE);
        }

        scrollOffset = 0;
        currentIndex = -1;
        clipOrdinal = 0;
        clipTotal = 0;
    }

    /**
     * Empty input or a missing path is ignored. The frame provider and adapter are rebuilt only
     * when the path differs from the bound item, so rebinding the same video reuses the frames
     * already loaded.
     */
    private void bindParam(VideoEditPlayParam param) {
        if (param == null || TextUtils.isEmpty(param.path)) {
            return;
        }

        if (playParam == null || !param.path.equals(playParam.path)) {
            if (playerController != null) {
                playerController.release();
            }
            playerController = VideoRouter.getInstance().clippingFrameProvider.createFrameProvider(param.path);
            playerController.start();

            if (clipAdapter != null) {
                clipAdapter.pauseLoads();
            }

            this.clipAdapter = new FrameStripAdapter(mActivity, playerController);
        }

        // The offset restarts at 0; the scrollBy further down rebuilds it through onScrolled.
        this.playParam = param;
        this.scrollOffset = 0;

        cacheParam(playParam);

        // Strip length: a smart-split item in slide mode spans its smart clip; outside slide mode
        // it runs from smartClipStartTime to endTime; other items use the whole source.
        if (param.isSmartSplit) {
            if (slideMode) {
                this.videoDuration = param.smartClipEndTime - param.smartClipStartTime;
            } else {
                this.videoDuration = param.endTime - param.smartClipStartTime;
            }
        } else {
            this.videoDuration = param.sourceDuration;
        }

        this.slideClippingView.setVideoDuration(this.videoDuration);
        int maxDuration = (int) param.duration;
        // Slide mode lets the window span the whole strip, while the fixed window is capped at the
        // item's duration; either way it cannot go below 1000 ms.
        this.slideClippingView.setMaxDuration(slideMode ? (int) this.videoDuration : maxDuration);
        slideClippingView.setMinClippingDuration(1000L);
        if (slideMode) {
            if (param.isSmartSplit) {
                slideClippingView.setStartTime(playParam.smartStartOffset);
                slideClippingView.setEndTime(playParam.smartStartOffset + param.duration);
            } else {
                slideClippingView.setStartTime(playParam.startTime);
                slideClippingView.setEndTime(playParam.startTime + param.duration);
            }
        }
        // The frame count is the strip width divided by 50dp, rounded up, e.g. 1000px / 150px =
        // 6.67, so 7; each frame then covers videoDuration / 7 ms.
        float widthPx = slideClippingView.getScaleCounts() * slideClippingView.getScaleWidth();
        int eachWidth = DisplayUtils.dip2px(mActivity, 50f);
        int frameCount = (int) (widthPx % eachWidth == 0 ? widthPx / eachWidth : widthPx / eachWidth + 1);
        playerController.setFrameInterval(this.videoDuration / frameCount);

        clipAdapter.setFrameCount(frameCount);
        if (param.isSmartSplit) {
            //裁剪起始位置对应的帧数索引（如果帧图片起始截不到，索引+1）
            float posX = param.smartClipStartTime * slideClippingView.getScaleWidth() / (slideClippingView.getScaleDuration() * 1000f);
            // Same ceiling rounding, e.g. posX 320px with 150px frames gives 2 + 1 = 3.
            int originIndex = (int) (posX / eachWidth + (posX % eachWidth != 0 ? 1 : 0));
            clipAdapter.setFrameOffset(originIndex);
        } else {
            clipAdapter.setFrameOffset(0);
        }
        clipAdapter.resumeLoads();

        // The last frame is trimmed to what the width leaves, e.g. 150 + 1000 - 7 * 150 = 100px;
        // the overlay's padding width is passed as well.
        clipAdapter.setFrameSizes(eachWidth, (int) (slideClippingView.getPaddingWidth()), (int) (eachWidth + widthPx - (frameCount) * eachWidth));
        frameList.setLayoutManager(new FixLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        frameList.setAdapter(clipAdapter);
        clipAdapter.notifyDataSetChanged();

        // Restores the stored selection in the same relative form the listeners produce.
        if (param.isSmartSplit) {
            this.startTime = param.smartStartOffset;
            this.endTime = param.smartStartOffset + param.duration;
        } else {
            this.startTime = param.startTime;
            this.endTime = param.startTime + param.duration;
        }

        updateTimeLabels(this.startTime, this.endTime);
        if (!slideMode) {
            //真实值要除以1000
            int posX = (int) (this.startTime * slideClippingView.getScaleWidth() / (slideClippingView.getScaleDuration() * 1000f));
            // Moves the strip so the window starts at startTime; onScrolled then updates
            // scrollOffset and the seek bar.
            frameList.scrollBy(posX, 0);
        }
        if (currentIndex == -1) {
            currentIndex = dataManager.getPlayIndex();
        }
        // Counted once per show cycle, since hide resets clipTotal to 0.
        if (clipTotal == 0) {
            countClips(param);
        }
        positionText.setText(clipOrdinal + "/" + clipTotal);
        // Previous is enabled only past the first clippable item, and next only before the last;
        // otherwise the buttons are dimmed to half alpha.
        if (clipOrdinal > 1) {
            previousButton.setAlpha(1f);
            previousButton.setEnabled(true);
        } else {
            previousButton.setAlpha(0.5f);
            previousButton.setEnabled(false);
        }
        previousButton.setVisibility(View.VISIBLE);
        if (clipOrdinal < clipTotal) {
            nextButton.setAlpha(1f);
            nextButton.setEnabled(true);
        } else {
            nextButton.setAlpha(0.5f);
            nextButton.setEnabled(false);
        }
        nextButton.setVisibility(View.VISIBLE);
        if (this.videoDuration > 30000 && !slideMode) {  //30s以上时要显示seekbar
            seekbarLayout.setVisibility(View.VISIBLE);
            verticalSpace.setVisibility(View.VISIBLE);
            selectedTimeText.setText("已选" + dataManager.formatSeconds(playParam.duration));
            selectedTimeText.setVisibility(View.VISIBLE);
            selectTimeText.setVisibility(View.GONE);
            totalStartText.setText("0s");
            totalEndText.setText(String.format("%.1f", this.videoDuration / 1000f) + "s");
            // Same percentage as in onScrolled, e.g. start 15000 of 60000 ms gives 25.
            int progress = (int) (this.startTime * 1f / this.videoDuration * 100);
            seekBar.setProgress(progress);
        } else {
            seekbarLayout.setVisibility(View.GONE);
            verticalSpace.setVisibility(View.INVISIBLE);
            selectedTimeText.setText("");
            selectedTimeText.setVisibility(View.INVISIBLE);
            selectTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts items that are not images and whose source is at least as long as their duration, and
     * records the 1-based rank of the given item, e.g. items [video, image, video*] with * the
     * given one give total 2, ordinal 2.
     */
    private void countClips(VideoEditPlayParam param) {
        List<VideoEditPlayParam> list = dataManager.getEditPlayParams();
        for (int i = 0; i < list.size(); i++) {
            VideoEditPlayParam item = list.get(i);
            if (item.isImageType || item.sourceDuration < item.duration) {
                continue;
            }
            clipTotal++;
            if (item.itemIndex == param.itemIndex) {
                clipOrdinal = clipTotal;
            }
        }
    }

    /**
     * For smart-split items the labels show source times, shifted by smartClipStartTime. The
     * selected-time text always reports playParam.duration; in slide mode the overlay listener
     * then overwrites it with end minus start.
     */
    private void updateTimeLabels(long startTime, long endTime) {
        if (playParam.isSmartSplit) {
            startTimeText.setText(dataManager.formatSeconds(startTime + playParam.smartClipStartTime));
            endTimeText.setText(dataManager.formatSeconds(endTime + playParam.smartClipStartTime));
        } else {
            startTimeText.setText(dataManager.formatSeconds(startTime));
            endTimeText.setText(dataManager.formatSeconds(endTime));
        }
        if (this.videoDuration > 30000 && !slideMode) {
            selectedTimeText.setText("已选" + dataManager.formatSeconds(playParam.duration));
            selectedTimeText.setVisibility(View.VISIBLE);
            selectTimeText.setVisibility(View.GONE);
        } else {
            selectedTimeText.setText("");
            selectedTimeText.setVisibility(View.INVISIBLE);
            selectTimeText.setText("已选" + dataManager.formatSeconds(playParam.duration));
            selectTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearPlayParam(int itemIndex) {
        playParam = null;
    }
}
