/*
 * Result of a successful sign-in. Both values arrive as strings, not numbers.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName

data class SignSuccessEntity(@field:SerializedName("lolly") val lolly: String, @field:SerializedName("level_score") val levelScore: String)
