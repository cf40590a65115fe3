package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;

import java.util.List;

/**
 * The recorder's length limit: the choices, the chosen one and the bounds it sets.
 */
public interface TimeLimitController {
    void setTimeLimit(SvRecordTimeLimit timeLimit);

    SvRecordTimeLimit getTimeLimit();

    int getMinDurationMs();

    int getMaxDurationMs();

    List<SvRecordTimeLimit> getTimeLimits();

    int getLimitIndex();

    void setLimitIndex(int limitIndex);

    /** Whether the length limit applies (and its tip is shown). */
    boolean isLengthLimited();
}
