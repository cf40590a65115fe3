package com.zaltatro.apmlib.bi;

import com.zaltatro.apmlib.cscc.ipc.CsccReporter;

/**
 * Hands BI records to the statistics service.
 */
public class BiReporter {

    private static final BiReporter INSTANCE = new BiReporter();

    public static BiReporter getInstance() {
        return INSTANCE;
    }

    /** False when the service did not take the record. */
    public boolean report(BiTask task) {
        return task != null && CsccReporter.reportEntity(task.toEntity(), false);
    }
}
