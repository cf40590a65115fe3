// Stand-in for the native edit engine's core.
package com.zaltatro.shortvideoapp.module.videoedit.route;

import com.zaltatro.video.route.module.shortvideo.IEditModule;
import com.zaltatro.video.route.module.shortvideo.IRecordModule;

/**
 * The edit core's life cycle as the edit screen drives it, registered as "EditModule" and
 * "RecordModule". Plain stand-in: the native editing engine is not part of this build, so the
 * core only keeps its state (loaded, prepared, running, paused, released, cancelled).
 */
public class EditCoreModule implements IEditModule, IRecordModule {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_RUNNING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_RELEASED = 5;
    public static final int STATE_CANCELLED = 6;

    private static final EditCoreModule INSTANCE = new EditCoreModule();

    private volatile int state = STATE_IDLE;
    private volatile boolean sessionKept;

    public static EditCoreModule getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }

    /** Whether the last release kept the record session for later use. */
    public boolean isSessionKept() {
        return sessionKept;
    }

    @Override
    public synchronized void preload() {
        if (state == STATE_IDLE || state == STATE_RELEASED || state == STATE_CANCELLED) {
            state = STATE_LOADED;
        }
    }

    @Override
    public synchronized void prepare() {
        preload();
        if (state == STATE_LOADED) {
            state = STATE_PREPARED;
        }
    }

    @Override
    public synchronized void resumeEditCore() {
        if (state == STATE_PREPARED || state == STATE_PAUSED) {
            state = STATE_RUNNING;
        }
    }

    @Override
    public synchronized void pauseEditCore() {
        if (state == STATE_RUNNING) {
            state = STATE_PAUSED;
        }
    }

    @Override
    public synchronized void releaseEditCore(boolean keepSession) {
        if (state != STATE_CANCELLED) {
            state = STATE_RELEASED;
        }
        sessionKept = keepSession;
    }

    @Override
    public synchronized void cancelEdit() {
        state = STATE_CANCELLED;
        sessionKept = false;
    }
}
