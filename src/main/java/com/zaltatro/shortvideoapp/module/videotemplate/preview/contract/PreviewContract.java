package com.zaltatro.shortvideoapp.module.videotemplate.preview.contract;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.beat.PreviewView;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.beat.TemplatePreviewController;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.beat.VideoTemplateDelegate;

/**
 * The preview of one beat page, and the presenter that decides which page plays.
 */
public interface PreviewContract {

    /** One page's preview playback. */
    interface Presenter {
        void onResume();

        void onPause();

        void resumeDemo();

        void pauseDemo();

        /** Releases both players. */
        void replayDemo();

        void stopPlayback();

        /** Stops both players and plays the bound beat again from its start. */
        void restartPlayback();

        /** Binds the page view and creates the players in its views. */
        void attachView(PreviewView view);

        /** Reports the watched time of the bound beat. */
        void reportPlayback();

        void chooseMaterials();

        /** Sets the beat and starts its playback. */
        void bindBeat(BeatEntity beat, int sourceType);

        void setListener(TemplatePreviewController.ControllerListener listener);

        void setRecordType(int recordType);

        boolean hasPlaying();
    }

    /** Plays the page that was bound last, and stops the page bound before it. */
    interface PreviewPresenter {
        void onResume();

        void onPause();

        void setPresenter(VideoTemplateDelegate presenter);

        void bind(Presenter view, BeatEntity beat, int position);
    }
}
