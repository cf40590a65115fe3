/*
 * Keeps the ordered list of picked materials and keeps selectionMode in step with it: every add or
 * remove recomputes the mode from the images and videos left. canSelect and canDeselect make the
 * change themselves and report whether it happened. State is saved as a Bundle nested under the
 * runtime class name, so restoreState reads only what saveState wrote. getSavedState gives the
 * inner bundle alone.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The materials picked in the album, in the order they were picked. The collection type is the
 * selection mode: 0 nothing, 1 images, 2 videos, 3 images and videos.
 */
public class SelectedMaterialCollection extends MediaSelection {

    public static final String STATE_SELECTION = "state_selection";
    public static final String STATE_COLLECTION_TYPE = "state_collection_type";

    public SelectedMaterialCollection(Context context) {
        super(context);
    }

    @Override
    protected void onReset() {
        // Empties the list and the mode without notifying anyone; clearSelection adds the notify.
        getSelectedItems().clear();
        selectionMode = 0;
    }

    @Override
    protected boolean canSelect(MaterialItem item) {
        // Null items and items already picked (matched the way indexOf matches) are refused, so
        // the list never holds the same pick twice.
        if (item == null || indexOf(item) >= 0) {
            return false;
        }
        getSelectedItems().add(item);
        refineSelectionMode();
        return true;
    }

    @Override
    protected boolean canDeselect(MaterialItem item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        getSelectedItems().remove(index);
        refineSelectionMode();
        return true;
    }

    private void refineSelectionMode() {
        boolean hasImage = false;
        boolean hasVideo = false;
        for (MaterialItem item : getSelectedItems()) {
            hasImage |= item.isImage();
            hasVideo |= item.isVideo();
        }
        // The mode is a bit set: 1 for images, 2 for videos. Example: one image and one video give
        // 1 | 2 = 3, and removing the video leaves 1.
        selectionMode = (hasImage ? 1 : 0) | (hasVideo ? 2 : 0);
    }

    /** Replaces the selection, for example with the one a preview page hands back. */
    @Override
    public void loadItems(List<MaterialItem> items, int collectionType) {
        // A null list becomes an empty one. The mode is taken as given, not recomputed, so the
        // caller must pass one that matches the items.
        setSelectedItems(items != null ? items : new ArrayList<MaterialItem>());
        selectionMode = collectionType;
    }

    @Override
    public Bundle getSavedState() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(getSelectedItems()));
        bundle.putInt(STATE_COLLECTION_TYPE, selectionMode);
        return bundle;
    }

    /** A null state starts empty. */
    @Override
    public void restoreState(Bundle savedState) {
        // The state is looked up under the runtime class name, so a subclass such as
        // IntelligentMaterialCollection reads only its own entry from a shared bundle.
        Bundle state = savedState != null ? savedState.getBundle(getClass().getName()) : null;
        if (state == null) {
            onReset();
            return;
        }
        List<MaterialItem> items = state.getParcelableArrayList(STATE_SELECTION);
        // A missing collection type falls back to 0.
        loadItems(items, state.getInt(STATE_COLLECTION_TYPE, 0));
    }

    /** Kept under the class's own key, so several collections can share one bundle. */
    @Override
    public void saveState(Bundle outState) {
        outState.putBundle(getClass().getName(), getSavedState());
    }

    @Override
    public int getMaxCount() {
        return getMaxSelectable();
    }

    @Override
    public int getSelectedIndex(MaterialItem item) {
        return indexOf(item);
    }

    /**
     * Items loaded again from the media store are new objects, so an item is found by its media
     * id and start time as well.
     */
    private int indexOf(MaterialItem item) {
        List<MaterialItem> items = getSelectedItems();
        for (int i = 0; i < items.size(); i++) {
            MaterialItem other = items.get(i);
            // Identity is checked first. Otherwise the same media id and the same start time count
            // as one pick, so two clips of one video with different starts stay separate picks.
            if (other == item || (item != null && other.id == item.id && other.startTime == item.startTime)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public List<MaterialItem> getVisibleItems() {
        // Returns a copy, so callers can't change the selection through the returned list.
        return new ArrayList<>(getSelectedItems());
    }

    @Override
    public List<MaterialItem> getAllItems() {
        // Also a copy; it holds the same items as getVisibleItems.
        return new ArrayList<>(getSelectedItems());
    }

    @Override
    public List<Uri> getSelectedUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (MaterialItem item : getSelectedItems()) {
            uris.add(item.uri);
        }
        return uris;
    }

    @Override
    public boolean isEmpty() {
        return getSelectedItems().isEmpty();
    }

    @Override
    public List<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (MaterialItem item : getSelectedItems()) {
            paths.add(item.path);
        }
        return paths;
    }

    @Override
    public boolean isSelected(MaterialItem item) {
        return indexOf(item) >= 0;
    }

    /** A limit of 0 or less means no limit. */
    @Override
    public boolean isFull() {
        int max = getMaxSelectable();
        return max > 0 && getSelectedItems().size() >= max;
    }

    @Override
    public void clearSelection() {
        // onReset alone is silent, so notifyUpdate follows to let listeners redraw.
        onReset();
        notifyUpdate();
    }
}
