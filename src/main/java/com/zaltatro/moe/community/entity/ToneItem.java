package com.zaltatro.moe.community.entity;

/**
 * 变声 tone for a recording: speed in percent, pitch in semitones, its icon and whether it is
 * the selected one.
 */
public class ToneItem {

    private String toneName;
    private String toneSpeed;
    private String tonePitch;
    private int imgDrawable;
    private boolean isSel;
    /**
     * Whether the processed recording plays once the tone was applied.
     */
    private boolean bPlay;

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    public String getToneSpeed() {
        return toneSpeed;
    }

    public void setToneSpeed(String toneSpeed) {
        this.toneSpeed = toneSpeed;
    }

    public String getTonePitch() {
        return tonePitch;
    }

    public void setTonePitch(String tonePitch) {
        this.tonePitch = tonePitch;
    }

    public int getImgDrawable() {
        return imgDrawable;
    }

    public void setImgDrawable(int imgDrawable) {
        this.imgDrawable = imgDrawable;
    }

    public boolean getIsSel() {
        return isSel;
    }

    public void setIsSel(boolean isSel) {
        this.isSel = isSel;
    }

    public boolean isbPlay() {
        return bPlay;
    }

    public ToneItem setbPlay(boolean bPlay) {
        this.bPlay = bPlay;
        return this;
    }
}
