/*
 * Counts how many entries in a list of material items share an id, and totals the entries in
 * repeated-id groups that start at time zero; both counts return 0 while the host's selectable
 * flag is false. The constructor passes this counter to the host's setItemIndex, and
 * buildPreviewList hands out a copy of the list.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.ArrayList;
import java.util.List;

public class MaterialCounter {

    private List<MaterialItem> items;
    private MediaSelection host;

    public boolean enabled = false;

    public MaterialCounter(List<MaterialItem> items, MediaSelection host) {
        this.items = items;
        this.host = host;
        this.host.setItemIndex(this);
    }

    /**
     * Linear scan on each call; returns 0 before scanning when the host is not selectable, which
     * also makes countDuplicateStarts return 0.
     */
    public int countById(long id) {
        if (!host.selectable) return 0;
        int count = 0;
        for (MaterialItem item : items) {
            if (item.id == id) {
                count++;
            }
        }
        return count;
    }

    public int countDuplicateStarts() {
        if (items == null) return 0;
        int duplicateStarts = 0;
        for (MaterialItem item : items) {
            if (item.startTime == 0) {
                int count = countById(item.id);
                if (count > 1) {
                    // Each zero-start entry adds its whole group size, so for ids [A, A, B] all
                    // starting at 0, each A adds 2 and B adds nothing, giving 4.
                    duplicateStarts += count;
                }
            }
        }
        return duplicateStarts;
    }

    /** A copy of the counted items, in their order, for the preview page. */
    public List<MaterialItem> buildPreviewList() {
        return items == null ? new ArrayList<MaterialItem>() : new ArrayList<>(items);
    }

    public List<MaterialItem> getItems() {
        return items;
    }
}
