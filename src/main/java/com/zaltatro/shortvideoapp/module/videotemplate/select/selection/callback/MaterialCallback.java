/*
 * Callback for material selection: it gets the chosen items with a Context, and is told when the
 * picker is dismissed or cleared.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.List;

public interface MaterialCallback {

    void onMaterialsChosen(List<MaterialItem> materialItemList, Context context);
    void onDismiss();
    void onCleared();
}
