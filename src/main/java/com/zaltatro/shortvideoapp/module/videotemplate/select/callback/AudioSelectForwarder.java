/*
 * Forwards a chosen AudioEntity straight to the listener supplied at construction. selectAudio
 * makes one onAudioSelected call and keeps no state of its own, so the listener must be non-null
 * before any selection.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.callback;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * 音频选择
 */

public class AudioSelectForwarder {

    private OnAudioSelectListener listener;

    public AudioSelectForwarder(OnAudioSelectListener listener){
        this.listener = listener;
    }

    public void selectAudio(AudioEntity audioEntity){
        listener.onAudioSelected(audioEntity);
    }



    public interface OnAudioSelectListener{
        void onAudioSelected(AudioEntity audioEntity);
    }
}
