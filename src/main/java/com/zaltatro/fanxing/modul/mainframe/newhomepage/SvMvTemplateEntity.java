package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

/**
 * One video template of the new category page's template strip ("templatelist"); opened as a
 * BeatEntity by the template editor.
 */
public class SvMvTemplateEntity extends BeatEntity {
}
