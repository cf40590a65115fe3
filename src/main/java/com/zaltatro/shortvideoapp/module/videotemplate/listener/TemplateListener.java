package com.zaltatro.shortvideoapp.module.videotemplate.listener;

/**
 * Callback from the template and material pages back to the record screen's tabs.
 */
public interface TemplateListener {

    /** Leaves the template/material page and goes back to the default (recording) tab. */
    void selectDefaultTab();
}
