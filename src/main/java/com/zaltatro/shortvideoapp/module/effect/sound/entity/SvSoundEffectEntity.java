/*
 * Plain data holder for one sound-effect option: an icon resource, a description, an effect type
 * code and a mask color resource, all public and mutable.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SvSoundEffectEntity implements ImageMarker {
    public int mIconRes;
    public String mDesc;
    public int mEffectType;
    public int mMaskColorRes;//蒙版背景

    public SvSoundEffectEntity(int iconRes, String desc, int effectType, int maskColorRes) {
        mIconRes = iconRes;
        mDesc = desc;
        mEffectType = effectType;
        mMaskColorRes = maskColorRes;
    }

    public SvSoundEffectEntity() {
    }
}
