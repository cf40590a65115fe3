/*
 * Event carrying one of the three action codes below and an optional train id for listeners.
 */
package com.zaltatro.moe.community.entity

class SendPlanPicEvent(val action: Int, var trainId: String?) {

    companion object {
        const val ACTION_SEND_PLAN_PIC_SUCCESS = 1
        const val ACTION_SEND_SUPPORT_COMMENT_SUCCESS = 2
        const val ACTION_CLOSE_ALL_SEND_PLAN = 3
    }

}
