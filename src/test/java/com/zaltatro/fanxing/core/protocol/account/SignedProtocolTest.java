/*
 * Checks how SignedProtocol writes JSON text and what its request entities carry. Before each test
 * the application is registered with AppContext and also written by reflection into
 * AppContextHolder's static context field, so code that reads either holder finds it. Two tests
 * turn an entity into text with EntityUtils and look for the client version and device id. One
 * test checks that numbers stay unquoted. Another parses a name holding a quote and a backslash
 * back through JSONObject.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.app.Application;

import com.zaltatro.fanxing.core.protocol.AppInfo;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppDelegate;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The signed request entity: its JSON text and the client facts it carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignedProtocolTest {

    @Before
    public void appContexts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(new AppDelegate(app));
        // The field is static, so set takes a null target. setAccessible lifts the access check so
        // the field can be written from this class.
        Field context = AppContextHolder.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, app);
    }

    private static void assertCarriesClientFacts(String body) {
        // The version must be followed by a comma or a closing brace. This means it is written
        // unquoted and whole: a version of 1 would not match a body holding 12.
        assertTrue(body, Pattern.compile("\"clientver\":" + AppInfo.getVersion() + "[,}]").matcher(body).find());
        assertTrue(body, body.contains("\"mid\":\"" + AppInfo.getMid() + "\""));
    }

    @Test
    public void numbersAreWrittenUnquoted() {
        // toJsonString's output, as this expects, has no opening brace and ends with a closing
        // one. A single int entry gives "appid":2881}.
        assertEquals("\"appid\":2881}", SignedProtocol.toJsonString(Collections.singletonMap("appid", 2881)));
    }

    @Test
    public void theSignedEntityCarriesTheClientVersionAndDeviceId() throws Exception {
        // An anonymous subclass with no overrides, so buildEntity runs exactly as SignedProtocol
        // defines it.
        SignedProtocol protocol = new SignedProtocol(RuntimeEnvironment.getApplication()) {
        };
        assertCarriesClientFacts(EntityUtils.toString(protocol.buildEntity(null, null)));
    }

    @Test
    public void theLoginEntityCarriesTheClientVersionAndDeviceId() throws Exception {
        LoginProtocol2 protocol = new LoginProtocol2(RuntimeEnvironment.getApplication());
        // The arguments are 0, a millisecond timestamp and null. Only the client facts in the
        // resulting body are checked.
        assertCarriesClientFacts(EntityUtils.toString(protocol.buildLoginEntity(0L, 1700000000000L, null)));
    }

    @Test
    public void aNameWithAQuoteAndABackslashStaysOneJsonValue() throws Exception {
        String body = SignedProtocol.toJsonString(Collections.singletonMap("nickname", SignedProtocol.buildUrl("a\"b\\")));
        // The opening brace is added here because toJsonString leaves it out. The four characters
        // a, quote, b, backslash must come back unchanged, so the value written for buildUrl's
        // result stays one well-formed JSON string.
        assertEquals("a\"b\\", new JSONObject("{" + body).getString("nickname"));
    }
}
