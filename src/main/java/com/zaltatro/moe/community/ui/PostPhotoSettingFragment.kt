/*
 * Lets the user mark photos as paid or free and set one per-photo price, then hands the edited
 * list back to the calling activity. Photos arrive under the "photos" argument built by
 * createArguments and fill a WishPhotoSettingAdapter. The adapter's paid count decides which
 * summary views show, and its last price seeds retailPrice. The price dialog checks input against
 * the app config bounds before storing it. The done button requires a price when any photo is
 * paid, applies it to every item, and returns the list with RESULT_OK.
 */
package com.zaltatro.moe.community.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.plan.adapter.WishPhotoSettingAdapter
import com.zaltatro.moe.plan.dialog.InputConfirmDialog
import com.zaltatro.moe.plan.entity.WishPhotoSettingItem
import com.zaltatro.moe.widget.BoldTextView
import java.util.ArrayList

class PostPhotoSettingFragment : BaseCompatFragment() {

    /**
     * Set inside addListeners so that saveAndFinish can read the same adapter that the
     * RecyclerView shows.
     */
    private var adapter: WishPhotoSettingAdapter? = null
    // -1 means no retail price has been set
    private var retailPrice = -1f

    override fun getLayoutId(): Int = R.layout.fragment_post_photo_setting

    /**
     * With no window background and SOFT_INPUT_ADJUST_NOTHING, the keyboard opened by the price
     * dialog neither resizes nor pans this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.run {
            setBackgroundDrawable(null)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
    }

    /**
     * Uses view!!, so it must run only after the fragment's view exists.
     */
    override fun addListeners() {
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.client_layer_back_button -> activity?.onBackPressed()
                // The title bar's help button acts as the confirm action here.
                R.id.client_layer_help_button -> saveAndFinish()
                R.id.fl_retail_price -> showRetailPriceDialog()
            }
        }
        view!!.run {
            findViewById<ImageView>(R.id.client_layer_back_button).setOnClickListener(listener)
            findViewById<BoldTextView>(R.id.client_layer_title_text).setText(R.string.title_wish_photo_setting)
            findViewById<TextView>(R.id.client_layer_help_button).apply {
                setTextColor(ContextCompat.getColor(context, R.color.b_color_c8))
                text = "完成"
                setOnClickListener(listener)
            }
            findViewById<RecyclerView>(R.id.rv).apply {
                context.let {
                    // With no item animator, notifyItemChanged in onFreeChanged redraws a row
                    // without a change animation.
                    itemAnimator = null
                    layoutManager = LinearLayoutManager(it)
                    val photoAdapter = WishPhotoSettingAdapter().apply {
                        // If the "photos" argument is missing or null, replaceAll is skipped and
                        // the adapter keeps whatever items it started with.
                        arguments?.getParcelableArrayList<WishPhotoSettingItem.CoverPhoto>("photos")?.run {
                            this@apply.replaceAll(this)
                        }
                        this.listener = PhotoSettingListener(this)
                        this@PostPhotoSettingFragment.adapter = this
                    }
                    // These steps must follow the adapter being filled, since both the paid count
                    // and getLastPrice read its items. A last price of -1 shows the not-set state.
                    refreshPhotoCount(photoAdapter.countPaid())
                    retailPrice = photoAdapter.getLastPrice()
                    setRetailPrice(retailPrice)
                    adapter = photoAdapter
                }
            }
            findViewById<ConstraintLayout>(R.id.fl_retail_price).setOnClickListener(listener)
        }
    }

    /**
     * A positive count shows the count text and the settings group and hides the free label, so 3
     * shows "3张付费". Zero or less shows only the free label.
     */
    private fun refreshPhotoCount(paidCount: Int) {
        if (paidCount > 0) {
            view?.findViewById<TextView>(R.id.tv_paid_photo_count)?.text = String.format("%d张付费", paidCount)
            view!!.findViewById<TextView>(R.id.tv_post_photo_free).visibility = View.GONE
            view!!.findViewById<Group>(R.id.group_post_photo_setting).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tv_post_photo_free).visibility = View.VISIBLE
            view!!.findViewById<Group>(R.id.group_post_photo_setting).visibility = View.GONE
        }
    }

    private fun showRetailPriceDialog() {
        val context = context ?: return
        InputConfirmDialog(context, R.style.AppCompat_Dialog_FullWidth_NoDim)
                .setConfirmListener { dialog, input ->
                    val price = input.toIntOrNull()
                    val appConfigEntity = MyApplication.getInstance().appConfigEntity
                    // Returning without dismissing keeps the dialog open, so the user can correct
                    // the value.
                    if (!isPriceInRange(price, appConfigEntity.postImgMinPrice, appConfigEntity.postImgMaxPrice)) return@setConfirmListener
                    dialog.dismiss()
                    // price is non-null here, because isPriceInRange returns true only for a
                    // non-null price.
                    setRetailPrice(price!!.toFloat())
                }
                .setHint("请输入查看该图的单价")
                .show()
    }

    /**
     * The value -1 clears the price text and shows the not-set label at 13dp. In that branch
     * retailPrice is left as it is. Any other value is stored and formatted, with a 10dp label.
     */
    private fun setRetailPrice(pay: Float) {
        if (pay == -1f) {
            view!!.findViewById<TextView>(R.id.tv_retail_price).text = null
            view?.findViewById<TextView>(R.id.tv_retail_price_label)?.apply {
                setText(R.string.label_not_set)
                setTextColor(ContextCompat.getColor(context, R.color.b_color_t3))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            }
        } else {
            retailPrice = pay
            view!!.findViewById<TextView>(R.id.tv_retail_price).text = NumberUtils.formatFloat(retailPrice)
            view!!.findViewById<TextView>(R.id.tv_retail_price_label).apply {
                setText(R.string.label_macaron)
                setTextColor(ContextCompat.getColor(context, R.color.b_color_c8))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            }
        }
    }

    /**
     * Both bounds are inclusive. With min 1 and max 100, 0 and 101 are rejected with a toast,
     * while 1 and 100 pass.
     */
    private fun isPriceInRange(price: Int?, minPrice: Int, maxPrice: Int): Boolean {
        if (price == null) {
            "请输入正确价格".showToast()
            return false
        }
        if (price < minPrice) {
            "不能少于${minPrice}个哦".showToast()
            return false
        } else if (price > maxPrice) {
            "不能多于${maxPrice}个哦".showToast()
            return false
        } else {
            return true
        }
    }

    /**
     * If no photo is paid, the price is forced to -1 for every item. If any photo is paid but no
     * price is set, a toast is shown and the screen stays open.
     */
    private fun saveAndFinish() {
        activity ?: return
        adapter ?: return
        // A local copy lets a free-only save pass -1 to setPriceForAll without changing the
        // retailPrice field.
        var retailPriceToSet = retailPrice
        adapter!!.run {
            if (countPaid() > 0) {
                if (retailPriceToSet == -1f) {
                    "请先设置单张购买售价".showToast()
                    return
                }
            } else {
                retailPriceToSet = -1f
            }
            setPriceForAll(retailPriceToSet)
            activity!!.apply {
                val data = Intent()
                // Items are cast to Parcelable for the intent and returned under the same "photos"
                // key that the arguments use.
                data.putParcelableArrayListExtra("photos", ArrayList(itemsCopy.map { it as Parcelable }))
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * Only onFreeChanged acts. Cover and custom taps are ignored.
     */
    private inner class PhotoSettingListener(private val adapter: WishPhotoSettingAdapter) : WishPhotoSettingAdapter.OnPhotoActionListener {
        override fun onCoverAction(position: Int, cover: WishPhotoSettingItem.CoverPhoto) {

        }

        override fun onCustomAction(position: Int, photo: WishPhotoSettingItem.CustomPhoto) {

        }

        override fun onFreeChanged(position: Int, isFree: Boolean, photo: WishPhotoSettingItem.CustomPhoto) {
            // After the photo's isFree flag is written, the row is redrawn and the paid summary is
            // recomputed from the adapter.
            photo.isFree = !isFree
            adapter.notifyItemChanged(position)
            refreshPhotoCount(adapter.countPaid())
        }
    }

    companion object {
        /**
         * A null list is stored as null under "photos", and addListeners then leaves the adapter's
         * items untouched.
         */
        fun createArguments(photos: ArrayList<out WishPhotoSettingItem.CoverPhoto>?): Bundle {
            return Bundle().apply {
                putParcelableArrayList("photos", photos)
            }
        }
    }
}
