package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of materials taken at one place: a street (category 2) or a city (category 1).
 */
public class MaterialKind {
    public String addressStr;
    public int mCategory;
    /** Newest first. */
    public List<MaterialItem> mMaterialItems = new ArrayList<>();
    /** The date of the newest item. */
    public long mDate;
    public int videoCount;

    public List<MaterialItem> getImageList() {
        List<MaterialItem> images = new ArrayList<>();
        for (MaterialItem item : mMaterialItems) {
            if (item.isImage()) {
                images.add(item);
            }
        }
        return images;
    }

    public List<MaterialItem> getVideoList() {
        List<MaterialItem> videos = new ArrayList<>();
        for (MaterialItem item : mMaterialItems) {
            if (item.isVideo()) {
                videos.add(item);
            }
        }
        return videos;
    }
}
