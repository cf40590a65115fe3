package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * One beat catalog (a tab or a catalog card), as the server sends it.
 * Equal by value, so a refreshed catalog list can be compared with the shown one.
 */
public class CatalogEntity implements ImageMarker {
    private int id;
    private String name;
    private String cover;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CatalogEntity)) return false;
        CatalogEntity other = (CatalogEntity) o;
        return id == other.id && TextUtils.equals(name, other.name) && TextUtils.equals(cover, other.cover);
    }

    @Override
    public int hashCode() {
        return ListUtils.hashOf(id, name, cover);
    }
}
