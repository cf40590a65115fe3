/*
 * Orders materials by ascending adStartTime, comparing milliseconds with explicit branches. It is
 * a raw Comparator: other argument types throw ClassCastException, and a null adStartTime throws
 * NullPointerException.
 */
package com.sensetime.sensear.utils;

import com.sensetime.sensear.SenseArCptMaterial;

import java.util.Comparator;

public class AdStartTimeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        SenseArCptMaterial a1 = (SenseArCptMaterial) o1;
        SenseArCptMaterial a2 = (SenseArCptMaterial) o2;
        if (a1.adStartTime.getTime() > a2.adStartTime.getTime()) {
            return 1;
        } else if (a1.adStartTime.getTime() < a2.adStartTime.getTime()) {
            return -1;
        }
        return 0;
    }
}
