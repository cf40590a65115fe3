/*
 * Loads the beat list over the network for a beat tab view and passes the result to it, optionally
 * moving a given template beat to the front. loadBeats shows the loading state and issues a
 * BeatListProtocol request. Each callback first drops the result when the presenter has stopped or
 * been destroyed, or the view is gone. A non-empty list goes to onBeatsLoaded followed by state 0,
 * an empty list gives state 2, and network errors or failures give state 1.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.beat;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.beatlist.BeatListProtocol;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.contract.BeatTabContract;

import java.util.Collections;
import java.util.List;

public class TemplateBeatTabPresenter
        extends BaseCommonPresenter<BeatTabContract.BeatTabView>
        implements BeatTabContract.Presenter {
    /**
     * Beat whose audio hash is looked for in each loaded list; when null the list is passed on in
     * server order.
     */
    private BeatEntity templateBeat;

    public TemplateBeatTabPresenter(BeatTabContract.BeatTabView view, BeatEntity templateBeat) {
        super(view);
        this.templateBeat = templateBeat;
    }

    @Override
    public void loadBeats() {
        // The loading view stays up until a callback below reports a state, which
        // VideoTemplateDelegate uses to hide it.
        getView().showLoading(true);
        new BeatListProtocol(getView().getActivity())
                .request(new FxProtocolClient.ListHandler<BeatEntity>() {
                    @Override
                    public void onSuccess(List<BeatEntity> beats) {
                        // A response can arrive after the screen has stopped, and the view is then
                        // left untouched.
                        if (isInvalid() || getView() == null) {
                            return;
                        }
                        if (ListUtils.isEmpty(beats)) {
                            // 空结果
                            getView().onLoadState(2);
                        } else {
                            if (templateBeat != null) {
                                // The list is reordered in place, so the view receives the
                                // reordered list.
                                sortBeatsFirst(beats);
                                getView().onBeatsLoaded(beats);
                            } else {
                                getView().onBeatsLoaded(beats);
                            }
                            getView().onLoadState(0);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (isInvalid() || getView() == null) {
                            return;
                        }
                        getView().onLoadState(1);

                    }

                    @Override
                    public void onFail(Integer errCode, String errMsg) {
                        if (isInvalid() || getView() == null) {
                            return;
                        }
                        getView().onLoadState(1);
                    }
                });
    }

    /**
     * True once the lifecycle has reached stop or destroy, or the view is gone, so a stopped
     * presenter ignores a pending response.
     */
    private boolean isInvalid() {
        return getLifeStatus() == LifeStatus.ON_DESTROY
                || getLifeStatus() == LifeStatus.ON_STOP
                || getView() == null;
    }

    @Override
    public void onBeatClicked(BeatEntity beat) {

    }

    @Override
    public void onMemoryLevel(int level) {

    }

    @Override
    public void destroy() {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    /**
     * Swaps the first beat whose audio hash equals the template's into index 0 and moves the old
     * first beat into its slot, so [A,B,T,C] becomes [T,B,A,C]. If nothing matches, fromIndex
     * stays -1, Collections.swap throws, and the catch leaves the list as it was. An exception
     * while comparing, such as from a template without audio, is swallowed the same way.
     */
    private void sortBeatsFirst(List<BeatEntity> beats) {
        if (templateBeat == null) {
            return;
        }
        try {
            int toIndex = 0, fromIndex = -1;

            for (int i = 0; i < beats.size(); i++) {
                BeatEntity beat = beats.get(i);
                if (beat.audio != null
                        && beat.audio.hash != null
                        && beat.audio.hash.equals(templateBeat.audio.hash)) {
                    fromIndex = i;
                    break;
                }
            }
            Collections.swap(beats, toIndex, fromIndex);

        } catch (Exception e) {
            // silent
        }
    }


}
