/*
 * Treats a WrapViewGroup as a layer: onShow only attaches a visibility listener and does not
 * change visibility itself.
 */
package com.zaltatro.moe.common.layer;

import android.view.View;

public class WrapViewGroupLayerRequest extends LayerRequest<WrapViewGroup> {

    public WrapViewGroupLayerRequest(Provider<WrapViewGroup> provider) {
        super(provider);
    }

    @Override
    protected void onShow(WrapViewGroup target) {
        target.setVisibilityListener(new WrapViewGroup.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // Each hide reports finished; the manager ignores reports once this is no longer
                // its current layer.
                if (visibility == View.GONE
                        || visibility == View.INVISIBLE) {
                    notifyFinished();
                }
            }
        });
    }
}
