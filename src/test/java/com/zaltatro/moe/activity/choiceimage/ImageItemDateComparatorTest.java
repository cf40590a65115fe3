/*
 * Checks ImageItemDateComparator on items that carry only an id and a modification-date string.
 * Two items with empty dates compare as equal, and sorting puts the larger date value first and
 * the undated items after both dated ones.
 */
package com.zaltatro.moe.activity.choiceimage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The picker's images sort newest first, those without a date last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageItemDateComparatorTest {

    private static ImageItem item(String id, String dateModified) {
        ImageItem item = new ImageItem();
        item.imageId = id;
        item.dateModified = dateModified;
        return item;
    }

    @Test
    public void undatedImagesCompareEqualAndSortLast() {
        ImageItem a = item("a", "");
        ImageItem b = item("b", "");
        ImageItemDateComparator comparator = new ImageItemDateComparator();
        assertEquals(0, comparator.compare(a, b));

        // The undated items sit first and third, so the sort has to move them behind the two dated
        // ones; only the first two places are checked.
        List<ImageItem> items = new ArrayList<>(Arrays.asList(a, item("old", "100"), b, item("new", "200")));
        Collections.sort(items, comparator);
        assertEquals("new", items.get(0).imageId);
        assertEquals("old", items.get(1).imageId);
    }
}
