/*
 * Shows reply entities as a flat run of comment rows with no title, header or empty-state rows.
 * Holders come from the shared comment base, get fixed padding and become clickable as a whole,
 * with taps forwarded to the supplied OnItemClickListener. Item count, view type and binding all
 * map positions one to one onto dataList.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.community.adapter.BaseOneCommentVH
import com.zaltatro.moe.community.adapter.CommBaseAdapter
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.InterceptClickLinearLayout

class PlanWorkDetailSupportCommentAdapter(private val onItemClickListener: OnItemClickListener,
                                          sourcePath: SourcePath, dataList: ArrayList<CmyReplyEntity>)
    : CommBaseAdapter(sourcePath, dataList) {
    /**
     * Playback is off and deletion on; the current user is read once here, so a later change of
     * user is not seen by this adapter.
     */
    init {
        setPlayEnabled(false)
        setDeleteEnabled(true)
        setCurrentUser(MoeUserDao.getMoeUserEntity())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        // createItemViewHolder is called instead of super.onCreateViewHolder, so holders come
        // straight from the base factory.
        val vh = createItemViewHolder(parent, viewType)
        val itemView = vh.itemView
        if (itemView is InterceptClickLinearLayout) {
            itemView.setIntercept(true)
        }

        itemView.setPadding(dpToPxInt(16), dpToPxInt(20), dpToPxInt(16), dpToPxInt(10))
        itemView.setOnClickListener {
            // layoutPosition is read at tap time so it matches the row's current place.
            onItemClickListener.onItemClick(parent, it, vh.layoutPosition, vh.itemId)
        }
        return vh
    }

    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        val entitySize = if (dataList == null) 0 else dataList.size
        // Positions outside dataList and holders other than BaseOneCommentVH are left unbound.
        if (entitySize > 0 && position < entitySize) {
            (holder as? BaseOneCommentVH)?.bindData(dataList[position], position)
        }
    }

    override fun getItemCount(): Int {
        var number = 0
        val entitySize = if (dataList == null) 0 else dataList.size
        if (entitySize > 0) {
            number += entitySize
        }
        return number
    }

    override fun getItemViewType(position: Int): Int {
        val entitySize = if (dataList == null) 0 else dataList.size
        if (entitySize > 0 && position < entitySize) {
            // An entry's own viewType picks the holder; a null entry throws through the !! below,
            // and positions past the list fall back to the base type.
            val cmyReplyEntity = dataList[position] as CmyReplyEntity?
            return cmyReplyEntity!!.viewType
        }

        return super.getItemViewType(position)
    }

    override fun onItemBound(position: Int) {
    }

    override fun decorateItemView(itemView: View?) {
    }

    /**
     * Every reply gets flag 1, whatever its author or the current user.
     */
    override fun getActionFlags(reply: CmyReplyEntity?, stick: CmyCommentEntity?): Int {
        return 1
    }
}
