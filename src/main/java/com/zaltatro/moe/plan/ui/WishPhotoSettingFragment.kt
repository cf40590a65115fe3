/*
 * Lets the user set paid photos, a per-photo price, a full-set price and fan-level free viewing
 * for a plan, then hands the result to the send screen. Arguments fill publishEntity and the photo
 * adapter in onCreate and addListeners. onReady starts a PlanDetailPresenter, which calls back
 * showPlanDetail with price limits and fan-level range and showPhotoDetail with existing photos
 * and prices. retailPrice and fullSetPrice use "-1" for not set, and updatePaidCount and
 * updateFullSetPrice keep them and their labels in step with the adapter's paid count. submit
 * checks them, resets both to "-1" when nothing is paid, opens the send screen and finishes the
 * activity.
 */
package com.zaltatro.moe.plan.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.ViewStubSwitcher
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.dialog.ActionDialog
import com.zaltatro.moe.common.dialog.DialogBuilder
import com.zaltatro.moe.common.dialog.MoeDialog
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.plan.adapter.WishPhotoSettingAdapter
import com.zaltatro.moe.plan.dialog.InputConfirmDialog
import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity
import com.zaltatro.moe.plan.entity.toImageFiles
import com.zaltatro.moe.plan.entity.PublishWishPhotoEntity
import com.zaltatro.moe.plan.entity.RewardSettings
import com.zaltatro.moe.plan.entity.WishPhotoSettingItem
import com.zaltatro.moe.plan.logic.PlanDetailContract
import com.zaltatro.moe.plan.logic.PlanDetailPresenter
import com.zaltatro.moe.widget.BoldTextView
import java.io.File

class WishPhotoSettingFragment : BaseCompatFragment(), PlanDetailContract.PlanDetailView {

    /**
     * True only for arguments built by newEditArgs; it is passed to the presenter and keeps the
     * continue button disabled after showPlanDetail until showPhotoDetail enables it.
     */
    private var isEditMode = false
    /**
     * Items for every level dialog: index 0 means off, index i from 1 up means minFanLevel + i - 1
     * and above. It stays empty until showPlanDetail runs, so a dialog created earlier lists
     * nothing.
     */
    private var levelOptions = emptyArray<CharSequence>()
    private var presenter: PlanDetailPresenter? = null
    private var photoAdapter: WishPhotoSettingAdapter? = null
    /**
     * Kept after the first confirm so later taps reshow the same dialog, with its earlier
     * selection, instead of building a new one.
     */
    private var batchDialog: Dialog? = null
    private val publishEntity = PublishWishPhotoEntity()

    /**
     * Prices are kept as strings, with "-1" meaning not set; submit sends them in this form.
     */
    private var retailPrice = "-1"
    private var fullSetPrice = "-1"
    /**
     * Defaults until showPlanDetail supplies the real bounds that validatePrice checks against.
     */
    private var config = RewardSettings()

    override fun getLayoutId(): Int {
        return R.layout.fragment_wish_photo_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.let {
            // Clears the window background and sets SOFT_INPUT_ADJUST_NOTHING, so the soft
            // keyboard neither resizes nor pans this layout.
            it.setBackgroundDrawable(null)
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        arguments?.let {
            // The plan id is kept in description; onReady reads it back from there to build the
            // presenter.
            publishEntity.description = it.getString("KEY_TRAIN_ID")
            publishEntity.collected = it.getBoolean("KEY_IS_LONG_IMG", false)
            isEditMode = it.getBoolean("edit", false)
        }
    }

    override fun addListeners() {
        // A single listener serves every clickable view, dispatching on view id; the header's help
        // button acts as the continue button and submits.
        val editClickListener = View.OnClickListener {
            when (it.id) {
                R.id.fl_retail_price -> showRetailPriceDialog()
                R.id.fl_full_set_price -> showFullSetPriceDialog()
                R.id.client_layer_back_button -> activity?.onBackPressed()
                R.id.client_layer_help_button -> submit()
                R.id.fl_fans_setting -> showBatchFansSettingDialog()
                else -> {

                }
            }
        }
        view!!.findViewById<ImageView>(R.id.client_layer_back_button).setOnClickListener(editClickListener)
        view!!.findViewById<BoldTextView>(R.id.client_layer_title_text).setText(R.string.title_wish_photo_setting)
        view!!.findViewById<TextView>(R.id.client_layer_help_button).apply {
            context.let {
                setTextColor(ContextCompat.getColor(it, R.color.b_color_c8))
            }
            setText(R.string.action_go_on)
            setOnClickListener(editClickListener)
            // Hidden until showPlanDetail has delivered the settings that the level and price
            // dialogs depend on.
            visibility = View.GONE
        }

        view!!.findViewById<RecyclerView>(R.id.rv).apply {
            val context = context
            // Without an item animator, notifyItemChanged rebinds a row without a change
            // animation.
            setItemAnimator(null)
            layoutManager = LinearLayoutManager(context)
            val adapter = WishPhotoSettingAdapter(false)
            arguments?.let {
                val photos = it.getStringArrayList("photos")
                photos?.let {
                    adapter.addLocalPhotos(it, false)
                }
            }
            adapter.listener = PhotoClickListener(adapter, this@WishPhotoSettingFragment, context)
            // Must be assigned before updatePaidCount, because updateFullSetPrice reads
            // photoAdapter to get the paid count.
            photoAdapter = adapter
            // Runs before any network data arrives, so photos passed as arguments already get a
            // default price and a derived full-set price.
            updatePaidCount(adapter.countPaid())
            setAdapter(adapter)
        }

        view!!.findViewById<TextView>(R.id.tv_fans_setting_label).apply {
            text = SpannableStringBuilder("粉丝可免费查看").append(SpanUtils.buildColorText(ContextCompat.getColor(context, R.color.b_color_t3), SpanUtils.buildAbsoluteSizeText(13, true, "(批量)")))
        }
        view!!.findViewById<ConstraintLayout>(R.id.fl_retail_price).setOnClickListener(editClickListener)
        view!!.findViewById<ConstraintLayout>(R.id.fl_full_set_price).setOnClickListener(editClickListener)
        view!!.findViewById<FrameLayout>(R.id.fl_fans_setting).setOnClickListener(editClickListener)
    }

    /**
     * With at least one paid photo, shows the count and the price group, and fills unset prices:
     * unit price defaults to "1", and the full-set price is derived from it. For example, 3 paid
     * photos give a unit price of "1" and a full set of "3". With none paid, shows the free notice
     * and leaves the stored prices untouched; submit resets them.
     */
    private fun updatePaidCount(count: Int) {
        if (count > 0) {
            view!!.findViewById<TextView>(R.id.tv_paid_photo_count)?.let {
                it.text = String.format("%d张付费", count)
            }
            if (retailPrice == "-1") {
                setRetailPrice("1")
            }
            if (fullSetPrice == "-1") {
                updateFullSetPrice("-1")
            }
            view!!.findViewById<TextView>(R.id.tv_wish_photo_free).visibility = View.GONE
            view!!.findViewById<Group>(R.id.group_wish_photo_setting).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tv_wish_photo_free).visibility = View.VISIBLE
            view!!.findViewById<Group>(R.id.group_wish_photo_setting).visibility = View.GONE
        }
    }

    override fun onReady() {
        val listView = view!!.findViewById<RecyclerView>(R.id.rv)
        // Loading and error views swap with the list while the presenter loads; tapping the error
        // view retries the load.
        val tsvLoading = ViewStubSwitcher(view!!.findViewById<ViewStub>(R.id.vs_loading), listView)
        val tsvError = TipsStubView(view!!.findViewById<ViewStub>(R.id.vs_error), listView).apply {
            setErrorClickListener(View.OnClickListener {
                presenter?.load()
            })
            setOnInflateListener(BackgroundInflateListener)
        }

        // Falls back to an empty id when no plan id was passed.
        val planId = publishEntity.description ?: ""

        presenter = PlanDetailPresenter(planId, isEditMode, this, tsvLoading, tsvError)
        presenter?.load()
    }

    /**
     * Existing photos replace the adapter contents. Prices are taken only for a fee plan and only
     * when they are not -1, formatted without decimals, so 12.0 becomes "12". They are set before
     * updatePaidCount, so its defaults do not overwrite the loaded values.
     */
    override fun showPhotoDetail(t: WishPhotoDetailEntity) {
        view!!.findViewById<TextView>(R.id.client_layer_help_button).apply {
            isEnabled = true
        }
        publishEntity.applyWishDetail(t)
        photoAdapter?.setPhotos(t.returnImages)

        if (t.isFee()) {
            if (t.lastNonFreePrice != -1f) {
                setRetailPrice(String.format("%.0f", t.lastNonFreePrice))
            }
            if (t.fullPrice != -1f) {
                updateFullSetPrice(String.format("%.0f", t.fullPrice))
            }
        }
        updatePaidCount(photoAdapter?.countPaid() ?: 0)
    }

    /**
     * Builds the level options from the configured range. For example, min 3 and max 5 give off, 3
     * and above, 4 and above, and 5 and above; if min exceeds max, only the off entry remains.
     */
    override fun showPlanDetail(t: RewardSettings) {
        config = t
        publishEntity.applyConfig(t)
        levelOptions = ArrayList<CharSequence>().apply {
            add("不开启")
            val min = t.minFanLevel
            val max = t.maxFanLevel
            for (level in min..max) {
                add(String.format("%d级及以上", level))
            }
        }.toTypedArray()
        view!!.findViewById<TextView>(R.id.client_layer_help_button).apply {
            visibility = View.VISIBLE
            isEnabled = !isEditMode
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the presenter together with the view, so no callbacks arrive after the view is
        // gone.
        presenter?.release()
    }

    /**
     * Applies one fan level to every photo through the adapter and shows the chosen option in the
     * summary row.
     */
    private fun showBatchFansSettingDialog() {
        val context = this.context ?: return
        val adapter = photoAdapter ?: return
        // once confirmed, the same dialog is shown again
        batchDialog?.let {
            it.show()
            return
        }
        var title = SpannableStringBuilder("设置粉丝等级免费查看")
        title.append(SpanUtils.buildColorText(ContextCompat.getColor(context, R.color.b_color_t3), "(批量)"))
        val builder = createDialog(context)
        builder.setTitle(title, textSize = 15f).addPositiveAction(R.string.action_confirm, { dialog, _ ->
            batchDialog = dialog
            dialog.dismiss()
            val index = builder.selectedIndex
            adapter.setLevelForAll(index)
            view!!.findViewById<TextView>(R.id.tv_fans_setting).apply {
                setTextColor(ContextCompat.getColor(this.context, R.color.b_color_c8))
                // An index outside levelOptions leaves the summary text empty.
                text = levelOptions.getOrNull(index) ?: ""
            }
        }).show()
    }

    /**
     * Builds the level dialog shared by the batch setting and the per-photo setting in
     * PhotoClickListener. Its items are levelOptions as they are at creation time, below a cancel
     * action, with a 51dp action height and a 205dp content height.
     */
    internal fun createDialog(context: Context): ActionDialog {
        return ActionDialog(context, R.style.AppCompat_Dialog_FullWidth_NoDim).apply {
            addNegativeAction(R.string.action_cancel, textColor = ContextCompat.getColor(context, R.color.b_color_t10))
                    .setItems(levelOptions, null)
                    .setActionHeight(dpToPxInt(51))
                    .setContentHeight(dpToPxInt(205))
        }
    }

    private fun showRetailPriceDialog() {
        val context = this.context ?: return
        // Input is parsed as an integer, and the dialog is dismissed only when validatePrice
        // passes, so invalid input keeps it open for another try.
        val confirmListener = { dialog: MoeDialog, input: String ->
            val price = input.toIntOrNull()
            if (validatePrice(price, config.minRetailPrice, config.maxRetailPrice)) {
                dialog.dismiss()
                // Changing the unit price does not recompute a full-set price that is already set.
                setRetailPrice(price.toString())
            }
        }

        InputConfirmDialog(context, R.style.AppCompat_Dialog_FullWidth_NoDim)
                .setConfirmListener(confirmListener)
                .setHint("请输入查看该图的单价")
                .show()
    }

    private fun setRetailPrice(price: String) {
        retailPrice = price
        view!!.findViewById<TextView>(R.id.tv_retail_price).text = price
    }

    private fun showFullSetPriceDialog() {
        val context = this.context ?: return
        // Same flow as the unit price dialog, checked against the full-set bounds from config.
        val confirmListener = { dialog: MoeDialog, input: String ->
            val price = input.toIntOrNull()
            if (validatePrice(price, config.minFullSetPrice, config.maxFullSetPrice)) {
                dialog.dismiss()
                updateFullSetPrice(price.toString())
            }
        }

        InputConfirmDialog(context, R.style.AppCompat_Dialog_FullWidth_NoDim)
                .setConfirmListener(confirmListener)
                .setHint("请输入查看全套图片的售价")
                .show()
    }

    /**
     * Null covers any input that is not an integer, including empty input. Both bounds are
     * inclusive: with min 1 and max 100, "0" fails with a toast, while "1" and "100" pass.
     */
    private fun validatePrice(price: Int?, min: Int, max: Int): Boolean {
        when {
            price == null -> {
                "请输入正确价格".showToast()
                return false
            }
            price < min -> {
                "不能少于${min}个哦".showToast()
                return false
            }
            price > max -> {
                "不能多于${max}个哦".showToast()
                return false
            }
        }
        return true
    }

    private fun updateFullSetPrice(price: String) {
        // "-1": derive the full-set price from the unit price and the paid photo count
        if (price == "-1") {
            // For example, unit price "5" with 4 paid photos gives "20". A zero or unparsable unit
            // price, or no paid photos, takes the not-set branch instead.
            val unitPrice = retailPrice.toIntOrNull() ?: 0
            val photoCount = photoAdapter?.countPaid() ?: 0
            if (unitPrice > 0 && photoCount > 0) {
                this.fullSetPrice = (unitPrice * photoCount).toString()
            } else {
                // Shows the not-set label but leaves fullSetPrice as it was, so a stored "-1"
                // still blocks submit.
                view!!.findViewById<TextView>(R.id.tv_full_set_price).run {
                    text = ""
                }
                view!!.findViewById<TextView>(R.id.tv_full_set_price_label).run {
                    setText(R.string.label_not_set)
                    setTextColor(ContextCompat.getColor(context, R.color.b_color_t3))
                }
                return
            }
        } else {
            this.fullSetPrice = price
        }
        view!!.findViewById<TextView>(R.id.tv_full_set_price).run {
            text = fullSetPrice
        }
        view!!.findViewById<TextView>(R.id.tv_full_set_price_label).run {
            setText(R.string.label_macaron)
            setTextColor(ContextCompat.getColor(context, R.color.b_color_c8))
        }
    }

    /**
     * Refuses to continue while photos are paid but no full-set price exists. When nothing is
     * paid, both prices are sent as "-1" whatever was entered.
     */
    private fun submit() {
        val context = this.context ?: return
        val adapter = photoAdapter ?: return
        var retailPrice = this.retailPrice
        var fullSetPrice = this.fullSetPrice
        if (adapter.countPaid() > 0 && fullSetPrice == "-1") {
            "请先设置全套购买售价".showToast()
            return
        }
        if (adapter.countPaid() <= 0) {
            retailPrice = "-1"
            fullSetPrice = "-1"
        }
        // The full-set price goes into classId.
        publishEntity.classId = fullSetPrice
        val items = adapter.getItemsCopy()
        // Only CoverPhoto items become workImages, each carrying the unit price.
        publishEntity.workImages = items.filterIsInstance<WishPhotoSettingItem.CoverPhoto>().toImageFiles(retailPrice)
        AppNavigator.openSendWishPhotos(context, publishEntity)
        activity?.finish()
    }

    /**
     * Row index set by PhotoClickListener.onCoverAction before the picker opens; -1 means no pick
     * is pending.
     */
    internal var pendingPhotoIndex = -1
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val selectedPaths = data.getStringArrayListExtra("RESULT_IMG_PATH") ?: return
            if (selectedPaths.isEmpty()) {
                return
            }
            val adapter = photoAdapter ?: return
            // Ignores the result when no row is pending or when the list has shrunk below the
            // stored index.
            if (adapter.itemCount <= pendingPhotoIndex || pendingPhotoIndex < 0) {
                return
            }
            (adapter.getItem(pendingPhotoIndex) as WishPhotoSettingItem.CoverPhoto).apply {
                // Only the first selected path is used.
                file = File(selectedPaths.first())
            }
            adapter.notifyItemChanged(pendingPhotoIndex)
            // Resetting the index means a repeated result cannot overwrite the same row.
            pendingPhotoIndex = -1
        }
    }

    companion object {

        /**
         * Returns null when there are no local photos. isVideo is stored under KEY_IS_LONG_IMG,
         * which onCreate copies into publishEntity.collected.
         */
        fun newArgs(localPhotos: ArrayList<String>?, planId: String?, isVideo: Boolean): Bundle? {
            localPhotos ?: return null
            return Bundle().apply {
                putStringArrayList("photos", localPhotos)
                putBoolean("KEY_IS_LONG_IMG", isVideo)
                putString("KEY_TRAIN_ID", planId)
            }
        }

        /**
         * Carries no photos; in edit mode they arrive from the presenter through showPhotoDetail.
         */
        fun newEditArgs(planId: String?): Bundle {
            return Bundle().apply {
                putString("KEY_TRAIN_ID", planId)
                putBoolean("edit", true)
            }
        }
    }
}
