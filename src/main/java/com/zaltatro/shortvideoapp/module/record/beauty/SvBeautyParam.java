package com.zaltatro.shortvideoapp.module.record.beauty;

import com.sensetime.sensear.SenseArMaterialRender;

/**
 * One face beauty setting: its value runs from mMinValue to mMaxValue, shown as a progress of 0 to
 * 100. Stored as JSON, so the field names stay.
 */
public class SvBeautyParam {
    public int mId;
    public float mMinValue;
    public float mMaxValue;
    public float mCurValue;
    public String mName;
    public SenseArMaterialRender.SenseArParamType mType;

    public SvBeautyParam(int id, float defValue, float minValue, float maxValue, String name,
                         SenseArMaterialRender.SenseArParamType type) {
        mId = id;
        mCurValue = defValue;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mName = name;
        mType = type;
    }

    /** Sets the value for a progress of 0 to 100. */
    public void updateValue(int progress) {
        mCurValue = mMinValue + (mMaxValue - mMinValue) * progress / 100f;
    }

    public int getProgress() {
        if (mMaxValue == mMinValue) {
            return 0;
        }
        return Math.round((mCurValue - mMinValue) * 100f / (mMaxValue - mMinValue));
    }
}
