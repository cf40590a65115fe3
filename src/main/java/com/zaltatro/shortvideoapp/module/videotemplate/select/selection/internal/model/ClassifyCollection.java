/*
 * Loads every image and video above 10 bytes through AlbumMediaLoader, then on an IO thread groups
 * them into MaterialKind categories with MaterialLocationManager and hands the list to a
 * ClassifyCallbacks listener. Along the way it sends a total-count statistics event at most once
 * per 24 hours and one event per kind on every run. bind must come before startLoading, which uses
 * loader id 3; release destroys that loader, calls saveIfDirty on the manager and drops the
 * listener.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.select.launcher.MaterialLocationManager;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader.AlbumMediaLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClassifyCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    private WeakReference<Context> contextRef;
    private LoaderManager loaderManager;
    private ClassifyCallbacks callbacks;
    /**
     * The last cursor sent for classification, compared by identity in onLoadFinished.
     */
    private Cursor classifiedCursor;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        return AlbumMediaLoader.createAllMediaLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader hands its cursor again each time the activity starts; the scan of it has
        // closed it or still reads it, so only a new cursor is classified.
        if (data != null && data == classifiedCursor) {
            return;
        }
        classifiedCursor = data;
        classifyAlbums(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Scanning and reporting run on the IO executor, so onClassified is called on that thread, not
     * the main thread.
     */
    public void classifyAlbums(final Loader<Cursor> loader, final Cursor data) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                List<MaterialKind> kinds = MaterialLocationManager.getInstance().scanMaterials(data);
                // The stored time is read as a long defaulting to 0, so the first run is always
                // treated as more than a day old.
                long lastClassifyDate = (long) SharedPreferencesUtil.get(AppContext.getContext(), lastClassifyDateKey, (long) 0);
                long delta = System.currentTimeMillis() - lastClassifyDate;
                // 24 * 3600 * 1000 = 86,400,000 ms, one day. Example: a last run 25 hours ago
                // gives 90,000,000, which is larger, so the date is renewed and the total is
                // reported.
                if (delta > 24 * 3600 * 1000) {
                    // The new date is saved even when no kinds are found and nothing is reported.
                    SharedPreferencesUtil.put(AppContext.getContext(), lastClassifyDateKey, System.currentTimeMillis());
                    int totalMaterialCount = kinds != null ? kinds.size() : 0;
                    if (totalMaterialCount > 0) {
                        StatisticsReporter.onEvent("dk_beatpoint_collection", "" + totalMaterialCount);
                    }
                }
                // One event per kind with its category, item count and a video/photo split; e.g. 7
                // items with 3 videos reports "7", video 3 and photo 4.
                for (int i = 0; i < kinds.size(); i++) {
                    MaterialKind megaMaterial = kinds.get(i);
                    int count = megaMaterial.mMaterialItems.size();
                    int videoCount = megaMaterial.videoCount;
                    StatisticsReporter.onEvent("dk_beatpoint_collection_show", megaMaterial.mCategory + "",
                            count + "", BeatPointStatistics.buildJsonPair("video", videoCount + "", "photo", (count - videoCount) + ""));
                }
                // The listener may have been cleared by release while the scan was running.
                if (callbacks != null) {
                    callbacks.onClassified(kinds);
                }
            }
        });
    }

    public ClassifyCollection() {
        lastClassifyDateKey = "last_classify_date";
    }

    private final String lastClassifyDateKey;


    public void bind(FragmentActivity activity, ClassifyCallbacks callbacks) {
        this.contextRef = new WeakReference<>((Context) activity);
        this.loaderManager = activity.getSupportLoaderManager();
        this.callbacks = callbacks;
    }

    public void release() {
        if (loaderManager != null) {
            // Must match the id used in startLoading.
            loaderManager.destroyLoader(3);
        }
        MaterialLocationManager.getInstance().saveIfDirty();
        callbacks = null;
    }

    public void startLoading() {
        Bundle args = new Bundle();
        // onCreateLoader does not read this bundle; capture stays off because createAllMediaLoader
        // always passes false.
        args.putBoolean("args_enable_capture", false);
        int loaderId = 3;
        // initLoader reuses an existing loader with id 3, which may redeliver the cursor it
        // already gave; onLoadFinished skips that repeat.
        loaderManager.initLoader(loaderId, args, this);
    }


    public interface ClassifyCallbacks {
        void onClassified(List<MaterialKind> kinds);
    }
}
