package com.zaltatro.moe.ratingguide.dao;

import android.arch.persistence.a.f;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.b_2;
import android.arch.persistence.room.c_2;
import android.arch.persistence.room.h;
import android.arch.persistence.room.i;
import android.database.Cursor;

import com.zaltatro.moe.ratingguide.b.RatingRecord;

import io.reactivex.k;

import java.util.concurrent.Callable;

/**
 * Reads and writes the RatingRecord table by uId. Every write runs between database.f() and
 * database.g(), and g() sits in finally so it runs even when the write throws.
 */
public class RatingRecordDaoImpl implements RatingRecordDao {
    private final RoomDatabase database;
    private final c_2<RatingRecord> insertionAdapter;
    private final b_2<RatingRecord> updateAdapter;
    private final i updateRejectedStatement;
    private final i updateRatedStatement;

    public RatingRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new c_2<RatingRecord>(database) {
            @Override
            public String a() {
                // OR REPLACE: on a key conflict the old row is replaced as a whole. The caller
                // must pass createdAt again if it should be kept.
                return "INSERT OR REPLACE INTO `RatingRecord`(`uId`,`versionCode`,`rejected`,`rated`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void a(f stmt, RatingRecord value) {
                if(value.getUId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getUId());
                }

                // Indexes are 1-based and follow the column list in the SQL above. The booleans
                // are stored as 1 or 0.
                stmt.a(2, (long)value.getVersionCode());
                stmt.a(3, (long)(value.isRejected()?1:0));
                stmt.a(4, (long)(value.isRated()?1:0));
                if(value.getCreatedAt() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getCreatedAt());
                }

                if(value.getUpdatedAt() == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.getUpdatedAt());
                }

            }
        };
        this.updateAdapter = new b_2<RatingRecord>(database) {
            @Override
            public String a() {
                // Rows are matched by uId. The uId bound at 7 is the same one bound at 1, so uId
                // itself can never change here. A record with no stored row updates nothing.
                return "UPDATE OR ABORT `RatingRecord` SET `uId` = ?,`versionCode` = ?,`rejected` = ?,`rated` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `uId` = ?";
            }

            @Override
            public void a(f stmt, RatingRecord value) {
                if(value.getUId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getUId());
                }

                stmt.a(2, (long)value.getVersionCode());
                stmt.a(3, (long)(value.isRejected()?1:0));
                stmt.a(4, (long)(value.isRated()?1:0));
                if(value.getCreatedAt() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getCreatedAt());
                }

                if(value.getUpdatedAt() == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.getUpdatedAt());
                }

                // Parameter 7 feeds the WHERE clause and must match the uId of the stored row.
                if(value.getUId() == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.getUId());
                }

            }
        };
        // These statements are fetched with c() and handed back through a(stmt) in finally, after
        // g(), on every path.
        this.updateRejectedStatement = new i(database) {
            @Override
            public String a() {
                return "UPDATE RatingRecord SET rejected = ?, updatedAt = ? WHERE uId = ?";
            }
        };
        this.updateRatedStatement = new i(database) {
            @Override
            public String a() {
                return "UPDATE RatingRecord SET rated = ?, updatedAt = ? WHERE uId = ?";
            }
        };
    }

    @Override
    public void insertRecord(RatingRecord record) {
        this.database.f();

        try {
            this.insertionAdapter.a(record);
            this.database.h();
        } finally {
            this.database.g();
        }

    }

    @Override
    public void updateRecord(RatingRecord record) {
        this.database.f();

        try {
            this.updateAdapter.a(record);
            this.database.h();
        } finally {
            this.database.g();
        }

    }

    @Override
    public void insertRecordByUId(String userId, boolean rejected, String updatedAt) {
        f stmt = this.updateRejectedStatement.c();
        this.database.f();

        try {
            stmt.a(1, (long)(rejected?1:0));
            if(updatedAt == null) {
                stmt.a(2);
            } else {
                stmt.a(2, updatedAt);
            }

            if(userId == null) {
                stmt.a(3);
            } else {
                stmt.a(3, userId);
            }

            stmt.a();
            this.database.h();
        } finally {
            this.database.g();
            this.updateRejectedStatement.a(stmt);
        }

    }

    @Override
    public void updateRecordByUId(String userId, boolean rated, String updatedAt) {
        f stmt = this.updateRatedStatement.c();
        this.database.f();

        try {
            stmt.a(1, (long)(rated?1:0));
            if(updatedAt == null) {
                stmt.a(2);
            } else {
                stmt.a(2, updatedAt);
            }

            if(userId == null) {
                stmt.a(3);
            } else {
                stmt.a(3, userId);
            }

            stmt.a();
            this.database.h();
        } finally {
            this.database.g();
            this.updateRatedStatement.a(stmt);
        }

    }

    @Override
    public k<RatingRecord> queryRecord(String uId) {
        // Bound once here and reused by every call(). _statement.b() runs only from finalize, when
        // the Callable is collected, not after each query.
        final h _statement = h.a("SELECT * FROM RatingRecord WHERE uId = ? LIMIT 1", 1);
        if(uId == null) {
            _statement.a(1);
        } else {
            _statement.a(1, uId);
        }

        // The query runs when call() is invoked, not when queryRecord returns.
        return k.b(new Callable<RatingRecord>() {
            @Override
            protected void finalize() {
                _statement.b();
            }

            public RatingRecord loadRecord() throws Exception {
                Cursor _cursor = RatingRecordDaoImpl.this.database.a(_statement);

                RatingRecord record;
                try {
                    // getColumnIndexOrThrow makes a missing column throw before any row is read.
                    // The cursor is still closed in finally.
                    int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
                    int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
                    int _cursorIndexOfRejected = _cursor.getColumnIndexOrThrow("rejected");
                    int _cursorIndexOfRated = _cursor.getColumnIndexOrThrow("rated");
                    int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
                    int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
                    // No matching row makes call() return null. A stored flag counts as true for
                    // any nonzero value. createdAt and updatedAt may come back null.
                    if(_cursor.moveToFirst()) {
                        String recordUId = _cursor.getString(_cursorIndexOfUId);
                        int versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                        boolean rejected = _cursor.getInt(_cursorIndexOfRejected) != 0;
                        boolean rated = _cursor.getInt(_cursorIndexOfRated) != 0;
                        String createdAt = _cursor.getString(_cursorIndexOfCreatedAt);
                        String updatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
                        record = new RatingRecord(recordUId, versionCode, rejected, rated, createdAt, updatedAt);
                    } else {
                        record = null;
                    }
                } finally {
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
