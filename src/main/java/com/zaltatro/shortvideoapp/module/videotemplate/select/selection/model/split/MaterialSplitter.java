/*
 * Cuts a user's chosen video clips into timed fragments so they can fill the slots of a beat
 * template, and orders those fragments for play. split picks a fragment length from the clips'
 * total duration and passes the work either to splitByRange, which cuts random-length pieces, or
 * to smartSplit, which cuts equal pieces. Both add leftover tail pieces to the shared splitItems
 * list and draw on it only when they produce fewer fragments than totalCount. Each fragment is a
 * clone of its source clip whose startTime and endTime mark a window inside it. reorder then
 * shuffles or regroups the result, and a one-time drag tip flag is kept in shared preferences.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.split;

import android.support.v4.util.LongSparseArray;

import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.MediaSelection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.split.SplitContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MaterialSplitter implements SplitContract.SplitCallback {
    private SplitContract.SplitConfig config;
    /**
     * Last ordering mode used; reorder overwrites it on each call, so autoload follows whatever
     * the previous reorder chose.
     */
    private boolean shuffle = true;
    /**
     * Tail pieces left at the end of a clip, each longer than 2500 ms; split clears it, both
     * splitting methods append to it, and they use it only to top up a short result.
     */
    private List<MaterialItem> splitItems = new ArrayList<>();
    private final MediaSelection spec;
    public boolean showDragTips;

    public MaterialSplitter(SplitContract.SplitConfig config, MediaSelection spec) {
        this.config = config;
        this.spec = spec;
        // Tips show until the value stored under show_drag_item_tips becomes non-zero; it defaults
        // to 0, so a first run shows them.
        this.showDragTips = ((Integer) SharedPreferencesUtil.get(AppContext.getContext(), "show_drag_item_tips", Integer.valueOf(0))).intValue() == 0;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /** How many clips an automatic fill hands on: the slots the beat has. */
    public int getAutoloadCount() {
        return SelectionSpec.getInstance().maxSelectable;
    }

    /** The split clips in play order (shuffled or not, as set), at most count of them. */
    public List<MaterialItem> autoload(List<MaterialItem> items, int count) {
        // An empty list is returned as it is, because reorder's shuffle path removes index 0 and
        // would fail on it.
        if (items.isEmpty()) {
            return items;
        }
        List<MaterialItem> ordered = reorder(items, shuffle);
        // The copy detaches the result from the subList view of ordered.
        return ordered.size() > count ? new ArrayList<>(ordered.subList(0, count)) : ordered;
    }

    /**
     * A disabled smart split always blocks splitting, and a selectable spec always allows it.
     * Otherwise splitting needs room for more clips (fewer than maxSelectable chosen) and at least
     * one clip longer than 7000 ms.
     */
    @Override
    public boolean canSplit(List<MaterialItem> selectedData) {
        if (!SelectionSpec.getInstance().smartSplitEnabled) {
            return false;
        }
        if (this.spec.selectable) {
            return true;
        }
        if (selectedData.size() >= SelectionSpec.getInstance().maxSelectable) {
            return false;
        }
        for (MaterialItem item : selectedData) {
            if (item.duration > 7000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts clips into equal fragments sized from the average time per slot; totalCount must be
     * positive because it divides the summed duration. Example: clips totalling 60000 ms with
     * totalCount 10 give 6000 ms pieces, while 20000 ms over 10 slots gives 2000 ms, which is
     * raised to the 2500 ms floor.
     */
    public List<MaterialItem> smartSplit(List<MaterialItem> selectedData, int selectedCount, int totalCount) {
        long totalDurationMS = 0;
        for (MaterialItem item : selectedData) {
            totalDurationMS += item.duration;
        }
        long short_frag_duration = 5000 / 2;
        long randomLength = totalDurationMS / ((long) totalCount);
        // Fragment length is the average length per slot, but never shorter than short_frag_duration
        long minLength = randomLength < short_frag_duration ? short_frag_duration : randomLength;
        List<MaterialItem> newData = new ArrayList<>();
        // Clips shorter than one fragment go in whole and first, ahead of any cut pieces.
        for (MaterialItem item2 : selectedData) {
            if (item2.duration < minLength) {
                newData.add(item2);
            }
        }
        for (MaterialItem item22 : selectedData) {
            if (item22.duration >= minLength) {
                int endtime = 0;
                // Takes consecutive windows of minLength from time 0 while a full window still
                // fits; a 12000 ms clip with 5000 ms pieces yields 0-5000 and 5000-10000.
                while (((long) endtime) + minLength <= item22.duration) {
                    MaterialItem itemClone = item22.clone();
                    newData.add(itemClone);
                    itemClone.startTime = (long) endtime;
                    endtime = (int) (((long) endtime) + minLength);
                    itemClone.endTime = (long) endtime;
                    // The cap of totalCount plus selectedCount is checked after each add and ends
                    // only the current clip's loop, so a later long clip still adds its first
                    // piece.
                    if (newData.size() >= totalCount + selectedCount) {
                        break;
                    }
                }
                // The remainder after the last full window goes to splitItems only when it is
                // longer than 2500 ms; the 2000 ms left in the example above is dropped.
                if (((long) endtime) + minLength > item22.duration) {
                    MaterialItem itemClone2 = item22.clone();
                    itemClone2.startTime = (long) endtime;
                    if (item22.duration - itemClone2.startTime > 5000 / 2) {
                        itemClone2.endTime = item22.duration;
                        this.splitItems.add(itemClone2);
                    }
                }
            }
        }
        // Leftover tails are appended in order only until totalCount is reached.
        if (newData.size() < totalCount) {
            for (MaterialItem material : this.splitItems) {
                newData.add(material);
                if (newData.size() >= totalCount) {
                    return newData;
                }
            }
        }
        Logger.debug("smartSplit new Data = " + newData);
        return newData;
    }

    /**
     * Picks the fragment range from the summed duration. Under 60000 ms it uses 2500-3500 ms
     * pieces, strictly between 60000 and 120000 ms 4000-5000 ms, and strictly between 120000 and
     * 240000 ms 8500-9500 ms. Every other total, including exactly 60000 or 120000 ms and anything
     * from 240000 ms up, goes to smartSplit with totalCount capped at 20.
     */
    @Override
    public List<MaterialItem> split(List<MaterialItem> selectedMaterials, int selectedCount, int totalCount) {
        long totalDurationMS = 0;
        for (MaterialItem item : selectedMaterials) {
            totalDurationMS += item.duration;
        }
        // Clearing here keeps tails from an earlier split out of this result.
        this.splitItems.clear();
        List<MaterialItem> newData = new ArrayList();
        if (totalDurationMS < 60000) {
            splitByRange(selectedMaterials, totalDurationMS, newData, selectedCount, totalCount, 25, 35);
        } else if (120000 > totalDurationMS && totalDurationMS > 60000) {
            splitByRange(selectedMaterials, totalDurationMS, newData, selectedCount, totalCount, 40, 50);
        } else if (240000 <= totalDurationMS || totalDurationMS <= 120000) {
            newData.addAll(smartSplit(selectedMaterials, selectedCount, totalCount > 20 ? 20 : totalCount));
        } else {
            splitByRange(selectedMaterials, totalDurationMS, newData, selectedCount, totalCount, 85, 95);
        }
        return newData;
    }

    /**
     * min and max are fragment lengths in units of 100 ms, and splitFragCount is their mean in ms,
     * so 25 and 35 give 3000. If the total would give at least as many such pieces as slots remain
     * (maxSelectable minus selectedCount), equal-length smartSplit is used instead; 45000 ms gives
     * 15 pieces, so with 10 slots left it falls back.
     */
    private void splitByRange(List<MaterialItem> selectedMaterials, long totalDurationMS, List<MaterialItem> newData, int selectedCount, int totalCount, int min, int max) {
        int splitFragCount = (int) ((min + max) * 100 / 2);
        int maxCount = SelectionSpec.getInstance().maxSelectable - selectedCount;
        if (((int) (totalDurationMS / ((long) splitFragCount))) >= maxCount) {
            newData.addAll(smartSplit(selectedMaterials, selectedCount, totalCount));
            return;
        }
        for (MaterialItem item : selectedMaterials) {
            // Clips shorter than max*100 ms stay whole; longer ones are cut into back-to-back
            // pieces, each randomBetween(min, max) units of 100 ms long.
            if (item.duration < ((long) (max * 100))) {
                newData.add(item);
            } else {
                int starttime = 0;
                int endtime = NumberUtils.randomBetween(min, max) * 100;
                while (((long) endtime) <= item.duration) {
                    MaterialItem itemClone = item.clone();
                    itemClone.startTime = (long) starttime;
                    itemClone.endTime = (long) endtime;
                    newData.add(itemClone);
                    starttime = endtime;
                    endtime += NumberUtils.randomBetween(min, max) * 100;
                }
                // The stretch from the last cut to the clip's end goes to splitItems only when it
                // is longer than 2500 ms; for an 8000 ms clip cut at 3000 and 6200, the 1800 ms
                // tail is dropped.
                if (((long) endtime) > item.duration) {
                    MaterialItem itemClone2 = item.clone();
                    itemClone2.startTime = (long) starttime;
                    if (item.duration - itemClone2.startTime > 5000 / 2) {
                        itemClone2.endTime = item.duration;
                        this.splitItems.add(itemClone2);
                    }
                }
            }
        }
        if (newData.size() < totalCount) {
            for (MaterialItem material : this.splitItems) {
                newData.add(material);
                if (newData.size() >= totalCount) {
                    return;
                }
            }
        }
    }

    /**
     * The split lifecycle callbacks take no action here.
     */
    @Override
    public void onSplitStart() {
    }

    @Override
    public void onSplitEnd() {
    }

    @Override
    public void onSplitCancel() {
    }

    @Override
    public void onSplitProgress(int progress) {
    }

    @Override
    public void onSplitReset() {
    }

    @Override
    public void onSplitPause() {
    }

    /**
     * Records the requested mode in shuffle before ordering. Shuffling keeps the first item at the
     * front, randomises the rest, and needs a non-empty list. Otherwise items are grouped by id in
     * the order each id first appears, and each group is sorted by ascending endTime so a clip's
     * fragments play in timeline order. The input list itself is not reordered in either case.
     */
    @Override
    public List<MaterialItem> reorder(List<MaterialItem> list, boolean shuffle) {
        this.shuffle = shuffle;
        List<MaterialItem> ordered = new ArrayList<>();
        if (shuffle) {
            ordered.addAll(list);
            MaterialItem materialItem = ordered.remove(0);
            Collections.shuffle(ordered);
            ordered.add(0, materialItem);
        } else {
            LongSparseArray<List<MaterialItem>> itemsById = new LongSparseArray<>();
            List<Long> ids = new ArrayList();
            for (MaterialItem item : list) {
                List<MaterialItem> itemList = itemsById.get(item.id);
                if (itemList == null) {
                    itemList = new ArrayList<>();
                    itemsById.put(item.id, itemList);
                    ids.add(Long.valueOf(item.id));
                }
                itemList.add(item);
            }
            for (int i = 0; i < ids.size(); i++) {
                List<MaterialItem> data = itemsById.get(ids.get(i).longValue());
                if (data != null) {
                    Collections.sort(data, new Comparator<MaterialItem>() {
                        @Override
                        public int compare(MaterialItem first, MaterialItem second) {
                            return compareEndTime(first, second);
                        }

                        public int compareEndTime(MaterialItem first, MaterialItem second) {
                            int temp = (int) (first.endTime - second.endTime);
                            if (temp > 0) {
                                return 1;
                            }
                            if (temp < 0) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                    ordered.addAll(data);
                }
            }
        }
        return ordered;
    }

    @Override
    public boolean isShuffle() {
        return this.shuffle;
    }

    /**
     * Read from the remote config key split_material_shuffle, with 1 as the default.
     */
    @Override
    public boolean isSplitShuffleEnabled() {
        return DKConfigHelper.getInt("split_material_shuffle", 1) == 1;
    }

    /**
     * Every item in the copied list is reset to span its whole clip, from 0 to duration.
     */
    @Override
    public List<MaterialItem> resetTimes(List<MaterialItem> list) {
        List<MaterialItem> newList = ListUtils.copy(list);
        for (MaterialItem item : newList) {
            item.startTime = 0;
            item.endTime = item.duration;
        }
        return newList;
    }

    @Override
    public boolean isShowDragTips() {
        return this.showDragTips;
    }

    /**
     * Every call stores 1 under show_drag_item_tips whatever showed is, so later instances start
     * with tips hidden even if showed was true.
     */
    @Override
    public void setShowDragTips(boolean showed) {
        this.showDragTips = showed;
        SharedPreferencesUtil.put(AppContext.getContext(), "show_drag_item_tips", Integer.valueOf(1));
    }
}
