package com.zaltatro.fanxing.modul.listplaygif;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the animated covers of the items a list shows. Once attached to the list, each time the
 * list comes to rest it asks the listener for the visible items, starts theirs and stops those
 * that scrolled away. Playback runs only between resume(true) and pause.
 */
public class ExposureTracker {

    /** The page that owns the list. */
    public interface ExposureListener {
        /** The playable items now on screen, or null while there is no list. */
        List<PlayGifItem> getPlayItems();
    }

    private ExposureListener listener;
    private RecyclerView recyclerView;
    private boolean enabled;
    private final List<PlayGifItem> playing = new ArrayList<>();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                refresh();
            }
        }
    };

    public void setListener(ExposureListener listener) {
        this.listener = listener;
    }

    public void attach(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /** Plays the visible items when enable is true; stops them otherwise. */
    public void resume(boolean enable) {
        enabled = enable;
        if (enable) {
            refresh();
        } else {
            stopAll();
        }
    }

    public void pause() {
        enabled = false;
        stopAll();
    }

    /** Looks at what is on screen again (after a scroll or a reload) and plays it. */
    public void refresh() {
        if (!enabled || listener == null) {
            return;
        }
        stopAll();
        if (recyclerView != null) {
            // New rows bind after a data change: look once the list has laid them out.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    play(listener.getPlayItems());
                }
            });
        } else {
            play(listener.getPlayItems());
        }
    }

    private void play(List<PlayGifItem> items) {
        if (!enabled || items == null) {
            return;
        }
        for (PlayGifItem item : items) {
            if (item != null && item.getPlayer() != null) {
                item.getPlayer().play();
                playing.add(item);
            }
        }
    }

    private void stopAll() {
        for (PlayGifItem item : playing) {
            item.getPlayer().stop();
        }
        playing.clear();
    }
}
