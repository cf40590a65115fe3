package com.zaltatro.shortvideoapp.module.record.beauty;

/**
 * One body shaping setting. Its value runs from -1 to 1 and is shown as a progress of 0 to 100;
 * progress 50 is value 0, no effect. Stored as JSON, so the field names stay.
 */
public class SvBeautyBodyParam {
    public int mId;
    public float mCurValue;

    public static SvBeautyBodyParam build(int id, int progress) {
        SvBeautyBodyParam param = new SvBeautyBodyParam();
        param.mId = id;
        param.updateValue(progress);
        return param;
    }

    /** The value for a progress of 0 to 100. */
    public float valueOf(int progress) {
        return (progress - 50) / 50f;
    }

    public void updateValue(int progress) {
        mCurValue = valueOf(progress);
    }

    public int getProgress() {
        return Math.round(mCurValue * 50f + 50f);
    }
}
