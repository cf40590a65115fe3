/*
 * Binds one recommended subject group by setting its title text and icon and then rebuilding a
 * wrapping row of tag views, one per subject in the group. Each tag keeps its SubjectEntity in the
 * view tag, so a shared debounced click handler can pass that entity to the listener. When there
 * is no listener, taps do nothing. The tag text colour depends on the holder's item type.
 */
package com.zaltatro.moe.subject.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.getColorRes
import com.zaltatro.moe.common.kotlin.loadImage
import com.zaltatro.moe.subject.entity.RecommendSubjectEntity
import com.zaltatro.moe.subject.entity.SubjectEntity
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.WarpLinearLayout
import com.zaltatro.moe.widget.listener.DebouncedClickListener

class SubjectRecommendItemVH(
    view: View,
    sourcePath: SourcePath,
    private val listener: OnSubjectClickListener?
) : TempletBaseVH<RecommendSubjectEntity>(view, sourcePath) {

    override fun initViews() {}

    override fun findViews(itemView: View) {}

    override fun bindItem(position: Int) {
        // With no data, nothing is touched, so the views keep whatever an earlier bind left in
        // them.
        if (data == null) {
            return
        }

        val titleView = itemView.findViewById<BoldTextView>(R.id.subject_title_tv)
        // A null title shows as empty text.
        titleView.text = data?.title ?: ""

        val titleIconView = itemView.findViewById<ImageView>(R.id.subject_title_icon)
        titleIconView.loadImage(data?.titleIcon)

        // Copying into a fresh list turns a null subject list into an empty one, and an empty list
        // clears the tag row.
        val tags = mutableListOf<SubjectEntity>()
        data?.subjectList?.let {
            tags.addAll(it)
        }
        val wrapLayout = itemView.findViewById<WarpLinearLayout>(R.id.subject_warp_layout)
        addSubjectViews(tags, wrapLayout)
    }

    private fun addSubjectViews(subjectDatas: List<SubjectEntity>, wrapLayout: WarpLinearLayout) {
        // A recycled holder still carries the tags of its previous item
        wrapLayout.removeAllViews()
        if (subjectDatas.isNotEmpty()) {

            for (i in subjectDatas.indices) {
                val tagView =
                    LayoutInflater.from(context).inflate(
                        R.layout.item_hot_subject,
                        wrapLayout, false
                    ) as TextView

                tagView.setTextColor(tagColor)
                // Formatting with %s writes "null" when the name is null instead of throwing.
                tagView.text = String.format("%s", subjectDatas[i].name)
                // Stored here so the click handler can read the entity back from the tapped view.
                tagView.tag = subjectDatas[i]
                tagView.setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        listener?.onSubjectClick(v.tag as SubjectEntity)
                    }
                })
                wrapLayout.addView(tagView)
            }
        }
    }

    /**
     * Item type 0 picks colour c59 and any other type picks c61. The value is read again for every
     * tag.
     */
    private val tagColor: Int
        get() = if (itemType == 0)
            getColorRes(R.color.b_color_c59)
        else
            getColorRes(R.color.b_color_c61)
}
