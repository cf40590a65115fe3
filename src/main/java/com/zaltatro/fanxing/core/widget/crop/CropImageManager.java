package com.zaltatro.fanxing.core.widget.crop;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Finds the file of a picture that a uri (content or file) points to. */
public class CropImageManager {
    private final ContentResolver resolver;

    private CropImageManager(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** A finder over resolver; sort is the order of the picture list (a single uri has none). */
    public static CropImageManager create(ContentResolver resolver, Uri uri, int sort) {
        return new CropImageManager(resolver);
    }

    /** The picture uri points to, or null when it names no file. */
    public CropResult findImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath() != null ? new CropResult(uri.getPath()) : null;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                return path != null ? new CropResult(path) : null;
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
