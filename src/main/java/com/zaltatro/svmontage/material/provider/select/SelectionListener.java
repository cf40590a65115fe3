/*
 * Receives each select or deselect with its item, then onChanged for any change.
 */
package com.zaltatro.svmontage.material.provider.select;

import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;

/**
 * 描述: 监听选中操作
 */

public interface SelectionListener {
    void onItemSelected(VideoMaterialItem item, boolean addItem);

    void onChanged();
}
