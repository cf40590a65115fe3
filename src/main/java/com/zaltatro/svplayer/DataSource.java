package com.zaltatro.svplayer;

/**
 * What a player opens: a path or URL and how to play it.
 */
public class DataSource {

    private String path;
    private String videoId;
    private boolean useHardware = true;
    private int playerType;
    /** Plays the picture only, with the sound muted. */
    private boolean playVideoOnly;
    /** The position follows the clock set with setClockPts instead of the player's own. */
    private boolean userExternalClock;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isUseHardware() {
        return useHardware;
    }

    public void setUseHardware(boolean useHardware) {
        this.useHardware = useHardware;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public boolean isPlayVideoOnly() {
        return playVideoOnly;
    }

    public void setPlayVideoOnly(boolean playVideoOnly) {
        this.playVideoOnly = playVideoOnly;
    }

    public boolean isUserExternalClock() {
        return userExternalClock;
    }

    public void setUserExternalClock(boolean userExternalClock) {
        this.userExternalClock = userExternalClock;
    }
}
