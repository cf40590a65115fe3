package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.SimpleBgmPlayerView;

/**
 * One page of the selected-material preview: plays the segment's material clip for as long as the
 * audio segment lasts, while the host activity plays the song from the segment's start.
 */
public class PreviewMaterialFragment extends Fragment {
    private static final String ARGS_SEGMENT = "args_segment";

    private SimpleBgmPlayerView playerView;

    /** The audio is played by the host activity; each page only needs its segment. */
    public static PreviewMaterialFragment newInstance(AudioSegementEntity segment, AudioEntity audio) {
        PreviewMaterialFragment fragment = new PreviewMaterialFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_SEGMENT, segment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new SimpleBgmPlayerView(inflater.getContext());
        return playerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioSegementEntity segment = getArguments().getParcelable(ARGS_SEGMENT);
        if (segment == null || segment.mMaterial == null) {
            return;
        }
        VideoMaterialEntity material = segment.mMaterial;
        long segmentDuration = segment.getSegmentDuration();
        int clipStart = (int) material.startTime;
        playerView.setUpFirstFrame(material.firstFrameImg);
        playerView.setDuration(segmentDuration);
        // Bar 0 matches the segment's start in the song.
        playerView.setBgmDataSource(segment.getStart());
        playerView.prepareSource(material.link, clipStart, (int) (clipStart + segmentDuration));
    }

    /** Plays the clip and the song from the segment's start. */
    public void playVideo() {
        if (playerView != null) {
            playerView.replay();
        }
    }

    public void stopVideo() {
        if (playerView != null) {
            playerView.stopAndReset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        playerView = null;
    }
}
