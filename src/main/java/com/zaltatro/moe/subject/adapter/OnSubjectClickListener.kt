/*
 * Callback through which recommendation tag views report the subject that was tapped.
 */
package com.zaltatro.moe.subject.adapter

import com.zaltatro.moe.subject.entity.SubjectEntity

interface OnSubjectClickListener {
    fun onSubjectClick(entity: SubjectEntity)
}
