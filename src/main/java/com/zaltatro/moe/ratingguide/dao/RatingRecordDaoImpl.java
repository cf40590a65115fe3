/*
 * Data-access code for RatingRecord rows keyed by uId. Whole rows are written by insert-or-replace
 * and update through entity adapters, and the rejected or rated flag is changed along with
 * updatedAt through shared statements. A lookup returns at most one row as an RxJava Maybe. Each
 * adapter or statement supplies its SQL through createQuery and binds values by position. Booleans
 * are stored as 1 or 0 and read back as non-zero, and null strings are bound as SQL NULL.
 */
package com.zaltatro.moe.ratingguide.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zaltatro.moe.ratingguide.b.RatingRecord;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

/**
 * Reads and writes the RatingRecord table by uId. Every write runs between database.beginTransaction() and
 * database.endTransaction(), and endTransaction() sits in finally so it runs even when the write throws.
 */
public class RatingRecordDaoImpl implements RatingRecordDao {
    /**
     * Shared by every adapter and statement below; all writes and the query go through it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<RatingRecord> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<RatingRecord> updateAdapter;
    private final SharedSQLiteStatement updateRejectedStatement;
    private final SharedSQLiteStatement updateRatedStatement;

    public RatingRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        // On a primary-key or uniqueness conflict, SQLite's INSERT OR REPLACE deletes the
        // conflicting row and inserts this one instead of raising an error.
        this.insertionAdapter = new EntityInsertionAdapter<RatingRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `RatingRecord`(`uId`,`versionCode`,`rejected`,`rated`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RatingRecord value) {
                // Parameter indexes are 1-based and follow the column list in createQuery: uId,
                // versionCode, rejected, rated, createdAt, updatedAt.
                if(value.getUId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUId());
                }

                stmt.bindLong(2, (long)value.getVersionCode());
                // Booleans map to 1 or 0, e.g. rejected = true binds 1.
                stmt.bindLong(3, (long)(value.getRejected()?1:0));
                stmt.bindLong(4, (long)(value.getRated()?1:0));
                if(value.getCreatedAt() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCreatedAt());
                }

                if(value.getUpdatedAt() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUpdatedAt());
                }

            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<RatingRecord>(database) {
            @Override
            public String createQuery() {
                // With UPDATE OR ABORT, a constraint failure undoes this statement's changes and
                // raises an error; a uId that matches no row updates nothing.
                return "UPDATE OR ABORT `RatingRecord` SET `uId` = ?,`versionCode` = ?,`rejected` = ?,`rated` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `uId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RatingRecord value) {
                if(value.getUId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUId());
                }

                stmt.bindLong(2, (long)value.getVersionCode());
                stmt.bindLong(3, (long)(value.getRejected()?1:0));
                stmt.bindLong(4, (long)(value.getRated()?1:0));
                if(value.getCreatedAt() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCreatedAt());
                }

                if(value.getUpdatedAt() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUpdatedAt());
                }

                // The seventh parameter is the WHERE key, so uId is bound both as a new value at
                // position 1 and as the lookup at position 7.
                if(value.getUId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUId());
                }

            }
        };
        // These statements are fetched with acquire() and handed back through release(stmt) in
        // finally, after endTransaction(), on every path.
        this.updateRejectedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Three parameters in order: the rejected flag, updatedAt, then uId for the WHERE
                // clause.
                return "UPDATE RatingRecord SET rejected = ?, updatedAt = ? WHERE uId = ?";
            }
        };
        this.updateRatedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE RatingRecord SET rated = ?, updatedAt = ? WHERE uId = ?";
            }
        };
    }

    @Override
    public void insertRecord(RatingRecord record) {
        // setTransactionSuccessful is reached only if the insert returns normally; after an
        // exception, endTransaction rolls the insert back.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void updateRecord(RatingRecord record) {
        this.database.beginTransaction();

        try {
            // handle binds the record and runs the UPDATE; the count of changed rows is discarded.
            this.updateAdapter.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void insertRecordByUId(String userId, boolean rejected, String updatedAt) {
        // Runs an UPDATE of the rejected flag, so no row is created when no row has this uId.
        SupportSQLiteStatement stmt = this.updateRejectedStatement.acquire();
        this.database.beginTransaction();

        try {
            // Bind order must match the placeholders: rejected, updatedAt, uId.
            stmt.bindLong(1, (long)(rejected?1:0));
            if(updatedAt == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, updatedAt);
            }

            if(userId == null) {
                stmt.bindNull(3);
            } else {
                stmt.bindString(3, userId);
            }

            // The affected-row count is ignored, so a uId with no match still commits normally.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateRejectedStatement.release(stmt);
        }

    }

    @Override
    public void updateRecordByUId(String userId, boolean rated, String updatedAt) {
        // Same steps as insertRecordByUId, but this writes the rated column.
        SupportSQLiteStatement stmt = this.updateRatedStatement.acquire();
        this.database.beginTransaction();

        try {
            stmt.bindLong(1, (long)(rated?1:0));
            if(updatedAt == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, updatedAt);
            }

            if(userId == null) {
                stmt.bindNull(3);
            } else {
                stmt.bindString(3, userId);
            }

            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateRatedStatement.release(stmt);
        }

    }

    @Override
    public Maybe<RatingRecord> queryRecord(String uId) {
        // Bound once here and reused by every call(). _statement.release() runs only from finalize, when
        // the Callable is collected, not after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM RatingRecord WHERE uId = ? LIMIT 1", 1);
        if(uId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, uId);
        }

        // fromCallable runs the query on each subscription, on the subscribing thread; a null
        // result makes the Maybe complete empty instead of emitting.
        return Maybe.fromCallable(new Callable<RatingRecord>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            public RatingRecord loadRecord() throws Exception {
                Cursor _cursor = RatingRecordDaoImpl.this.database.query(_statement);

                RatingRecord record;
                try {
                    // Columns are located by name, so the column order of SELECT * does not
                    // matter; a missing column throws.
                    int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
                    int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
                    int _cursorIndexOfRejected = _cursor.getColumnIndexOrThrow("rejected");
                    int _cursorIndexOfRated = _cursor.getColumnIndexOrThrow("rated");
                    int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
                    int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
                    // LIMIT 1 plus moveToFirst gives at most one row; no match yields null.
                    if(_cursor.moveToFirst()) {
                        String recordUId = _cursor.getString(_cursorIndexOfUId);
                        int versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                        // Any non-zero stored value reads as true, e.g. 2 becomes true.
                        boolean rejected = _cursor.getInt(_cursorIndexOfRejected) != 0;
                        boolean rated = _cursor.getInt(_cursorIndexOfRated) != 0;
                        String createdAt = _cursor.getString(_cursorIndexOfCreatedAt);
                        String updatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
                        record = new RatingRecord(recordUId, versionCode, rejected, rated, createdAt, updatedAt);
                    } else {
                        record = null;
                    }
                } finally {
                    // Runs in finally so the cursor is closed even when reading a column throws.
                    _cursor.close();
                }

                return record;
            }

            @Override
            public RatingRecord call() throws Exception {
                return this.loadRecord();
            }
        });
    }
}
