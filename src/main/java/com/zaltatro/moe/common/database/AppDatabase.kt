/*
 * Provides one process-wide Room database, stored in AppData.db, whose rating-record DAO is used
 * by the rating guide; getDatabase is the only way to obtain it.
 */
package com.zaltatro.moe.common.database

import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.zaltatro.moe.ratingguide.dao.RatingRecordDao

/**
 * 评分弹窗(RatingGuide)中使用到的数据库
 */
abstract class AppDatabase() : RoomDatabase() {
    abstract val ratingGuideDao: RatingRecordDao

    companion object {
        /**
         * Volatile so a thread reading outside the lock sees a fully published instance.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking: once the database is built, the unlocked read skips the lock,
         * and the second read inside the lock stops two racing threads from each building one.
         */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: buildDatabase(context).apply {
                INSTANCE = this
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            // Uses the application context so the singleton never holds on to the context it was
            // given, such as an Activity.
            return Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "AppData.db")
                    .build()
        }

    }
}
