/*
 * Overrides requestInBackground to capture the JSON body instead of sending it. It then calls
 * fetchList(2, 15, null) and reads page and size back from that body.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The topic list asks for the page and the page size it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicListRequestTest {

    @Test
    public void pageSizeIsSent() {
        final JSONObject[] sent = new JSONObject[1];
        // The one-slot final array lets the anonymous subclass hand the captured body back to the
        // test method.
        new TopicListRequest(RuntimeEnvironment.getApplication()) {
            @Override
            protected void requestInBackground(boolean useFlag, String url, JSONObject json, ResponseHandler handler) {
                sent[0] = json;
            }
        }.fetchList(2, 15, null);
        // optInt returns 0 for a missing key. A body without page or size therefore fails these
        // checks rather than throwing.
        assertEquals(2, sent[0].optInt("page"));
        assertEquals(15, sent[0].optInt("size"));
    }
}
