package com.zaltatro.moe.widget.listener;

import android.view.View;

/**
 * Click listener that ignores repeated clicks within the debounce interval of
 * {@link DebouncedClickListener}; subclasses handle the click in singleClick.
 */
public abstract class SingleClickListener extends DebouncedClickListener {

    @Override
    public final void onDebouncedClick(View v) {
        singleClick(v);
    }

    public abstract void singleClick(View v);
}
