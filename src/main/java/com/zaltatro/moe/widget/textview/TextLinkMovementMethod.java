/*
 * Movement method for link text that remembers the ClickableSpan a finger went down on and lets
 * the base class click it only if the gesture stays on that span. One static instance is shared by
 * every view that uses getInstance, so pressedSpan belongs to whichever gesture ran last.
 * hasPressedSpan tells a view whether the current touch is on a span. Key presses on widgets with
 * id dl_ or msg also set their background to the transparent colour resource.
 */
package com.zaltatro.moe.widget.textview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaltatro.moe.R;

public class TextLinkMovementMethod extends LinkMovementMethod {
    static TextLinkMovementMethod instance;

    private ClickableSpan pressedSpan;

    @Override
    public boolean onKeyDown(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
        if (widget.getId() == R.id.dl_) {
            widget.setBackgroundColor(widget.getContext().getResources().getColor(R.color.transparent));
        }

        if (widget.getId() == R.id.msg) {
            widget.setBackgroundColor(widget.getContext().getResources().getColor(R.color.transparent));
        }
        return super.onKeyDown(widget, buffer, keyCode, event);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On down, the span's whole range is selected as pressed feedback.
            pressedSpan = findClickableSpan(widget, buffer, event);
            if (pressedSpan != null) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ClickableSpan newSpan = findClickableSpan(widget, buffer, event);
            // Moving onto other text, or off any span, cancels the press, so the following up does
            // not click.
            if (pressedSpan != null && newSpan != pressedSpan) {
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Any other action, such as up or cancel, ends the gesture; LinkMovementMethod
            // performs the click on up only when a press is still held.
            if (pressedSpan != null) {
                super.onTouchEvent(widget, buffer, event);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        // After up or cancel this is false, because pressedSpan was just cleared.
        return pressedSpan != null;
    }

    private ClickableSpan findClickableSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates into layout coordinates by removing padding and adding the
        // scroll offset.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // Looks up spans at that single offset; when several overlap, the first one returned wins.
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

        if (link.length > 0) {
            return link[0];
        }
        return null;
    }

    public boolean hasPressedSpan() {
        return pressedSpan != null;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static TextLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new TextLinkMovementMethod();
        }
        return instance;

    }
}
