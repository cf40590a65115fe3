package com.zaltatro.shortvideoapp.module.player.share;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the opus list that a player is opened with from the opening screen to the player, which
 * is too large for the intent.
 */
public class PlayerDataHolder {
    private static final List<OpusInfo> list = new ArrayList<>();

    private PlayerDataHolder() {
    }

    /** A copy of the list last handed on; empty before any. */
    public static synchronized List<OpusInfo> getList() {
        return new ArrayList<>(list);
    }

    public static synchronized void setList(List<? extends OpusInfo> opusList) {
        list.clear();
        if (opusList != null) {
            list.addAll(opusList);
        }
    }
}
