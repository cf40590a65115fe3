/*
 * Drives the preview player and its clip timeline by wiring the play button, seek bar, replace
 * button and thumbnail list to the player and keeping them in step through the player's progress
 * callbacks. The session comes from the presenter in setPresenter and is bound in attachView. The
 * selected clip is tracked in currentIndex, which both playback progress and taps on the timeline
 * update, and which replace requests pass to the presenter. A one-time hint popup over the first
 * thumbnail is scheduled after binding.
 */
package com.zaltatro.svmontage.preview.panel;

import android.app.Activity;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.shortvideo.utils.TipPopup;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.widget.SMPlayerView;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.preview.PreviewContract;
import com.zaltatro.svmontage.preview.PreviewContract.PreviewPresenter;
import com.zaltatro.svmontage.preview.PreviewContract.PreviewView;
import com.zaltatro.svmontage.preview.timeline.TimelineAdapter;

public class PreviewPage extends BaseDelegate implements PreviewView {
    private PreviewPresenter presenter;
    private SMPlayerView player;
    private RecyclerView thumbnailList;
    private SeekBar progressBar;
    private TextView startTimeText, endTimeText;
    private ImageView playButton;
    private View replaceButton;
    private TimelineAdapter timelineAdapter;
    private SMLvSession session;

    /**
     * True while the user drags the seek bar, so playback progress does not move the thumb under
     * the finger.
     */
    private boolean seeking = false;
    /**
     * Sum of the thumbnail list's horizontal scroll deltas, kept for logging.
     */
    private int scrollX = 0;
    /**
     * Index of the selected clip; it stays -1 until bindSession reads it from the player.
     */
    private int currentIndex = -1;
    /**
     * Last playback position reported by the player.
     */
    private int progress = 0;
    private TipPopup tipsHelper;

    public PreviewPage(Activity hostActivity) {
        super(hostActivity);
    }

    @Override
    public void attachView(View contentView) {
        super.attachView(contentView);
        playButton = contentView.findViewById(R.id.sm_play_btn);
        startTimeText = contentView.findViewById(R.id.sm_play_start_ms);
        endTimeText = contentView.findViewById(R.id.sm_play_end_ms);
        progressBar = contentView.findViewById(R.id.sm_play_seekbar);
        replaceButton = contentView.findViewById(R.id.sm_replace_btn);
        thumbnailList = contentView.findViewById(R.id.recyclerview);
        player = contentView.findViewById(R.id.sm_play_view);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is refreshed right after toggling, and again through
                // onPlayStateChanged.
                player.togglePlay();
                updatePlayIcon();
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean changedByUser = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changedByUser = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Seeks once, on release, to the thumb position. That position is in the player's
                // own units, since onProgress sets it directly and onPlayerReady sets the max to
                // the playable duration.
                int stop = seekBar.getProgress();
                player.seekTo(stop);
            }
        });

        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.replaceMaterial(currentIndex);
            }
        });

        player.setOnSMPlayController(new SMPlayerView.PlayerListener() {
            @Override
            public void onProgress(SMPlayerView view, int position) {
                // The thumb stays put during a drag, but the start time label and the clip
                // selection still follow playback.
                if (!seeking) {
                    progressBar.setProgress(position);
                }
                startTimeText.setText(DateTimeUtil.formatDuration(position, false));
                int idx = player.getCurIndex();
                // The playing clip's index doubles as the list position, so the timeline scrolls
                // to that clip. The selection highlight changes only when the index moves.
                thumbnailList.smoothScrollToPosition(idx);
                progress = position;

                if (currentIndex != idx) {
                    currentIndex = idx;
                    timelineAdapter.setSelectedIndex(currentIndex);
                }
            }

            @Override
            public void onPlayStateChanged(SMPlayerView player, boolean playing) {
                updatePlayIcon();
            }

            @Override
            public void onPlayerReady(SMPlayerView view) {
                // The playable duration sets the seek range and the end time label, and the
                // secondary progress is filled to the full length.
                int duration = player.getCanPlayDuration();
                progressBar.setMax(duration);
                progressBar.setSecondaryProgress(duration);
                endTimeText.setText(DateTimeUtil.formatDuration(duration, false));
            }
        });

        thumbnailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollX += dx;
                if (LogUtil.DEBUG) {
                    LogUtil.debug("onScrolled: mScrollX=" + scrollX);
                }
            }
        });

        Activity act = getActivity();
        if (act instanceof AbsSlideFragmentActivity) {
            AbsSlideFragmentActivity act2 = (AbsSlideFragmentActivity) act;
            act2.addSlidingIgnoredView(thumbnailList);
        }

        // Adapter and layout manager must be set before bindSession, which calls setData.
        timelineAdapter = new TimelineAdapter();
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setRecycleChildrenOnDetach(true);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.setAdapter(timelineAdapter);
        timelineAdapter.setOnItemClickListener(new TimelineAdapter.ItemClickListener() {
            @Override
            public void onItemDoubleClick(View v, int pos) {
                // Double-tap only replaces the clip already selected. The first tap of a pair goes
                // to onItemClick and selects the clip, so the second tap, under 500 ms later,
                // finds currentIndex equal to pos.
                if (currentIndex == pos) {
                    presenter.replaceMaterial(currentIndex);
                }
            }

            @Override
            public void onItemClick(View v, int pos) {
                if (currentIndex != pos) {
                    currentIndex = pos;
                    timelineAdapter.setSelectedIndex(pos);
                    // Jumps playback to the start of the tapped clip; tapping the clip already
                    // selected does nothing.
                    player.seekTo(session.getVideoByIndex(currentIndex).getStart());
                }
            }
        });
        bindSession();
    }

    private void bindSession() {
        if (session != null) {
            // The list, the player and the labels are reset together. The labels show zero until
            // onPlayerReady and onProgress update them.
            timelineAdapter.setData(session.mVideoList);
            player.setSession(session);
            endTimeText.setText(DateTimeUtil.formatDuration(0L, false));
            startTimeText.setText(DateTimeUtil.formatDuration(0L, false));
            // Takes the starting selection from the player rather than assuming clip 0.
            currentIndex = player.getCurIndex();
            timelineAdapter.setSelectedIndex(currentIndex);
            showTipsIfNeeded();
        }
    }

    private void updatePlayIcon() {
        // Shows the stop icon while playing and the play icon otherwise.
        int resId = player.isPlaying() ? R.mipmap.dk_edit_icon_stop : R.mipmap.dk_edit_icon_play;
        playButton.setImageResource(resId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player field is only set in attachView, so the null check covers a pause before the
        // view is attached.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissTips();
    }

    private void showTipsIfNeeded() {
        String KEY_SV_MONTAGE_TIPS_SHOWED = ":svmontage_tips_flag";
        boolean flag = (Boolean) SharedPreferencesUtil.get(getActivity(), KEY_SV_MONTAGE_TIPS_SHOWED, false);
        // In debug builds the hint is scheduled every time; otherwise it is scheduled only when
        // the stored flag is false. The 500 ms delay gives the list time to lay out its first
        // child.
        if (LogUtil.DEBUG || (thumbnailList != null && !flag)) {
            thumbnailList.postDelayed(tipsRunnable, 500);
        }
    }

    private void dismissTips() {
        if (thumbnailList != null) {
            // Drops a hint still waiting in the queue before hiding one already shown, so none
            // appears after the page is destroyed.
            thumbnailList.removeCallbacks(tipsRunnable);
        }
        if (tipsHelper != null) {
            tipsHelper.hide();
            tipsHelper = null;
        }
    }

    private Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a laid-out first thumbnail the hint is skipped.
            View refer = thumbnailList.getChildAt(0);
            if (refer == null) return;
            // An existing popup is not replaced.
            if (tipsHelper == null) {
                tipsHelper = new TipPopup();
                tipsHelper.showText(refer, "双击可替换视频", 1500);
            }
            String KEY_SV_MONTAGE_TIPS_SHOWED = ":svmontage_tips_flag";
            SharedPreferencesUtil.get(getActivity(), KEY_SV_MONTAGE_TIPS_SHOWED, true);
        }
    };

    @Override
    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public android.content.Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isAlive() {
        return !isHostInvalid();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 100: the clip list changed
        if (msg.what == 100) {
            // Redraws the selected thumbnail and reloads the player after a replacement. Returning
            // false lets the presenter pass the message on to its listeners.
            timelineAdapter.notifyItemChanged(currentIndex);
            player.refresh();
        }
        return false;
    }

    @Override
    public void setPresenter(PreviewContract.PreviewPresenter presenter) {
        this.presenter = presenter;
        // Caches the presenter's session, which bindSession reads in attachView.
        this.session = presenter.getSession();
    }
}
