/*
 * Drives CachedResponseHandler through four steps in order: a success that is stored, a failure
 * that finds that reply, a failure on an unknown key, and a success with caching turned off.
 * Recorder stands in for the wrapped handler. It keeps the last content, whether that content came
 * from the cache, and the fail code. All four steps share one disk cache, opened by constructing
 * an FxProtocolClient. The second step depends on the first having stored under the same key.
 */
package com.zaltatro.fanxing.core.protocol.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The protocol cache: a successful reply is stored under the handler's key, and a failed request
 * hands the stored reply on, marked as coming from the cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachedResponseHandlerTest {

    /**
     * Records what the wrapped handler is told. Each field stays null or false until its callback
     * sets it, so an untouched field shows that a callback never came.
     */
    private static class Recorder extends FxProtocolClient.ResponseHandler {
        String content;
        boolean contentFromCache;
        Integer failCode;

        @Override
        public void onNetworkError() {
        }

        @Override
        public void onFail(Integer code, String msg) {
            failCode = code;
        }

        @Override
        public void onSuccess(String response) {
            content = response;
            // isFromCache is read inside onSuccess, at the moment the wrapping handler delivers
            // the content.
            contentFromCache = isFromCache();
        }
    }

    private static void openCache() {
        // The client opens the shared disk cache for the application, as every protocol does.
        new FxProtocolClient(RuntimeEnvironment.getApplication());
    }

    @Test
    public void replyIsStoredAndServedWhenARequestFails() {
        openCache();
        Recorder first = new Recorder();
        // The true flag enables caching for this key; the last step passes false to disable it.
        new CachedResponseHandler(first, "test_page_key", true).onSuccess("{\"page\":1}");
        // Runs the work posted to the main looper before the checks, so anything the handler
        // posted there has been delivered.
        ShadowLooper.idleMainLooper();
        assertEquals("{\"page\":1}", first.content);
        assertFalse(first.contentFromCache);

        Recorder second = new Recorder();
        CachedResponseHandler handler = new CachedResponseHandler(second, "test_page_key", true);
        // Same key as the first step, so the reply stored there is found. Both the fail code and
        // the cached content reach the recorder, and the content is marked as coming from the
        // cache.
        handler.onFail(500, "server error");
        assertEquals(Integer.valueOf(500), second.failCode);
        assertEquals("{\"page\":1}", second.content);
        assertTrue(second.contentFromCache);

        Recorder missing = new Recorder();
        // Nothing was stored under this key, so only the fail code arrives and content stays null.
        new CachedResponseHandler(missing, "test_missing_key", true).onFail(500, "server error");
        assertEquals(Integer.valueOf(500), missing.failCode);
        assertNull(missing.content);

        new CachedResponseHandler(new Recorder(), "test_disabled_key", false).onSuccess("{\"page\":2}");
        ShadowLooper.idleMainLooper();
        // A handler built with false stores nothing, so the cache has no entry for its key even
        // after the looper has run.
        assertNull(FxProtocolClient.getCache("test_disabled_key"));
    }
}
