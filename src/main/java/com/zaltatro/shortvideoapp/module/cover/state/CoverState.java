package com.zaltatro.shortvideoapp.module.cover.state;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.common.presenter.PresenterService;

/**
 * What the parts of the cover screen share: the session, the chosen time window and whether the
 * preview plays or the frame strip scrolls.
 */
public interface CoverState extends PresenterService {

    RecordSession getSession();

    void setStartTime(long startTime);

    long getStartTime();

    void setEndTime(long endTime);

    long getEndTime();

    boolean isScrolling();

    void setScrolling(boolean scrolling);

    void setSelectedFrame(int frameIndex);

    boolean isPlaying();

    void setPlaying(boolean playing);
}
