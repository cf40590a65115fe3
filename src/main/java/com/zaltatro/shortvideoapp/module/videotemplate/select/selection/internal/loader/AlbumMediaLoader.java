/*
 * Builds CursorLoader queries over the external MediaStore files table, choosing a WHERE clause
 * and arguments from whether the album is the all-media album and whether the global SelectionSpec
 * limits picking to images or to videos. Every query drops rows of 10 bytes or less and sorts by
 * DATE_TAKEN, newest first. Loaders can only be made through the static factories, because the
 * constructor is private. When the capture flag is set and capture is enabled, loadInBackground
 * puts one extra row ahead of the media.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.capture.CaptureUtil;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;

public class AlbumMediaLoader extends CursorLoader {

    /**
     * The files table mixes images, videos and other files, so every selection here filters on
     * MEDIA_TYPE.
     */
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");

    /**
     * Only createAlbumLoader for the all-media album can set this, and only when its caller asks;
     * createAllMediaLoader and single-album loaders pass false.
     */
    private final boolean showCapture;

    /**
     * The order of these columns also fixes the order of values in the capture row built in
     * loadInBackground, so adding or moving a column means changing that row too.
     */
    private static final String[] projection = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Video.Media.DURATION,
            MediaStore.MediaColumns.DATA,
    };
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    /**
     * Two arguments for the two "?" placeholders of the image-or-video clause, image type first.
     */
    private static final String[] mediaTypeArgs = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * A single argument for a clause with one MEDIA_TYPE placeholder.
     */
    private static String[] typeArgs(int type) {
        return new String[]{String.valueOf(type)};
    }

    /**
     * The order must follow the placeholders of the mixed single-album clause: both media types,
     * then the bucket id.
     */
    private static String[] mediaTypeAndBucketArgs(String bucketId) {
        return new String[]{
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                bucketId
        };
    }

    /**
     * Type, then bucket id, matching "media_type=? AND bucket_id=?".
     */
    private static String[] typeAndBucketArgs(int type, String bucketId) {
        return new String[]{
                String.valueOf(type), bucketId
        };
    }

    /**
     * Each factory passes a selection string together with an argument array of the same
     * placeholder count.
     */
    private AlbumMediaLoader(Context context, String selection, String[] selectionArgs, boolean capture) {
        super(context, filesUri, projection, selection, selectionArgs, ORDER_BY);
        showCapture = capture;
    }


    /**
     * Ignores SelectionSpec and never shows capture, so it always returns every image and video
     * above 10 bytes.
     */
    public static CursorLoader createAllMediaLoader(Context context) {
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ") AND "
                + "_size> 10";
        return new AlbumMediaLoader(context, selection, mediaTypeArgs, false);
    }

    /**
     * Chooses one of six selections: all-media or one bucket, crossed with image-only, video-only
     * or both. Example: a single album while video-only gives "media_type=? AND bucket_id=? AND
     * _size>10" with the video type constant and the album's bucket id.
     */
    public static CursorLoader createAlbumLoader(Context context, Album album, boolean showCapture) {

        String selection;
        String[] selectionArgs;
        boolean enableCapture;
        if (album.isAll()) {
            //选择全部时的情况
            if (SelectionSpec.getInstance().isImageOnly()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " AND "
                        + "_size>10";
                selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            } else if (SelectionSpec.getInstance().isVideoOnly()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " AND "
                        + "_size>10";
                selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            } else {
                selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ") AND "
                        + "_size> 10";
                selectionArgs = mediaTypeArgs;
            }
            // Capture is offered only in the all-media album, and only when the caller requested
            // it.
            enableCapture = showCapture;
        } else {
            //选择某个专辑时的情况
            if (SelectionSpec.getInstance().isImageOnly()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " AND "
                        + " bucket_id=?"
                        + " AND "
                        + "_size>10";
                selectionArgs = typeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, album.getBucketId());
            } else if (SelectionSpec.getInstance().isVideoOnly()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " AND "
                        + " bucket_id=?"
                        + " AND "
                        + "_size>10";
                selectionArgs = typeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, album.getBucketId());
            } else {
                selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ") AND "
                        + " bucket_id=?"
                        + " AND "
                        + "_size>10";
                selectionArgs = mediaTypeAndBucketArgs(album.getBucketId());
            }
            // A single album never shows capture, whatever the caller passed.
            enableCapture = false;

        }
        return new AlbumMediaLoader(context, selection, selectionArgs, enableCapture);
    }

    /**
     * Leaving this empty keeps media changes from restarting the load, so new or deleted files
     * show up only when a new loader is created.
     */
    @Override
    public void onContentChanged() {
        // 不要触发内容加载进行重载
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = super.loadInBackground();
        if (showCapture && CaptureUtil.isCaptureEnabled(getContext())) {
            // The capture row takes -1 as its id, "Capture" as its name, empty strings for mime
            // type and path, and 0 for size, dates, width, height and duration, in projection
            // order.
            MatrixCursor captureCursor = new MatrixCursor(projection);
            captureCursor.addRow(new Object[]{-1L, "Capture", "", 0, 0, 0, 0, 0, 0, ""});
            // MergeCursor puts the capture row at position 0, so every real item sits one position
            // later than in the query result.
            result = new MergeCursor(new Cursor[]{captureCursor, result});
        }
        return result;
    }
}
