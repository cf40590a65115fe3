/*
 * Loads the tapped album's media through AlbumMediaLoader on loader 2, fills the base class's
 * pager once, and opens at the tapped item. Checks made while previewing go straight into the
 * shared selectedCollection set up by BasePreviewActivity. On back, the activity returns that
 * collection's saved state with apply set to false.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader.AlbumMediaLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Previews every item of one album, starting at the item that was tapped. On leaving, the
 * selection goes back to the picker as the result of request 23.
 */
public class AlbumPreviewActivity extends BasePreviewActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 2;

    private Album album;
    private MaterialItem startItem;
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized SelectionSpec or a selection from the base onCreate there is
        // nothing to preview, so the activity cancels. The return keeps the loader from starting.
        if (!SelectionSpec.getInstance().initialized || selectedCollection == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The album and the start item come from intent extras. A missing start item leaves the
        // pager at page 0.
        album = getIntent().getParcelableExtra("extra_album");
        startItem = getIntent().getParcelableExtra("extra_item");
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return AlbumMediaLoader.createAlbumLoader(this, album, false);
    }

    /** The pager is filled once; later reloads of the album do not move it. */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor returns without setting loaded, so a later non-null load still fills the
        // pager.
        if (loaded || cursor == null) {
            return;
        }
        loaded = true;
        List<MaterialItem> items = new ArrayList<>();
        int start = 0;
        // Rewinds first, since the cursor handed over may already have been moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            MaterialItem item = MaterialItem.valueOf(cursor);
            // The item is matched by id only; if several rows share the id, the last one wins.
            // Example: the tapped item at row 4 gives start = 4.
            if (startItem != null && item.id == startItem.id) {
                start = items.size();
            }
            items.add(item);
        }
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(start, false);
        // Called directly so the check box and currentPosition match the first page even when the
        // pager reports no page change.
        onPageSelected(start);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // getSavedState gives the collection's own bundle, without the class-name wrapper that
        // saveState adds.
        data.putExtra("extra_result_bundle", selectedCollection.getSavedState());
        data.putExtra("extra_result_apply", false);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }
}
