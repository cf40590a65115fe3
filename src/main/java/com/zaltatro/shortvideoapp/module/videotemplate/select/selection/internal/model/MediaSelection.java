/*
 * Abstract base for the state of media picked from a grid. Subclasses hold the items and decide in
 * canSelect and canDeselect whether a change is allowed; this class gates select and deselect on
 * those answers and notifies listeners in the order they were added. Before an item is picked,
 * checkIncapable runs the shared checks in turn: a full selection, a forbidden mix of images and
 * videos, then ItemChecker against getMaxCount. An optional MaterialCounter answers per-id counts
 * and the item count, and a separate list of selected items feeds the video/photo report.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.ItemChecker;
import com.zaltatro.svmontage.material.provider.select.IncapableCause;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class MediaSelection {
    /**
     * The application context is kept, so holding it does not keep an activity alive.
     */
    protected final Context context;
    public boolean selectable;

    private MaterialCounter itemIndex;

    // 0: nothing selected, 1: images, 2: videos, 3: images and videos
    protected int selectionMode = 0;
    /**
     * A LinkedHashSet ignores a listener added twice and calls listeners in the order they were
     * added.
     */
    private Set<SelectionListener> listeners = new LinkedHashSet<>();

    protected abstract void onReset();

    protected abstract boolean canSelect(MaterialItem item);

    protected abstract boolean canDeselect(MaterialItem item);

    public abstract void loadItems(List<MaterialItem> items, int index);

    public abstract Bundle getSavedState();

    public abstract void restoreState(Bundle savedState);

    public abstract void saveState(Bundle outState);

    public abstract int getMaxCount();

    public abstract int getSelectedIndex(MaterialItem item);

    public abstract List<MaterialItem> getVisibleItems();

    public abstract List<MaterialItem> getAllItems();

    public abstract List<Uri> getSelectedUris();

    public abstract boolean isEmpty();

    public abstract List<String> getSelectedPaths();

    public abstract boolean isSelected(MaterialItem item);

    public abstract boolean isFull();

    public abstract void clearSelection();

    public MediaSelection(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Listeners hear of the change only when canSelect returns true.
     */
    public void select(MaterialItem item) {
        if (!canSelect(item)) {
            return;
        }
        notifyListeners(item, true);
    }

    public void deselect(MaterialItem item) {
        if (!canDeselect(item)) {
            return;
        }
        notifyListeners(item, false);
    }

    /**
     * Each listener gets onSelect and then onUpdate before the next listener is called.
     */
    private void notifyListeners(MaterialItem item, boolean isSelected) {
        for (MediaSelection.SelectionListener listener : listeners) {
            listener.onSelect(item, isSelected);
            listener.onUpdate();
        }
    }

    /**
     * Fullness is reported before a mixing conflict, and ItemChecker runs only when both of those
     * checks pass.
     */
    public IncapableCause checkIncapable(MaterialItem item) {
        if (isFull()) {
            getMaxSelectable();
            String cause = context.getString(R.string.error_over_count);
            return new IncapableCause(cause);
        }
        if (isMixingDisallowed(item)) {
            return new IncapableCause("不能同时选择图片和视频");
        }
        return ItemChecker.check(context, item, getMaxCount());
    }

    /**
     * A positive maxSelectable wins. Otherwise the limit follows selectionMode: maxImageCount in
     * mode 1, maxVideoCount in mode 2, and the non-positive maxSelectable in mode 0 or 3. Example:
     * maxSelectable 0, mode 2 and maxVideoCount 5 give 5.
     */
    protected int getMaxSelectable() {
        SelectionSpec spec = SelectionSpec.getInstance();
        if (spec.maxSelectable > 0) {
            return spec.maxSelectable;
        } else if (selectionMode == 1) {
            return spec.maxImageCount;
        } else if (selectionMode == 2) {
            return spec.maxVideoCount;
        }
        return spec.maxSelectable;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    /**
     * Applies only when disallowMixing is set: an image is refused once videos are selected (mode
     * 2 or 3), and a video once images are (mode 1 or 3); mode 0 refuses nothing.
     */
    public boolean isMixingDisallowed(MaterialItem item) {
        if (SelectionSpec.getInstance().disallowMixing) {
            if (item.isImage() && (selectionMode == 2 || selectionMode == 3))
                return true;
            if (item.isVideo() && (selectionMode == 1 || selectionMode == 3))
                return true;
        }
        return false;
    }

    public void addListener(SelectionListener listener) {
        if (listener == null)
            return;
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(SelectionListener listener) {
        if (listener == null)
            return;
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void notifyUpdate() {
        for (MediaSelection.SelectionListener listener : listeners) {
            listener.onUpdate();
        }
    }


    public void setItemIndex(MaterialCounter itemIndex) {
        this.itemIndex = itemIndex;
    }

    /**
     * Without a counter every id counts as 0.
     */
    public int indexOfId(long id) {
        if (itemIndex == null) {
            return 0;
        }
        return itemIndex.countById(id);
    }


    /**
     * 0 without a counter; otherwise the counter's countDuplicateStarts result.
     */
    public int getItemCount() {
        if (itemIndex == null) {
            return 0;
        }
        return itemIndex.countDuplicateStarts();
    }

    // 0 without a counter, otherwise 1 when the counter is enabled and 2 when not
    public int getSourceType() {
        if (itemIndex == null) {
            return 0;
        }
        // The result depends only on whether a counter is set and on its enabled flag.
        return itemIndex.enabled ? 1 : 2;
    }

    public MaterialCounter getItemIndex() {
        return itemIndex;
    }

    private List<MaterialItem> selectedItems = new ArrayList<>();

    /**
     * Copies the items into the held list, so later changes to the caller's list do not affect it;
     * a null argument throws from addAll.
     */
    public void setSelectedItems(List<MaterialItem> selectedItems) {
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
    }

    /**
     * Returns the held list itself, so changes made through it also change getReportDetail.
     */
    public List<MaterialItem> getSelectedItems() {
        return selectedItems;
    }

    /** The selection's make-up for reports: how many videos and how many photos. */
    public String getReportDetail() {
        int videoCount = 0;
        for (MaterialItem item : selectedItems) {
            if (item.isVideo()) {
                videoCount++;
            }
        }
        // Every item that is not a video counts as a photo; e.g. 5 selected with 2 videos gives
        // video "2" and photo "3".
        return BeatPointStatistics.buildJsonPair("video", videoCount + "", "photo", (selectedItems.size() - videoCount) + "");
    }

    public interface SelectionListener {
        void onSelect(MaterialItem item, boolean isSelect);

        void onUpdate();
    }
}
