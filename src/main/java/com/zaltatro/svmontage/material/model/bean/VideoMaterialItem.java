package com.zaltatro.svmontage.material.model.bean;

import com.zaltatro.material.model.bean.VideoMaterialEntity;

/**
 * A row of the material list: a material (itemType 0) or a header row, such as a catalog title
 * (itemType 1, with catalogId, catalogName and hasMore) or the upload entry of the MINE page
 * (itemType 3). The item type is the adapter's view type.
 */
public class VideoMaterialItem extends VideoMaterialEntity implements IVideoMaterial {
    public int itemType;
    public int catalogId;
    public String catalogName;
    /** Whether the catalog has more materials than the row shows. */
    public boolean hasMore;

    public VideoMaterialItem() {
    }

    /** A material row holding a copy of the entity's values. */
    public VideoMaterialItem(VideoMaterialEntity entity) {
        videoId = entity.videoId;
        localId = entity.localId;
        link = entity.link;
        firstFrameImg = entity.firstFrameImg;
        isLocal = entity.isLocal;
        startTime = entity.startTime;
        endTime = entity.endTime;
        duration = entity.duration;
        sourceDuration = entity.sourceDuration;
        mSessionTitle = entity.mSessionTitle;
    }

    public int getType() {
        return itemType;
    }
}
