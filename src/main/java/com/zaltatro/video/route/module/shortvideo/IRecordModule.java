package com.zaltatro.video.route.module.shortvideo;

/**
 * The record module, which owns the edit core of the current record session: the edit screen
 * resumes, pauses and releases it with its own life cycle, and cancels the edit on exit.
 */
public interface IRecordModule {

    void resumeEditCore();

    void pauseEditCore();

    void releaseEditCore(boolean keepSession);

    void cancelEdit();
}
