package com.zaltatro.shortvideo.media.effect.dyres;

/**
 * Where the downloaded (dynamic) resources of each kind are kept; registered with
 * {@link SvResManager}.
 */
public interface IDyRes {

    String getWatermarkDir();

    String getLookupDir();

    String getCostarDir();

    String getStLicencePath();

    String getStArModelPath();

    String getStBodyModelPath();

    String getDjAudioDir();

    String getSvEffectDir();

    String getTempRootPath();
}
