/*
 * Publish page fragment shown inside the full-screen container activity. onCreate builds the
 * PublishView delegate and a PublishPresenter from the arguments, then starts a stopwatch.
 * onViewCreated styles the transparent top bar, reports the publish view with the presenter's
 * session and starts song recognition. The back button runs through onNavigateBack to
 * onBackPressed. Activity results and each host resume are forwarded to the presenter, and
 * getElapsedTime reads the stopwatch.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.notch.NotchUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.ContainerCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.preupload.delegate.PublishView;
import com.zaltatro.shortvideoapp.module.preupload.contract.PublishContract;
import com.zaltatro.shortvideoapp.module.preupload.presenter.PublishPresenter;
import com.zaltatro.video.utils.MediaHelper;

/**
 * 视频发布页面
 */
public class SvPreUploadFragment extends DelegateFragment implements ContainerCallback {

    private MediaHelper mediaHelper;
    private View rootView;
    private PublishContract.PublishPresenterContract contractPresenter;
    private PublishView uploadPresenter;
    /**
     * Started in onCreate; getElapsedTime reads it and can restart the count.
     */
    private final StopWatch stopWatch = new StopWatch();

    public static void launch(Context context, Bundle bundle) {
        // The fragment is created by class inside SVFragContainerFullActivity together with the
        // given bundle.
        SVFragContainerFullActivity.start(context, SvPreUploadFragment.class, null, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtils.setupNotch(getActivity());
        uploadPresenter = new PublishView(this);
        // The presenter receives the delegate view and the fragment arguments; adding the delegate
        // hooks it into the fragment's delegate handling.
        contractPresenter = new PublishPresenter(uploadPresenter, getArguments());
        addDelegate(uploadPresenter);
        StatisticsReporter.onEvent("dk_video_publish_show");
        stopWatch.start();
    }

    @Override
    protected boolean isPrimaryCacheEnabled() {
        // The primary cache is enabled only on devices with a notch.
        return NotchUtils.hasNotch(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_preupload_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        // The top bar delegate may be absent, in which case the bar setup is skipped.
        TopBarDelegate bar = getPrimaryPresenter();
        if (bar != null) {
            bar.setBackgroundResource(R.color.fx_transparent);
            bar.getTopBar().setSkinEnable(false);
            bar.setTitle("");
            bar.setBackClickListener(new TopBarDelegate.TopBarClickListener() {

                @Override
                public void onClick(View v) {
                    onNavigateBack();
                }
            });
        }

        lazyInit();
        // This relies on onCreate having built the presenter before the view exists.
        BeatPointStatistics.reportPublishShow(contractPresenter.getSession());
        contractPresenter.recognizeSong();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseMediaHelper();
    }

    private void releaseMediaHelper() {
        if (mediaHelper != null) {
            mediaHelper.release();
        }
    }

    public void lazyInit() {
    }

    /** Time spent on this page since it opened, or since the last reset. */
    public long getElapsedTime(boolean reset) {
        return stopWatch.takeElapsed(reset);
    }

    @Override
    public void onNavigateBack() {
        onBackPressed();
    }

    /** The page keeps its top bar, so it does not draw under the status bar. */
    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contractPresenter != null) {
            contractPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onHostPostCreate(Bundle savedInstanceState) {
        // isSwipeBackEnabled always returns false here, so sliding is always disabled; the host
        // must be a BaseUIActivity for the cast.
        if (!isSwipeBackEnabled()) {
            ((BaseUIActivity) getActivity()).setSlidingEnabled(false);
        }
    }

    @Override
    public void onHostPostResume() {
        if (contractPresenter != null) {
            // Runs on every host resume, not only the first.
            contractPresenter.scheduleCoverEdit();
        }

    }
}
