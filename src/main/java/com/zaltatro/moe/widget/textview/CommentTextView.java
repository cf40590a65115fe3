/*
 * A text view for comment content that sends touches on link spans through TextLinkMovementMethod
 * when it is inflated from a layout. It drops move events before dispatch, clears its background
 * when its id is response_txt, and ignores every scroll request so the text never shifts inside
 * its bounds.
 */
package com.zaltatro.moe.widget.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.moe.R;

public class CommentTextView extends AppCompatTextView {

    public boolean movementEnabled = false;
    public boolean touched;



    /**
     * Unlike the two inflation constructors, this one does not install the link movement method.
     */
    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMovement();
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMovement();
    }

    private void setupMovement()
    {
        setMovementMethod(TextLinkMovementMethod.getInstance());
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The flag is reset to false on every touch, before the default handling runs.
        touched = false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Returning false here reports drags as unhandled, so they never reach the view or its
        // movement method.
        if(event.getAction() == MotionEvent.ACTION_MOVE)
            return false;

        // Views with this id are set to the transparent colour on each dispatched event other than
        // a move.
        if(getId() == R.id.response_txt) {
            this.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        }
        return super.dispatchTouchEvent(event);
    }

    // Scrolling is disabled for this view
    @Override
    public void scrollTo(int x, int y)
    {
    }
}
