/*
 * Adds two message queues to the base delegate: one on the main looper, built in the constructor,
 * and one on a background thread started on first request. Each queue's handler holds the delegate
 * weakly and passes messages to handleMainMessage or handleProgressMessage, which subclasses
 * override. onDestroy empties both queues and stops the background thread.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerPlayerDelegate extends BasePlayerDelegate{
    /**
     * Codes for Message.what that subclasses can use with either handler.
     */
    protected final int messageStart = 0x63;
    protected final int messagePause = 0x66;
    protected final int messageUpdate = 0x67;
    protected final int messageSeek = 0x6A;
    protected final int messageStop = 0x6B;
    protected final int messageError = 0x65;
    protected final int messageRefresh = 0x66;

    protected int currentIndex;

    private Handler progressHandler;

    /**
     * Static, with a weak reference, so messages still queued on the main looper do not keep a
     * destroyed delegate reachable; once the delegate is collected, messages are dropped.
     */
    public static class MainHandler extends Handler{
        private final WeakReference<HandlerPlayerDelegate> delegateRef;
        public MainHandler(HandlerPlayerDelegate delegate, Looper looper) {
            super(looper);
            this.delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            HandlerPlayerDelegate delegate = delegateRef.get();
            super.handleMessage(msg);
            if (delegate != null)
                delegate.handleMainMessage(msg);
        }
    }

    protected MainHandler mainHandler;

    public HandlerPlayerDelegate(Activity activity) {
        super(activity);
        mainHandler = new MainHandler(this, Looper.getMainLooper());
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            // Quitting the looper ends the background thread. The field still holds this handler,
            // so getProgressHandler afterwards returns it rather than starting a new thread.
            progressHandler.getLooper().quit();
        }
    }

    /**
     * Created lazily: the first call starts the thread and later calls reuse the same handler.
     */
    public Handler getProgressHandler() {
        if (progressHandler != null)
            return progressHandler;

        HandlerThread playProgressThread = new HandlerThread("Player_progress");
        playProgressThread.start();
        progressHandler = new ProgressHandler(this, playProgressThread.getLooper());

        return progressHandler;
    }

    private class ProgressHandler extends Handler{
        private WeakReference<HandlerPlayerDelegate> delegateRef;

        public ProgressHandler(HandlerPlayerDelegate delegate, Looper looper) {
            super(looper);
            this.delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            if (delegateRef == null)
                return;

            HandlerPlayerDelegate delegate = delegateRef.get();
            if (delegate == null)
                return;

            // When the subclass returns false, the message falls back to Handler's default
            // handling.
            if (!delegate.handleProgressMessage(msg))
                super.handleMessage(msg);


        }
    }

    /**
     * Runs on the main thread for messages sent to mainHandler; MainHandler ignores the return
     * value.
     */
    public boolean handleMainMessage(Message msg) {

        return false;
    }

    public boolean handleProgressMessage(Message msg) {

        return false;
    }
}
