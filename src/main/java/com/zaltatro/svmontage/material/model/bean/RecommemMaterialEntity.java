/*
 * Holds a recommendation response: catalogList has one MaterialCatalogs per catalog, each carrying
 * its id, its title and the VideoMaterialEntity items listed under it.
 */
package com.zaltatro.svmontage.material.model.bean;

import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

/**
 * The materials recommended for an audio, grouped by catalog.
 */
public class RecommemMaterialEntity implements ImageMarker {
    public List<MaterialCatalogs> catalogList;

    public static class MaterialCatalogs {
        public int catalogId;
        public String catalogName;
        public List<VideoMaterialEntity> list;
    }
}
