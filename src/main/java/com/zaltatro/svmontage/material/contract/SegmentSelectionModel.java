/*
 * Gives read and write access to audio segments that each hold at most one chosen video material,
 * plus a current index that says which segment the next selection fills. Listeners added here
 * learn of selection changes, and notifyChanged announces a change without one.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.provider.select.IncapableCause;
import com.zaltatro.svmontage.material.provider.select.SelectionListener;

import java.util.List;

/**
 * 描述: 视频选择界面数据
 */

public interface SegmentSelectionModel {
    boolean isItemSelected(VideoMaterialItem mMaterial);

    int getSelectedCount();

    IncapableCause checkSelectable(VideoMaterialItem material);

    AudioSegementEntity getSegmentAt(int currentIndex);

    /**
     * In SegmentSelectionManager this is getSegmentAt(getCurrentIndex()).
     */
    AudioSegementEntity getCurrentSegment();

    void addSelectionListener(SelectionListener listStrategy);

    void deselectItem(VideoMaterialItem videoMaterialItem);

    void selectItem(VideoMaterialItem videoMaterialItem);

    void setCurrentIndex(int currentIndex);

    int getCurrentIndex();

    int getSegmentCount();

    /**
     * Matches against the video id of the material stored in a segment, not against an id of the
     * segment itself.
     */
    AudioSegementEntity findSegmentByVideoId(String segmenId);

    List<AudioSegementEntity> getSegments();

    List<AudioSegementEntity> getSelectedSegments();

    void notifyChanged();

    AudioEntity getAudioEntity();
}
