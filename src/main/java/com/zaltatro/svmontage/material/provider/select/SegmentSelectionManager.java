/*
 * Keeps the selection state for a list of audio segments. Selecting stores a video material in the
 * segment at the current index and moves the index forward; deselecting clears the segment whose
 * material has the same video id. Limits and filters are read from the shared VideoSelectionSpec
 * singleton. The selection itself lives in each segment's mMaterial field, and every change goes
 * to the registered SelectionListener objects.
 */
package com.zaltatro.svmontage.material.provider.select;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svplayer.api.MediaDownload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 描述: 视频选择管理
 */

public class SegmentSelectionManager implements SegmentSelectionModel {
    /**
     * Insertion-ordered, so listeners are told in registration order, and adding the same listener
     * twice has no effect.
     */
    private Set<SelectionListener> listeners = new LinkedHashSet<>();
    private List<AudioSegementEntity> segments = new LinkedList<>();
    private int currentIndex = 0;


    protected final Context context;
    private AudioEntity audioEntity;

    public SegmentSelectionManager(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the internal list but shares the segment objects, whose mMaterial
     * fields this class later writes; currentIndex is left unchanged.
     */
    public void setSegments(List<AudioSegementEntity> segments) {
        this.segments.clear();
        this.segments.addAll(segments);
    }

    @Override
    public void selectItem(VideoMaterialItem item) {
        if (item == null) {
            return;
        }
        if (prepareSelection(item)) {
            notifyListeners(item, true);
            // Advances only while not on the last segment: with 3 segments the index goes 0, 1, 2
            // and then stays at 2, so a further selection replaces the material in segment 2.
            if (currentIndex < segments.size() - 1) {
                currentIndex++;
            }
        }
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void deselectItem(VideoMaterialItem item) {
        if (item == null) {
            return;
        }
        if (clearItem(item)) {
            notifyListeners(item, false);
        }
    }

    private void notifyListeners(VideoMaterialItem item, boolean addItem) {
        for (SelectionListener listener : listeners) {
            // Each listener gets onItemSelected and then onChanged before the next listener is
            // called.
            listener.onItemSelected(item, addItem);
            listener.onChanged();
        }
    }

    protected boolean prepareSelection(VideoMaterialItem item) {
        // Returns false with no change when getSegmentAt yields null; otherwise any earlier
        // material in that segment is overwritten.
        AudioSegementEntity segmentEntity = getSegmentAt(currentIndex);
        if (segmentEntity == null) {
            return false;
        }
        segmentEntity.mMaterial = item;
        // Starts a pre-download only for remote items with a non-empty link while the network is
        // up.
        if (DeviceUtil.isNetworkAvailable(AppContext.getContext()) && !item.isLocal && !TextUtils.isEmpty(item.link)) {
            MediaDownload.preDownload(item.link, -1);
        }
        return true;
    }

    protected boolean clearItem(VideoMaterialItem item) {
        // Clears only the first segment holding this video id, even when the same video fills
        // several segments.
        AudioSegementEntity existItem = findSegmentByVideoId(item.videoId);
        if (existItem != null) {
            existItem.mMaterial = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean isItemSelected(VideoMaterialItem item) {
        if (item == null) {
            return false;
        }
        // An item counts as selected when any segment's material has the same video id, whichever
        // segment that is.
        return findSegmentByVideoId(item.videoId) != null;
    }

    @Override
    public IncapableCause checkSelectable(VideoMaterialItem item) {
        // The count check runs before any filter, so a full selection returns the over-count
        // message whatever the filters would say.
        if (isFull()) {
            String toast = context.getString(R.string.error_over_count);
            return new IncapableCause(toast);
        }
        if (VideoSelectionSpec.getInstance().filters != null) {
            for (SelectionFilter filter : VideoSelectionSpec.getInstance().filters) {
                // Every filter judges the item against the segment at currentIndex, the one the
                // next selectItem would fill, and the first non-null cause is returned.
                AudioSegementEntity segment = getSegmentAt(currentIndex);
                IncapableCause result = filter.filter(context, item, segment, getSegmentSize());
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    public boolean isFull() {
        return getSelectedCount() >= getMaxSelectable();
    }

    @Override
    public int getSelectedCount() {
        int count = 0;
        // Counts filled segments, not distinct videos, so one video placed in two segments counts
        // twice.
        for (AudioSegementEntity segment : segments) {
            if (segment.mMaterial != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public AudioSegementEntity getCurrentSegment() {
        return getSegmentAt(currentIndex);
    }

    @Override
    public int getSegmentCount() {
        return segments.size();
    }

    protected int getMaxSelectable() {
        return VideoSelectionSpec.getInstance().maxSelectable;
    }

    public int getSegmentSize() {
        return segments.size();
    }

    @Override
    public AudioSegementEntity findSegmentByVideoId(String videoId) {
        for (AudioSegementEntity segment : segments) {
            VideoMaterialEntity videoMaterialEntity = segment.mMaterial;
            // TextUtils.equals treats two nulls as equal, so a null id matches a material whose
            // videoId is null.
            if (videoMaterialEntity != null && TextUtils.equals(videoMaterialEntity.videoId, videoId)) {
                return segment;
            }
        }
        return null;
    }

    @Override
    public AudioSegementEntity getSegmentAt(int currentIndex) {
        return ListUtils.getItem(segments, currentIndex);
    }

    @Override
    public void addSelectionListener(SelectionListener listener) {
        if (listener != null && listeners != null) {
            listeners.add(listener);
        }
    }

    @Override
    public List<AudioSegementEntity> getSegments() {
        // Returns the live internal list, so changes made through it act on this manager directly.
        return segments;
    }

    @Override
    public List<AudioSegementEntity> getSelectedSegments() {
        ArrayList<AudioSegementEntity> data = new ArrayList<>();
        for (AudioSegementEntity segment : segments) {
            if (segment.mMaterial != null) {
                data.add(segment);
            }
        }
        return data;
    }

    @Override
    public void notifyChanged() {
        for (SelectionListener listener : listeners) {
            listener.onChanged();
        }
    }

    public void setAudioEntity(AudioEntity audioEntity) {
        this.audioEntity = audioEntity;
    }

    @Override
    public AudioEntity getAudioEntity() {
        return audioEntity;
    }
}
