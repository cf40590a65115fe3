package com.zaltatro.moe.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

public class MyTextView2 extends CommentTextView {

    public MyTextView2(Context context) {
        super(context);
    }

    public MyTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tag argument is ignored; only the text reaches setText.
     */
    public void setTextWithTag(CharSequence text, String tag) {
        super.setText(text);
    }
}
