package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.ArrayList;

/**
 * Audio settings of a transcode: the accompaniment PCM, the two volumes and the sound effects.
 */
public class AudioProcessParam {
    public String accompanyPCMPath;
    public int recordVolume;
    public int accVolume;
    public ArrayList<EffectParam> effectList;
}
