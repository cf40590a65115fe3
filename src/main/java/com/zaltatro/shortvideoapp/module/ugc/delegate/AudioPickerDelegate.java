/*
 * Connects the media scanner contract to an audio list listener. Each batch of scanned AudioEntity
 * items is passed on together with the storage-permission result saved by the last
 * checkStoragePermission call. The presenter given through setPresenter is kept so that onDestroy
 * can release it. Loading, refresh and failure callbacks do nothing here.
 */
package com.zaltatro.shortvideoapp.module.ugc.delegate;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.ListLoadCallback;
import com.zaltatro.shortvideoapp.module.ugc.media.MediaScannerContract;

import java.util.List;

/**
 * 音频选择
 */

public class AudioPickerDelegate extends BaseDelegate implements MediaScannerContract.MediaScannerView<AudioEntity> {
    /**
     * Holds the result of the last checkStoragePermission call, which is what onDataLoaded reports.
     */
    private ListLoadCallback<AudioEntity> listener;
    /**
     * Presenter reference, kept only so it can be released in onDestroy.
     */
    private MediaScannerContract.Presenter callback;
    private boolean hasStoragePermission;

    public void setListener(ListLoadCallback<AudioEntity> listener) {
        this.listener = listener;
    }

    public AudioPickerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public ContentResolver getResolver() {
        return getActivity().getContentResolver();
    }

    /**
     * Reports the permission state cached by checkStoragePermission. If checkStoragePermission has
     * not run yet, this is false.
     */
    @Override
    public void onDataLoaded(boolean append, List<AudioEntity> data) {
        if (listener != null){
            listener.onItemsLoaded(data, hasStoragePermission);
        }
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isAlive() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void setPresenter(MediaScannerContract.Presenter callback) {
        this.callback = callback;
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void onLoadFailed(boolean append, int status, String msg) {
        
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        
    }

    @Override
    public boolean checkStoragePermission() {
        // Checks against the application context rather than the activity, and saves the result
        // for onDataLoaded to report later.
        hasStoragePermission = ShortVideoPermissionHelper.hasStoragePermissions(AppContext.getContext());
        return hasStoragePermission;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is dropped first, then the presenter is released and nulled, so a second
        // onDestroy does not release it again.
        setListener(null);
        if (callback != null){
            callback.release();
            callback = null;
        }
    }
}
