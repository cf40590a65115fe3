/*
 * Shows a dialog pinned to the bottom of the screen that lists the replies to one post and lets
 * the user add a reply or comment on an existing one. The post comes in through the arguments
 * built by newInstance. ReplyListHelper loads replies page by page through PostRepliesLogic into a
 * CommentReplyAdapter. CommentPoster sends new text, and its success callbacks update the post's
 * reply_cnt, the title and the adapter. Mentioned users gather in one shared list: openUserChooser
 * fills it, ChooseUserActivity returns through onActivityResult with request code 1, and closing
 * the input dialog empties it.
 */
package com.zaltatro.moe.video.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnDismissListener
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalratia.wsing.template.list.BaseListController
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.helper.CommentPoster
import com.zaltatro.moe.community.logic.PostRepliesLogic
import com.zaltatro.moe.community.ui.ChooseUserActivity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.utils.MentionTopicParser
import com.zaltatro.moe.video.adapter.CommentReplyAdapter
import com.zaltatro.moe.video.adapter.ReplyDeleteHandler
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing

import java.util.Collections

import kotlin.LazyThreadSafetyMode

class CommentDialogFragment : android.support.v4.app.DialogFragment() {
    /**
     * Built on first use, with no locking, because it is only touched from UI callbacks.
     * requireContext means the fragment must be attached by then.
     */
    private val loadingHelper: LoadingDialogController by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialogController(requireContext())
    }
    /**
     * Shared by the send callback, the user chooser and onActivityResult. It is cleared whenever
     * the input dialog is dismissed, including after a successful send.
     */
    private val mentionedUsers:ArrayList<MoeUserEntity> = ArrayList();
    /**
     * Assigned in onCreate from the "post" argument, so reading it before onCreate throws.
     */
    private lateinit var post: Post

    private var poster: CommentPoster? = null;

    private var replyAdapter: CommentReplyAdapter? = null
    private var inputDialog: CommentInputDialog? = null
    private var titleView: TextView? = null
    private var listHelper: ReplyListHelper? = null
    private var rootView: View? = null
    /**
     * When true, onViewCreated refreshes the list once and then resets the flag.
     */
    private var pendingInitialLoad = false
    private var dismissListener: OnDismissListener? = null

    /**
     * Created on the first send, so the user entity is read once and reused for every later send
     * in this fragment.
     */
    private fun getPoster():CommentPoster {
        if(poster ==null){
            val moeUserEntity = MoeUserDao.getMoeUserEntity()
            poster = CommentPoster(moeUserEntity)
        }
        return poster!!
    }

    /**
     * Runs the framework dismissal first, then forwards the same dialog to the listener set
     * through setOnDismissListener.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    fun setOnDismissListener(l: OnDismissListener?) {
        dismissListener = l
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppCompat_Dialog_FullScreen_NoDim)
        // The non-null cast throws if the fragment was created without a "post" argument, for
        // example without newInstance.
        post = arguments?.getSerializable("post") as Post
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // ADJUST_NOTHING keeps this window from resizing when the keyboard opens, since text is
        // typed in the separate CommentInputDialog.
        dialog.window?.apply {
            val params = attributes
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            attributes = params
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept across view recreation, which also keeps the loaded list. It
        // must be detached from its old parent, because adding a view that still has a parent
        // throws.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_comment, container, false)
            bindViews(rootView!!)
            titleView = rootView?.findViewById<TextView>(R.id.tv_comment_title);
        }
        if (rootView?.parent is ViewGroup) {
            (rootView?.parent as ViewGroup).removeView(rootView)
        }

        return rootView;
    }
    /**
     * Stops whatever could call back into a dead view: the loading dialog, the list request, the
     * input dialog and any reply being sent.
     */
    override fun onDestroyView() {
        super.onDestroyView();
        loadingHelper.release()
        listHelper?.cancelRequest();
        inputDialog?.dismiss();
        poster?.cancel()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RelativeLayout>(R.id.moe_tips_root_layout).setBackgroundColor(0x00000000);

        // Taps on the bare root area dismiss the dialog. The content area consumes its own touches
        // through TouchConsumer, so taps inside it never reach this listener.
        view.setOnClickListener { if (isCancelable && dialog.isShowing ) dismiss() }
        view.findViewById<ConstraintLayout>(R.id.content).setOnTouchListener(TouchConsumer)
        showPostTitle(post)
        val clickListener = View.OnClickListener {
            when (it.id) {
                R.id.iv_comment_close -> dismiss()
                R.id.iv_comment_at -> openUserChooser()
                R.id.tv_comment -> showCommentDialog()
            }
        }

        view.findViewById<ImageView>(R.id.iv_comment_close).setOnSingleClickListener(clickListener);
        view.findViewById<ImageView>(R.id.iv_comment_at).setOnSingleClickListener(clickListener);
        view.findViewById<TextView>(R.id.tv_comment).setOnSingleClickListener(clickListener);

        // Item animations and the refresh header are switched off, so changed rows redraw in place
        // and pull-to-refresh shows no header.
        view.findViewById<PullRefreshLoadRecyclerViewFor5sing>(R.id.ptr_recycle_parent).recyclerView.itemAnimator = null
        view.findViewById<PullRefreshLoadRecyclerViewFor5sing>(R.id.ptr_recycle_parent).setRefreshView(null);
        view.findViewById<PullRefreshLoadRecyclerViewFor5sing>(R.id.ptr_recycle_parent).setCanOverTop(false)

        if (pendingInitialLoad) {
            pendingInitialLoad = false
            listHelper?.refreshData()
        }
    }

    /**
     * Falls back to a count of 0 when the post is null. It does nothing when the title view is not
     * bound yet.
     */
    private fun showPostTitle(post: Post?) {
        if (titleView != null) {
            titleView?.text = getString(R.string.title_comment_dialog, post?.reply_cnt ?: 0)
        }
    }

    /**
     * list holds users returned by the chooser. They are inserted into the text only after show,
     * so the dialog is already visible. The send callback is replaced on every call, so the last
     * mode chosen wins.
     */
    private fun showCommentDialog(list:List<MoeUserEntity>? = null): CommentInputDialog {
        val dialog = getInputDialog();
        dialog.resetHint()
        dialog.setAtVisible(true)
        dialog.setSendCallback {
            val content = it.text.toString()

            fun onError(msg: String) {
                loadingHelper.hide()
                ToastUtils.show(context, msg)
            }

            // A new reply goes in at adapter position 0, and showContent brings the list out of
            // its empty state when this is the first reply.
            fun onSuccess(reply: CmyReplyEntity, msg: String) {
                loadingHelper.hide()
                post.reply_cnt++
                showPostTitle(post)
                replyAdapter?.add(0, reply)
                listHelper?.showContent()
                ToastUtils.show(context, msg)
                dialog.dismiss()
            }
            loadingHelper.show()
            // The local functions are passed as references, so each send captures this call's
            // dialog.
            getPoster().sendReply(post, content, mentionedUsers, ::onError, ::onSuccess)
        }
        dialog.show()
        dialog.insertMentions(list)
        return dialog;
    }

    /**
     * i is the tapped row's layout position, which is used to redraw that row after a comment is
     * added.
     */
    private fun showReplyDialog(i: Int, entity: CmyReplyEntity) {
        val dialog = getInputDialog();
        dialog.setText("")
        // Mentions are hidden in this mode, and sendComment is never given mentionedUsers.
        dialog.setAtVisible(false)
        dialog.setHint("回复 @" + entity.user?.nickname + ":")
        dialog.setSendCallback {
            fun onError(msg: String) {
                loadingHelper.hide()
                ToastUtils.show(context, msg)
            }

            // A comment counts toward both the post's reply_cnt and the reply's comment_cnt. If
            // the reply's comment list is null, the new comment is not stored.
            fun onSuccess(position: Int?, comment: CmyCommentEntity, msg: String) {
                loadingHelper.hide()
                post.reply_cnt++
                entity.comment?.apply {
                    add(comment)
                }
                entity.comment_cnt++
                showPostTitle(post)
                replyAdapter?.notifyItemChanged(i)
                ToastUtils.show(context, msg)
                dialog.dismiss()
            }
            loadingHelper.show()
            getPoster().sendComment(entity, it.text.toString(), ::onError, ::onSuccess)
        }
        dialog.show()
    }

    /**
     * A single input dialog is shared by both modes. Its dismiss listener resets the mentions and
     * text for every way it closes.
     */
    private fun getInputDialog(): CommentInputDialog {
        if (inputDialog == null) {
            inputDialog = CommentInputDialog(requireContext());
            inputDialog?.setAtClickListener(View.OnClickListener {
                openUserChooser()
            })
            inputDialog?.setOnDismissListener(OnDismissListener {

                mentionedUsers.clear()
                inputDialog?.setText("")
            })
        }
        return inputDialog!!
    }

    private fun openUserChooser() {
        // Parses the typed text into mentionedUsers first, so users already mentioned are passed
        // to the chooser.
        MentionTopicParser.parseContentAndTags(inputDialog?.getText().toString(), mentionedUsers, Collections.emptyList(), true);
        // Request code 1 must match the check in onActivityResult.
        ChooseUserActivity.start(this, mentionedUsers, 1);
    }

    /**
     * The guard ensures only one list controller is created, even if this is called again. reload
     * starts the first fetch straight away.
     */
    private fun bindViews(rootView: View) {
        if (listHelper != null) return
        listHelper = ReplyListHelper(rootView, rootView)

        listHelper?.reload()

        pendingInitialLoad = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Chosen users arrive under the "res" extra. They are added to the shared list and also
        // inserted into a freshly opened comment dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            val res = data.getParcelableArrayListExtra<MoeUserEntity>("res")

            if(res  !=  null ){
                mentionedUsers.addAll(res);
                showCommentDialog(res);
            }
        }
    }


    /**
     * This is an inner class, so the adapter callbacks can reach post, replyAdapter and the dialog
     * methods.
     */
    inner class ReplyListHelper(rootView: View, layout: View) : BaseListController<PostRepliesLogic, CmyReplyEntity, CommentReplyAdapter>(layout) {

        override fun createModel(): PostRepliesLogic {
            return createLogic()
        }

        /**
         * items is the controller's list. The adapter renders it, and the delete handler is given
         * the same adapter and post.
         */
        override fun createAdapter(): CommentReplyAdapter {
            val commentAdapter = CommentReplyAdapter(items);
            // a deleted reply lowers the post's reply count
            val onDeleted: () -> Unit = {
                post.reply_cnt--
                showPostTitle(post)
            }
            commentAdapter.clickListener = ReplyClickAdapter(requireContext(), commentAdapter, post, onDeleted);
            replyAdapter = commentAdapter
            return commentAdapter
        }

        protected fun createLogic(): PostRepliesLogic {
            return PostRepliesLogic("BaseTDataListUtil", this)
        }

        /**
         * Tapping a reply opens the input dialog in reply mode for that reply. Deletion is left to
         * ReplyDeleteHandler.
         */
        inner class ReplyClickAdapter(context: Context, adapter: CommentReplyAdapter, post: Post, callback:()-> Unit) : ReplyDeleteHandler(context, adapter, post,callback) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, reply: CmyReplyEntity) {
                showReplyDialog(vh.layoutPosition, reply)
            }
        }

        /**
         * Pages after the first pass the last loaded reply's level as a cursor, while page 0 or an
         * empty list passes 0. For example, on page 2 with a last item of level 40, the fetch uses
         * 40.
         */
        override fun loadData() {
            var nextIdentity = 0;
            if(page != 0&&items.size>0){
                    nextIdentity = items.last().level
            }

            ((model) as PostRepliesLogic).fetchPostReplies(post.getPost_id(), nextIdentity,pageSize, 0, 1, 0)
        }
    }

    /**
     * Returning true for every event consumes it, so nothing falls through to the root's click
     * listener.
     */
    private object TouchConsumer : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
    }

        companion object {

            /**
             * The "post" key must match the one read in onCreate. Arguments survive fragment
             * recreation, so the post is restored too.
             */
            @JvmStatic
            fun newInstance(post: Post): CommentDialogFragment {
                val f = CommentDialogFragment();
                val arguments = Bundle()
                arguments.putSerializable("post", post);
                f.arguments = arguments;

                return f;
            }
        }



}
