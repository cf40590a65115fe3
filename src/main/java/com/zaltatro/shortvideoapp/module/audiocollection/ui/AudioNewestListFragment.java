package com.zaltatro.shortvideoapp.module.audiocollection.ui;

/**
 * 音乐聚合页的"最新"页：the same list as {@link AudioHotListFragment}, newest first.
 */
public class AudioNewestListFragment extends AudioHotListFragment {

    /** The "order" the request sends: 1 by publish time. */
    @Override
    protected int getOrder() {
        return 1;
    }
}
