/*
 * Binds users into rows with a selection mark and tracks which rows are checked, for picking
 * several users. Users passed to the constructor are sorted by userId_int and count as
 * preselected, and how they behave depends on source, so setSource should run before binding or
 * toggling. checkedStates is keyed by adapter position, so replacing items through setItems
 * without clearChecked leaves old checks on the new rows at those positions. getSelectedUsers
 * returns the checked rows and, under FROM_OUT_BOUND, adds the preselected users still in the
 * list.
 */
package com.zaltatro.moe.community.adapter

import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.utils.StringUtils
import com.zaltatro.moe.base.utils.UserViewUtils
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.widget.FrescoDraweeView

class SelectableUserAdapter(private var immutableUserIds: ArrayList<MoeUserEntity>? = null) : BaseRecyclerAdapter<MoeUserEntity, CommonViewHolder>() {
    private var checkedStates = SparseBooleanArray()
    /**
     * Starts at the number of preselected users and moves by one on each setChecked call rather
     * than being recomputed from checkedStates.
     */
    private var selectedCount = immutableUserIds?.size ?: 0
    private var source: String? = ""

    init {
        immutableUserIds?.run {
            if (size > 1) {
                sortWith(UserIdComparator())
            }
        }
    }

    override fun createViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup?, viewType: Int): CommonViewHolder {
        val view = inflater.inflate(R.layout.item_seach_for_user, viewGroup, false)
        return CommonViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val user = getItem(position)
        (holder.findView(R.id.user_avatar) as FrescoDraweeView).setImageUrlWithDpSize(user.avatar, 40, 40)
        UserViewUtils.showCoserIcon(user, holder.getImageView(R.id.user_v))
        val nameView = holder.getTextView(R.id.name)
        nameView.setText(StringUtils.toHighlightHtml(user.nickname))
        // Users handed in at construction start out selected; outside FROM_OUT_BOUND they cannot be changed.
        if (TextUtils.equals(source, "FROM_OUT_BOUND")) {
            holder.itemView.isEnabled = true
            // Under FROM_OUT_BOUND a preselected user shows as selected and stays clickable; once
            // setChecked removes it from the list, the checked state decides its icon.
            if (immutableUserIds?.contains(user) == true) {
                holder.getImageView(R.id.new_tag).setImageResource(R.drawable.moe_icon_selected)
            } else {
                holder.getImageView(R.id.new_tag).setImageResource(if (checkedStates.get(position)) R.drawable.moe_icon_selected else R.drawable.moe_icon_un_selected)
            }
        } else if (immutableUserIds?.contains(user) == true) {
            holder.itemView.isEnabled = false
            holder.getImageView(R.id.new_tag).setImageResource(R.drawable.selectoked_icon)
        } else {
            holder.itemView.isEnabled = true
            holder.getImageView(R.id.new_tag).setImageResource(if (checkedStates.get(position)) R.drawable.moe_icon_selected else R.drawable.moe_icon_un_selected)
        }
    }

    public override fun setItems(items: List<MoeUserEntity>?) {
        super.setItems(items)
    }

    fun setChecked(position: Int, checked: Boolean) {
        if (position < 0) {
            return
        }
        if (TextUtils.equals(source, "FROM_OUT_BOUND")) {
            // The count moves by one per call without reading the previous state, so callers must
            // alternate check and uncheck per row to keep it in step with checkedStates.
            val tag = if (checked) 1 else -1
            selectedCount += tag
            checkedStates.put(position, checked)
            // Removes this row's user from the preselected list whether checking or unchecking, so
            // from then on only checkedStates governs it.
            immutableUserIds?.remove(getItem(position))
        } else {
            val tag = if (checked) 1 else -1
            selectedCount += tag
            checkedStates.put(position, checked)
        }
        notifyItemChanged(position)
    }

    fun isChecked(position: Int): Boolean {
        return if (TextUtils.equals(source, "FROM_OUT_BOUND")) {
            // A row counts as checked if toggled on or, under FROM_OUT_BOUND, still in the
            // preselected list.
            checkedStates.get(position, false) || immutableUserIds?.contains(getItem(position)) == true
        } else {
            checkedStates.get(position, false)
        }
    }

    fun clearChecked() {
        // Resets the count to the current preselected size, which under FROM_OUT_BOUND may have
        // shrunk through setChecked.
        checkedStates.clear()
        selectedCount = immutableUserIds?.size ?: 0
    }

    fun getSelectedUsers(): List<MoeUserEntity> {
        val list = ArrayList<MoeUserEntity>()
        for (i in 0 until checkedStates.size()) {
            if (checkedStates.valueAt(i)) {
                // Keys are positions, so the user is read from the current items; its nickname is
                // stripped of highlight markup in place, which also changes the entity held by the
                // adapter.
                val user = getItem(checkedStates.keyAt(i))
                user.nickname = StringUtils.stripHighlight(user.nickname)
                list.add(user)
            }
        }
        if (TextUtils.equals(source, "FROM_OUT_BOUND")) {
            immutableUserIds?.run { list.addAll(this) }
        }
        return list
    }

    fun getSelectedCount(): Int = selectedCount

    fun setSource(source: String?) {
        this.source = source
    }

    class UserIdComparator : Comparator<MoeUserEntity> {
        override fun compare(first: MoeUserEntity, second: MoeUserEntity): Int {
            return compareValues(first.userId_int, second.userId_int)
        }
    }
}
