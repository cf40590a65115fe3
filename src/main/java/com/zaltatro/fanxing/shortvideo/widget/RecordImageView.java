/*
 * Record button image that ties its opacity to its enabled state: setEnabled passes the flag on,
 * then draws the view at full or half opacity.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The record button; it is dimmed while disabled. */
public class RecordImageView extends ImageView {

    public RecordImageView(Context context) {
        super(context);
    }

    public RecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
