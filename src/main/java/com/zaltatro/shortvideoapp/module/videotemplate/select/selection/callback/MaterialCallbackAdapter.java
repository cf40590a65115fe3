/*
 * Gives empty onDismiss and onCleared, so a subclass needs to implement only onMaterialsChosen.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback;

public abstract class MaterialCallbackAdapter implements MaterialCallback {

    @Override
    public void onDismiss() {

    }

    @Override
    public void onCleared() {

    }
}
