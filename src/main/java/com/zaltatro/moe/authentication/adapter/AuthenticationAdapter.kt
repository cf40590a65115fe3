/*
 * Shows a list of AuthenticationItem rows, each with an icon, a title, a description and a status
 * badge whose text, background and color come from the item's status code. createViewHolder
 * inflates a row and attaches a single-click listener to its status view, which passes the
 * holder's position to the callback from setStatusClickListener. onBindViewHolder hands each row
 * to bindItem. Because holders are reused, bindItem sets the status visibility, text color and
 * title drawable on every bind, so no state carries over from an earlier item.
 */
package com.zaltatro.moe.authentication.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.authentication.entity.AuthenticationInfosEntity
import com.zaltatro.moe.authentication.entity.AuthenticationItem
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener

class AuthenticationAdapter : BaseRecyclerAdapter<AuthenticationItem, RecyclerView.ViewHolder>() {
    /**
     * Receives the adapter position of the tapped status badge; while null, taps do nothing.
     */
    private var statusClickListener : ( (Int) -> Unit)? = null


    override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
        // The cast holds because createViewHolder is the only place holders are created, and it
        // returns a CommonViewHolder.
        bindItem(holder as CommonViewHolder, position)
    }

    fun setStatusClickListener(listener : (((Int) -> Unit))?) {
        statusClickListener = listener
    }

    override fun createViewHolder(inflater : LayoutInflater, parent : ViewGroup, viewType : Int) : CommonViewHolder {
        val holder = CommonViewHolder(inflater.inflate(R.layout.item_authentication, parent, false), 5)
        val clickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.tv_authentication_status -> {
                    // The position is read when the tap happens, not when the holder is created,
                    // so it follows the row after reuse or moves.
                    statusClickListener?.invoke(holder.adapterPosition)
                }
            }
        }
        holder.getTextView(R.id.tv_authentication_status).setOnSingleClickListener(clickListener)
        return holder
    }

    fun bindItem(holder : CommonViewHolder, position : Int) {
        val item = getItem(position)
        val image = holder.getImageView(R.id.iv_authentication)
        image.setImageResource(item.icon)
        val title = holder.getTextView(R.id.tv_authentication_title)
        title.text = item.title
        val desc = holder.getTextView(R.id.tv_authentication_desc)
        desc.text = item.desc
        val status = holder.getTextView(R.id.tv_authentication_status)
        val itemStatus = item.status
        // Status 1, 0 and -1 each get their own label and background, and -2 keeps whatever label
        // the view had. Any other code, for example 5, falls to the else branch and shares the
        // unavailable background.
        when (itemStatus) {
            AuthenticationInfosEntity.STATUS_INVISIBLE -> {
                // the status view is hidden below, its text stays untouched
            }
            AuthenticationInfosEntity.STATUS_AUTHORIZED -> {
                status.text = "已认证"
                status.setBackgroundResource(R.drawable.bg_c58_corners_50)
            }
            AuthenticationInfosEntity.STATUS_UNAUTHORIZED -> {
                status.text = "前往认证"
                status.setBackgroundResource(R.drawable.bg_authentication_unauthorized)
            }
            AuthenticationInfosEntity.STATUS_UNAVAILABLE -> {
                status.text = "即将开通"
                status.setBackgroundResource(R.drawable.bg_authentication_unavailable)
            }
            else -> {
                status.text = "升级中"
                status.setBackgroundResource(R.drawable.bg_authentication_unavailable)
            }
        }
        // Only STATUS_INVISIBLE (-2) hides the badge; this runs on every bind, so a reused view
        // hidden earlier becomes visible again.
        status.visibility = if (itemStatus == AuthenticationInfosEntity.STATUS_INVISIBLE) View.GONE else View.VISIBLE
        // Only authorized items (status 1) use color c8, and every other status uses t4.
        val colorId = if (itemStatus == AuthenticationInfosEntity.STATUS_AUTHORIZED) R.color.b_color_c8 else R.color.b_color_t4
        status.setTextColor(ContextCompat.getColor(status.context, colorId))
        // items with id 1 or 2 show an indicator next to the title
        val indicator = if (item.id != 1 && item.id != 2) 0
        else R.drawable.ic_authentication_indicator
        // A value of 0 clears the end drawable, so a reused title view does not keep the indicator
        // from an earlier item.
        holder.getTextView(R.id.tv_authentication_title).setCompoundDrawablesWithIntrinsicBounds(0, 0, indicator, 0)
    }
}
