package com.zaltatro.shortvideoapp.module.videoedit.dynamicpic;

/**
 * Makes the dynamic-picture nodes of the clips and switches the effect on or off by the chosen
 * transition type.
 */
public class SvPictureDynamicManager {
    private static final SvPictureDynamicManager INSTANCE = new SvPictureDynamicManager();

    public static SvPictureDynamicManager getInstance() {
        return INSTANCE;
    }

    /**
     * A node for a clip of the given duration, with the first animation type and the effect off.
     */
    public SvPictureDynamicParamNode createParamNode(long duration) {
        SvPictureDynamicParamNode node = new SvPictureDynamicParamNode();
        node.duration = duration;
        node.type = 0;
        node.speed = 0;
        node.enable = false;
        return node;
    }

    /**
     * Switches the effect on for an image clip when the dynamic-picture transition applies, and off
     * otherwise. Video clips (type -1) never get it.
     */
    public void apply(SvPictureDynamicParamNode node, boolean isApplyAll) {
        if (node == null) {
            return;
        }
        node.enable = isApplyAll && node.isImage && node.type >= 0;
    }
}
