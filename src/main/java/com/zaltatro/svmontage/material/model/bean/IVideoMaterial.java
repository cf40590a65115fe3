package com.zaltatro.svmontage.material.model.bean;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * An item of a material list response.
 */
public interface IVideoMaterial extends ImageMarker {
}
