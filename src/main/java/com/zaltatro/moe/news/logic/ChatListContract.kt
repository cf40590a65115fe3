package com.zaltatro.moe.news.logic

/**
 * The private message list screen and the presenter that marks all its chats read.
 */
interface ChatListContract {

    interface ChatListView {
        fun showAllMessageReadsSuccess()
    }

    interface ChatListPresenter {
        fun markAllRead()

        /** Drops the pending request and the screen. */
        fun release()
    }
}
