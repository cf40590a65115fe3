/*
 * A CommentTextView with the three standard view constructors plus setTextWithTag, which sets the
 * text exactly as a plain setText call on the superclass would.
 */
package com.zaltatro.moe.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

public class MyTextView extends CommentTextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tag argument is ignored; only the text reaches setText.
     */
    public void setTextWithTag(CharSequence text, String tag) {
        // Calling super.setText means a setText override added in a subclass of MyTextView is not
        // run by this method.
        super.setText(text);
    }
}
