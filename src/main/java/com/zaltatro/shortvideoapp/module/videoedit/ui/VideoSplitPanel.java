/*
 * Lets the user cut one clip into time parts on a VideoSplitView timeline, with undo, playback and
 * a running time label. show() inflates the panel from its ViewStub the first time only. loadParam
 * then builds a single part covering the clip, and it creates a frame extractor only when the clip
 * path changes. The split button cuts the part under the cursor in two and records its index for
 * undo, and undo merges that pair back. OK sends the parts to the presenter, and cancel asks the
 * presenter to prepare the player again. hidePanel clears parts, undo history and the timeline, so
 * each show starts from one part.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SplitContract;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.helper.VideoFrameExtractor;
import com.zaltatro.shortvideoapp.module.videoedit.widget.VideoSplitView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoSplitPanel extends BaseDelegate implements View.OnClickListener, SplitContract.SplitView {

    private View panelView;
    private ViewStub panelStub;
    private VideoSplitView splitView;
    private SplitContract.SplitCallback presenter;

    /**
     * Parts hold absolute clip times. The first part spans param.startTime to startTime +
     * duration, while cursorTime is relative, so the two are compared only after adding
     * startOffset.
     */
    private List<VideoSplitView.TimePart> timeParts = new ArrayList<>();
    /**
     * 撤销记录
     */
    LinkedList<Integer> undoStack = new LinkedList<>();

    private View splitButton, splitOkButton, splitCancelButton, undoButton;
    private TextView durationText;
    private boolean panelShown = false;
    private StringBuilder timeBuilder = new StringBuilder();
    private EditContext editor;
    /**
     * 播放或者暂停
     */
    private ImageView playPauseButton;
    private boolean playing = false;
    /**
     * 当前时间
     */
    private long cursorTime;

    /**
     * 正在seek
     */
    private boolean seeking;
    /**
     * 视频开始的时间
     */
    private long startOffset;
    /**
     * 当前展示的VideoPart
     */
    private int currentPartIndex;
    /**
     * 是否是保留的模式
     */
    private boolean saveMode;
    private VideoFrameExtractor frameExtractor;
    private VideoEditPlayParam playParam;

    public VideoSplitPanel(Activity host) {
        super(host);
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
        this.presenter = (SplitContract.SplitCallback) presenter;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        panelStub = (ViewStub) view.findViewById(R.id.sv_video_edit_func_split);
        undoButton = view.findViewById(R.id.sv_show_video_revoke);
    }

    /**
     * 初始化分割面板
     */
    private void initPanel() {
        // Runs only while panelView is null, because a ViewStub can be inflated just once.
        panelView = panelStub.inflate();
        // 2: 模板模式
        int dimens = editor.getEditType() == 2 ? (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template) : (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
        ((FrameLayout.LayoutParams) panelView.getLayoutParams()).height = dimens;
        durationText = (TextView) panelView.findViewById(R.id.sv_video_split_duration);
        splitView = (VideoSplitView) panelView.findViewById(R.id.sv_video_split_view);
        playPauseButton = (ImageView) panelView.findViewById(R.id.sv_video_split_play_or_pause);
        playPauseButton.setOnClickListener(this);
        splitButton = panelView.findViewById(R.id.sv_video_split_btn);
        splitButton.setOnClickListener(this);
        splitOkButton = panelView.findViewById(R.id.sv_video_edit_split_ok);
        splitOkButton.setOnClickListener(this);
        splitCancelButton = panelView.findViewById(R.id.sv_video_edit_split_cancel);
        splitCancelButton.setOnClickListener(this);
        // 3: 保留模式
        saveMode = editor.getEditType() == 3;
    }

    public void setPlayIcon(boolean show) {
        playPauseButton.setImageResource(show ? R.drawable.dk_edit_icon_stop : R.drawable.dk_edit_icon_play);
    }

    private void setupSplitView(final VideoEditPlayParam param) {
        // get Current time Parts
        VideoSplitView.TimePart timePart = new VideoSplitView.TimePart();
        timePart.startTime = param.startTime;
        timePart.endTime = timePart.startTime + param.duration;
        // Starts the timeline with one part covering the whole clip. hidePanel empties timeParts
        // so parts do not pile up across shows.
        timeParts.add(timePart);
        splitView.setSplitFrameProvide(new VideoSplitView.SplitFrameProvider() {
            @Override
            public Bitmap getFrame(long time) {
                // Frame times are cast to int milliseconds for the extractor's cache key.
                return frameExtractor.getFrame((int) time);
            }

            @Override
            public void releaseFrame(long time) {
                frameExtractor.releaseFrame((int) time);
            }
        });
        splitView.setOnTimeChangedListener(new VideoSplitView.OnTimeChangedListener() {
            Runnable seekRunnable = new Runnable() {
                @Override
                public void run() {
                    // The seek target is absolute: cursor position plus the clip's start time.
                    presenter.sendLoopSeek(cursorTime + param.startTime);
                    setPlayIcon(false);
                }
            };

            @Override
            public void onTimeChanged(long time, int index, boolean seeking) {
                // Time changes reporting a part index beyond the current list are ignored.
                if (ListUtils.isEmpty(timeParts) || index >= timeParts.size()) {
                    return;
                }
                cursorTime = time;
                currentPartIndex = index;
                VideoSplitPanel.this.seeking = seeking;

                VideoSplitView.TimePart currentTimePart = timeParts.get(index);
                // The label shows time within the current part. For a part from 3000 to 8000 ms,
                // the total shown is 5000 ms, and the current value is the cursor minus that
                // part's gap start.
                updateTimeText(time - splitView.getGapStartTime(index), currentTimePart.endTime - currentTimePart.startTime);

                if (playing) {
                    // 延时seek
                    durationText.removeCallbacks(seekRunnable);
                    durationText.postDelayed(seekRunnable, 10);
                }
            }
        });
        splitView.setOnStateChangeListener(new VideoSplitView.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean changing) {
                // Here `playing` tracks whether the timeline itself is being changed, not the
                // player. While it is true, onProgress ignores player updates so the cursor does
                // not fight the user's drag.
                playing = changing;
            }
        });
        splitView.setCurrentTime(0);
        startOffset = param.startTime;
        splitView.setOffset(startOffset);
        splitView.setTimePartList(timeParts);
        splitView.setMaxTimeValue(param.duration);
        // Clips longer than 24 s show 24 frames per screen; shorter ones show 6.
        splitView.setScreenFrameCount(param.duration > 24 * 1000 ? 24 : 6);
    }

    @Override
    public void undoSplit() {
        // Pops index i and merges part i+1 back into part i. For example, parts [0–4000] and
        // [4000–9000] with i = 0 become [0–9000]. applyScroll waits 100 ms so the view has taken
        // in the shorter list first.
        if (undoStack.size() > 0) {
            int idx = undoStack.pop();
            VideoSplitView.TimePart part0 = ListUtils.getItem(timeParts, idx);
            VideoSplitView.TimePart part1 = ListUtils.getItem(timeParts, idx + 1);
            if (part0 == null || part1 == null) {
                return;
            }
            part0.endTime = part1.endTime;
            timeParts.remove(part1);
            splitView.setTimePartList(timeParts);
            splitView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splitView.applyScroll();
                }
            }, 100);
        }
        updateUndoState();
    }

    private void updateUndoState() {
        boolean enable = undoStack.size() > 0;
        // The undo button is dimmed to 0.3 alpha and disabled whenever the stack is empty.
        undoButton.setEnabled(enable);
        undoButton.setAlpha(enable ? 1f : 0.3f);
    }

    @Override
    public void onProgress(long pos) {
        // Progress is ignored while the panel is hidden or being scrubbed. Otherwise the absolute
        // player position is turned into clip-relative time.
        if (!panelShown || playing) {
            return;
        }
        splitView.setCurrentTime(pos - startOffset);
    }

    private void splitAtCursor() {
        // A split happens only when the last time change reported seeking.
        if (!seeking) {
            return;
        }

        List<VideoSplitView.TimePart> newParts = new ArrayList<>();
        for (VideoSplitView.TimePart part : timeParts) {
            // The inequalities are strict, so a cursor exactly on a part boundary cuts no part.
            if (cursorTime + startOffset > part.startTime && cursorTime + startOffset < part.endTime) {
                VideoSplitView.TimePart part0 = new VideoSplitView.TimePart();
                VideoSplitView.TimePart part1 = new VideoSplitView.TimePart();
                part1.startTime = cursorTime + startOffset;
                part1.endTime = part.endTime;
                part0.endTime = cursorTime + startOffset;
                part0.startTime = part.startTime;
                // Both halves must be at least 1000 ms long. Cutting a 0–5000 part at 800 gives an
                // 800 ms first half, so the toast shows and the method returns, discarding
                // newParts and leaving timeParts unchanged.
                if (part0.getDuration() < 1000 || part1.getDuration() < 1000) {
                    ToastUtils.showToast(getContext(), "切割的时长不能短于1S", 17);
                    return;
                }
                newParts.add(part0);
                newParts.add(part1);
            } else {
                newParts.add(part);
            }
        }

        // The index is recorded before the list is replaced, so undo can later merge parts i and
        // i+1.
        undoStack.addFirst(currentPartIndex);
        timeParts = newParts;
        splitView.setTimePartList(timeParts);
        updateUndoState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_video_edit_split_ok) {
            presenter.applySplitSegments(timeParts, playParam);
            hidePanel();
        } else if (id == R.id.sv_video_edit_split_cancel) {
            presenter.sendPreparePlayer();
            hidePanel();
        } else if (id == R.id.sv_video_split_btn) {
            splitAtCursor();
        } else if (id == R.id.sv_video_split_play_or_pause) {
            // The toggle follows the presenter's real playing state. Play loops from the absolute
            // cursor position to the end of the clip.
            boolean show = !presenter.isViewPlaying();
            if (show) {
                presenter.sendLoopPlayRange(playParam.itemIndex, cursorTime + startOffset, playParam.startTime + playParam.duration);
            } else {
                presenter.pause();
            }
            setPlayIcon(show);
        }
    }

    @Override
    public void setEditContext(EditContext editContext) {
        this.editor = editContext;
    }

    @Override
    public void show(final VideoEditPlayParam param) {
        this.panelShown = true;
        if (panelView == null) {
            initPanel();
            // On the first show, loading is posted to the new view's queue, so the freshly
            // inflated views are set up before the timeline and extractor are configured.
            panelView.post(new Runnable() {
                @Override
                public void run() {
                    loadParam(param);
                }
            });
        } else {
            loadParam(param);
        }
        // The panel becomes visible even when loadParam later returns early for a missing path.
        panelView.setVisibility(View.VISIBLE);
    }

    private void loadParam(final VideoEditPlayParam param) {
        // A null param or an empty path loads nothing.
        if (param == null || TextUtils.isEmpty(param.path)) {
            return;
        }
        updateUndoState();
        setPlayIcon(true);
        setupSplitView(param);

        // 同一视频不重复初始化
        if (playParam == null || (!param.path.equals(playParam.path))) {
            frameExtractor = new VideoFrameExtractor(param.path);
            // Frame duration comes from splitView after setupSplitView has set its frame count.
            // Each extracted frame triggers a redraw of the timeline.
            frameExtractor.setFrameDuration((long) splitView.getFrameDuration());
            frameExtractor.setFrameExtractListener(new VideoFrameExtractor.FrameExtractListener() {
                @Override
                public void onFrameExtracted() {
                    splitView.postInvalidate();
                }
            });
        }
        // playParam is updated only after the path comparison, so that comparison always sees the
        // previous clip.
        this.playParam = param;

        // 初始化时间
        updateTimeText(0, playParam.duration);
    }

    /**
     * 更新视频的时间
     */
    private void updateTimeText(long current, long duration) {
        // Values outside 0..duration are skipped and the previous text stays. The StringBuilder is
        // reused for each update.
        if (current >= 0 && duration >= 0 && current <= duration) {
            timeBuilder.setLength(0);
            timeBuilder.append(editor.formatSeconds(current))
                    .append(" / ")
                    .append(editor.formatSeconds(duration));
            durationText.setText(timeBuilder);
        }
    }

    public void hidePanel() {
        // This requires show() to have run first, because panelView and splitView exist only after
        // initPanel.
        panelView.setVisibility(View.GONE);
        panelShown = false;
        timeParts.clear();
        currentPartIndex = 0;
        undoStack.clear();
        splitView.reset();
    }

}
