/*
 * Carries one balance value filled from JSON and read-only to callers.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName

class LollyBalance {

    @SerializedName("lolly")
    var lolly: Float = 0.toFloat()
            private set
}
