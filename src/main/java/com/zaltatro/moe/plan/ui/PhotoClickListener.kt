/*
 * Routes photo-row actions from WishPhotoSettingAdapter back to WishPhotoSettingFragment. For a
 * custom photo, the fragment's level dialog opens with the item's level preselected, and the
 * confirmed choice is written into the item. For a cover photo, the row index is stored on the
 * fragment and the image picker opens; the fragment's onActivityResult applies the picked file.
 */
package com.zaltatro.moe.plan.ui

import android.content.Context
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.common.dialog.DialogBuilder
import com.zaltatro.moe.plan.adapter.WishPhotoSettingAdapter
import com.zaltatro.moe.plan.entity.WishPhotoSettingItem

class PhotoClickListener(
        private val adapter: WishPhotoSettingAdapter,
        private val fragment: WishPhotoSettingFragment,
        private val context: Context
) : WishPhotoSettingAdapter.OnPhotoActionListener {

    override fun onFreeChanged(index: Int, isFree: Boolean, item: WishPhotoSettingItem.CustomPhoto) {
    }

    override fun onCustomAction(index: Int, item: WishPhotoSettingItem.CustomPhoto) {
        val builder = fragment.createDialog(context)
        val level = item.level
        builder.setTitle("设置粉丝等级免费查看", textSize = 15f)
                .selectIndex(level).addPositiveAction(R.string.action_confirm, { dialog, _ ->
            dialog.dismiss()
            // selectedIndex is read when confirm fires, so it holds the user's final pick rather
            // than the preselected level.
            item.level = builder.selectedIndex
            adapter.notifyItemChanged(index)
        }).show()
    }

    override fun onCoverAction(index: Int, item: WishPhotoSettingItem.CoverPhoto) {
        fragment.pendingPhotoIndex = index
        AppNavigator.pickImagesFromFragment(fragment, false, 1, 1, null)
    }

}
