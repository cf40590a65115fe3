/*
 * Shows a list of weibo entries for syncing. Once setExtraInfo supplies extra info, a header row
 * sits above the entries with the avatar, nickname, date range, a summary count and a
 * batch-publish toggle. While that header exists, every adapter position is one greater than the
 * base adapter's index, and getWeiboEntity converts between the two. With a header and no entries,
 * a second row holds an empty-state message. Selection mode shows a checkmark per entry, tracked
 * by adapter position and cleared whenever the mode or the list changes. Clicks are passed out
 * through ActionListener, PublishListener and two function listeners, not handled here.
 */
package com.zaltatro.moe.me.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.common.GridSpacingItemDecoration
import com.zaltatro.moe.me.entity.WeiboEntity
import com.zaltatro.moe.me.entity.WeiboExtraInfoEntity
import com.zaltatro.moe.widget.FrescoDraweeView
import java.util.Date

class WeiboSyncAdapter constructor(startTime: Date, endTime: Date) : BaseRecyclerAdapter<WeiboEntity, RecyclerView.ViewHolder>() {
	companion object {
		/**
		 * When a header exists it always occupies adapter position 0.
		 */
		private val HEAD_POSITION = 0
	}

	override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, i: Int): RecyclerView.ViewHolder {
		return createViewHolderForType(inflater, group, i)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
		// Every holder made by createViewHolderForType is a CommonViewHolder, so this cast holds
		// for holders from this adapter.
		bindWeiboItem(holder as CommonViewHolder, i)

	}

	override fun getItem(i: Int): WeiboEntity? {
		// Applies the header offset, so a position maps to the entry shown in that row, or to null
		// for the header and empty rows.
		return getWeiboEntity(i)
	}

	private var extraInfo: WeiboExtraInfoEntity? = null
	private var actionListener: ActionListener? = null
	private var publishListener: PublishListener? = null
	private var selectionMode: Boolean = false
	private var selectionListener: ((position: Int, selected: Boolean) -> Unit)? = null
	private var batchPublishListener: ((selectionMode: Boolean) -> Unit)? = null

	private var startDate: Date = startTime
	private var endDate: Date = endTime


	/**
	 * Pixel sizes used by bindWeiboItem to compute the height of each entry's image grid.
	 */
	private val imageSize: Int = DimenUtils.dpToPx(MyApplication.getContext(), 82f)
	private val imageSpacing: Int = DimenUtils.dpToPx(MyApplication.getContext(), 6f)

	/**
	 * Keyed by adapter position, header included, so with a header the first entry is key 1. Unset
	 * keys read as false.
	 */
	private val selectedItems = SparseBooleanArray()
	/**
	 * One pool shared by every nested image grid, so image holders can be reused across entry
	 * rows.
	 */
	private val viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()


	fun getSelectionMode(): Boolean {
		return selectionMode
	}

	fun setSelectionMode(selectionMode: Boolean) {
		// Acts only on a real change: it clears selections and rebinds every row, so checkmarks
		// appear or vanish and the header button switches.
		if (this.selectionMode != selectionMode) {
			this.selectionMode = selectionMode
			this.selectedItems.clear()
			notifyDataSetChanged()
		}
	}

	fun setItemSelected(position: Int, selected: Boolean) {
		// Negative positions, such as RecyclerView.NO_POSITION (-1) from a detached holder, are
		// ignored.
		if (position >= 0) {
			selectedItems.put(position, selected)
			notifyItemChanged(position)
		}
	}

	fun setSelectionListener(listener: ((position: Int, selected: Boolean) -> Unit)?) {
		this.selectionListener = listener
	}

	fun setBatchPublishListener(listener: ((selectionMode: Boolean) -> Unit)?) {
		this.batchPublishListener = listener
	}

	fun getSelectedWeibos(): List<WeiboEntity> {
		val list = ArrayList<WeiboEntity>()
		var size = selectedItems.size()
		for (i in 0 until size) {
			if (selectedItems.valueAt(i)) {
				// Keys are adapter positions, so getWeiboEntity applies the header offset here.
				// Keys stored as false are skipped.
				list.add(getWeiboEntity(selectedItems.keyAt(i))!!)
			}
		}
		return list
	}

	fun setStartDate(startDate: Date) {
		this.startDate = startDate
		// Without a header there is no row to refresh; the date is kept and shown once a header
		// appears.
		if (hasHeader()) {
			notifyItemChanged(HEAD_POSITION)
		}
	}

	fun setEndDate(endDate: Date) {
		this.endDate = endDate
		if (hasHeader()) {
			notifyItemChanged(HEAD_POSITION)
		}
	}

	fun setExtraInfo(extraInfo: WeiboExtraInfoEntity, startTime: Date, endTime: Date) {
		// The check uses equals. hadHeader is read before assignment because the first extra info
		// adds a row and changes the item count, which needs a full refresh. Later updates only
		// rebind row 0.
		if (this.extraInfo != extraInfo) {
			val hadHeader = hasHeader()
			this.extraInfo = extraInfo
			this.startDate = startTime
			this.endDate = endTime
			if (hadHeader) notifyItemChanged(HEAD_POSITION) else notifyDataSetChanged()
		}
	}

	fun setActionListener(listener: ActionListener?) {
		actionListener = listener
	}

	fun setPublishListener(listener: PublishListener?) {
		publishListener = listener
	}

	/**
	 * View type -2 is the header and -3 the empty view. Every other type inflates the entry
	 * layout.
	 */
	protected fun createViewHolderForType(inflater: LayoutInflater, group: ViewGroup?, viewType: Int): CommonViewHolder {
		return when (viewType) {
			// header view type
			-2 -> createHeaderHolder(inflater, group)
			// empty view type
			-3 -> {
				val emptyView = inflater.inflate(R.layout.no_data_view, group, false)
				(emptyView.findViewById<View>(R.id.moe_tips_tv) as TextView).setText(R.string.msg_weibo_no_data)
				// Gives the empty-state row a fixed height of 180dp.
				emptyView.getLayoutParams().height = DimenUtils.dpToPx(group?.getContext(), 180f)
				emptyView.setVisibility(View.VISIBLE)
				CommonViewHolder(emptyView, 0)
			}
			else -> {
				val itemView = inflater.inflate(R.layout.item_weibo_sync, group, false)
				val holder = CommonViewHolder(itemView, 5)
				itemView.findViewById<View>(R.id.tv_weibo_sync_publish).setOnClickListener {
					// The position is read at click time, so it reflects the holder's current
					// place. The entity may be null.
					val position = holder.adapterPosition
					val weiboEntity = getWeiboEntity(position)
					publishListener?.onPublish(position, weiboEntity)
				}
				holder.findView<ImageView>(R.id.iv_weibo_sync_selected).setOnClickListener {
					val listener = selectionListener
					if (null != listener) {
						val position = holder.adapterPosition
						// Passes the current state, false if never set. The listener decides
						// whether to toggle and then call setItemSelected.
						listener.invoke(position, selectedItems.get(position, false))
					}
				}
				holder
			}
		}

	}

	private fun createHeaderHolder(inflater: LayoutInflater, group: ViewGroup?): CommonViewHolder {
		val holderView = inflater.inflate(R.layout.item_weibo_sync_header, group, false)
		val headerHolder = CommonViewHolder(holderView, 6)
		// One listener dispatches by view id. The label and the value of each date trigger the
		// same callback.
		val onClickListener = View.OnClickListener { v ->
			when (v.id) {
				R.id.btn_weibo_sync_search -> {
					actionListener?.onSearch()
				}
				R.id.tv_weibo_sync_refresh -> {
					actionListener?.onRefresh()
				}
				R.id.tv_weibo_sync_start_time_label, R.id.tv_weibo_sync_start_time -> actionListener?.onStartTimeClick()

				R.id.tv_weibo_sync_end_time_label, R.id.tv_weibo_sync_end_time -> actionListener?.onEndTimeClick()
				// Passes the current mode so the listener can tell entering batch publish from
				// leaving it.
				R.id.tv_weibo_sync_batch_publish -> batchPublishListener?.invoke(getSelectionMode())
			}
		}
		holderView.findViewById<View>(R.id.btn_weibo_sync_search).setOnClickListener(onClickListener)
		holderView.findViewById<View>(R.id.tv_weibo_sync_refresh).setOnClickListener(onClickListener)
		headerHolder.findView<View>(R.id.tv_weibo_sync_start_time).setOnClickListener(onClickListener)
		headerHolder.findView<View>(R.id.tv_weibo_sync_end_time).setOnClickListener(onClickListener)
		holderView.findViewById<View>(R.id.tv_weibo_sync_start_time_label).setOnClickListener(onClickListener)
		holderView.findViewById<View>(R.id.tv_weibo_sync_end_time_label).setOnClickListener(onClickListener)
		headerHolder.findView<View>(R.id.tv_weibo_sync_batch_publish).setOnClickListener(onClickListener)
		return headerHolder
	}

	private fun bindHeader(holder: CommonViewHolder) {
		// Copied to a local so the null check smart-casts. Nothing is bound when it is null.
		val extraInfo = this.extraInfo
		if (null != extraInfo) {
			val avatar = holder.findView<FrescoDraweeView>(R.id.dv_weibo_sync_avatar)
			avatar.setImageUrlWithDpSize(extraInfo.avatar ?: "", 56, 56)
			holder.getTextView(R.id.tv_weibo_sync_username).setText(String.format("%s,你好", extraInfo.nickname))
			val startTime = DateTimeUtil.formatDateWith(startDate, "yyyy-MM-dd")
			val endTime = DateTimeUtil.formatDateWith(endDate, "yyyy-MM-dd")
			holder.getTextView(R.id.tv_weibo_sync_start_time).setText(startTime)
			holder.getTextView(R.id.tv_weibo_sync_end_time).setText(endTime)
			val summary = holder.getTextView(R.id.tv_weibo_sync_summary)
			// Combines a year count from the app config with extraInfo.count.
			summary.setText(String.format("已搬运近%d年%d条原创带图微博", MyApplication.getInstance().appConfigEntity.block_move_weibo_year, extraInfo.count))
			val batchPublish = holder.getTextView(R.id.tv_weibo_sync_batch_publish)
			// Selection mode switches the batch button's text, background and text colour.
			if (selectionMode) {
				batchPublish.setText(R.string.action_cancel_batch_publish)
                batchPublish.setBackgroundResource(R.drawable.bg_weibo_sync_cancel_batch_publish)
                batchPublish.setTextColor(ContextCompat.getColor(batchPublish.context, R.color.color_weibo_sync_publish))
			} else {
				batchPublish.setText(R.string.action_batch_publish)
                batchPublish.setBackgroundResource(R.drawable.bg_weibo_sync_batch_publish)
                batchPublish.setTextColor(ContextCompat.getColor(batchPublish.context, R.color.b_color_t2))
            }
		}
	}

	fun bindWeiboItem(holder: CommonViewHolder, i: Int) {
		// -3: empty view, -2: header
		if (holder.itemViewType == -3) {
			return
		} else if (holder.itemViewType == -2) {
			bindHeader(holder)
			return
		}

		// Only entry rows reach this point, so the entity is asserted non-null.
		val weiboItem = getWeiboEntity(i)!!

		if (selectionMode) {
			val resId = if (selectedItems.get(i)) R.drawable.moe_icon_selected else R.drawable.moe_icon_un_selected
			holder.getImageView(R.id.iv_weibo_sync_selected).setImageResource(resId)
			holder.getImageView(R.id.iv_weibo_sync_selected).setVisibility(View.VISIBLE)
		} else {
			holder.getImageView(R.id.iv_weibo_sync_selected).setVisibility(View.GONE)
		}

		holder.getTextView(R.id.tv_weibo_sync_date).setText(DateTimeUtil.formatDateWith(weiboItem.date, "yyyy.MM.dd"))
		holder.getTextView(R.id.tv_weibo_sync_content).setText(weiboItem.content)
		holder.getTextView(R.id.tv_weibo_sync_status).setText(if (weiboItem.isPublished) "已发布" else "未发贴")
		val imageView = holder.findView<RecyclerView>(R.id.rv_weibo_image)
		// The shared pool is attached only once per nested RecyclerView.
		if (imageView.getRecycledViewPool() != viewPool) {
			imageView.setRecycledViewPool(viewPool)
		}

		val imageCount = weiboItem.images?.size ?: 0
		if (imageCount == 0) {
			imageView.setVisibility(View.GONE)
		} else {
			// A missing layout manager marks a freshly created item view. The adapter and
			// decoration are added only then, so repeated binds do not stack decorations.
			if (imageView.getLayoutManager() == null) {
				imageView.setLayoutManager(GridLayoutManager(holder.context, 3))
				imageView.setAdapter(WeiboImageAdapter())
				imageView.addItemDecoration(GridSpacingItemDecoration(3, imageSpacing, false))
			}
			imageView.setVisibility(View.VISIBLE)
			// Uses a three-column grid. With 4 images, rows = 3/3+1 = 2, so height = 2*imageSize +
			// imageSpacing. With 3 images there is one row and no spacing.
			val rows = (imageCount - 1) / 3 + 1
			val height = imageSize * rows + (rows - 1) * imageSpacing
			// setLayoutParams requests a new layout, so it is called only when the height actually
			// differs.
			if (imageView.getLayoutParams().height != height) {
				imageView.getLayoutParams().height = height
				imageView.setLayoutParams(imageView.getLayoutParams())
			}
			(imageView.getAdapter() as WeiboImageAdapter).replaceAll(weiboItem.images)
		}
	}






	override fun setItems(list: List<WeiboEntity>?) {
		// Cleared first because the stored positions would point at rows of the old list.
		selectedItems.clear()
		super.setItems(list)
	}

	/**
	 * With a header, position 3 maps to base index 2, and position 0 or the empty state gives
	 * null. Without a header, positions pass through unchanged.
	 */
	fun getWeiboEntity(i: Int): WeiboEntity? {
		var item: WeiboEntity? = null
		if (!hasHeader()) {
			item = super.getItem(i)
		} else if (!isEmptyState() && !isHeaderPosition(i)) {
			item = super.getItem(i - 1)
		}

		return item
	}

	private fun isHeaderPosition(i: Int): Boolean {
		return i == HEAD_POSITION && hasHeader()
	}

	private fun hasHeader(): Boolean {
		return null != extraInfo
	}

	private fun isEmptyState(): Boolean {
		// The empty state exists only alongside a header. A list with no extra info and no items
		// is simply zero rows.
		return null != extraInfo && super.getItemCount() == 0
	}

	override fun getItemCount(): Int {
		return if (hasHeader()) {
			// A header with 5 entries gives 6 rows. A header with 0 entries gives 2 rows, the
			// header plus the empty view.
			if (isEmptyState()) 2 else super.getItemCount() + 1
		} else {
			super.getItemCount()
		}
	}

	override fun getItemViewType(position: Int): Int {
		// In the empty state, position 1 gets -3. Entry rows defer to the base adapter with the
		// unshifted position.
		return if (isHeaderPosition(position)) {
			-2
		} else if (isEmptyState()) {
			-3
		} else {
			super.getItemViewType(position)
		}
	}

	/**
	 * Callbacks fired by the header's search, refresh and date controls.
	 */
	interface ActionListener {
		fun onStartTimeClick()
		fun onEndTimeClick()
		fun onRefresh()
		fun onSearch()
	}

	interface PublishListener {
		/**
		 * The position is an adapter position, so it counts the header, and data can be null.
		 */
		fun onPublish(position: Int, data: WeiboEntity?)
	}
}
