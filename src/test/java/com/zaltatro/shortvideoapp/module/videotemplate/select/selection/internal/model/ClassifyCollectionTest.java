/*
 * Robolectric test that feeds the same cursor twice to the collection's loader callback and
 * expects exactly one classification. Each onClassified call releases one permit on a semaphore.
 * The test waits for the first permit and then checks that no second one appears within a second.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The classification of the media that the loader delivers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassifyCollectionTest {

    @Test
    public void theCursorDeliveredAgainOnRestartIsNotScannedAgain() throws Exception {
        AppContext.init(new AppDelegate((Application) RuntimeEnvironment.getApplication()));
        // Starts at zero permits, so each tryAcquire succeeds only after an onClassified call.
        final Semaphore classified = new Semaphore(0);
        ClassifyCollection collection = new ClassifyCollection();
        collection.bind(Robolectric.setupActivity(FragmentActivity.class), new ClassifyCollection.ClassifyCallbacks() {
            @Override
            public void onClassified(List<MaterialKind> kinds) {
                classified.release();
            }
        });
        // An empty cursor with just the _ID column; even zero rows must yield one classification.
        Cursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});

        collection.onLoadFinished(null, cursor);
        // Waits up to 5 s because the callback may come from another thread.
        assertTrue(classified.tryAcquire(5, TimeUnit.SECONDS));
        // The loader hands its cursor again each time the activity starts.
        collection.onLoadFinished(null, cursor);

        // A permit within 1 s would mean the repeated cursor was scanned again.
        assertFalse(classified.tryAcquire(1, TimeUnit.SECONDS));
    }
}
