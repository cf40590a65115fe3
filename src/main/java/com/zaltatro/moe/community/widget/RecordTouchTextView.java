/*
 * Text button for hold-to-talk recording. A press swaps in the pressed background and prompt text
 * and calls onPressed; a release or cancelled gesture restores the normal look and calls
 * onReleased.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.moe.R;
import com.zaltatro.moe.widget.BoldTextView;

public class RecordTouchTextView extends BoldTextView{
    /**
     * Optional; while it is null, touches only change the look.
     */
    TouchListener touchListener;
    public RecordTouchTextView(Context context) {
        super(context);
    }

    public RecordTouchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTouchTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setText("松开结束");
                setBackground(getResources().getDrawable(R.drawable.cmy_record_btn_press));
                if (touchListener != null){
                    touchListener.onPressed();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setBackground(getResources().getDrawable(R.drawable.cmy_record_btn_normal));
                if (touchListener != null){
                    touchListener.onReleased();
                }
                setText("按住说话");
                break;
        }
        return true;
    }
    public interface TouchListener {
        void onPressed();
        void onReleased();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
