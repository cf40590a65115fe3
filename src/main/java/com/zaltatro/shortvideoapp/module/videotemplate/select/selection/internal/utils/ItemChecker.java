package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.Filter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.svmontage.material.provider.select.IncapableCause;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks an item against the current spec, and sizes images for display.
 */
public final class ItemChecker {

    private ItemChecker() {
    }

    /**
     * The cause from the first rule the item breaks: a type the spec does not show, then the
     * spec's filters in order; null when the item can be selected.
     */
    public static IncapableCause check(Context context, MaterialItem item, int maxCount) {
        SelectionSpec spec = SelectionSpec.getInstance();
        if (spec.mimeTypeSet != null && !hasMimeType(spec, item.mimeType)) {
            return new IncapableCause("不支持该类型的文件");
        }
        if (spec.filters != null) {
            for (Filter filter : spec.filters) {
                IncapableCause cause = filter.filter(context, item);
                if (cause != null) {
                    return cause;
                }
            }
        }
        return null;
    }

    private static boolean hasMimeType(SelectionSpec spec, String mimeType) {
        for (MimeType type : spec.mimeTypeSet) {
            if (type.toString().equals(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The size to decode the image at: its own size, shrunk to fit the screen with its aspect
     * kept; the screen size when the image cannot be read.
     */
    public static Point resolveSize(Uri uri, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            options.outWidth = 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return new Point(screenWidth, screenHeight);
        }
        float scale = Math.min(1f, Math.min((float) screenWidth / width, (float) screenHeight / height));
        return new Point(Math.round(width * scale), Math.round(height * scale));
    }
}
