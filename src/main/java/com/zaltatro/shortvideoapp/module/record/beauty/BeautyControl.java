package com.zaltatro.shortvideoapp.module.record.beauty;

import com.zaltatro.shortvideo.media.record.STBeautyBodyCallback;
import com.zaltatro.shortvideoapp.module.beauty.panel.contract.IBeautyPanelView;

/**
 * Beauty side of the record control: face and body beauty parameters.
 */
public interface BeautyControl {

    void setBeautyParam(int type, float value);

    void setBeautyBodyCallback(STBeautyBodyCallback callback);

    void onBodyCountChange(int count);

    void setBeautyPanelView(IBeautyPanelView panelView);
}
