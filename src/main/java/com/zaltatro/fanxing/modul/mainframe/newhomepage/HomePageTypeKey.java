/*
 * Value key made of a section type, a column count and a row index. Two keys are equal only when
 * all three ints match, and the hash is built from the same three fields, so equal keys land in
 * the same bucket of a hash-based map or set.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.fanxing.core.common.utils.ListUtils;

public class HomePageTypeKey implements ISvHomePageType {
    public int sectionType;
    public int columnCount;
    public int rowIndex;

    public HomePageTypeKey(int type, int rowIndex, int columnCount) {
        sectionType = type;
        this.columnCount = columnCount;
        this.rowIndex = rowIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomePageTypeKey that = (HomePageTypeKey) o;

        if (sectionType != that.sectionType) return false;
        if (columnCount != that.columnCount) return false;
        return rowIndex == that.rowIndex;

    }

    @Override
    public int hashCode() {
        return ListUtils.hashOf(sectionType, columnCount, rowIndex);
    }
}
