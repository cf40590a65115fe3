/*
 * Declares storage access to RatingRecord rows by uId: a Maybe-returning lookup, and inserts and
 * updates that take either a whole record or a uId with a rejected flag and a time string.
 */
package com.zaltatro.moe.ratingguide.dao

import android.arch.persistence.room.Update
import com.zaltatro.moe.ratingguide.b.RatingRecord
import io.reactivex.Maybe

interface RatingRecordDao {

    fun queryRecord(uId: String): Maybe<RatingRecord?>

    fun insertRecord(record: RatingRecord)

    fun insertRecordByUId(uId: String, rejected: Boolean, time: String)

    @Update
    fun updateRecord(record: RatingRecord)

    fun updateRecordByUId(uId: String, rejected: Boolean, time: String)
}
