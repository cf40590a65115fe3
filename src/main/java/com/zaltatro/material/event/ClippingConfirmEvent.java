package com.zaltatro.material.event;

import com.zaltatro.material.model.bean.VideoMaterialEntity;

/**
 * Posted when a clip range is confirmed, with the material that now holds that range.
 */
public class ClippingConfirmEvent {
    public final VideoMaterialEntity material;

    public ClippingConfirmEvent(VideoMaterialEntity material) {
        this.material = material;
    }
}
