package com.zaltatro.shortvideoapp.module.player.playcontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered playing pages and lets one of them take over playback from the others.
 */
public class PlayControl {
    private static final PlayControl INSTANCE = new PlayControl();

    private final List<PlayMember> members = new ArrayList<>();

    public static PlayControl getInstance() {
        return INSTANCE;
    }

    public synchronized void registerMember(PlayMember member) {
        if (member != null && !members.contains(member)) {
            members.add(member);
            member.setPlayControl(this);
        }
    }

    public synchronized void unregisterMember(PlayMember member) {
        if (members.remove(member)) {
            member.setPlayControl(null);
        }
    }

    /**
     * Tells every member but the asking one to stop.
     */
    public synchronized void askOthersToStop(PlayMember member) {
        for (PlayMember other : new ArrayList<>(members)) {
            if (other != member) {
                other.onPlayInactive();
            }
        }
    }
}
