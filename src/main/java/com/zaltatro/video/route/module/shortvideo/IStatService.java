package com.zaltatro.video.route.module.shortvideo;

/**
 * Takes the statistics the edit screen reports.
 */
public interface IStatService {

    /** The time spent on the edit screen, in milliseconds. */
    void onEditDuration(long costTime);
}
