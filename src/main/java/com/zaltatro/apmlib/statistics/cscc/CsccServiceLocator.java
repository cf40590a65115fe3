/*
 * Hands out one in-process reporting service, made on the first call, that keeps the reported
 * records in a memory list. At MAX_PENDING records each new one pushes out the oldest, and a batch
 * report is queued through the single-record path one entry at a time.
 */
package com.zaltatro.apmlib.statistics.cscc;

import com.zaltatro.apmlib.cscc.ipc.ICsccManagerService;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the statistics reporting service. The service runs in this process: it keeps the records
 * reported to it, up to {@link #MAX_PENDING}, the oldest going first.
 */
public class CsccServiceLocator {

    public static final int MAX_PENDING = 500;

    private static LocalService service;

    public static synchronized ICsccManagerService getService() {
        if (service == null) {
            service = new LocalService();
        }
        return service;
    }

    private static class LocalService extends ICsccManagerService.CsccServiceStub {
        private final List<CsccEntity> pending = new ArrayList<>();

        @Override
        public synchronized boolean reportEntity(CsccEntity entity, boolean uploadImmediate) {
            if (entity == null) {
                return false;
            }
            // Removing index 0 before adding keeps the size at 500, so the 501st record drops the
            // first.
            if (pending.size() >= MAX_PENDING) {
                pending.remove(0);
            }
            pending.add(entity);
            return true;
        }

        @Override
        public synchronized boolean reportEntities(List<CsccEntity> entities) {
            // A null list gives false and an empty one true; a null entry makes the result false
            // while the other entries are still queued.
            boolean all = entities != null;
            if (entities != null) {
                for (CsccEntity entity : entities) {
                    all &= reportEntity(entity, false);
                }
            }
            return all;
        }
    }
}
