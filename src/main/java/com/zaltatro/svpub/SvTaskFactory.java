package com.zaltatro.svpub;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.task.TaskCreator;

/** Creates the publish tasks of one recording; the tasks read and fill its session. */
public interface SvTaskFactory extends TaskCreator {

    RecordSession getSession();

    /** Which publish flow the factory serves (0: material upload). */
    int getType();
}
