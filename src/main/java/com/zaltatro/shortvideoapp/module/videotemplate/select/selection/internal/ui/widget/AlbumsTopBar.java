package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;

/**
 * The picker's title: it shows the current album's name and, when tapped, a list of the albums
 * to switch to. A detail page may put its own title there for a while.
 */
public class AlbumsTopBar {

    private final ListPopupWindow popup;
    private TextView title;
    private CursorAdapter adapter;
    private String albumName = "";
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public AlbumsTopBar(Context context) {
        popup = new ListPopupWindow(context);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Puts the title into the given bar; a tap on it opens the album list. */
    public void attachTo(ViewGroup parent) {
        title = new TextView(parent.getContext());
        title.setTextColor(0xffffffff);
        title.setTextSize(17);
        parent.addView(title);
        popup.setAnchorView(title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    public void setAdapter(CursorAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
    }

    /** Marks the album at position as the current one and shows its name. */
    public void setSelection(Context context, int position) {
        popup.setSelection(position);
        onItemSelected(position);
    }

    private void onItemSelected(int position) {
        popup.dismiss();
        Cursor cursor = adapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            albumName = Album.valueOf(cursor).getDisplayName();
            resetTitle();
        }
    }

    public void showTitle(String text) {
        title.setText(text);
        title.setClickable(false);
    }

    /** Back to the current album's name. */
    public void resetTitle() {
        title.setText(albumName);
        title.setClickable(true);
    }
}
