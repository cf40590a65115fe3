/*
 * Pairs a media-scanning presenter, which loads and releases media, with a view that supplies the
 * ContentResolver for queries and reports storage permission.
 */
package com.zaltatro.shortvideoapp.module.ugc.media;

import android.content.ContentResolver;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.frame.PagedFrame;

public interface MediaScannerContract {

    interface Presenter extends FrameStateRestorer {

        void loadMedia(boolean forceLoad);

        void release();
    }

    interface MediaScannerView<K> extends PagedFrame<K,Presenter> {
        ContentResolver getResolver();

        boolean checkStoragePermission();
    }
}
