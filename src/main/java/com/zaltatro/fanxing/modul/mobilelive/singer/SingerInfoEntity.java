package com.zaltatro.fanxing.modul.mobilelive.singer;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * The singer profile attached to a guest user's info; no field of it is read yet.
 */
public class SingerInfoEntity implements ImageMarker {
}
