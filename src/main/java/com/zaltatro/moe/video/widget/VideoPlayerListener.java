/*
 * Receives playback events from the player, logs each one on the calling thread when debug logging
 * is on, and re-posts it through the constructor's handler so the matching abstract handle method
 * runs on that handler's thread. Subclasses supply the behaviour for each event. The static
 * callback map lets other code, registered under a string key, observe the prepared, error and
 * first-frame events from every instance at once. An error event with code 20 also switches the
 * app-wide decoding flag and its stored preference off before the subclass sees it.
 */
package com.zaltatro.moe.video.widget;

import android.os.Handler;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;

import java.util.HashMap;

/**
 * Forwards player callbacks to the handler's thread and notifies registered state callbacks.
 */
public abstract class VideoPlayerListener implements IMediaPlayerListener {

    /**
     * Every event is posted here, so it must be non-null and its looper alive for any handle
     * method or observer to run.
     */
    private Handler handler;
    /**
     * Static, so registrations are shared by all listener instances. The map is iterated on the
     * handler thread while notifying, so a callback must not add or remove entries from inside its
     * notify method, or the live values view would change mid-loop.
     */
    private static HashMap<String, PlayerStateCallback> callbacks = new HashMap<>();

    public VideoPlayerListener(Handler handler) {
        this.handler = handler;
    }

    /**
     * Adding under an existing key replaces the earlier callback, so only the last one registered
     * for a key is notified.
     */
    public static void addCallback(String key , PlayerStateCallback callback){

        callbacks.put(key , callback);
    }
    /**
     * Removing a key that was never added leaves the map unchanged.
     */
    public static void removeCallback(String key){

        callbacks.remove(key);
    }

    /**
     * Implemented by observers that need only these three milestones. Each method runs on the
     * handler thread, after the subclass's own handler for the same event.
     */
    public interface PlayerStateCallback{

        public void notifyPrepared();
        public void notifyError();
        public void notifyFirstFrame();
    }

    @Override
    public void onInfo(final IVideoPlayer player, final int what, final int extra) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onInfo what:" + what + "  extra:" + extra);
        }
        // Deferred so the subclass handler runs on the handler's thread instead of the player's
        // callback thread; every event below follows the same pattern.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleInfo(player, what, extra);
            }
        });
    }

    @Override
    public void onBufferingStart(final IVideoPlayer player, final int mediaType, final int bufferType) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onBufferingStart mediaType:" + mediaType + "  bufferType:" + bufferType);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleBufferingStart(player, mediaType, bufferType);
            }
        });
    }

    @Override
    public void onBufferingEnd(final IVideoPlayer player, final int mediaType) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onBufferingEnd mediaType:" + mediaType);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleBufferingEnd(player, mediaType);
            }
        });
    }

    @Override
    public void onBufferingUpdate(final IVideoPlayer player, final int percent) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onBufferingUpdate percent:" + percent);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleBufferingUpdate(player, percent);
            }
        });
    }


    @Override
    public void onCompletion(final IVideoPlayer player) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onCompletion");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleCompletion(player);
            }
        });
    }

    @Override
    public boolean onError(final IVideoPlayer player, final int what, final int extra) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onError what:" + what + "  extra :" + extra);
        }
        // The flag and preference are written before handleError and the observers run, so any of
        // them that checks the flag already sees software decoding selected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // hardware decoding failed: fall back to software decoding from now on
                if(what == 20){
                    MyApplication.isVideoHardwareDeCode = false;
                    SharedPrefsUtil.putSharedBoolean(MyApplication.getContext() , "KEY_VIDEO_HARDWARE_DECODER" , false);
                }
                // onError does not wait for this call, so its boolean result cannot change what
                // the player receives.
                handleError(player, what, extra);
                if(callbacks != null && callbacks.size() > 0){
                    for (PlayerStateCallback callback : callbacks.values()) {
                        callback.notifyError();
                    }
                }
            }
        });
        // Returned at once on the player's thread, before the posted work has run, so the player
        // always gets false whatever handleError decides.
        return false;
    }


    @Override
    public void onPrepared(final IVideoPlayer player) {
        if (KGLog.isDebug()) {
            // Logs the thread the player delivers callbacks on, which may differ from the
            // handler's thread the work is posted to.
            KGLog.d("MoeSvpalyerListener", "onPrepared Thead:" + Thread.currentThread().getName());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The subclass handles the event first, then every registered observer is told;
                // errors and first frames use the same order.
                handlePrepared(player);
                if(callbacks != null && callbacks.size() > 0){
                    for (PlayerStateCallback callback : callbacks.values()) {
                        callback.notifyPrepared();
                    }
                }
            }
        });
    }

    @Override
    public void onFirstFrameRender(final IVideoPlayer player) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onFirstFrameRender");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleFirstFrame(player);

                if (callbacks != null && callbacks.size() > 0){
                    for (PlayerStateCallback callback : callbacks.values()) {
                        callback.notifyFirstFrame();
                    }
                }
            }
        });
    }


    @Override
    public void onSeekComplete(final IVideoPlayer player) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onSeekComplete");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleSeekComplete(player);
            }
        });
    }

    @Override
    public void onStopped(final IVideoPlayer player) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onStopped");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleStopped(player);
            }
        });
    }

    @Override
    public void onFirstFrameDemux(final IVideoPlayer player) {
        if (KGLog.isDebug()) {
            KGLog.d("MoeSvpalyerListener", "onFirstFrameDemux");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleFirstFrameDemux(player);
            }
        });
    }

    /**
     * Each handle method is called only from a task posted to the handler, one task per player
     * event, and the tasks run in the order they were posted.
     */
    public abstract void handlePrepared(IVideoPlayer player);

    public abstract void handleBufferingEnd(IVideoPlayer player, int mediaType);

    public abstract void handleBufferingStart(IVideoPlayer player, int mediaType, int bufferType);

    public abstract void handleFirstFrame(IVideoPlayer player);

    public abstract void handleBufferingUpdate(IVideoPlayer player, int percent);

    public abstract void handleInfo(IVideoPlayer player, int what, int extra);

    public abstract void handleCompletion(IVideoPlayer player);

    public abstract boolean handleError(IVideoPlayer player, int what, int extra);

    public abstract void handleSeekComplete(IVideoPlayer player);

    public abstract void handleStopped(IVideoPlayer player);

    public abstract void handleFirstFrameDemux(IVideoPlayer player);

}
