/*
 * LinearLayout whose constructors each call setupClickListener, so the layout is clickable from
 * creation. Taps that land on it stop here instead of reaching views behind it.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.moe.widget.listener.DebouncedClickListener;

/**
 * 拦截点击，防止点透
 */
public class LinearLayoutLoading extends LinearLayout {

    public LinearLayoutLoading(Context context) {
        super(context);
        setupClickListener();
    }

    public LinearLayoutLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public LinearLayoutLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    public LinearLayoutLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupClickListener();
    }

    /**
     * Registering any click listener makes the view clickable, so it consumes the touch sequence.
     * The handler is empty, and a later setOnClickListener call replaces it.
     */
    private void setupClickListener() {
        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                //do nothing
            }
        });
    }

}
