package com.zaltatro.shortvideo.media.utils;

import java.util.List;

/**
 * A template's config.json: its frame rate, background colours and sticker sequences.
 */
public class JsonRootBean {
    private int frameRate;
    private List<Rgb> rgb;
    private List<Stickers> stickers;

    public int getFrameRate() {
        return frameRate;
    }

    public List<Rgb> getRgb() {
        return rgb;
    }

    public List<Stickers> getStickers() {
        return stickers;
    }
}
