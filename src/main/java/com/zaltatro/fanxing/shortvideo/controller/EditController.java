/*
 * Contract between the effect edit page's view and its logic: lifecycle calls, playback control,
 * seek-bar events, press-and-hold effects and saving. PreuploadViewImpl hands it the player once
 * the surface exists and forwards seek and effect touches. It reads getSession and getEffectList
 * to decide whether undo is offered.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.app.Activity;
import android.widget.SeekBar;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.List;

/**
 * Drives the effect edit page: its lifecycle, the preview player and the effects laid over the
 * recorded session.
 */
public interface EditController {
    void onCreate();

    void onResume();

    void onPause();

    void onRestart();

    void onStart();

    void onStop();

    void onDestroy();

    void onBackKey();

    void onBackPressed();

    Activity getActivity();

    List<EffectParam> getEffectList();

    EffectController getEffectController();

    void startPlay(boolean toBaseEffect);

    void pausePlay();

    void removeEffect();

    void onSurfaceCreated(EditPlayerView playerView);

    void save();

    void setSeekBar(SeekBar progressBar);

    boolean isPlaying();

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    /**
     * Called on touch down of an effect button. PreuploadViewImpl sends onEffectReleased
     * afterwards only while isEffectPressed returns true.
     */
    void onEffectPressed(int effectId);

    void onEffectReleased();

    RecordSession getSession();

    boolean isEffectPressed();

    boolean hasEffect();

    void onSeekTo(SeekBar seekBar);

    void onSeekStop(SeekBar seekBar);

    boolean isActivityAlive();
}
