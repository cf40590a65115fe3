package com.zaltatro.shortvideo.media.common;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects a video is transcoded with: time effects, colour filter, lyric and watermark
 * overlays, background picture, template and the picture, translate and split-screen nodes.
 * hasLyric and hasWaterMark are 1 for on.
 */
public class TranscodingEffectParam {
    public ArrayList<EffectParam> effectList;
    public String filterStyle;
    public float filterStrength;
    public int hasLyric;
    public String lyricPath;
    /** Where the lyric starts against the video, in milliseconds. */
    public int offset;
    public int hasWaterMark;
    public String waterPath;
    public String waterid;
    public PictureParamNode pictureParamNode;
    public List<TranslateParamNode> translateParamNodeList;
    public List<PictureDynamicParamNode> pictureDynamicParamNodeList;
    public List<SplitScreenParamNode> splitScreenParamNodeList;
    public String templateJsonfileParentPath;
    public String templateJsonfilePath;
}
