package com.zaltatro.video.route.module.shortvideo;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

import java.util.List;

/**
 * The short-video module's session and draft keeper: hands out the session being edited, saves
 * it as a draft (every 10 s while autosave runs, or on request) and tells when a draft is saved,
 * deleted or loaded.
 */
public interface DraftListener {

    RecordSession obtainSession(int source);

    boolean isFromDraft();

    void clearCache();

    void setLaunching(boolean launching);

    void startAutoSave();

    void stopAutoSave();

    void saveDraftWithCallback(DraftSaveCallback callback);

    /** Results of the draft store's work; each arrives on the main thread. */
    interface DraftSaveCallback {
        void onSaved(boolean success, VideoDraft draft);

        void onDeleted(boolean success, VideoDraft draft);

        void onAllDraftsDeleted(boolean success);

        void onDraftsLoaded(List<VideoDraft> drafts);
    }

    /** A callback that ignores every result; override the ones that matter. */
    class DraftSaveResultCallback implements DraftSaveCallback {
        @Override
        public void onSaved(boolean success, VideoDraft draft) {
        }

        @Override
        public void onDeleted(boolean success, VideoDraft draft) {
        }

        @Override
        public void onAllDraftsDeleted(boolean success) {
        }

        @Override
        public void onDraftsLoaded(List<VideoDraft> drafts) {
        }
    }
}
