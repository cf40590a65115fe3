/*
 * Orders ImageItem objects newest first by parsing dateModified as a long;
 * ImageFolderScanner.getFolders uses it on every folder's list.
 */
package com.zaltatro.moe.activity.choiceimage;

import com.zaltatro.framework.component.debug.KGLog;

import java.util.Comparator;

public class ImageItemDateComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        // Because the Comparator is raw, a non-ImageItem argument throws ClassCastException here.
        return compareByDate((ImageItem) object1, (ImageItem) object2);
    }

    public int compareByDate(ImageItem lhs, ImageItem rhs) {
        // Null items sort ahead of every non-null item.
        if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null && rhs != null) {
            return -1;
        } else if (lhs != null && rhs == null) {
            return 1;
        } else {

            if (KGLog.isDebug())
                KGLog.d("rhs.dateModified :" + rhs.dateModified + "  lhs.dateModified:" + lhs.dateModified);

            // An empty or non-numeric date sorts as the oldest, after every dated item.
            long rhsDataModified = 0;
            try {
                rhsDataModified = Long.valueOf(rhs.dateModified);
            } catch (Exception e) {
                if (KGLog.isDebug())
                    e.printStackTrace();

                rhsDataModified = Long.MIN_VALUE;
            }
            long lhsDataModified = 0;
            try {
                lhsDataModified = Long.valueOf(lhs.dateModified);
            } catch (Exception e) {
                lhsDataModified = Long.MIN_VALUE;
            }

            // Comparing rhs with lhs reverses the natural order: dates 120 and 95 give
            // Long.compare(95, 120) = -1, so the item dated 120 comes first.
            return Long.compare(rhsDataModified, lhsDataModified);
        }
    }

}
