/*
 * Contract for an item the layer manager queues and shows; getPriority also serves as an id, with
 * 0 meaning none.
 */
package com.zaltatro.moe.common.layer;

public interface Layer {

    void setListener(LayerListener listener);

    void show();

    void dismiss();

    int getPriority();
}
