/*
 * Presents the co-performance list. The constructor creates the controller with itself as the item
 * listener and takes the AudioIdHolder from the host. Lifecycle calls record elapsed-realtime
 * stamps and pause or resume every stopwatch in the registry. attachView hands the root view to
 * the controller, openPlayer launches playback after a login check, and event 1 asks the
 * controller to refresh.
 */
package com.zaltatro.shortvideoapp.module.costarcollection.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.shortvideo.utils.StopwatchRegistry;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.costarcollection.store.AudioIdHolder;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;

/**
 * 短视频作品页
 */

public class CostarCollectionPresenter extends BasePresenter implements
        CostarCollectionContract.OpusListListener {

    private StopwatchRegistry synchedCounters;
    private long startTime;
    private long resumeTime;
    private long pauseTime;
    private CostarCollectionContract.RefreshTarget controller;
    private boolean pendingLoad = true;
    private boolean loading = false;

    private final String HOT_KEY = "watch_key_hot";
    private final String LATEST_KEY = "watch_key_latest";

    private AudioIdHolder audioIdProvider;

    public CostarCollectionPresenter(ComponentHost facade) {
        super(facade);
        controller = new CostarCollectionController(facade, this);
        synchedCounters = new StopwatchRegistry();
        audioIdProvider = facade.getService(AudioIdHolder.class);
    }

    @Override
    public void onCreate() {
        // Uses the monotonic clock, so differences between these stamps are unaffected by
        // wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
        resumeTime = SystemClock.elapsedRealtime();
        pauseTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
        synchedCounters.resumeAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause within 400 ms of the last resume leaves the pause stamp unchanged; resumed at
        // 1000 and paused at 1300 keeps the old value.
        if (SystemClock.elapsedRealtime() - resumeTime >= 400) {
            pauseTime = SystemClock.elapsedRealtime();
        }
        synchedCounters.pauseAll();
    }

    @Override
    public void attachView(View view) {
        controller.initView(view);

    }

    @Override
    public void openPlayer(ArrayList<OpusInfo> list, int position,
                           int pageIndex) {
        // Nothing opens when the login check fails.
        if(!LoginChecker.checkLogin()){
            return;
        }
        // Along with the list, the player receives the tapped position, the loader's page index
        // and the current video id.
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 105);
        bundle.putInt("key.position", position);
        bundle.putInt("key.page.index", pageIndex);
        bundle.putString("key.audio.id",audioIdProvider.getAudioId());
        ActivityHelper.openPlayer(host.getContext(), bundle, list);

    }

    @Override
    public void onEvent(int eventType, Bundle args) {
        switch (eventType) {
            case 1:
                controller.refresh(true);
                break;
        }

    }

    @Override
    public void onDestroy() {
        // The registry is cleared before the base teardown runs.
        synchedCounters.clear();
        super.onDestroy();
    }


}
