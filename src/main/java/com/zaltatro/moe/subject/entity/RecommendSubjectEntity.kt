/*
 * Gson model of one recommended group. Its fields map from the JSON keys topics, title and
 * img_url, and any of them may be null.
 */
package com.zaltatro.moe.subject.entity

import com.google.gson.annotations.SerializedName

data class RecommendSubjectEntity(
    @SerializedName("topics")
    val subjectList: List<SubjectEntity>?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("img_url")
    val titleIcon: String?
) {
    override fun toString(): String {
        return "RecommendSubjectEntity(subjectList=$subjectList, title=$title, titleIcon=$titleIcon)"
    }

}
