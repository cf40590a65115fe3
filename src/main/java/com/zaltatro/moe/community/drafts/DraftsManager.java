/*
 * Static helpers that add, list and remove drafts through the resolver of the application context
 * and DraftsContentProvider.CONTENT_URI, so callers never touch the database. A DraftsEntity
 * becomes a row through getContentValues and is rebuilt from a row through its Cursor constructor.
 */
package com.zaltatro.moe.community.drafts;

import android.content.ContentResolver;
import android.database.Cursor;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.community.entity.DraftsEntity;

import java.util.ArrayList;

public class DraftsManager {

    public static void add(DraftsEntity entity) {
        ContentResolver contentResolver = MyApplication.getContext().getContentResolver();
        contentResolver.insert(DraftsContentProvider.CONTENT_URI, entity.getContentValues());
    }

    public static ArrayList<DraftsEntity> getAll() {
        ArrayList<DraftsEntity> list = new ArrayList<>();
        ContentResolver contentResolver = MyApplication.getContext().getContentResolver();
        // Sorts by write_time descending so the newest draft comes first; the null projection
        // fetches all columns for the DraftsEntity constructor.
        Cursor cursor = contentResolver.query(DraftsContentProvider.CONTENT_URI, null, null, null, "write_time DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new DraftsEntity(cursor));
            }

        }
        // The cursor is closed once it has been read, and an empty or null result gives an empty
        // list.
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    public static void remove(DraftsEntity entity) {
        String[] whereArgs = {entity.path};
        ContentResolver contentResolver = MyApplication.getContext().getContentResolver();
        // Deletes every row whose file_path equals the entity's path, so two drafts with the same
        // path are removed together.
        contentResolver.delete(DraftsContentProvider.CONTENT_URI, "file_path =? ", whereArgs);
    }

}
