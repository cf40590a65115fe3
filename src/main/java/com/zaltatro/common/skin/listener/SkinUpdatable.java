package com.zaltatro.common.skin.listener;

/**
 * A view that reapplies its skinned colours and drawables when the skin changes.
 */
public interface SkinUpdatable {
    void onUpdateSkin();
}
