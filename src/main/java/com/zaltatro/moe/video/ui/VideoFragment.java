/*
 * Hosts the video player for a video post: it reads the video URL, cover URL, cover size, duration
 * and post id from its arguments, and once the view is ready hands them to the player layout, or
 * shows an error when the URL is empty. Lifecycle callbacks save, pause, resume and stop playback.
 * A connectivity receiver registered in initData asks the player to recheck the network on each
 * change. The hosting activity calls exitFullscreen on back presses and forwards configuration
 * changes, and an event with value 1 pauses playback.
 */
package com.zaltatro.moe.video.ui;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.broadcast.NetWorkStatusBroadcastReceiver;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.video.model.ValueHolder;
import com.zaltatro.moe.video.widget.VideoDetailPlayerLayout;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

/**
 * 视频帖子视频播放
 */
public class VideoFragment extends SingBaseSupportFragment {

    private int postId = 0;
    private String videoUrl = "";
    private String coverUrl = "";
    private VideoDetailPlayerLayout playerLayout;
    private long totalTime;
    private String coverSize;
    private boolean paused = false;
    private NetWorkStatusBroadcastReceiver netReceiver;
    private ImageView backButton10;

    @Override
    protected BaseLogic createLogic() {
        // Delegates to createParser, which returns null in this class unless a subclass overrides
        // it.
        return createParser();
    }

    protected ListJsonParser createParser() {
        return null;
    }

    /**
     * The keys written here must match the ones initData reads back.
     */
    public static VideoFragment newInstance(int postId, String vurl, String url, String coverSize, long totalTime, long p) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("VIDEO_URL", vurl);
        bundle.putString("VIDEO_COVER_URL", url);
        bundle.putLong("VIDEO_TOTAL_TITME", totalTime);
        bundle.putString("VIDEO_COVER_SIZE", coverSize);
        bundle.putInt("VIDEO_POST_ID", postId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void initData(Bundle bundle) {
        // With no arguments the fields keep their defaults: an empty URL, which makes onReady show
        // the error, and post id 0.
        if (null != bundle) {
            videoUrl = bundle.getString("VIDEO_URL", "");
            coverUrl = bundle.getString("VIDEO_COVER_URL", "");
            totalTime = bundle.getLong("VIDEO_TOTAL_TITME", 0);
            postId = bundle.getInt("VIDEO_POST_ID", 0);
            coverSize = bundle.getString("VIDEO_COVER_SIZE", "");
        }
        // The receiver is registered once per fragment because registerNetReceiver checks
        // netReceiver first; onDestroy unregisters it through the same activity.
        registerNetReceiver();
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestType) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_deatil;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set before the delayed pause so the 500 ms runnable can tell whether
        // onResume ran in between; a quick pause and resume leaves playback running.
        paused = true;
        playerLayout.savePlayPosition();
        if (playerLayout != null && playerLayout.isPlaying()) {
            playerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-checked at run time because onResume may have cleared the flag during the
                    // delay.
                    if (paused) {
                        playerLayout.pausePlayback();
                    }
                }
            }, 500);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only after an earlier onPause set the flag, so the first onResume after creation
        // does not start playback itself.
        if (playerLayout != null && paused) {
            playerLayout.resumePlayback();
        }
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerLayout.stopPlayback();
        if (netReceiver != null) {
            getActivity().unregisterReceiver(netReceiver);
        }
    }

    /**
     * Returns true when it used the back press to leave full screen, and the activity then stops
     * its own back handling.
     */
    public boolean exitFullscreen() {
        if (playerLayout != null && playerLayout.isFullScreen) {
            playerLayout.setFullScreen(false);
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(playerLayout !=null) {
            playerLayout.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void bindViews(View view) {
        playerLayout = (VideoDetailPlayerLayout) view.findViewById(R.id.video_detail_player_layout);
        backButton10 = (ImageView) view.findViewById(R.id.back_btn);
    }

    @Override
    protected void beginAction() {
        backButton10.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The back button finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    protected void onReady() {
        if (KGLog.isDebug()) {
            KGLog.d("videoUrl :" + videoUrl);
        }
        // Also reached when the activity's retry calls onReady again; an empty URL shows error
        // code 0 with a fixed message instead of starting the player.
        if (!TextUtils.isEmpty(videoUrl)) {
            playerLayout.setPostId(postId);
            playerLayout.setVideoInfo(videoUrl, coverUrl, coverSize, totalTime);
        } else {
            playerLayout.showError(0, "无效地址!!");
        }
    }

    private void registerNetReceiver() {
        if (null == netReceiver) {
            netReceiver = new NetWorkStatusBroadcastReceiver();
            netReceiver.setNetWorkstatusListener(new NetWorkStatusBroadcastReceiver.NetWorkstatusListener() {
                @Override
                public void onNetWorkChange() {
                    // Uses playerLayout, which is set in bindViews.
                    playerLayout.checkNetwork();
                }
            });
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(netReceiver, mFilter);
        }

    }


    public void onEventMainThread(ValueHolder valueHolder) {
        // Only value 1 is handled here; every other value is ignored.
        switch (valueHolder.getValue()) {
            case 1:
                if (playerLayout != null) {
                    playerLayout.pausePlayback();
                }
                break;
        }
    }

}
