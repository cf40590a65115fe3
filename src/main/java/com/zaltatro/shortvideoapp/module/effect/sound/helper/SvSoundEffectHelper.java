/*
 * Applies a recording session's audio to the editor player, and is held as one lazily built
 * instance. Each apply method returns early on null arguments or multi-show sessions.
 * applyBackgroundAudio acts only when the session has user voice, and applyDjOffset only when it
 * has none but has music, so for one session at most one of them changes the player.
 * normalizeLevel maps a pitch level into a signed range.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.helper;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.api.record.IRecordManager;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SvSoundEffectHelper {
    protected SvSoundEffectHelper() {
    }

    /**
     * getInstance creates this lazily; the second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    private static SvSoundEffectHelper instance;
    /**
     * Holds every subscription that loadAccompany starts.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static SvSoundEffectHelper getInstance() {
        if (instance == null) {
            synchronized (SvSoundEffectHelper.class) {
                if (instance == null) {
                    instance = new SvSoundEffectHelper();
                }
            }
        }
        return instance;
    }

    public void loadAccompany(IRecordManager recordManager, RecordSession recordSession) {
        if (recordManager == null || recordSession == null) {
            return;
        }
        if (recordSession.isMultiShowMode() || !recordSession.isAccompanyMode()) {
            return;
        }
        // The work runs on the RxJava io scheduler and only logs the current thread name before
        // completing.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                LogUtil.debug("SvSoundEffectHelper", "call: thread = " + Thread.currentThread().getName());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        subscriptions.add(subscription);
    }

    public void applyBackgroundAudio(EditPlayerView playerView, RecordSession session) {
        if (playerView == null || session == null) {
            return;
        }
        if (session.isMultiShowMode()) {
            return;
        }
        if (session.hasUserVoice()) {
            playerView.addBackgroundAudioPath(session.getAccompanyPath(), session.getStartMls(), session.getEndMls(), false);
            // Sessions whose source is 5 get the background track, but no effect list is set on
            // the player.
            if (session.getSrc() != 5) {
                playerView.setAudioEffectList(session.getConvertAEList());
            }
        }
    }

    public void applyDjOffset(EditPlayerView playerView, RecordSession session) {
        if (playerView == null || session == null) {
            return;
        }
        if (session.isMultiShowMode()) {
            return;
        }
        if (!session.hasUserVoice() && session.hasMusic()) {
            // The start time is cast to int, and the offset the player returns is stored back on
            // the session.
            int offset = playerView.getAndSetAudioDJStartTime(session.getAudioPath(), (int) (session.getStartMls()));
            session.setDJOffset(offset);
        }
    }


    public int normalizeLevel(int pitchLevel) {
        if (pitchLevel > 10) {
            pitchLevel = 10;
        }
        if (pitchLevel < 0) {
            pitchLevel = 0;
        }
        // Clamps to 0..10 and then shifts to -5..5: 12 becomes 10 and then 5, 3 becomes -2, and -4
        // becomes 0 and then -5.
        pitchLevel = pitchLevel - 5;

        return pitchLevel;
    }


}
