/*
 * Hosts the music-mode preview player inside a pager fragment, built from a video delegate and a
 * music-style controller delegate. `onCreate` creates a presenter holding a `PlayerState` service,
 * then builds both delegates and a `CompositeDelegate` that receives every lifecycle, visibility,
 * view and opus call from this fragment. The view is attached in `onViewCreated`, where the opus
 * passed through arguments is played, and detached in `onDestroyView`. The player size is computed
 * from the screen size minus reserved heights, at creation and again on configuration-change
 * events.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.PlayerResizeLayout;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.event.ConfigChangeEvent;
import com.zaltatro.shortvideoapp.common.presenter.BaseActivityPresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.delegate.CompositeDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.MusicStyleDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.SVVideoDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerState;

/**
 * 描述：音乐模式的播放详情页面
 **/
public class MusicStylePlayerFragment extends BasePagerFragment {

    /**短视频播放详情页面**/
    private PlayerResizeLayout resizeLayout;
    /**短视频播放组合模块**/
    private CompositeDelegate playerDelegate;
    /**短视频播放和控制代理模块**/
    private SVVideoDelegate screenDelegate;
    /**音乐模式时视频页面控制模块**/
    private MusicStyleDelegate controllerDelegate;
    /**播放的视频数据**/
    private OpusInfo opusInfo;
    /** Whether the page is shown, as dispatchVisibility last set it. */
    private boolean visible;
    /** 事件转发中心**/
    private ComponentHost eventFacade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventFacade = new BaseActivityPresenter(getActivity());
        PlayerState playerState = new PlayerState();
        // The `PlayerState` service is registered before `initDelegates`, so the presenter already
        // provides it when `SVVideoDelegate` receives it.
        eventFacade.provideService(playerState);
        initDelegates();
    }

    /**
     * 初始化相关的视频相关代理
     */
    private void initDelegates() {
        screenDelegate = new SVVideoDelegate(getActivity(), eventFacade);
        // The controller delegate is given the video delegate, so both act on the same player.
        controllerDelegate = new MusicStyleDelegate(getActivity(), screenDelegate);

        // Lifecycle, visibility, view and opus calls from this fragment go to the composite, not
        // to each delegate.
        playerDelegate = new CompositeDelegate();
        playerDelegate.addDelegate(screenDelegate);
        playerDelegate.addDelegate(controllerDelegate);
        // Sizing runs once the video delegate exists, because `updateScreenSize` skips the update
        // while it is null.
        updateScreenSize();
    }

    /**
     * 更新视频播放区域的大小
     */
    private void updateScreenSize() {
        // Index 0 is width and index 1 is height; only the height is reduced below.
        int windowDimens[] = DisplayUtils.getScreenSize(getActivity());
        int statusBarHeight = GlobalState.count;
        int multimediaNaviBarHeight = 0;
        // 50dp more is reserved only while `GlobalState.enabled` is set.
        if (GlobalState.enabled) {
            multimediaNaviBarHeight = DisplayUtils.dip2px(AppContext.getContext(), 50);
        }
        // For example, a 1080x1920 screen with count 60 and 50dp at 3x density (150px) leaves
        // 1080x1710.
        windowDimens[1] -= (statusBarHeight + multimediaNaviBarHeight);
        // A non-positive width or height means the delegate keeps its previous dimensions.
        if (windowDimens[0] <= 0 || windowDimens[1] <= 0) {
            windowDimens = null;
        }
        if (windowDimens != null && screenDelegate != null) {
            screenDelegate.setPlayerDimen(windowDimens[0], windowDimens[1]);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("MusicStylePlayerFragment", "onResume");
        if (playerDelegate != null) {
            playerDelegate.onResume();
        }
    }

    /**
     * 更新视频播放器的大小
     */
    public void onEventMainThread(ConfigChangeEvent changeEvent) {
        // Configuration changes can change the screen size, so the player dimensions are
        // recomputed.
        updateScreenSize();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("MusicStylePlayerFragment", "onPause");
        if (playerDelegate != null) {
            playerDelegate.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("MusicStylePlayerFragment", "onStop");
        if (playerDelegate != null) {
            playerDelegate.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug("MusicStylePlayerFragment", "onDestroyView");
        if (resizeLayout != null) {
            // The listener is cleared and the delegate view detached so nothing keeps acting on a
            // view that is gone; `onViewCreated` attaches the new one.
            resizeLayout.setOnResizeListener(null);
        }
        if (playerDelegate != null) {
            playerDelegate.detachView();
        }
    }

    @Override
    public void onFragmentVisible() {
        // Pager visibility changes are applied without animation.
        dispatchVisibility(true, false);
    }

    @Override
    public void onFragmentInvisible() {
        dispatchVisibility(false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("MusicStylePlayerFragment", "onDestroy");
        if (playerDelegate != null) {
            playerDelegate.onDestroy();
        }
    }

    /**
     * 界面是否显示控制相应代理模块
     */
    public void dispatchVisibility(boolean shown, boolean animated) {
        visible = shown;
        if (playerDelegate != null) {
            // The delegates receive each visibility change, even when it matches the current
            // state.
            playerDelegate.setShowing(visible, animated);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_music_mode_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.debug("MusicStylePlayerFragment", "onViewCreated");
        resizeLayout = (PlayerResizeLayout) view.findViewById(R.id.fx_sv_player_root);
        resizeLayout.setSinglePlayer(true);
        Bundle args = getArguments();
        if (args != null) {
            // The key matches the one `PlayerActivity.showMusicPlayer` uses; without arguments,
            // `opusInfo` stays null and `playOpus` does nothing.
            opusInfo = args.getParcelable("key.music.mode.play.opusinfo");
        }
        // Visibility is set before the view is attached, and playback starts only after both
        // attach and `super.onViewCreated`.
        dispatchVisibility(true, false);
        playerDelegate.attachView(resizeLayout);
        super.onViewCreated(view, savedInstanceState);
        playOpus(opusInfo, true);
        // The preview-show event is reported every time a view is created, including reattachment.
        StatisticsReporter.onEvent("dk_kugou_preview_show");
    }

    /**
     * 开始播放
     *
     * @param opusInfo 需要播放的视频信息
     */
    public void playOpus(OpusInfo opusInfo, boolean needScroll) {
        if (opusInfo == null) return;
        if (playerDelegate != null) {
            // The `false` flag is fixed here, while `needScroll` is passed through;
            // `onViewCreated` passes true.
            playerDelegate.updateOpus(opusInfo, false, needScroll);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (playerDelegate != null) {
            playerDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }
}
