package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.beat;

import com.zaltatro.fanxing.shortvideo.player.widget.ResizeSurfaceView;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * The page view that {@link TemplatePreviewController} drives; {@link BeatPreviewDelegate} is it.
 */
public interface PreviewView {

    void onResume();

    void onPause();

    void onDestroy();

    /** True while the user has paused the preview with a tap. */
    boolean isPausedByUser();

    void setFirstFrameVisible(boolean visible);

    void updateLoadingState(boolean isVideoReady, boolean isAudioReady, boolean hasError);

    /** Off: loading and retry views stay hidden until the next beat is set. */
    void setLoadingEnabled(boolean enable);

    /** The view the template video plays in. */
    SVPlayerView getPlayerView();

    /** The view the beat demo plays in. */
    ResizeSurfaceView getSurfaceView();

    /** The publisher of the bound beat, or null. */
    BeatEntity.BeatUser getBeatUser();
}
