package com.zaltatro.shortvideo.media.record.entity;

/**
 * One DJ material slot that the native media engine fills with its sound material. The engine
 * is not part of this build, so the slot carries no data of its own here.
 */
public class SVDJMaterailMessage {
}
