/*
 * Formats a numeric string as money: whole values drop their decimals and others keep two places.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.framework.component.debug.KGLog

fun String.getRightMoneyValue(): String {
    try {
        val v = this.toDouble()
        val vI = v.toInt()
        // For example "3.0" gives "3" and "3.456" gives "3.46", while unparsable input is returned
        // as is.
        return if (v > vI) {
            kotlin.String.format("%.2f", v)
        } else {
            vI.toString()
        }
    } catch (e: Exception) {
        if (KGLog.isDebug()) {
            e.printStackTrace()
        }
        return this
    }
}
