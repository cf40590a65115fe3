/*
 * Lets the user pick a target circle and enter a reason for moving a post, then sends the move
 * through a block-post use case. onCreate wires the list and buttons, then loads hot circles,
 * capped at maxCircles, and preselects the post's current circle. "Other circle" opens a search
 * screen, and its result is merged into the same list. Confirm validates the input and submits. On
 * success the chosen plate is stored for getSelectedPlate and the dialog dismisses. The lazy
 * view-backed fields resolve views, so they work only after setContentView.
 */
package com.zaltatro.moe.community.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.FilterableDividerItemDecoration
import com.zaltatro.moe.common.EmojiInputFilter
import com.zaltatro.moe.common.LengthLimitFilter
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.kotlin.getActivity
import com.zaltatro.moe.common.kotlin.setViewKeyboardListener
import com.zaltatro.moe.community.SearchPlateActivity
import com.zaltatro.moe.community.adapter.PlateSelectAdapter
import com.zaltatro.moe.community.api.CommunityApi
import com.zaltatro.moe.community.entity.HotCircleListEntity
import com.zaltatro.moe.community.entity.Plate
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.logic.BlockPostUseCase
import com.zaltatro.moe.community.logic.HotCircleListUseCase
import com.zaltatro.moe.widget.LinearLayoutLoading
import kotlin.LazyThreadSafetyMode

class PostTransferDialog(context: Context) : AppCompatDialog(context, R.style.AppCompat_Dialog_FullWidth) {
    /**
     * Shared by both use cases and created on the first hot-circle load.
     */
    private val communityApi by lazy(LazyThreadSafetyMode.NONE) {
        RetrofitApiClient.getInstance().createService(CommunityApi::class.java)
    }
    private val toaster: TitleCallback by lazy(LazyThreadSafetyMode.NONE) { ToastPresenter(context) }
    /**
     * Resolves views on first access, so it must not be touched before setContentView runs in
     * onCreate.
     */
    private val listLoader: LoadingContentSwitcher by lazy(LazyThreadSafetyMode.NONE) {
        LoadingContentSwitcher(findViewById<View?>(R.id.loading_root) as LinearLayoutLoading,
                findViewById<View?>(R.id.rv_circle_list) as RecyclerView)
    }
    private var circleLogic: HotCircleListUseCase? = null
    private val loadingDialog: LoadingDialogController by lazy(LazyThreadSafetyMode.NONE) { LoadingDialogController(context) }
    private var transferLogic: BlockPostUseCase? = null
    private val errorView: TipsStubView by lazy(LazyThreadSafetyMode.NONE) {
        TipsStubView(findViewById<View?>(R.id.vs_error) as ViewStub,
                findViewById<View?>(R.id.rv_circle_list) as RecyclerView).apply {
            // Tapping the error view runs the hot-circle load again.
            setErrorClickListener(View.OnClickListener { loadHotCircles() })
        }
    }
    /**
     * Must be set through setPost before show(). onCreate runs the first load, which reads this
     * field to preselect a row. While it is null, confirm does nothing.
     */
    private var post: Post? = null
    private var circleAdapter: PlateSelectAdapter? = null
    /**
     * Holds a value only after a successful transfer and is null otherwise. This lets a caller
     * reading getSelectedPlate after dismissal tell a completed move from a cancel.
     */
    private var selectedPlate: Plate? = null

    fun getSelectedPlate(): Plate? {
        return selectedPlate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resizes the window for the keyboard but leaves the keyboard's visibility as it is when
        // the dialog opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
        setContentView(R.layout.dialog_post_transfer)
        initViews()
        loadHotCircles()
    }


    private fun initViews() {
        findViewById<RecyclerView?>(R.id.rv_circle_list)!!
                .let { rv ->
                    rv.layoutManager = LinearLayoutManager(context)
                    circleAdapter = PlateSelectAdapter().apply {
                        setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(parent: ViewGroup?, view: View?, position: Int, id: Long) {
                                // A tap only changes the selection. submitTransfer later reads the
                                // choice back from the adapter.
                                setSelectedPosition(position)
                            }
                        })
                    }
                    // With the item animator removed, selection changes redraw without change
                    // animations.
                    rv.itemAnimator = null
                    rv.adapter = circleAdapter
                    rv.addItemDecoration(FilterableDividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.divider), DividerItemDecoration.VERTICAL))
                }


        val onclick = View.OnClickListener {
            when (it.id) {
                R.id.tv_alert_confirm -> {
                    val et = findViewById<EditText>(R.id.et_reason)!!
                    val content = et.text.trim().toString()
                    submitTransfer(content)
                }
                R.id.tv_alert_cancel -> {
                    cancel()
                }
                R.id.tv_other_circle -> {
                    openPlateSearch()
                }
            }
        }
        findViewById<TextView?>(R.id.tv_other_circle)!!.setOnClickListener(onclick)
        findViewById<TextView?>(R.id.tv_alert_cancel)!!.setOnClickListener(onclick)
        findViewById<TextView?>(R.id.tv_alert_confirm)!!.setOnClickListener(onclick)

        // filter
        findViewById<EditText?>(R.id.et_reason)!!
                .filters = arrayOf<InputFilter>(LengthLimitFilter(200), EmojiInputFilter())


        // keep the bottom of the content in view when the keyboard state changes
        window?.findViewById<View?>(android.R.id.content)?.let {
            // Scrolls to the bottom when the keyboard opens. It also scrolls when the reported
            // height is zero or less.
            it.setViewKeyboardListener { keyboardVisible, keyboardHeight ->
                val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
                if (keyboardVisible || keyboardHeight <= 0) {
                    scrollView!!.smoothScrollTo(0, scrollView.bottom)
                }
                false
            }

        }
    }

    private fun openPlateSearch() {
        // The launcher needs a FragmentActivity. From any other context the tap does nothing.
        val activity = context.getActivity() as? FragmentActivity ?: return
        ActivityLauncher.from(activity).startActivityForResult(
                Intent(context, SearchPlateActivity::class.java).apply {
                    putExtra("model", 1)
                }, object : ActivityLauncher.ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultIntent: Intent?) {
                // A missing result intent, a missing plate, or a missing adapter each leave the
                // list unchanged.
                if (resultIntent == null) return
                val plate = resultIntent.getSerializableExtra("plate") as? Plate
                        ?: return
                val adapter = circleAdapter ?: return
                // If getItemsCopy returns null, the plate counts as not found (-1).
                val indexOfFirst = adapter.getItemsCopy()?.indexOf(plate) ?: -1
                // A plate already in the list is simply selected and stays where it is.
                if (indexOfFirst >= 0) {
                    adapter.setSelectedPosition(indexOfFirst)
                    return
                }
                // At the cap, row 0 is overwritten so the list never grows past maxCircles. For
                // example, with 5 rows the searched plate replaces the first row and the count
                // stays 5. Below the cap the plate is inserted on top instead, so 3 rows become 4.
                if (adapter.itemCount >= maxCircles) {
                    adapter.setItem(0, plate)
                    adapter.setSelectedPosition(0)
                } else {
                    // The old selection is cleared before the insert shifts every existing row
                    // down by one.
                    adapter.clearSelection()
                    adapter.add(0, plate)
                    adapter.setSelectedPosition(0)
                }
            }

        })
    }

    private fun loadHotCircles() {
        if (circleLogic == null) {
            circleLogic = HotCircleListUseCase(communityApi)
        }
        circleLogic?.execute(ObserverHelper
                .observeResultWithToast(listLoader, errorView) { entity: HotCircleListEntity? ->
                    if (entity == null) return@observeResultWithToast
                    val hotCircles = entity.hotCircles
                    if (hotCircles == null || hotCircles.isEmpty()) {
                        return@observeResultWithToast
                    }
                    // Keeps at most the first maxCircles entries. For example, 8 hot circles
                    // become the first 5.
                    val list = if (hotCircles.size > maxCircles) {
                        hotCircles.subList(0, maxCircles)
                    } else {
                        hotCircles
                    }
                    circleAdapter?.replaceAll(list)

                    // Selects the row whose id string equals the post's block_id. If nothing
                    // matches, or post is still null, indexOfFirst passes -1.
                    circleAdapter?.setSelectedPosition(
                            list.indexOfFirst { it.id == post?.block_id.toString() })

                })
    }

    private fun submitTransfer(reason: String) {
        // Checks run in order. A missing post returns silently. A missing circle, an empty reason,
        // and the same circle each show a toast and stop.
        val post = this.post ?: return
        val selectedPlate = circleAdapter?.getSelectedPlate()
        if (selectedPlate == null) {
            toaster.setTitleRes(R.string.error_no_transfer_circle)
            return
        }
        if (reason.isEmpty()) {
            toaster.setTitleRes(R.string.error_transfer_reason_empty)
            return
        }
        // Plate ids are strings, so block_id is converted before the comparison.
        if (selectedPlate.id == post.block_id.toString()) {
            toaster.setTitleRes(R.string.error_same_circle)
            return
        }
        if (transferLogic == null) {
            transferLogic = BlockPostUseCase(communityApi)
        }
        transferLogic?.execute(ObserverHelper
                .observeResult(loadingDialog, toaster) {
                    // The left side is the field. The local of the same name holds the adapter's
                    // selection taken at submit time.
                    this.selectedPlate=selectedPlate
                    toaster.setTitleText("转移成功")
                    dismiss()
                }, BlockPostUseCase.BlockPostParams(post.post_id.toString(), selectedPlate.id, reason))
    }

    /**
     * Only stores the post. Call it before show() so that the first load can preselect the post's
     * circle.
     */
    fun setPost(post: Post) {
        this.post = post

    }

    /**
     * Runs on every stop. It hides the loading dialog and cancels both the transfer request and
     * the list request.
     */
    override fun onStop() {
        super.onStop()
        loadingDialog.hide()
        transferLogic?.cancel()
        circleLogic?.cancel()
    }

    companion object {
        /**
         * Caps both the loaded hot-circle list and the rows added by a search result.
         */
        const val maxCircles = 5
    }
}
