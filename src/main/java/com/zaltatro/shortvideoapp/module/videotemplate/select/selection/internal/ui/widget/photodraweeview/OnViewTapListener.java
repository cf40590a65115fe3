package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview;

import android.view.View;

/**
 * Called when a single tap on a {@link PhotoDraweeView} is confirmed.
 */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
