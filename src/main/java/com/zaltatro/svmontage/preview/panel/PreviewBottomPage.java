/*
 * Empty bottom delegate that only binds to the host activity.
 */
package com.zaltatro.svmontage.preview.panel;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;

public class PreviewBottomPage extends BaseDelegate {

    public PreviewBottomPage(Activity hostActivity) {
        super(hostActivity);
    }
}
