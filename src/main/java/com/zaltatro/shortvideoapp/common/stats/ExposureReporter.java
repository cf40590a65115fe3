package com.zaltatro.shortvideoapp.common.stats;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports which list items the user has seen (browse depth). track looks at the range the
 * callback says is visible, builds an entry for each data item there and reports, under the
 * tracker's event id, the entries not yet reported since the last reset.
 */
public class ExposureReporter<T> {

    /** Tells the tracker what is visible and how to turn a data item into report entries. */
    public interface Callback<T> {
        /** First and last visible adapter positions, or null while the list has no layout. */
        int[] getVisibleRange();

        /** The entry for one item, or null to skip it. */
        BrowesDepthEntity buildBrowseDepth(T data, int position);

        /**
         * Entries for an item that holds several videos (a row of a nested list), or null to use
         * buildBrowseDepth.
         */
        List<BrowesDepthEntity> buildBrowseDepthList(T data, int position, int visibleStart, int visibleEnd);
    }

    private final String eventId;
    private final Callback<T> callback;
    private final Set<String> reported = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExposureReporter(String eventId, Callback<T> callback) {
        this.eventId = eventId;
        this.callback = callback;
    }

    /** Forgets what was reported, so a reloaded list is reported again. */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        reported.clear();
    }

    /** Reports the visible items of data now. */
    public void track(List<T> data) {
        if (data == null || callback == null) {
            return;
        }
        int[] range = callback.getVisibleRange();
        if (range == null || range.length < 2) {
            return;
        }
        int start = Math.max(range[0], 0);
        int end = Math.min(range[1], data.size() - 1);
        List<BrowesDepthEntity> entries = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            T item = data.get(i);
            List<BrowesDepthEntity> list = callback.buildBrowseDepthList(item, i, range[0], range[1]);
            if (list == null) {
                BrowesDepthEntity one = callback.buildBrowseDepth(item, i);
                if (one != null) {
                    list = new ArrayList<>();
                    list.add(one);
                }
            }
            if (list == null) {
                continue;
            }
            for (BrowesDepthEntity entry : list) {
                if (entry != null && reported.add(entry.videoId + "_" + entry.position)) {
                    entries.add(entry);
                }
            }
        }
        if (!entries.isEmpty()) {
            StatisticsReporter.onEvent(eventId, join(entries));
        }
    }

    /** Reports after delayMillis, once the list has laid out the new data. */
    public void track(final List<T> data, long delayMillis) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                track(data);
            }
        }, delayMillis);
    }

    /** Drops a pending delayed report. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private static String join(List<BrowesDepthEntity> entries) {
        StringBuilder sb = new StringBuilder();
        for (BrowesDepthEntity entry : entries) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.videoId).append('#').append(entry.position);
        }
        return sb.toString();
    }
}
