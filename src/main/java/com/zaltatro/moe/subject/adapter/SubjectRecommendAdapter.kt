/*
 * Adapter for the list of recommended subject groups. Each row is inflated from the recommend item
 * layout and wrapped in a SubjectRecommendItemVH. That holder receives the adapter itself as its
 * source path, along with the optional click listener, which is passed on unchanged to every
 * holder.
 */
package com.zaltatro.moe.subject.adapter

import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.subject.entity.RecommendSubjectEntity

class SubjectRecommendAdapter(
    sourcePath: SourcePath,
    mDataList: MutableList<RecommendSubjectEntity>,
    private val listener: OnSubjectClickListener?
) : TempletRecyclerViewAdapter<RecommendSubjectEntity>(sourcePath, mDataList) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)

        // The false flag leaves the row unattached, because RecyclerView adds holder views to the
        // parent itself.
        val view = TempletRecyclerViewAdapter.inflateLayout(
            parent,
            R.layout.item_subject_recommend,
            false
        )
        return SubjectRecommendItemVH(
            view,
            this,
            listener
        )
    }

}
