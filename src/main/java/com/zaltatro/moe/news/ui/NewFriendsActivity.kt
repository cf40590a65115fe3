/*
 * Lists chats on the new-friends screen as a paged RecyclerView built on
 * SingBaseTDataListActivity. ChatListLogic fetches pages into the shared dataList, which
 * ChatListAdapter displays. Tapping a row opens the chat and clears its unread count locally. A
 * long press opens a ChatActionPresenter dialog for blocking the user or deleting the chat, and a
 * separate click target opens the friend's page. The header's mark-read button lazily creates a
 * ReadAllPresenter, which reports success through showAllMessageReadsSuccess. Every lazily created
 * helper is released in onDestroy.
 */
package com.zaltatro.moe.news.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.template.list.SingBaseTDataListActivity
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.PlayerTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.adapter.OnItemLongClickListener
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.news.adapter.ChatListAdapter
import com.zaltatro.moe.news.entity.ListChatEntity
import com.zaltatro.moe.news.logic.ChatActionPresenter
import com.zaltatro.moe.news.logic.ChatListContract
import com.zaltatro.moe.news.logic.ChatListLogic
import com.zaltatro.moe.news.logic.ReadAllPresenter
import com.zaltatro.moe.widget.BoldTextView

/**
 * The activity is its own click handler for the header buttons and its own ChatListView, so it
 * receives the mark-all-read result.
 */
class NewFriendsActivity : SingBaseTDataListActivity<ChatListLogic, ListChatEntity, RecyclerView.Adapter<*>>(), View.OnClickListener, ChatListContract.ChatListView {

    /**
     * Both this and loadingDialog stay null until the first mark-read click, when markAllRead
     * creates them together.
     */
    private var presenter: ChatListContract.ChatListPresenter? = null
    private var loadingDialog: LoadingDialogController? = null
    /**
     * Created on the first long press and reused for later ones.
     */
    private var shortCutLogic: ChatActionPresenter? = null

    override fun newLogic(): ChatListLogic {
        return ChatListLogic(TAG, this)
    }

    protected fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    /**
     * Asks for the page after pageIndex: with pageIndex 2 it requests page 3, holding pageSize
     * items.
     */
    override fun requestPageData() {
        (logic as ChatListLogic).requestChatHistory(pageIndex + 1, pageSize)
    }

    /**
     * Nothing is read from the intent, and start() puts no extras into it.
     */
    override fun getCreateData(intent: Intent) {

    }

    override fun createContetntView(): Int {
        return R.layout.activity_new_friends
    }

    override fun getDataAdapter(): RecyclerView.Adapter<*> {
        return buildAdapter()
    }

    override fun getDataLayoutManager(): RecyclerView.LayoutManager {
        return createLayoutManager()
    }

    protected fun buildAdapter(): ChatListAdapter {
        val adapter = ChatListAdapter()
        // The adapter is given dataList itself, so rows removed from dataList in
        // showShortCutAction are the rows the adapter drops.
        adapter.setItems(dataList)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup?, view: View, position: Int, id: Long) {
                PlayerTracker.reportPlayerPrevious()
                val entity = adapter.getItem(position)
                AppNavigator.openChatDetail(this@NewFriendsActivity, entity.friend_info)
                // The unread count is zeroed and the row redrawn locally, without refetching the
                // list.
                entity.msg_cnt = 0
                adapter.notifyItemChanged(position)
            }
        })
        adapter.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(parent: ViewGroup?, view: View, position: Int, id: Long): Boolean {
                showShortCutAction(adapter.getItem(position))
                // Returning true consumes the long press.
                return true
            }
        })
        // Separate from the row click: opens this friend's page instead of the chat.
        adapter.setClickListener {
            // it is the adapter position of the clicked element.
            val entity = adapter.getItem(it)
            AppNavigator.openVisitorPageByType(this@NewFriendsActivity, entity.friend_id)
        }
        return adapter
    }

    private fun showShortCutAction(chatEntity: ListChatEntity) {
        if (shortCutLogic == null) {
            shortCutLogic = ChatActionPresenter(ToastPresenter(this))
        }
        // The first lambda blocks the user and the trailing one deletes the chat; both pass the
        // friend id as a string.
        shortCutLogic?.showActionDialog(this, { shortCutLogic?.blockUser(chatEntity.friend_id.toString(), null) }) {
            shortCutLogic?.deleteChat(chatEntity.friend_id.toString()) {
                // The entity is looked up again rather than reusing the long-press position,
                // because the list may have changed while the dialog was open; when it is gone
                // (index -1) nothing is removed, but the toast still shows.
                val index = dataList.indexOf(chatEntity)
                if (index >= 0) {
                    dataList.removeAt(index)
                    (adapter as ChatListAdapter).notifyItemRemoved(index)
                }
                showToast(R.string.delete_success)
                // Deleting the last chat switches to the empty view.
                if (dataList.isEmpty()) {
                    showEmptyView()
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // The back and help buttons share onClick, which dispatches on the view id.
        findViewById<ImageView>(R.id.client_layer_back_button).setOnSingleClickListener(this@NewFriendsActivity)
        findViewById<BoldTextView>(R.id.client_layer_title_text).setText(R.string.title_new_friends)
        findViewById<TextView>(R.id.client_layer_help_button).apply {
            // The generic help button is relabelled as the mark-all-read action.
            setText(R.string.action_mark_read)
            setTextColor(Color.parseColor("#FF5795FE"))
            setOnSingleClickListener(this@NewFriendsActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null-safe calls skip helpers that were never created because the user never opened
        // the dialog or pressed mark-read.
        shortCutLogic?.dispose()
        presenter?.release()
        loadingDialog?.release()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.client_layer_back_button -> onBackPressed()
            R.id.client_layer_help_button -> markAllRead()
        }
    }

    private fun markAllRead() {
        PlayerTracker.reportPlayerAudioClick()
        if (presenter == null) {
            loadingDialog = LoadingDialogController(this)
            // loadingDialog was assigned on the line above, so the !! cannot see null here.
            presenter = ReadAllPresenter(loadingDialog!!, ToastPresenter(this), this)
        }
        // Success comes back asynchronously through showAllMessageReadsSuccess.
        presenter?.markAllRead()
    }
    
    /**
     * Counts are cleared in the adapter only; the page is not reloaded.
     */
    override fun showAllMessageReadsSuccess() {
        (adapter as ChatListAdapter).clearUnreadCounts()
    }

    companion object {

        /**
         * Exposed as a static method so Java callers can use NewFriendsActivity.start(context).
         */
        @JvmStatic
        fun start(context: Context) {
            PlayerTracker.reportPlayerVideoClick()
            val intent = Intent(context, NewFriendsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
