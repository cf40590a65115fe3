package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zaltatro.shortvideo.common.event.BaseEvent;

import de.greenrobot.event.EventBus;

/**
 * Registers itself on the default EventBus when constructed, so subclasses must reach onDestroy to
 * unregister.
 */
public abstract class BaseController implements ISubFunc {
    private ShortVideoRecorder owner;
    private Handler handler;

    public BaseController(ShortVideoRecorder owner) {
        EventBus.getDefault().register(this);
        this.owner = owner;
        handler = new Handler(Looper.getMainLooper());
    }

    public ShortVideoRecorder getOwner() {
        return owner;
    }

    @Override
    public void onDestroy() {
        // This clears every sticky event on the default bus, not only those this controller
        // posted.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // A null token drops every pending callback and message on this main-thread handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public int getFuncType() {
        return 0;
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onStateChanged(int type) {

    }

    @Override
    public void onHide() {

    }

    public void onCreate() {

    }

    public void onRestart() {

    }

    /** Told the new filter position when the recorder switches filters. */
    public void onFilterChanged(int index) {

    }

    /** This panel becomes the selected one. */
    public void showControls() {

    }

    /** Another panel was selected. */
    public void hideControls() {

    }

    /** Finds this panel's views in the recorder's root view. */
    public void initViews(View view) {

    }

    public void setCurrentPage(int page) {

    }

    public void onBackPressed() {

    }

    public void onViewDestroyed() {

    }

    /** Recording of a new segment starts. */
    public void onRecordStart() {

    }

    /** The count-down before recording shows count. */
    public void onCountDownTick(int count) {

    }

    /** Frees what this panel holds before it is destroyed. */
    public void onRelease() {

    }

    public void reload() {

    }

    public void cancel() {

    }

    /** The recorder's position (ms) while recording or previewing. */
    public void onPlaybackProgress(long value) {

    }

    /** Another panel was switched to; adjusts this panel's views to it. */
    public void updateLayoutForPanel() {

    }
    
    /**
     * The default bus in this EventBus version rejects register() for classes without an onEvent
     * method. This no-op lets subclasses register without adding one.
     */
    public void onEventMainThread(BaseEvent event){
    	
    }
}
