package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.shortvideo.media.record.STBeautyBodyCallback;

/**
 * What the recording engine reports back to the record page: here the body count found by the
 * beauty-body detection.
 */
public interface RecordStateCallback extends STBeautyBodyCallback {
}
