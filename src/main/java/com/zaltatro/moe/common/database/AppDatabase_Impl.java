/*
 * Room database implementation backing a single table, `RatingRecord`. `createOpenHelper` wraps a
 * `RoomOpenHelper` delegate that creates or drops the table and stores an identity hash in
 * `room_master_table`. The delegate also forwards create and open events to any registered
 * callbacks and checks the live schema after a migration. The helper it builds is what
 * `getOpenHelper()` returns later, so `clearAllTables` and the lazily built DAO both run on the
 * database it opens.
 */
package com.zaltatro.moe.common.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.zaltatro.moe.ratingguide.dao.RatingRecordDao;
import com.zaltatro.moe.ratingguide.dao.RatingRecordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * `volatile` so the double-checked locking in `getRatingGuideDao` never hands another thread a
     * half-constructed DAO.
     */
    private volatile RatingRecordDao ratingDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is for schema version 1. `RoomOpenHelper` compares the first hash string
        // passed after the delegate with the one stored in `room_master_table`, so it must equal
        // the value inserted in `createAllTables`.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // This column layout must equal the table info checked in validateMigration(); if they differ,
                // opening the database throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RatingRecord` (`uId` TEXT NOT NULL, `versionCode` INTEGER NOT NULL, `rejected` INTEGER NOT NULL, `rated` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`uId`))");
                // `room_master_table` holds one row with id 42. `INSERT OR REPLACE` overwrites
                // that row instead of adding a second one when tables are recreated.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"60044da1bc6c8bc8823f65990888c1f7\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity table is dropped. `room_master_table` stays and is rewritten by
                // the next `createAllTables`.
                _db.execSQL("DROP TABLE IF EXISTS `RatingRecord`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // `mCallbacks` is null when no callbacks were registered, so the loop is skipped
                // rather than throwing.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // `mDatabase` is assigned before the invalidation tracker and callbacks run, so
                // both see the opened database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // `Column(name, type, notNull, primaryKeyPosition)`: `uId` is primary-key position
                // 1, and 0 marks the other columns as outside the key.
                final HashMap<String, TableInfo.Column> _columnsRatingRecord = new HashMap<String, TableInfo.Column>(6);
                _columnsRatingRecord.put("uId", new TableInfo.Column("uId", "TEXT", true, 1));
                _columnsRatingRecord.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", true, 0));
                _columnsRatingRecord.put("rejected", new TableInfo.Column("rejected", "INTEGER", true, 0));
                _columnsRatingRecord.put("rated", new TableInfo.Column("rated", "INTEGER", true, 0));
                _columnsRatingRecord.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0));
                _columnsRatingRecord.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRatingRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRatingRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRatingRecord = new TableInfo("RatingRecord", _columnsRatingRecord, _foreignKeysRatingRecord, _indicesRatingRecord);
                // `TableInfo.read` reads the actual schema from the database. `equals` compares
                // columns, foreign keys and indices, so any mismatch left by a migration triggers
                // the exception.
                final TableInfo _existingRatingRecord = TableInfo.read(_db, "RatingRecord");
                if (!_infoRatingRecord.equals(_existingRatingRecord)) {
                    throw new IllegalStateException("Migration didn't properly handle RatingRecord(com.zaltatro.moe.ratingguide.entity.RatingRecord).\n"
                            + " Expected:\n" + _infoRatingRecord + "\n"
                            + " Found:\n" + _existingRatingRecord);
                }
            }
        }, "60044da1bc6c8bc8823f65990888c1f7", "fda938d115b152208dc56015a56bd521");
        // The database file name comes from the configuration. `_openHelper` is the callback, so
        // create, upgrade and open all route through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only `RatingRecord` is tracked, so observers are notified only about writes to that
        // table.
        return new InvalidationTracker(this, "RatingRecord");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, before any database work is done.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // `endTransaction` in the finally block rolls the delete back unless
            // `setTransactionSuccessful` was reached.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `RatingRecord`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public RatingRecordDao getRatingGuideDao() {
        // Fast path without locking. The second null check inside the synchronized block keeps two
        // threads from each creating a DAO.
        if (ratingDao != null) {
            return ratingDao;
        } else {
            synchronized (this) {
                if (ratingDao == null) {
                    ratingDao = new RatingRecordDaoImpl(this);
                }
                return ratingDao;
            }
        }
    }
}
