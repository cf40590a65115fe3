package com.zaltatro.shortvideoapp.common.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * One page of opuses as the server sends it, and whether another page follows.
 */
public class OpusListEntity implements ImageMarker {
    private boolean hasNext;
    private List<OpusInfo> list;

    public boolean isHasNext() {
        return hasNext;
    }

    public List<OpusInfo> getList() {
        return list;
    }
}
