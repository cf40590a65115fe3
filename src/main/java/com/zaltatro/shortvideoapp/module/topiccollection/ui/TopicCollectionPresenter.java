/*
 * A presenter for the topic collection page delegates view setup and play state to a
 * TopicContentPresenter. It opens the player when a work is clicked and reacts to numeric events
 * from the page's other parts. pagerLocked, set by events 1009 and cleared by 1010, stops onResume
 * from restarting playback while the lock is held. A StopwatchRegistry is paused and resumed
 * together with the presenter and cleared on destroy. The timestamps are taken from
 * SystemClock.elapsedRealtime, so they are unaffected by wall-clock changes.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.shortvideo.utils.StopwatchRegistry;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.model.TopicDataModel;

import java.util.ArrayList;

public class TopicCollectionPresenter extends BasePresenter implements TopicContract.OpusClickListener {

    private final String latestTag;
    private final String hotTag;
    private boolean firstLoad = true;
    private long lastResumeTime;
    private long lastPauseTime;
    private long lastClickTime;
    private boolean hasScrolled = false;
    private boolean pagerLocked = false;
    private StopwatchRegistry statsHelper;
    private TopicDataModel topicInfo;

    public TopicCollectionPresenter(ComponentHost host) {
        super(host);
        hotTag = "watch_key_hot";
        latestTag = "watch_key_latest";
        // Passing this as the listener routes work clicks from the content presenter back to
        // onOpusClick.
        popLayerPresenter = new TopicContentPresenter(host, this);
        statsHelper = new StopwatchRegistry();
        topicInfo = host.getService(TopicDataModel.class);
    }



    private TopicContract.PopLayerPresenterView popLayerPresenter;

    @Override
    public void onCreate() {
        lastResumeTime = SystemClock.elapsedRealtime();
        lastPauseTime = SystemClock.elapsedRealtime();
        lastClickTime = SystemClock.elapsedRealtime();

    }

    /**
     * The resume moment is recorded in lastPauseTime, which onPause then measures against.
     * Playback restarts only when no lock from event 1009 is active.
     */
    @Override
    public void onResume() {
        super.onResume();
        lastPauseTime = SystemClock.elapsedRealtime();
        if(!pagerLocked){
            popLayerPresenter.setPlaying(true);
        }
        statsHelper.resumeAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        popLayerPresenter.setPlaying(false);
        // lastClickTime is updated only when at least 400 ms have passed since the last resume.
        // For example, a resume at 10000 ms and a pause at 10300 ms leave it unchanged, while a
        // pause at 10400 ms sets it.
        if(SystemClock.elapsedRealtime() - lastPauseTime >= 400){
            lastClickTime = SystemClock.elapsedRealtime();
        }
        statsHelper.pauseAll();
    }

    @Override
    public void attachView(View rootView) {
        popLayerPresenter.initView(rootView);
    }


    /**
     * Does nothing unless the login check passes. The position and the from value travel under the
     * position and page-index keys, and the topic code is added so the player knows which topic
     * the list belongs to.
     */
    @Override
    public void onOpusClick(ArrayList<OpusInfo> opusList, int position, int from) {
        if(!LoginChecker.check()){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 106);
        bundle.putInt("key.position",position);
        bundle.putInt("key.page.index",from);
        bundle.putString("key.topic.code",topicInfo.getTopicCode());
        ActivityHelper.openPlayer(host.getActivity(), bundle, opusList);
    }

    /**
     * Event 1 forces a refresh. Event 1008 needs a non-null bundle carrying the height. Events
     * 1009 and 1010 lock and unlock playback around the pager. Any other code is ignored.
     */
    @Override
    public void onEvent(int what, Bundle arguments) {
        switch (what) {
            case 1:
                popLayerPresenter.refresh(true);
                break;
            case 1008:
                // header height measured by TopicHeaderView
                int headerHeight = arguments.getInt("extra_key_int");
                popLayerPresenter.setHeaderHeight(headerHeight);
                break;
            case 1009:
                pagerLocked = true;
                popLayerPresenter.setPlaying(false);
                break;
            case 1010:
                pagerLocked = false;
                popLayerPresenter.setPlaying(true);
                break;
        }
    }

    /**
     * The content presenter and the stopwatches are released before the base class tears down.
     */
    @Override
    public void onDestroy() {
        popLayerPresenter.release();
        statsHelper.clear();
        super.onDestroy();
    }
}
