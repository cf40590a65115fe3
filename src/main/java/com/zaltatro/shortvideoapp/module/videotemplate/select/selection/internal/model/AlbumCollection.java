/*
 * Loads the album list through the activity's LoaderManager and forwards it to an AlbumCallbacks
 * listener. bind must run before startLoading, which starts loader id 1 with this object as its
 * callbacks; release destroys that loader and drops the listener. The context is held weakly, so
 * callbacks do nothing once the activity is gone. A flag lets only the first cursor of each
 * created loader reach the listener. The index of the chosen album is kept here and carried across
 * recreation by saveState and restoreState.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader.AlbumLoader;

import java.lang.ref.WeakReference;

public class AlbumCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    private WeakReference<Context> contextRef;
    private LoaderManager loaderManager;
    private AlbumCallbacks callbacks;

    /**
     * Cleared in onCreateLoader and set on the first delivery; any later cursor from the same
     * loader is ignored until a new loader is created.
     */
    private boolean cursorDelivered;

    /**
     * Index of the album chosen in the list, stored under "state_current_selection".
     */
    private int currentSelection;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = contextRef.get();
        if (context == null) {
            // With the activity gone no loader is created.
            return null;
        }
        cursorDelivered = false;
        return AlbumLoader.createAllLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        deliverCursor(loader, data);
    }

    public void deliverCursor(final Loader<Cursor> loader, final Cursor data) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // A repeat delivery, even a fresh cursor after a reload, stops here.
        if (cursorDelivered)
            return;

        cursorDelivered = true;
        callbacks.onAlbumsLoaded(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Tells the listener the cursor is going away so it stops reading it.
        callbacks.onAlbumsReset();
    }

    public void bind(FragmentActivity activity, AlbumCallbacks callbacks) {
        this.contextRef = new WeakReference<>((Context) activity);
        this.loaderManager = activity.getSupportLoaderManager();
        this.callbacks = callbacks;
    }

    public void restoreState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        // A bundle without the key yields 0, the first album.
        currentSelection = savedState.getInt("state_current_selection");
    }

    public void saveState(Bundle outState) {
        outState.putInt("state_current_selection", currentSelection);
    }

    public void release() {
        if (loaderManager != null) {
            // Must match the id used in startLoading.
            loaderManager.destroyLoader(1);
        }
        callbacks = null;
    }

    public void startLoading() {
        // initLoader reuses an existing loader with id 1, so calling this again after the activity
        // is recreated reattaches to it instead of querying anew.
        loaderManager.initLoader(1, null, this);
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }

    public interface AlbumCallbacks {
        void onAlbumsLoaded(Cursor cursor);

        void onAlbumsReset();
    }
}
