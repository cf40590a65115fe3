/*
 * Shows one material item: a video goes to a SimplePlayerView set to the item's start and end
 * times, and anything else goes to a PhotoDraweeView loaded at a size from ItemChecker.
 * newInstance stores the item in the arguments, and onViewCreated reads it back. Playback does not
 * start when the view is built. The host calls lazyInit to start it and calls pausePlayback,
 * stopPlayback or resetView to halt it. Taps on a photo go to the attached context, which must
 * implement FragmentInteractionListener.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.FragmentInteractionListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.MediaPathResolver;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.ItemChecker;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview.PhotoDraweeView;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview.OnViewTapListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.DurationFilter;

/**
 * 预览Item
 */

public class PreviewItemFragment extends DelegateFragment {

    private PhotoDraweeView photoView;
    private SimplePlayerView videoPlayer;
    /**
     * Set from item.isVideo() in onViewCreated, so it stays false until the view exists.
     */
    public boolean video;

    private FragmentInteractionListener listener;
    /**
     * Set when probing a video fails or DurationFilter rejects it; lazyInit then shows a toast
     * instead of playing.
     */
    boolean unsupported = false;

    public static PreviewItemFragment newInstance(MaterialItem item) {
        PreviewItemFragment fragment = new PreviewItemFragment();
        Bundle args = new Bundle();
        // The same key is read back in onViewCreated, so both must match.
        args.putParcelable("args_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialItem item = getArguments().getParcelable("args_item");
        if (item == null) return;
        // Cleared before the checks below, so a flag left by an earlier view of this instance does
        // not carry over.
        unsupported = false;
        FrameLayout fl_content = (FrameLayout) view.findViewById(R.id.fl_preview);

        video = item.isVideo();
        if (video) {
            videoPlayer = new SimplePlayerView(view.getContext());
            fl_content.addView(videoPlayer);
            String path = MediaPathResolver.resolvePath(AppContext.getContext(), item.uri);
            // The duration is set before probing, so the player has it even when the item is
            // rejected below.
            videoPlayer.setDuration(item.duration);

            MediaInfo mediaInfo = FfprobeApi.getMediaInfo(path);
            // On rejection the player stays in the layout but gets no size or source, and lazyInit
            // will not start it.
            if (mediaInfo == null || !DurationFilter.accept(mediaInfo)) {
                unsupported = true;
                return;
            }

            videoPlayer.setVideoSize(mediaInfo.v_rotate, mediaInfo.width, mediaInfo.height);
            videoPlayer.setSource(path, (int) item.startTime, (int) item.endTime);
        } else {
            photoView = new PhotoDraweeView(view.getContext());
            fl_content.addView(photoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            photoView.setVisibility(View.VISIBLE);
            // The drawee matrix is enabled only for items whose isImage is true; other non-video
            // items are shown without it.
            photoView.setEnableDraweeMatrix(item.isImage());
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
            // The resolved point becomes the width and height passed to the image engine's
            // loadImageWithSize.
            Point overrideSize = ItemChecker.resolveSize(item.uri, getActivity());
            SelectionSpec.getInstance().imageEngine.loadImageWithSize(getContext(),
                    overrideSize.x, overrideSize.y, null, photoView, item.uri, 0);
        }
    }

    /**
     * Posting start() puts it after the work already queued on the player's view. When no player
     * exists, as for photo items, nothing happens.
     */
    public void lazyInit() {
        if (unsupported) {
            ToastUtils.showToast(AppContext.getContext(), "暂时不支持该媒体类型");
        } else {
            if (videoPlayer != null) {
                videoPlayer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayer != null) {
                            videoPlayer.start();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing with the fragment keeps the video from playing while the fragment is not in the
        // foreground.
        pausePlayback();
    }

    public void pausePlayback() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Only acts once the view exists. It returns the photo to scale 1 and fully stops the video,
     * unlike pausePlayback.
     */
    public void resetView() {
        if (getView() != null) {
            if (photoView != null) {
                photoView.setScale(1.0f);
            }
            stopPlayback();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the tap handler checks for null, so later taps are ignored.
        listener = null;
    }

    /**
     * Always false; this fragment takes no action of its own on back press.
     */
    @Override
    public boolean onActivityBackPressed() {
        return false;
    }
}
