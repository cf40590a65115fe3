/*
 * Wraps one ObjectAnimator that turns a view's rotation from 0 to 360 degrees every 5000 ms at
 * constant speed, repeating until stopped.
 */
package com.zaltatro.shortvideoapp.module.player.share;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 循环旋转动画
 */

public class LoadingAnimator {
    private ObjectAnimator rotateAnimator;

    public LoadingAnimator(View view){
        if(rotateAnimator==null){
            rotateAnimator = ObjectAnimator.ofFloat(view, "rotation" , 0,360);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setDuration(5000);
        }
    }

    public void startRotation(){
        rotateAnimator.start();
    }
    public void stopRotation(){
        rotateAnimator.cancel();
    }
    /**
     * end() sets the view to the 360-degree end value. stopRotation and cancelRotation call
     * cancel(), which leaves the view at its current angle.
     */
    public void endRotation(){
        rotateAnimator.end();
    }
    public void cancelRotation(){
        rotateAnimator.cancel();
    }

}
