/*
 * Holds rejected and rated flags, both false by default, for one uId and versionCode, plus created
 * and updated time strings.
 */
package com.zaltatro.moe.ratingguide.b

data class RatingRecord(
        val uId: String,
        val versionCode: Int,
        val rejected: Boolean = false,
        val rated: Boolean = false,
        val createdAt: String,
        val updatedAt: String
)
