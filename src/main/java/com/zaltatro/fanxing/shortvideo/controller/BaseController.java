package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
    
    /**
     * The default bus in this EventBus version rejects register() for classes without an onEvent
     * method. This no-op lets subclasses register without adding one.
     */
    public void onEventMainThread(BaseEvent event){
    	
    }
}
