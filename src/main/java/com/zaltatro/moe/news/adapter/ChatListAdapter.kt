package com.zaltatro.moe.news.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.framework.component.utils.DateUtil
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.news.entity.ListChatEntity
import com.zaltatro.moe.news.notice.NewsClickHandler
import com.zaltatro.moe.widget.FrescoDraweeView

class ChatListAdapter : BaseRecyclerAdapter<ListChatEntity, RecyclerView.ViewHolder>() {

    private var clickListener: ((Int) -> Unit)? = null

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val inflateView = inflater.inflate(R.layout.item_chat_in_list, parent, false)
        val viewHolder = CommonViewHolder(inflateView)
        // Reads adapterPosition at click time rather than capturing the bind position, so the
        // index stays right after items shift; it can be RecyclerView.NO_POSITION (-1) mid-layout.
        viewHolder.findView<FrescoDraweeView>(R.id.headImgSdv).setOnClickListener { clickListener?.invoke(viewHolder.adapterPosition) }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as CommonViewHolder
        val item = getItem(position)
        // create_time is in seconds; multiplying by 1000L gives milliseconds in Long, e.g.
        // 1500000000 becomes 1500000000000.
        holder.getTextView(R.id.time_tv).text = DateUtil.twoDateDistance(holder.context, item.create_time * 1000L, System.currentTimeMillis())
        holder.getTextView(R.id.msg_tv).text = item.content
        val friendInfo = item.friend_info
        // Avatar and name are only set when friend_info is present.
        if (friendInfo != null) {
            holder.findView<FrescoDraweeView>(R.id.headImgSdv).setImageUrlWithDpSize(friendInfo.avatar, 50, 50)
            holder.getTextView(R.id.name_tv).text = friendInfo.nickname
        }

        NewsClickHandler.setUnreadText(holder.getTextView(R.id.news_num_tv), item.msg_cnt)
    }

    override fun setItems(items: MutableList<ListChatEntity>?) {
        super.setItems(items)
    }

    fun setClickListener(clickListener: ((Int) -> Unit)?) {
        this.clickListener = clickListener
    }

    /**
     * Zeroes counts locally only and sends no request; an empty list returns without redrawing.
     */
    fun clearUnreadCounts(){
        if(itemCount  == 0)
            return
        items.forEach { it.msg_cnt = 0 }
        notifyDataSetChanged()
    }
}
