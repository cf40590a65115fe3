/*
 * Stores upload drafts in a local SQLite table named Drafts and exposes that table through a
 * content provider at one URI. onCreate only builds the database helper, which creates the table
 * the first time a database handle is requested. Query, insert, delete and update each get the
 * writable database, match the URI, and pass the caller's projection, selection, arguments and
 * values straight to the table. Any URI other than the single registered one makes these methods
 * throw IllegalArgumentException.
 */
package com.zaltatro.moe.community.drafts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 草稿箱
 */
public class DraftsContentProvider extends ContentProvider {

    /**
     * Maps the one supported URI to SINGLE; every other URI returns NO_MATCH and falls into the
     * default branch of each CRUD method.
     */
    private static final UriMatcher uriMatcher;

    private static final int SINGLE = 1;

    /**
     * Must keep the same authority and path as the addURI call below, or every call through this
     * URI is rejected.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.moe.drafts/single_uploads");

    private DraftsDbHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.zaltatro.moe.drafts", "single_uploads", SINGLE);
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates the file only on the first getWritableDatabase call,
        // so creating the helper here costs no disk work.
        dbHelper = new DraftsDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads use the writable handle too, so a query can be the call that first creates the
        // table.
        SQLiteDatabase work = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case SINGLE:
                // A null projection returns every column, and a null selection returns every row.
                return work.query("Drafts", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase work = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case SINGLE:

                return ContentUris.withAppendedId(uri, work.insert("Drafts", null, values));
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase work = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case SINGLE:
                // Returns the number of deleted rows, and a null selection deletes every draft.
                return work.delete("Drafts", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase work = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case SINGLE:
                return work.update("Drafts", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
    }

    private class DraftsDbHelper extends SQLiteOpenHelper {

        public DraftsDbHelper(Context context) {
            // Schema version 1; raising this number makes the framework call onUpgrade with the
            // stored and new versions.
            super(context, "Drafts.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Drafts (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,file_path TEXT,file_len LONG,write_time LONG,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT);");
            // Runs every migration from 1 up to version 1 after the table is created, so a fresh
            // install ends with the same schema as an upgraded one.
            this.onUpgrade(db, 0, 1);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Applies each step from oldVersion+1 to newVersion in order; an upgrade from 1 to 3
            // runs migration 2 and then migration 3.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                applyMigration(db, i);
            }
        }

        /**
         * This method is used to respond to migrations
         *
         * @param db      The database that needs to be migrated
         * @param version The version to create and migrate
         */
        private void applyMigration(SQLiteDatabase db, int version) {
        }
    }
}
