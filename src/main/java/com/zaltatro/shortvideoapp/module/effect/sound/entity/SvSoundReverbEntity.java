/*
 * Plain data holder for one reverb option, with an icon, a description and an effect type, plus a
 * mutable isSelect flag that the constructor leaves false.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SvSoundReverbEntity implements ImageMarker {
    public int mIconRes;
    public String mDesc;
    public int mEffectType;
    public boolean isSelect;


    public SvSoundReverbEntity(int iconRes, String desc, int effectType) {
        mIconRes = iconRes;
        mDesc = desc;
        mEffectType = effectType;
    }

    public SvSoundReverbEntity() {
    }
}
