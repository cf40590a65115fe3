package com.zaltatro.shortvideo.media.effect.dyres;

/**
 * Hands the media modules the resource paths of the registered {@link IDyRes}.
 */
public final class SvResManager {

    private static final SvResManager INSTANCE = new SvResManager();

    private IDyRes dyRes;

    private SvResManager() {
    }

    public static SvResManager getInstance() {
        return INSTANCE;
    }

    public void regiter(IDyRes res) {
        dyRes = res;
    }

    public String getSvEffectDir() {
        return dyRes.getSvEffectDir();
    }

    public String getStBodyModelPath() {
        return dyRes.getStBodyModelPath();
    }
}
