/*
 * Presenter for the preview screen. It reads the montage session from the launch bundle, lets the
 * user swap the material of one clip through the video picker, and tells the views that the clip
 * list changed. Messages go first to the main view and then to the top-bar listeners until one
 * consumes them. upload hands the whole session to the upload service.
 */
package com.zaltatro.svmontage.preview;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.provider.select.DurationSelectionFilter;
import com.zaltatro.svmontage.material.provider.select.VideoSelectionBuilder.ResultCallback;
import com.zaltatro.svmontage.material.provider.select.VideoSelectionBuilder;
import com.zaltatro.svmontage.preview.PreviewContract.PreviewPresenter;
import com.zaltatro.svmontage.preview.PreviewContract.PreviewView;
import com.zaltatro.svmontage.preview.PreviewContract.TopBarView;
import com.zaltatro.svmontage.upload.SMUploadService;

import java.util.List;

public class PreviewPresenterImpl implements PreviewPresenter {
    private PreviewView view;
    private SMLvSession session;
    private SparseArray<TopBarView> listeners;

    /**
     * restoreState must run before setPresenter, because the view reads the session from
     * getSession inside setPresenter.
     */
    public PreviewPresenterImpl(PreviewView view, Bundle bundle) {
        this.view = view;
        restoreState(bundle);
        this.view.setPresenter(this);
        listeners = new SparseArray<>();
    }

    @Override
    public void restoreState(Bundle bundle) {
        session = bundle.getParcelable(SMPreviewActivity.KEY_DATA);
    }

    @Override
    public boolean isActive() {
        return view.isAlive();
    }

    @Override
    public SMLvSession getSession() {
        return session;
    }

    @Override
    public void replaceMaterial(int index) {
        final AudioSegementEntity segment = session.getVideoByIndex(index);
        // A null segment ends the call before playback is paused or the picker opens.
        if (segment == null) {
            return;
        }
        view.pausePlayback();
        VideoSelectionBuilder.create(view.getContext())
                .addFilter(new DurationSelectionFilter())
                .setSpanCount(3).setMinSelectable(2)
                .setAudioSegment(segment, session.mAudioEntity)
                .start(new ResultCallback() {
            @Override
            public void onResult(List<AudioSegementEntity> audioEntityList, Context context) {
                // An empty pick leaves the clip untouched.
                if (audioEntityList.isEmpty()) {
                    return;
                }
                // Only the first picked entry's material is used. It is written to the list entry
                // and to the segment, so both refer to the same material before the views refresh.
                if (index >= 0 && index < session.mVideoList.size()) {
                    AudioSegementEntity endsEntity = session.mVideoList.get(index);
                    endsEntity.mMaterial = audioEntityList.get(0).mMaterial;
                    segment.mMaterial = endsEntity.mMaterial;
                    // 100: the clip list changed
                    dispatchMessage(100, Message.obtain());
                }
            }
        }, true);
    }

    public void dispatchMessage(int what, Message msg) {
        // A null message is replaced by a pooled one, and its what code is always overwritten.
        msg = msg == null ? Message.obtain() : msg;
        msg.what = what;
        // The view gets the first chance. Listeners are then tried in SparseArray key order, and
        // the first that returns true stops the loop.
        if (!view.handleMessage(msg)) {
            int N = listeners.size();
            for (int i = 0; i < N; i++) {
                if (listeners.valueAt(i).handleMessage(msg)) {
                    break;
                }
            }
        }
    }

    @Override
    public void upload() {
        SMUploadService.uploadSession(view.getContext(), session);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        listeners.clear();
    }
}
