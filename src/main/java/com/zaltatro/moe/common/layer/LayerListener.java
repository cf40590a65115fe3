/*
 * Callback a layer uses to tell its manager it has finished.
 */
package com.zaltatro.moe.common.layer;

public interface LayerListener {
    void onLayerFinished(Layer layer);
}
