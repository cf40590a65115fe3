/*
 * Runs the recommendation player page as a pager fragment that takes part in PlayControl's shared
 * playback. The activity's PlayerRootPresenter facade drives the view and receives integer-coded
 * events, while the fragment passes its lifecycle calls to a CompositeDelegate and registers a
 * DownloadPopup with VideoDownloadManager. PlayControl's active and inactive callbacks go through
 * dispatchVisibility, which notifies the facade, starts or stops duration stats and toggles light
 * mode. Events from the facade come back through the inner FacadeEventHandler.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.event.PageEvent;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.helper.PreferenceHelper;
import com.zaltatro.shortvideo.common.helper.SVLightModeHelper;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.stats.DurationStats;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.module.player.download.DownloadPopup;
import com.zaltatro.shortvideoapp.module.player.download.VideoDownloadManager;
import com.zaltatro.shortvideoapp.module.player.delegate.CompositeDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareDelegate;
import com.zaltatro.shortvideoapp.module.player.playcontrol.PlayControl;
import com.zaltatro.shortvideoapp.module.player.playcontrol.PlayMember;
import com.zaltatro.shortvideoapp.module.player.shareabmode.ShareAbModeDelegate;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerRootPresenter;

import de.greenrobot.event.EventBus;

/**
 * 推荐页面Fragment
 */
public class RecommendFragment extends BasePagerFragment implements PlayMember {

    private View rootView;

    private PlayerRootPresenter facade;
    private CompositeDelegate playerDelegate;
    private DownloadPopup playerView;
    private ShareDelegate shareModeHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity must implement FacadeHolder and return a PlayerRootPresenter, or these
        // casts throw ClassCastException; the facade is set before super.onCreate so every later
        // step can use it.
        facade = (PlayerRootPresenter) ((FacadeHolder) getActivity()).getFacade();
        facade.requestCostarEnable();
        super.onCreate(savedInstanceState);
        // Registering first means this fragment is already a PlayControl member when it asks the
        // others to stop.
        PlayControl.getInstance().registerMember(this);
        PlayControl.getInstance().askOthersToStop(this);
        EventBus.getDefault().post(new PageEvent(10000, 5));
        // The handler is registered before playerDelegate exists, so an event arriving at this
        // point finds a null delegate, which the handler's null check covers.
        facade.providePresenter(new FacadeEventHandler(facade));
        playerDelegate = new CompositeDelegate();
        facade.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again if onCreateView runs after onDestroyView,
        // so the same view tree is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_recommend_player_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        facade.onStart();
        facade.attachView(view);
        facade.onEvent(107, null);
        // onViewCreated can run again on the cached view; removing the old popup first keeps one
        // download listener per fragment.
        if (playerView != null) {
            VideoDownloadManager.getInstance().removeListener(playerView);
        }
        playerView = new DownloadPopup(view);
        VideoDownloadManager.getInstance().addListener(playerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayControl.getInstance().unregisterMember(this);
        if (playerDelegate != null) {
            playerDelegate.onDestroy();
        }
        VideoDownloadManager.getInstance().removeListener(playerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("SVVideoDelegate", "RecommendFragment onResume");
        // Timing is counted only while the page is user-visible, matching the same check in
        // onPause so start and stop stay paired.
        if (getUserVisibleHint()) {
            DurationStats.start("dk_recommend_display_duration");
        }
        if (playerDelegate != null) {
            playerDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("SVVideoDelegate", "RecommendFragment onPause");
        if (getUserVisibleHint()) {
            DurationStats.stop("dk_recommend_display_duration");
        }
        if (playerDelegate != null) {
            playerDelegate.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerDelegate != null) {
            playerDelegate.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playerDelegate != null) {
            playerDelegate.detachView();
        }
    }

    /**
     * Called from the PlayControl callbacks with true when playback becomes active and false when
     * it becomes inactive.
     */
    private void dispatchVisibility(boolean visible) {
        Logger.debug("zgq", "RecommendFragment isVisibleToUser = " + visible + " mAttach= " + isAdded());
        // isAdded comes from Fragment. The facade event and display stats only run while it
        // is set, but light mode below is always updated.
        if (isAdded()) {
            if (facade != null) {
                Bundle bundle = new Bundle();
                // The facade reads the visibility flag from this Bundle key under event 106.
                bundle.putBoolean("extra_key_boolean", visible);
                facade.onEvent(106, bundle);
            }
            if (visible) {
                StatisticsReporter.onEvent("dk_recommend_display");
                DurationStats.start("dk_recommend_display_duration");
                DurationStats.start("dk_recommend_stop_duration");
            } else {
                DurationStats.stop("dk_recommend_display_duration");
                DurationStats.stop("dk_recommend_stop_duration");
            }
        }

        // Light mode is the inverse of visibility: an active page sets it false, an inactive page
        // sets it true.
        SVLightModeHelper.setLightMode(getActivity(), !visible);
    }

    @Override
    public void onPlayActive() {
        dispatchVisibility(true);
    }

    @Override
    public void onPlayInactive() {
        dispatchVisibility(false);
    }

    @Override
    public void setPlayControl(PlayControl control) {

    }

    /**
     * Inner class so it can reach the fragment's playerDelegate and share helper. Event 7 passes
     * an int status to the delegate, event 119 shows share mode, and event 103 and any other code
     * are ignored.
     */
    public class FacadeEventHandler extends BasePresenter implements ControllerCallback {
        private FacadeEventHandler(ComponentHost host) {
            super(host);
        }

        @Override
        public void onEvent(int event, Bundle args) {
            switch (event) {
                case 7:
                    // Used as the status when the event carries no Bundle.
                    int status = 260;
                    if (args != null) {
                        status = args.getInt("extra_key_int");
                    }
                    if (playerDelegate != null) {
                        playerDelegate.onProgressChanged(status);
                    }
                    break;
                case 103:
                    break;
                case 119:
                    refreshShareMode();
                    break;
            }
        }
    }

    private void refreshShareMode() {
        ensureShareModeHelper();
        shareModeHelper.show();
    }

    /**
     * Builds the share delegate once and adds it to playerDelegate so it receives the same
     * lifecycle calls; later calls reuse it. playerDelegate must already exist, which holds after
     * onCreate.
     */
    private void ensureShareModeHelper() {
        if (shareModeHelper == null) {
            shareModeHelper = new ShareAbModeDelegate(getActivity());
            shareModeHelper.bindHost(facade);
            playerDelegate.addDelegate(shareModeHelper);
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed only while this preference is true, and it defaults to true
            // when unset; the facade gets event 111 instead. Returning false lets other handlers
            // process the key.
            if (PreferenceHelper.getBoolean("is_first_exit_short_video", true)) {
                facade.onEvent(111, null);
                return true;
            }
        }

        return false;
    }

    /**
     * Combines EventListener into the single type that FacadeEventHandler implements.
     */
    private interface ControllerCallback extends EventListener {
    }
}
