/*
 * Plain holder that pairs a numeric type with a title and reports the type through getType.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

public class SvHeadMvEntity implements ISvNewCategory {
    public int mType;
    public String mTitle;


    public SvHeadMvEntity(int type, String title) {
        mType = type;
        mTitle = title;
    }

    @Override
    public int getType() {
        return mType;
    }
}
