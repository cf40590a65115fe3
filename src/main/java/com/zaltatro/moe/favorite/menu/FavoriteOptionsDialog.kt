/*
 * Shows a bottom list dialog with two actions for a favorite folder: editing it and deleting it.
 */
package com.zaltatro.moe.favorite.menu

import android.content.Context
import com.zaltatro.moe.community.dialog.BottomListDialog

/**
 * Description: 收藏夹菜单
 */

class FavoriteOptionsDialog(context: Context) : BottomListDialog(context) {

    private val items = arrayListOf(
            "编辑收藏夹"
            ,"删除"
    )

    init {
        setItems(items)
    }
}
