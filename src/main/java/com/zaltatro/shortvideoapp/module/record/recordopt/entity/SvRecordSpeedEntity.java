/*
 * Describes the capture speed choices offered while recording: a source-only annotation lists the
 * int speed levels, and a static factory builds the five default options. Each entry pairs its
 * list position (speedId) with a speed level and a label, so speedId and level are not
 * interchangeable.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄速度
 */

public class SvRecordSpeedEntity {
    @Retention(RetentionPolicy.SOURCE)
    public @interface SvRecordSpeed {
        int SPEED_NORMAL = 0;//正常
        int SPEED_FOUR_TIMES = 1;//4倍
        int SPEED_DOUBLE = 2;//2倍
        int SPEED_HALF = 3;//1/2倍
        int SPEED_QUARTER = 4;//1/4倍
    }

    public int speedId;
    public String label;
    public int level;

    public SvRecordSpeedEntity() {
    }

    public static SvRecordSpeedEntity create(int id, int level, String label) {
        SvRecordSpeedEntity entity = new SvRecordSpeedEntity();
        entity.speedId = id;
        entity.level = level;
        entity.label = label;
        return entity;
    }

    /**
     * Ids run 0 to 4 from slowest to fastest, while levels follow the constant values: id 0 has
     * level 4 (quarter) and id 2 has level 0 (normal).
     */
    public static List<SvRecordSpeedEntity> getDefaultSpeeds() {
        List<SvRecordSpeedEntity> list = new ArrayList<>();
        list.add(create(0, SvRecordSpeed.SPEED_QUARTER, "极慢"));
        list.add(create(1, SvRecordSpeed.SPEED_HALF, "慢"));
        list.add(create(2, SvRecordSpeed.SPEED_NORMAL, "标准"));
        list.add(create(3, SvRecordSpeed.SPEED_DOUBLE, "快"));
        list.add(create(4, SvRecordSpeed.SPEED_FOUR_TIMES, "极快"));
        return list;
    }
}
