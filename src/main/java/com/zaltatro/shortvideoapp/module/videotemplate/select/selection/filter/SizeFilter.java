/*
 * Checks an image item first by its stored width and height, then by the length of its file, which
 * is found from the item's path or resolved from its uri; the first failed check gives the reason
 * shown to the user.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.MediaPathResolver;
import com.zaltatro.svmontage.material.provider.select.IncapableCause;

import java.io.File;

/**
 * Rejects images smaller than minWidth by minHeight pixels and images whose file is larger than
 * maxSize bytes; videos and items of unknown size pass.
 */
public class SizeFilter extends Filter {

    private final int minWidth;
    private final int minHeight;
    private final long maxSize;

    public SizeFilter(int minWidth, int minHeight, long maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }

    @Override
    public IncapableCause filter(Context context, MaterialItem item) {
        if (!item.isImage()) {
            return null;
        }
        // Both sides must be known (above zero) before this check applies, and one short side is
        // enough to fail: 1080x600 against a 720x720 minimum fails on height.
        if (item.width > 0 && item.height > 0 && (item.width < minWidth || item.height < minHeight)) {
            return new IncapableCause("图片尺寸不能小于" + minWidth + "x" + minHeight);
        }
        String path = item.path;
        // With no stored path the uri is resolved to one; if that also yields nothing, the file
        // size check is skipped and the image passes.
        if (TextUtils.isEmpty(path) && item.uri != null) {
            path = MediaPathResolver.resolvePath(context, item.uri);
        }
        if (!TextUtils.isEmpty(path) && new File(path).length() > maxSize) {
            // Shown in whole megabytes: a maxSize of 10485760 reads as 10M.
            return new IncapableCause("图片不能大于" + (maxSize / 1024 / 1024) + "M");
        }
        return null;
    }
}
