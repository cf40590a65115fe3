/*
 * Turns taps and long presses on a RecyclerView into per-item hooks. It feeds each intercepted
 * touch event to a GestureDetectorCompat and maps the event's coordinates to the child holder
 * beneath it. Subclasses override onItemClick and onItemLongPress, which do nothing by default.
 */
package com.zaltatro.moe.community.widget;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;

public class TouchGestureListener<T> implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public void onItemLongPress(TempletBaseVH<T> holder) {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @SuppressWarnings("unchecked cast")
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The point is in RecyclerView coordinates. A tap on empty space finds no child and
            // triggers no callback.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
              // The cast assumes each holder in this list is a TempletBaseVH with the same item
              // type.
              TempletBaseVH<T> holder = (TempletBaseVH<T>) recyclerView.getChildViewHolder(childView);
                onItemClick(holder);
            }
            // Returning true only tells the detector the tap-up was handled; the touch event
            // itself is still not intercepted.
            return true;
        }

        @SuppressWarnings("unchecked cast")
        @Override
        public void onLongPress(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
            TempletBaseVH<T> holder = (TempletBaseVH<T>) recyclerView.getChildViewHolder(childView);
                onItemLongPress(holder);
            }
        }
    }

    public void onItemClick(TempletBaseVH<T> holder) {
    }

    public TouchGestureListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        // Returning false lets RecyclerView handle the event normally, while the detector still
        // sees the whole gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }
}
