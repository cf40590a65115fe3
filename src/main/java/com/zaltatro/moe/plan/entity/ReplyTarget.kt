/*
 * Identifies what a reply points at. Remark and sort type change only together through one setter,
 * and sortType starts at 1.
 */
package com.zaltatro.moe.plan.entity

class ReplyTarget(
    val objectId: String?,
    val objectType: Int,
    val toUserId: String?,
    val toUserName: String?
) {

    var remark: String? = null
        private set

    var sortType: Int = 1
        private set

    fun setRemarkAndSortType(remark: String?, sortType: Int) {
        this.remark = remark
        this.sortType = sortType
    }
}
