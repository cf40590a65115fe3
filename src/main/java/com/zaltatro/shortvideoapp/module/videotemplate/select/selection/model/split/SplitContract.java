package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.split;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.List;

/**
 * Splitting the chosen materials into the clips of a template, and ordering them.
 */
public interface SplitContract {

    /** The page that shows the split materials. */
    interface SplitConfig {
    }

    interface SplitCallback {
        boolean canSplit(List<MaterialItem> selectedData);

        /** Cuts the selection into totalCount clips; selectedCount is how many were chosen. */
        List<MaterialItem> split(List<MaterialItem> selectedMaterials, int selectedCount, int totalCount);

        void onSplitStart();

        void onSplitEnd();

        void onSplitCancel();

        void onSplitProgress(int progress);

        void onSplitReset();

        void onSplitPause();

        /** Shuffled (first clip kept first) or grouped by source in end-time order. */
        List<MaterialItem> reorder(List<MaterialItem> list, boolean shuffle);

        boolean isShuffle();

        boolean isSplitShuffleEnabled();

        /** Copies with each clip reset to its whole source. */
        List<MaterialItem> resetTimes(List<MaterialItem> list);

        boolean isShowDragTips();

        void setShowDragTips(boolean showed);
    }
}
