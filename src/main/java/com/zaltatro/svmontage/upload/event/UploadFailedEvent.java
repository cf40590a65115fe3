package com.zaltatro.svmontage.upload.event;

import com.zaltatro.material.model.bean.VideoMaterialEntity;

/**
 * Posted when the upload of a material has failed.
 */
public class UploadFailedEvent {
    public final String localId;
    public final VideoMaterialEntity entity;

    public UploadFailedEvent(String localId, VideoMaterialEntity entity) {
        this.localId = localId;
        this.entity = entity;
    }
}
