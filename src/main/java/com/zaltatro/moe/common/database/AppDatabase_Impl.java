package com.zaltatro.moe.common.database;

import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.zaltatro.moe.ratingguide.dao.RatingRecordDao;
import com.zaltatro.moe.ratingguide.dao.RatingRecordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room implementation of AppDatabase with one table, RatingRecord, at schema version 1.
 */
public class AppDatabase_Impl extends AppDatabase {
    private volatile RatingRecordDao ratingDao;

    @Override
    protected android.arch.persistence.a.c_2 b(DatabaseConfiguration configuration) {
        // The first hash given to the helper is the same string written into room_master_table
        // below. A schema change has to change both together.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void b(android.arch.persistence.a.b_2 _db) {
                // This column layout must equal the table info checked in e(); if they differ,
                // opening the database throws.
                _db.c("CREATE TABLE IF NOT EXISTS `RatingRecord` (`uId` TEXT NOT NULL, `versionCode` INTEGER NOT NULL, `rejected` INTEGER NOT NULL, `rated` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`uId`))");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"60044da1bc6c8bc8823f65990888c1f7\")");
            }

            @Override
            public void a(android.arch.persistence.a.b_2 _db) {
                // Only RatingRecord is dropped; room_master_table is left in place.
                _db.c("DROP TABLE IF EXISTS `RatingRecord`");
            }

            @Override
            protected void d(android.arch.persistence.a.b_2 _db) {
                if (AppDatabase_Impl.this.c != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.c.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void c(android.arch.persistence.a.b_2 _db) {
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.a(_db);
                if (AppDatabase_Impl.this.c != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.c.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void e(android.arch.persistence.a.b_2 _db) {
                // Expected layout: six columns, all NOT NULL, with uId alone as primary key
                // (position 1), and no foreign keys or indices. It is compared with what _db
                // actually holds.
                final HashMap<String, android.arch.persistence.room.b.a_2.a_3> _columnsRatingRecord = new HashMap<String, android.arch.persistence.room.b.a_2.a_3>(6);
                _columnsRatingRecord.put("uId", new android.arch.persistence.room.b.a_2.a_3("uId", "TEXT", true, 1));
                _columnsRatingRecord.put("versionCode", new android.arch.persistence.room.b.a_2.a_3("versionCode", "INTEGER", true, 0));
                _columnsRatingRecord.put("rejected", new android.arch.persistence.room.b.a_2.a_3("rejected", "INTEGER", true, 0));
                _columnsRatingRecord.put("rated", new android.arch.persistence.room.b.a_2.a_3("rated", "INTEGER", true, 0));
                _columnsRatingRecord.put("createdAt", new android.arch.persistence.room.b.a_2.a_3("createdAt", "TEXT", true, 0));
                _columnsRatingRecord.put("updatedAt", new android.arch.persistence.room.b.a_2.a_3("updatedAt", "TEXT", true, 0));
                final HashSet<android.arch.persistence.room.b.a_2.b_2> _foreignKeysRatingRecord = new HashSet<android.arch.persistence.room.b.a_2.b_2>(0);
                final HashSet<android.arch.persistence.room.b.a_2.d> _indicesRatingRecord = new HashSet<android.arch.persistence.room.b.a_2.d>(0);
                final android.arch.persistence.room.b.a_2 _infoRatingRecord = new android.arch.persistence.room.b.a_2("RatingRecord", _columnsRatingRecord, _foreignKeysRatingRecord, _indicesRatingRecord);
                final android.arch.persistence.room.b.a_2 _existingRatingRecord = android.arch.persistence.room.b.a_2.a(_db, "RatingRecord");
                // A mismatch throws IllegalStateException listing the expected and the found
                // layout, so a bad migration fails on open instead of on a later query.
                if (!_infoRatingRecord.equals(_existingRatingRecord)) {
                    throw new IllegalStateException("Migration didn't properly handle RatingRecord(com.zaltatro.moe.ratingguide.entity.RatingRecord).\n"
                            + " Expected:\n" + _infoRatingRecord + "\n"
                            + " Found:\n" + _existingRatingRecord);
                }
            }
        }, "60044da1bc6c8bc8823f65990888c1f7", "fda938d115b152208dc56015a56bd521");
        final android.arch.persistence.a.c_2.b_2 _sqliteConfig = android.arch.persistence.a.c_2.b_2.a(configuration.b).a(configuration.c).a(_openHelper).a();
        final android.arch.persistence.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker c() {
        // Only RatingRecord is watched for invalidation.
        return new InvalidationTracker(this, "RatingRecord");
    }

    @Override
    public RatingRecordDao getRatingGuideDao() {
        // Double-checked lazy creation. The volatile field makes the DAO built inside the lock
        // visible to the unlocked read, so at most one DAO exists per database.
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
