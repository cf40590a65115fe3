package com.zaltatro.svpub;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

/** Holds the session that every task of the factory works on. */
public abstract class BaseSvTaskFactory implements SvTaskFactory {
    private final RecordSession session;

    public BaseSvTaskFactory(RecordSession session) {
        this.session = session;
    }

    @Override
    public RecordSession getSession() {
        return session;
    }
}
