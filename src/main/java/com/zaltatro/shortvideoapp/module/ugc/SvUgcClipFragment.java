/*
 * Hosts the clip screen by pairing a preview delegate, chosen by entity type, with an
 * AudioClipDelegate, and relays between them. Range changes from the clip bar go to the preview
 * through setRange, and playback progress from the preview goes back to the clip bar through
 * onProgress. Arguments written by buildArguments are read in onCreate before either delegate is
 * built. Showing and leaving the screen are reported as statistics events.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.ugc.delegate.BasePlayerDelegate;
import com.zaltatro.shortvideoapp.module.ugc.delegate.VideoHeaderDelegate;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

/**
 * 音乐：裁剪音乐
 * 视频：裁剪视频
 */
public class SvUgcClipFragment extends DelegateFragment implements ClipChangeListener, PlaybackListener {

    private SvUgcMediaEntity mediaEntity;

    /**
     * 1 时裁剪后返回所选音乐，否则开始拍摄
     * {@link com.zaltatro.shortvideoapp.module.ugc.AudioClipDelegate#mode}
     */
    private int audioMode;
    private long minDuration;

    private BasePlayerDelegate mediaDelegate;
    private AudioClipDelegate clipDelegate;

    public static void start(Context context, String title, Bundle arguments) {
        SVFragContainerActivity.start(context, SvUgcClipFragment.class, title, arguments);
    }

    /**
     * With audio mode 1, use this entry so the caller receives the music extra that
     * AudioClipDelegate sets before finishing.
     */
    public static void startForResult(Activity activity, String title, Bundle args, int requestCode) {
        SVFragContainerActivity.startActivityForResult(activity, SvUgcClipFragment.class, title, args, requestCode);
    }

    public static Bundle buildArguments(SvUgcMediaEntity entity, int audioMode,long minDuration) {
        Bundle args = new Bundle();
        args.putParcelable("ugc_entity", entity);
        args.putInt("audio_mode", audioMode);
        args.putLong("KEY_MIN_DURATION", minDuration);
        return args;
    }

    private void lazyInit() {
        Bundle args = getArguments();
        if (args != null) {
            mediaEntity = args.getParcelable("ugc_entity");
            // Missing keys give mode 0 and a min duration of 0; the min is only applied in mode 1.
            audioMode = args.getInt("audio_mode", 0);
            minDuration = args.getLong("KEY_MIN_DURATION");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lazyInit();
        // Type 1 gets the video header and type 2 the audio preview. Any other type, or a null
        // entity, yields null.
        mediaDelegate = createDelegate(mediaEntity);
        clipDelegate = new AudioClipDelegate(getActivity(), mediaEntity, audioMode, minDuration);
        clipDelegate.setClipListener(this);
        // Player progress arrives in onProgress and is passed on to the clip bar.
        mediaDelegate.setProgressListener(this);

        addDelegate(mediaDelegate);
        addDelegate(clipDelegate);

        StatisticsReporter.onEvent("dk_local_video_cut_show");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_ugc_clip_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 关闭侧滑返回
        AbsSlideFragmentActivity activity = (AbsSlideFragmentActivity) getHostActivity();
        activity.setSlidingEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatisticsReporter.onEvent("dk_local_video_cut_back");
    }

    @Override
    public void setRange(long start, long end, long duration, int from) {
        // Only a preview delegate that implements ClipChangeListener receives the range, and
        // isInstance is false for null.
        if (ClipChangeListener.class.isInstance(mediaDelegate)) {
            mediaDelegate.setRange(start, end, duration, from);
        }
    }

    private BasePlayerDelegate createDelegate(SvUgcMediaEntity entity) {
        if (entity != null) {
            int type = entity.type;
            if (type == 1) {
                return new VideoHeaderDelegate(getActivity(), entity);
            } else if (type == 2) {
                return new AudioPreviewDelegate(getActivity(), entity);
            }
        }
        return null;
    }

    @Override
    public void onProgress(float scale) {
        // isInstance is false for null, so progress arriving before onCreate has built the clip
        // delegate is ignored.
        if(PlaybackListener.class.isInstance(clipDelegate)){
            clipDelegate.onProgress(scale);
        }
    }
}
