/*
 * Parses a reply that holds only a videos array of two entries, and checks that both reach the
 * entity in order.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The new category page's reply: each of its lists reaches the entity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SvNewCategoryEntityTest {

    @Test
    public void videosAreParsed() throws Exception {
        // No other lists are present, so parse must cope with their keys being absent rather than
        // throwing.
        SvNewCategoryEntity entity = SvNewCategoryEntity.parse(new JSONObject(
                "{\"videos\":[{\"id\":\"v1\",\"title\":\"first\"},{\"id\":\"v2\",\"title\":\"second\"}]}"));
        assertEquals(2, entity.videos.size());
        // Index 1 holds the second entry, so v2 there confirms that order is kept.
        assertEquals("v2", entity.videos.get(1).id);
    }
}
