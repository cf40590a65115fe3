/*
 * Stand-in: the edit player's effect settings go to the native GL effect engine, which is not
 * rebuilt here. This class keeps the current settings, so the screens that set them can run.
 */
package com.zaltatro.shortvideo.media.api.player;

import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;

public class EditEffectWrapper {

    private int mTimeEffect;
    private String mFilterPath;
    private float mFilterStrength;
    private PictureParamNode mPictureParam;
    private String mTemplatePath;
    private String mTemplateJsonPath;

    public void setTimeEffect(int effect) {
        mTimeEffect = effect;
    }

    /** One filter, or none for a null path. */
    public void filterSetOnlyOne(String filterPath, float strength) {
        mFilterPath = filterPath;
        mFilterStrength = strength;
    }

    /**
     * Two filters blended while swiping between them; the one with the larger weight is kept as
     * the current filter.
     */
    public void filterSwitch(String firstPath, float firstStrength, String secondPath, float secondStrength, float secondWeight) {
        if (secondWeight > 0.5f) {
            filterSetOnlyOne(secondPath, secondStrength);
        } else {
            filterSetOnlyOne(firstPath, firstStrength);
        }
    }

    public void setPictureParam(PictureParamNode param) {
        mPictureParam = param;
    }

    public void setTemplateJsonfilePath(String templatePath, String jsonPath) {
        mTemplatePath = templatePath;
        mTemplateJsonPath = jsonPath;
    }
}
