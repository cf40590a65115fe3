package com.zaltatro.shortvideoapp.module.videotemplate.select.callback;

/**
 * Tells the material list that the kinds of the local materials have been updated.
 */
public class MaterialKindsUpdateEvent {
}
