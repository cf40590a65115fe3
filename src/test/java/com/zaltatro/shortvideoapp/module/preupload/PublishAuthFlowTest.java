/*
 * Checks that publishing as a logged-in user with real-name checks enabled asks for the user's
 * real-name info before reporting success. The test sets a user id and a config JSON flag, swaps
 * the flow's private authApi for a stub that records the id it is asked about, and clicks publish.
 * Teardown resets the user id and the config JSON, which are kept in shared static state.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.app.Application;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.realname.RealNameInfoProtocol;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The checks run before a video is published.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublishAuthFlowTest {

    @After
    public void logOut() throws Exception {
        // Restores the logged-out id 0 and drops the config JSON, so later tests do not see them.
        UserInfoManager.setUserId(0);
        set(RecordController.getInstance().getConfig(), "json", null);
    }

    @Test
    public void aLoggedInPublishAsksForTheRealNameFirst() throws Exception {
        UserInfoManager.setUserId(7);
        set(RecordController.getInstance().getConfig(), "json", new JSONObject("{\"enableRealAuth\":true}"));
        final List<String> calls = new ArrayList<>();
        PublishAuthFlow flow = new PublishAuthFlow(RuntimeEnvironment.getApplication(), new PublishAuthFlow.OnAuthPassedListener() {
            @Override
            public void onAuthPassed() {
                calls.add("passed");
            }
        });
        set(flow, "authApi", new RealNameInfoProtocol(null) {
            @Override
            public void fetchRealNameInfo(long kuGouId, FxProtocolClient.ResponseHandler handler) {
                calls.add("realName " + kuGouId);
            }
        });

        flow.onPublishClick();

        // Expects only the real-name request for id 7 and no "passed", since the check has not
        // answered.
        assertEquals("[realName 7]", calls.toString());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Looks up the field on the target's runtime class only, so a field declared in a
        // superclass is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
