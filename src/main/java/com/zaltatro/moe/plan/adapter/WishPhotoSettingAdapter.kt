/*
 * Backs an editable grid of wish photos in which the first three entries are cover photos and the
 * rest are custom photos with free/paid state, level and price. Data comes in through
 * addLocalPhotos (local files) or setPhotos (server images); both split items by position and
 * replace the whole list. The view type comes from the item class and the freeEnable flag.
 * createItemHolder wires clicks and the free switch to OnPhotoActionListener, reading the holder's
 * position at event time. The bulk setters and counters walk every item and cast each one to
 * WishPhotoSettingItem.
 */
package com.zaltatro.moe.plan.adapter

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.plan.entity.WishPhotoDetailImage
import com.zaltatro.moe.plan.entity.WishPhotoSettingItem
import com.zaltatro.moe.widget.FrescoDraweeView
import java.io.File

class WishPhotoSettingAdapter(private val freeEnable: Boolean = true) :
    BaseRecyclerAdapter<Any, RecyclerView.ViewHolder>() {

    /**
     * View types are covers, custom photos with a free switch, and custom photos without one.
     */
    private val typeCover = 1
    private val typeFree = 2
    private val typePaid = 3
    /**
     * Number of leading entries that addLocalPhotos and setPhotos turn into CoverPhoto.
     */
    private val coverCount = 3

    var listener: OnPhotoActionListener? = null

    override fun createViewHolder(
        inflater: LayoutInflater,
        group: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createItemHolder(inflater, group, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as CommonViewHolder, position)
    }

    /**
     * Counts custom photos not marked free; covers never count.
     */
    fun countPaid(): Int {
        var result = 0
        for (i in 0 until itemCount) {
            val item = getItem(i) as WishPhotoSettingItem
            if (item !is WishPhotoSettingItem.CustomPhoto) {
                continue
            }
            if (!item.isFree) {
                result++
            }
        }
        return result
    }

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a CustomPhoto falls back to typeCover. Custom photos get the switch
        // layout only when freeEnable is true.
        return getItem(position).takeIf {
            it is WishPhotoSettingItem.CustomPhoto
        }?.let {
            if (freeEnable) {
                typeFree
            } else {
                typePaid
            }
        } ?: typeCover
    }

    fun createItemHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): CommonViewHolder {
        val holder = if (viewType == typeCover) {
            CommonViewHolder(inflater.inflate(R.layout.item_wish_photo_setting_cover, group, false))
                .apply {
                    // The position is read at click time, so a recycled holder reports its current
                    // row. The click is ignored if that row no longer holds a CoverPhoto.
                    findView<View>(R.id.dv).setOnClickListener {
                        val position = layoutPosition
                        val item = getItem(position) as? WishPhotoSettingItem.CoverPhoto
                        item?.let {
                            listener?.onCoverAction(position, it)
                        }
                    }
                }
        } else if (viewType == typePaid) {
            CommonViewHolder(inflater.inflate(R.layout.item_wish_photo_setting_paid, group, false))
        } else {
            CommonViewHolder(inflater.inflate(R.layout.item_wish_photo_setting, group, false))
                .apply {
                    // The switch is checked for paid photos. The callback fires only when the new
                    // state differs from the item's, so bindItem restoring the stored state stays
                    // silent. The listener receives isChecked, where true means paid; this code
                    // leaves item.isFree unchanged.
                    findView<Switch>(R.id.sw).setOnCheckedChangeListener { view, isChecked ->
                        val position = layoutPosition
                        val item = getItem(position) as? WishPhotoSettingItem.CustomPhoto
                        item?.let {
                            if (isChecked != !item.isFree) {
                                // Posting delays the callback until the current event or bind pass
                                // has finished.
                                view.post {
                                    listener?.onFreeChanged(position, isChecked, item)
                                }
                            }
                        }
                    }
                }
        }
        // 非封面项：点击图片和粉丝等级分别回调
        if (viewType != typeCover) {
            // Both custom layouts share this listener. It resolves the row from the holder's
            // current position and acts only on CustomPhoto items.
            val clickListener = View.OnClickListener { view ->
                val position = holder.layoutPosition
                val item = getItem(position) as? WishPhotoSettingItem.CustomPhoto
                item?.let {
                    when (view.id) {
                        R.id.dv -> listener?.onCoverAction(position, it)
                        R.id.tv_fans -> listener?.onCustomAction(position, it)
                    }
                }
            }
            holder.findView<View>(R.id.dv).setOnClickListener(clickListener)
            holder.findView<View>(R.id.tv_fans).setOnClickListener(clickListener)
        }
        return holder;
    }

    fun bindItem(holder: CommonViewHolder, position: Int) {
        val item = getItem(position) as WishPhotoSettingItem
        when (holder.itemViewType) {
            typeCover -> {
                // The number label is 1-based, so the first cover shows 1.
                holder.getTextView(R.id.tv_num).text = "${position + 1}"
                if (item is WishPhotoSettingItem.CoverPhoto) {
                    val ctl = holder.findView<FrescoDraweeView>(R.id.dv)
                    ctl.setImageUriWithSize(item.uri, Bitmap.Config.RGB_565)
                }
            }
            typePaid, typeFree -> {
                holder.getTextView(R.id.tv_num).text = "${position + 1}"
                if (item is WishPhotoSettingItem.CustomPhoto) {
                    val ctl = holder.findView<FrescoDraweeView>(R.id.dv)
                    ctl.setImageUriWithSize(item.uri, Bitmap.Config.RGB_565)
                    (holder.findView<View>(R.id.sw) as CompoundButton?)?.isChecked = !item.isFree
                }
            }
        }
    }

    /**
     * Paths after the first three become custom photos that all share the given free flag. For
     * example, five paths give three covers and two custom photos.
     */
    fun addLocalPhotos(filePaths: List<String>, free: Boolean) {
        val list = ArrayList<WishPhotoSettingItem>(filePaths.size)
        for (index in filePaths.indices) {
            if (index < coverCount) {
                list.add(WishPhotoSettingItem.CoverPhoto(File(filePaths[index])))
            } else {
                val custom = WishPhotoSettingItem.CustomPhoto(File(filePaths[index]))
                custom.isFree = free
                list.add(custom)
            }
        }
        replaceAll(list)
    }

    fun setPhotos(list: List<WishPhotoDetailImage>?) {
        // Null or empty input leaves the current items untouched instead of clearing them.
        if (list == null || list.isEmpty()) {
            return
        }

        val data = ArrayList<WishPhotoSettingItem>(list.size)
        for (index in list.indices) {
            val i = list[index]
            if (index < coverCount) {
                data.add(WishPhotoSettingItem.CoverPhoto(i.url, i.size))
            } else {
                // Custom photos take their fan level, free flag and price straight from the server
                // image.
                data.add(WishPhotoSettingItem.CustomPhoto(i.url, i.size, i.fanLevel,
                    i.isFree, i.price))
            }
        }
        replaceAll(data)
    }

    fun setLevelForAll(level: Int) {
        for (i in 0 until itemCount) {
            val item = getItem(i) as WishPhotoSettingItem
            if (item is WishPhotoSettingItem.CustomPhoto) {
                item.level = level
                // Each changed row is notified one at a time, so only custom rows rebind.
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Only paid custom photos get the new price. No change notification is sent, so visible rows
     * show it only after they are rebound.
     */
    fun setPriceForAll(price: Float) {
        for (i in 0 until itemCount) {
            val item = getItem(i) as WishPhotoSettingItem
            if (item !is WishPhotoSettingItem.CustomPhoto) {
                continue
            }
            if (!item.isFree) {
                item.price = price
            }
        }
    }

    /**
     * Scans from the end and returns the price of the last paid custom photo, or -1f when there is
     * none.
     */
    fun getLastPrice(): Float {
        var lastPrice = -1.0f
        for (i in itemCount - 1 downTo 0) {
            val item = getItem(i) as WishPhotoSettingItem
            if (item !is WishPhotoSettingItem.CustomPhoto) {
                continue
            }
            if (!item.isFree) {
                lastPrice = item.price
                break
            }
        }
        return lastPrice
    }

    interface OnPhotoActionListener {
        fun onCoverAction(position: Int, photo: WishPhotoSettingItem.CoverPhoto)
        fun onCustomAction(position: Int, photo: WishPhotoSettingItem.CustomPhoto)
        fun onFreeChanged(position: Int, free: Boolean, photo: WishPhotoSettingItem.CustomPhoto)
    }
}
