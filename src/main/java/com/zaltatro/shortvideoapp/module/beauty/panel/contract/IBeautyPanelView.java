package com.zaltatro.shortvideoapp.module.beauty.panel.contract;

/**
 * The beauty panel, as a listener of the edit player.
 */
public interface IBeautyPanelView {
}
