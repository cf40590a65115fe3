/*
 * Radio button whose toggle always flips the state, unlike RadioButton, which does not uncheck
 * itself on a tap. setChecked ignores checking requests that arrive within 300 ms of the previous
 * call, and setCheckedDirect goes straight to the superclass without that guard.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class MoeRadioButton extends AppCompatRadioButton {

    public MoeRadioButton(Context context) {
        super(context);
    }

    public MoeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public void setCheckedDirect(boolean checked){
        super.setChecked(checked);
    }

    private volatile boolean canCheck = true;
    /**
     * Any setChecked call made while the superclass constructor runs sees both fields as false, so
     * it passes the guard.
     */
    private volatile boolean constructed = true;

    @Override
    public void setChecked(boolean checked) {
        // Each accepted call clears canCheck and sets it back after 300 ms. During that window,
        // requests to check are dropped, while requests to uncheck still pass and start a new
        // window.
        if (!canCheck && checked && constructed) {
            return;
        }
        canCheck = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                canCheck = true;
            }
        }, 300);
        super.setChecked(checked);
    }
}
