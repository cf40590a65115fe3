/*
 * Forwards one entity to the service found by CsccServiceLocator and returns that service's
 * answer. Any exception, whether from locating the service or from the call, is caught and
 * reported as false, and the stack trace is printed only in debug mode.
 */
package com.zaltatro.apmlib.cscc.ipc;

import com.zaltatro.apmlib.ApmDebug;
import com.zaltatro.apmlib.statistics.cscc.CsccServiceLocator;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

public class CsccReporter {

    private static ICsccManagerService getCsccService() throws Exception {
        return CsccServiceLocator.getService();
    }

    public static boolean reportEntity(CsccEntity entity, boolean uploadImmediate) {
        try {
            return getCsccService().reportEntity(entity, uploadImmediate);
        } catch (Exception e) {
            if (ApmDebug.debug) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
