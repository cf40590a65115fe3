/*
 * Queries the external media store's files table for image and video rows, newest first, and folds
 * that one cursor into a small in-memory album table. The base CursorLoader runs the query on its
 * background thread. loadInBackground then walks every row once, counting items per bucket and in
 * total, and returns a MatrixCursor with the columns of COLUMNS. Callers read album rows by these
 * column names, so COLUMNS and the row arrays built here must keep the same order.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the media store's albums: an "all" row first, then one row per bucket (cover = its
 * newest item), each with its item count.
 */
public class AlbumLoader extends CursorLoader {

    public static final String COLUMN_BUCKET_ID = "bucket_id";
    public static final String COLUMN_BUCKET_NAME = "bucket_display_name";
    public static final String COLUMN_COVER_ID = "cover_id";
    public static final String COLUMN_COUNT = "count";

    /**
     * Output column order. Every Object[] added to the matrix must follow it: bucket id, bucket
     * name, cover id, count.
     */
    private static final String[] COLUMNS = {COLUMN_BUCKET_ID, COLUMN_BUCKET_NAME, COLUMN_COVER_ID, COLUMN_COUNT};
    /**
     * Input columns are read by index in loadInBackground: 0 is the media id, 1 the bucket id and
     * 2 the bucket name. Reordering this array breaks those getLong and getString calls.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID, COLUMN_BUCKET_ID, COLUMN_BUCKET_NAME};
    /**
     * Keeps only image or video rows with _size above 10. The two placeholders are filled from
     * SELECTION_ARGS in order.
     */
    private static final String SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND _size>10";
    private static final String[] SELECTION_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};

    private AlbumLoader(Context context) {
        // Sorting by DATE_ADDED descending makes the first row seen for a bucket its newest item,
        // and that row becomes the bucket's cover.
        super(context, MediaStore.Files.getContentUri("external"), PROJECTION, SELECTION, SELECTION_ARGS,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    /** Albums over all images and videos. */
    public static CursorLoader createAllLoader(Context context) {
        return new AlbumLoader(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor media = super.loadInBackground();
        MatrixCursor albums = new MatrixCursor(COLUMNS);
        // LinkedHashMap keeps buckets in first-seen order, so the albums come out ordered by their
        // newest item.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        long allCover = -1;
        int total = 0;
        if (media != null) {
            try {
                while (media.moveToNext()) {
                    long id = media.getLong(0);
                    String bucketId = media.getString(1);
                    // The first row overall is the newest item, so it covers the all row. With no
                    // rows, allCover stays -1 and total stays 0.
                    if (total == 0) {
                        allCover = id;
                    }
                    total++;
                    Object[] row = buckets.get(bucketId);
                    if (row == null) {
                        // A new bucket's row starts with count 1 and takes the current id as its
                        // cover; later rows of that bucket only raise the count. Example: items a
                        // in X, b in Y, c in X give X cover a with count 2, and Y cover b with
                        // count 1.
                        buckets.put(bucketId, new Object[]{bucketId, media.getString(2), id, 1});
                    } else {
                        // row[3] holds a boxed Integer, so it is unboxed, incremented and stored
                        // back.
                        row[3] = (Integer) row[3] + 1;
                    }
                }
            } finally {
                // The query cursor is closed here because its data has been copied into the matrix
                // and only the matrix is returned.
                media.close();
            }
        }
        // The all row is added before the buckets, so it is always row 0, even when the query gave
        // no cursor or no rows.
        albums.addRow(new Object[]{Album.ALBUM_ID_ALL, "全部", allCover, total});
        for (Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        return albums;
    }
}
