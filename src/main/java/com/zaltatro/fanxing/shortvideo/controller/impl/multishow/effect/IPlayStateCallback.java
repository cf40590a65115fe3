/*
 * Defines the play and pause callbacks, together with a static dispatcher that turns an int code
 * into the matching callback call.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.effect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IPlayStateCallback {

    void onStartPlay();

    void onPausePlay();

    class PlayStateDispatcher{

        /**
         * A null callback is ignored, and any code other than 2 or 1 falls through the switch and
         * does nothing.
         */
        public static void dispatch(IPlayStateCallback stateCallback,@Method int method){
            if(stateCallback == null){
                return;
            }
            switch (method){
                case Method.startPlay:
                    stateCallback.onStartPlay();
                    break;
                case Method.pausePlay:
                    stateCallback.onPausePlay();
                    break;
            }
        }
    }

    /**
     * With SOURCE retention the annotation is checked only when the source is compiled or linted
     * and is not kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Method {
        int startPlay = 2;
        int pausePlay = 1;
    }
}
