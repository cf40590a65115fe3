/*
 * The chosen speed comes from getSpeedList(), and getSpeedIndex() gives its position there. Time
 * limits likewise come as a list with getLimitIndex() and setLimitIndex(), beside the current
 * limit and its min and max durations. Implementations decide how each choice takes effect.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.shortvideoapp.module.record.recordopt.entity.SvRecordSpeedEntity;

import java.util.List;

/**
 * Speed and time-limit side of the record control.
 */
public interface RecordSpeedControl {

    void setSpeed(SvRecordSpeedEntity entity);

    SvRecordSpeedEntity getSpeed();

    /**
     * Position of {@link #getSpeed()} in {@link #getSpeedList()}.
     */
    int getSpeedIndex();

    List<SvRecordSpeedEntity> getSpeedList();

    void setTimeLimit(SvRecordTimeLimit limit);

    SvRecordTimeLimit getTimeLimit();

    int getMinDuration();

    int getMaxDuration();

    List<SvRecordTimeLimit> getTimeLimits();

    int getLimitIndex();

    void setLimitIndex(int index);

    boolean isLimitChangeable();
}
