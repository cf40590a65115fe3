/*
 * Holds one list entry's video info, position, layout source and whether a player view is bound to
 * it; two entries are equal only when their positions match and their non-null video infos are
 * equal.
 */
package com.zaltatro.shortvideoapp.module.listplay;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * 视频信息实体类
 *
 */

public class ListItem {

    public OpusInfo opusInfo;
    public int position;
    public VideoLayoutSource videoLayoutSource;
    public boolean viewInflated;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ListItem)) {
            return false;
        }
        ListItem item = (ListItem) obj;
        if (position != item.position) {
            return false;
        }
        // An entry with null opusInfo never equals another entry, even at the same position; only
        // the identity check above matches it.
        return opusInfo != null ? opusInfo.equals(item.opusInfo) : false;
    }

    @Override
    public int hashCode() {
        return opusInfo != null ? opusInfo.hashCode() : super.hashCode();
    }
}
