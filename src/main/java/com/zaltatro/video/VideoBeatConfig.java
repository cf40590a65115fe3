package com.zaltatro.video;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The beat (ka dian) list that the home page last loaded, read by the sound-effect preview.
 */
public class VideoBeatConfig {

    public static final List<BeatEntity> beatList = new ArrayList<>();
}
