/*
 * Watches the device's video media store and queries local videos. queryVideos builds a deferred
 * Cursor stream of external videos filtered by duration and sorted newest-modified first. register
 * and unregister each attach or detach this observer once, guarded by a flag. Every change
 * notification is forwarded to the one listener set through setListener.
 */
package com.zaltatro.shortvideoapp.module.media;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltatro.shortvideo.common.app.AppContextHolder;

import rx.Observable;
import rx.functions.Func0;

public class VideoMediaObserver extends ContentObserver implements VideoChangeSource {

    private static final String[] PROJECTION = new String[]{
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATE_MODIFIED
    };

    /**
     * Exclusive duration bounds in milliseconds: 5000, and 6000 * 1000 + 10000 = 6010000, that is
     * 5 s and 100 min 10 s.
     */
    public static final String[] DURATION_RANGE = new String[]{
            String.valueOf(5000), String.valueOf(6000 * 1000 + 10000)
    };

    private boolean registered = false;
    private VideoChangeSource.VideoChangeListener listener;

    public VideoMediaObserver() {
        // No Handler is given, so onChange is called directly on the delivering thread instead of
        // being posted to a looper.
        super(null);
    }


    public ContentResolver getResolver() {
        return AppContextHolder.getContext().getContentResolver();
    }

    /**
     * 查询本地视频
     *
     * @param limit 不大于0时不限制，最多100
     * @return 结果将过滤时长不在(5s, 100m + 10s)范围内的视频
     */
    public Observable<Cursor> queryVideos(int limit) {
        // Caps the limit at 100; zero or a negative value leaves the query unlimited.
        if (limit > 100) {
            limit = 100;
        }

        final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver resolver = getResolver();
        // Returns null rather than an empty stream, so callers must check for it.
        if (resolver == null) {
            return null;
        }

        String order = MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc";
        if (limit > 0) {
            // The limit rides on the sort-order string; a limit of 20 gives "date_modified desc
            // limit 20".
            order += " limit " + limit;
        }
        final String sortOrder = order;
        // Deferred, so the query runs again on each subscription. Each subscriber gets its own
        // Cursor, which can be null if the provider returns none.
        return Observable.defer(new Func0<Observable<Cursor>>() {
            @Override
            public Observable<Cursor> call() {
                return Observable.just(resolver.query(uri, PROJECTION, MediaStore.Video.VideoColumns.DURATION
                        + ">? AND " + MediaStore.Video.VideoColumns.DURATION + "<?", DURATION_RANGE, sortOrder));
            }
        });
    }

    @Override
    public void onChange(boolean selfChange) {
        // The single-argument callback forwards with a null uri.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The listener is read once into a local so a concurrent setListener cannot null it
        // between the check and the call.
        VideoChangeSource.VideoChangeListener listener = this.listener;
        if (listener != null) {
            listener.onVideoChanged(selfChange, uri);
        }
    }

    public void register() {
        if (registered) {
            return;
        }
        // The flag is set even when no resolver is available, so a later register call does not
        // try again.
        registered = true;
        ContentResolver resolver = getResolver();
        if (resolver != null) {
            // Passing false means only the exact observed URI triggers changes, not URIs beneath
            // it.
            resolver.registerContentObserver(OBSERVED_URI, false, this);
        }
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        registered = false;
        ContentResolver resolver = getResolver();
        if (resolver != null) {
            resolver.unregisterContentObserver(this);
        }
    }

    public void setListener(VideoChangeSource.VideoChangeListener listener) {
        this.listener = listener;
    }
}
