package com.zaltatro.video.route.module.shortvideo;

import android.content.Context;

import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;

import java.util.List;

/**
 * The short-video module's material merger, registered as "ClippingVideoUtil": cuts and joins
 * the chosen materials into the project folder under a progress dialog.
 */
public interface IClippingVideoUtil {

    void mergeMaterials(Context context, String id, List<ImportMaterial> videoList, int type, String outputVideo,
                        ClippingListener listener, boolean shouldVideoReverse);

    /** Told when the merge ended; on success it gets the dialog, which may still be showing. */
    interface ClippingListener {
        void onSuccess(DownloadProgressDialog dialog);

        void onFailed();
    }
}
