/*
 * Groups string constants in an annotation retained only in source, so the annotation type is
 * dropped at compile time while its constants, being compile-time constants, are copied into the
 * code that reads them.
 */
package com.zaltatro.shortvideo.common.dyres;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.SOURCE)
public @interface ISvDyRes {


    String SV_DY_RES = "svdyres";
    String SV_TP_RES = "svtemplate";
    String SALT = "SALT_PLACEHOLDER";
    String FILTER = "andFilter";
    String FILTER_V2 = "andFilterV2";
    String LOOKUP = "andLookup";
    String WATERMARK = "andWatermark";
    String FONT = "andFont";
    String LOGOMARK = "andLogoMark";
    String SVEFFECT = "andSveffect";
    String SV_CANVAS_RES = "svcanvas";
    String MODEL = "andSenseAR";
    String STLIC = "andStlic";
    String STBODYMODEL = "andStBodyModel";
    String SHARE_VIP_ANIM = "andVipAnims";
    String DJ = "andDj";
    String COSTAR = "andCostar";
    String VEICON ="andVeicon";
    String VER = ".ver";
}
