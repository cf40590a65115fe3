/*
 * Binds album rows from a cursor, such as the one AlbumLoader builds, into the platform's one-line
 * list item. Each row is turned into an Album and shown as its name followed by its count in
 * parentheses.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;

/**
 * The album list of the picker: one row per album, its name and how many items it holds.
 */
public class AlbumsAdapter extends CursorAdapter {

    public AlbumsAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The root of simple_list_item_1 is a TextView, which bindView relies on when it casts.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Album.valueOf reads the row the adapter has already moved the cursor to.
        Album album = Album.valueOf(cursor);
        ((TextView) view).setText(album.getDisplayName() + " (" + album.getCount() + ")");
    }
}
