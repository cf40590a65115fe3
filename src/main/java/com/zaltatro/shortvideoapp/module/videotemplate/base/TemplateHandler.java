package com.zaltatro.shortvideoapp.module.videotemplate.base;

/**
 * The part of a beat template screen that loads and previews the beats; its host keeps it as
 * the screen's handler.
 */
public interface TemplateHandler {
}
