package com.zaltatro.shortvideoapp.module.media;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Reports changes to the videos on the device's external storage.
 */
public interface VideoChangeSource {

    /** The content watched for changes. */
    Uri OBSERVED_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    void setListener(VideoChangeListener listener);

    interface VideoChangeListener {
        void onVideoChanged(boolean selfChange, Uri uri);
    }
}
