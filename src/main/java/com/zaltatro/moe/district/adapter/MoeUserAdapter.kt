/*
 * Binds suggested users to cards that show a cover, an avatar, a nickname and a follow button. The
 * follow area's click listener is attached once per holder when it is created. On a tap it looks
 * up the user by the holder's current layout position and passes that user to
 * onFollowClickListener. This adapter never changes follow state itself, so the caller must update
 * the entity and request a redraw.
 */
package com.zaltatro.moe.district.adapter

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.widget.FrescoDraweeView

class MoeUserAdapter : BaseRecyclerAdapter<MoeUserEntity, RecyclerView.ViewHolder>() {

    /**
     * Read at tap time, so replacing it also affects holders that already exist.
     */
    var onFollowClickListener: ((MoeUserEntity) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindMoeUser(holder as CommonViewHolder, i)
    }

    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): CommonViewHolder {
        val holder = CommonViewHolder(inflater.inflate(R.layout.item_recommended_circle_interested_people, group, false), 4)
        val vCircleInterestedPeopleFollowArea = holder.findView<View>(R.id.v_circle_interested_people_follow_area)
        // layoutPosition is read when the tap happens, not captured at creation, because a holder
        // is reused for different positions.
        vCircleInterestedPeopleFollowArea.setOnClickListener {
            onFollowClickListener?.invoke(getItem(holder.layoutPosition))
        }
        return holder
    }

    fun bindMoeUser(holder: CommonViewHolder, position: Int) {
        val entity = getItem(position)
        val workImage = entity.workImage
        // A null or empty workImage shows the bundled default cover instead of loading a URL.
        if (workImage == null || workImage.isEmpty()) {
            holder.findView<FrescoDraweeView>(R.id.dv_circle_interested_people_cover).setActualImageResource(R.drawable.def_interested_people_cover)
        } else {
            holder.findView<FrescoDraweeView>(R.id.dv_circle_interested_people_cover).setImageUrlWithConfig(entity.workImage, Bitmap.Config.RGB_565)
        }
        // Images are requested in RGB_565, which uses two bytes per pixel and has no alpha
        // channel.
        holder.findView<FrescoDraweeView>(R.id.dv_circle_interested_people_avatar).setImageUrlWithConfig(entity.avatar, Bitmap.Config.RGB_565)
        holder.getTextView(R.id.tv_circle_interested_people_name).text = entity.nickname
        val vCircleInterestedPeopleFollowArea = holder.getTextView(R.id.tv_circle_interested_people_follow)
        // The selected state and the label both come from isFollowed, so the two always match
        // after a bind.
        vCircleInterestedPeopleFollowArea.isSelected = entity.isFollowed
        vCircleInterestedPeopleFollowArea.text = if (entity.isFollowed) "已关注" else "关注"
    }
}
