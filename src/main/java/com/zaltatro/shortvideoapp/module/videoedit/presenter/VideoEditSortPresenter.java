/*
 * Presenter for the clip sort page, which works on the same EditContext clip list as the other
 * presenters. Event 29, raised by VideoEditPresenter's function click with the current play param,
 * opens the sort view on that clip. updateClips writes the reordered clips back into the shared
 * list, keeps transforms consistent, applies beats, resets playback to the first clip and sends
 * refresh events.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SwapFilterContract.BeautyEvent;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SwapFilterContract.SwapFilterView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序页面
 */
public class VideoEditSortPresenter extends BasePresenter implements BeautyEvent {
    private SwapFilterView view;

    public VideoEditSortPresenter(SwapFilterView view, EditContext context, EventDispatcher eventLayer) {
        super(view, context, eventLayer);
        this.view=view;
        view.setEditContext(context);
    }

    @Override
    public void handleMessage(int event, Bundle params) {
        switch (event) {
            case 29:
            VideoEditPlayParam item = params.getParcelable("play_param");
            view.show(item);
            break;
        }
    }

    @Override
    public void startEdit() {
        // Sends event 7 and then event 30 to the dispatcher, in that order.
        dispatcher.sendEvent(this, 7);
        dispatcher.sendEvent(this, 30);
    }

    @Override
    public void updateClips(ArrayList<VideoEditPlayParam> items) {
        Bundle bundle = new Bundle();
        List<VideoEditPlayParam> list = editContext.getEditPlayParams();
        // items must not be empty, because the first clip is marked selected and playback is reset
        // to index 0 below.
        items.get(0).isSelect=true;
        // The list is cleared and refilled in place instead of being swapped, so every holder of
        // the EditContext list sees the new order.
        list.clear();
        list.addAll(items);
        if(editContext.isApplyAllTransform()){
            for(VideoEditPlayParam varTemp: list){
                varTemp.transformType=editContext.getTranslateType();
            }
        }else {
            List<TranslateParamNode> filterList = editContext.getPreviewTranslates();
            for (int i = 0; i < filterList.size(); i++) {
                // Transition nodes are copied onto clips by position. The last clip is skipped
                // because no boundary follows it, and nodes beyond the clip count are ignored.
                if (i < list.size() - 1) {
                    TranslateParamNode node = filterList.get(i);
                    VideoEditPlayParam item = list.get(i);
                    item.transformType = node.filterType;
                }
            }
        }
        editContext.applyBeats();
        editContext.setPlayIndex(0);
        bundle.putInt("notifyDataChange_Index",-1);//更新所有item的素材列表UI
        // Index -1 refreshes every item. The same bundle is then reused for event 31, after event
        // 7 and before event 32.
        dispatcher.sendEventWithData(this, 28, bundle);
        dispatcher.sendEvent(this, 7);
        dispatcher.sendEventWithData(this, 31, bundle);
        dispatcher.sendEvent(this, 32);
        StatisticsReporter.onEvent("dk_beatpoint_edit", "8", "", StatisticsParams.create().put("hash",editContext.getHash()).put("type", ""+ editContext.getEditType()).build());
    }

}
