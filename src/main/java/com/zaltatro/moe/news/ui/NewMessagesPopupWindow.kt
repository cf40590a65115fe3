/*
 * Shows a preview popup for one incoming chat: the sender's avatar and nickname, a relative time,
 * and either the message text or an unread-count line. The constructor sizes the window, inflates
 * the layout, keeps references to its four views and attaches a SwipeTouchListener to the root.
 * bind fills the views from a ListChatEntity. Unlike the news popup, this window sets no
 * animation, tracks nothing and never dismisses itself; the caller supplies the swipe and tap
 * behaviour through setDismissListener and setDismissAction.
 */
package com.zaltatro.moe.news.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.TextView
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.helper.SwipeTouchListener
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.news.entity.ListChatEntity
import com.zaltatro.moe.widget.FixedPopupWindow
import com.zaltatro.moe.widget.FrescoDraweeView

class NewMessagesPopupWindow(
        context: Context
) : FixedPopupWindow(context) {

    /**
     * Attached to the root view in init; its callbacks stay unset until the two setters below are
     * called.
     */
    private val touchListener: SwipeTouchListener = SwipeTouchListener(8)
    private val avatarView: FrescoDraweeView
    private val nameView: TextView
    private val timeView: TextView
    private val contentText: TextView

    init {
        width = ScreenUtils.getScreenWidth(context) - dpToPxInt(8) * 2
        setBackgroundDrawable(ColorDrawable())

        val inflater = LayoutInflater.from(context)
        val rootLayout = inflater.inflate(R.layout.pop_new_messages, null)
        rootLayout.setOnTouchListener(touchListener)
        setContentView(rootLayout)
        avatarView = rootLayout.findViewById<FrescoDraweeView>(R.id.avatar)
        nameView = rootLayout.findViewById<TextView>(R.id.name)
        timeView = rootLayout.findViewById<TextView>(R.id.time)
        contentText = rootLayout.findViewById<TextView>(R.id.content)
    }

    fun bind(chatEntity: ListChatEntity) {
        // When friend_info is null, the avatar and name are not cleared, so a reused popup keeps
        // the previous sender's values.
        chatEntity.friend_info?.let {
            avatarView.setImageURIWithIntrinsicSize(it.avatar)
            nameView.text = it.nickname
        }
        // create_time is treated as seconds and scaled to milliseconds; widening to Long first
        // avoids Int overflow, since 3,000,000 * 1000 already exceeds Int.MAX_VALUE.
        timeView.text = DateTimeUtil.formatRelativeTime(chatEntity.create_time.toLong() * 1000)
        // With more than one unread message a count line is shown, for example for 5 unread
        // messages; with 0 or 1 the message content is shown instead.
        if (chatEntity.msg_cnt > 1) {
            contentText.text = String.format("你有%d条未读消息", chatEntity.msg_cnt)
        } else {
            contentText.text = chatEntity.content
        }
    }

    /**
     * Whatever the listener does on a swipe, including any dismissal, is up to the caller.
     */
    fun setDismissListener(listener: SwipeTouchListener.SwipeListener) {
        touchListener.setOnSwipeListener(listener)
    }

    /**
     * The action runs on a single tap; closing the window is likewise left to the action.
     */
    fun setDismissAction(action: () -> Unit) {
        touchListener.setOnSingleTapListener(action)
    }
}
