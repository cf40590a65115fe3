/*
 * Drives the login screens in Robolectric against one MockWebServer whose dispatcher picks each
 * reply by path and logs every request as a single string of path, body, VerifyData header and
 * query. Tests type and press through the type, click and step helpers. They then poll with await,
 * which sleeps and idles the main looper so that work posted from other threads gets run.
 * Assertions read the request log through sent, the latest toast, the next started activity and
 * the stored user id. The server, the log and the password counter are static and shared across
 * tests, so the @Before method resets the log, the counter, the base URLs and the user id before
 * each test.
 */
package com.zaltatro.moe.login;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.base.FragmentContainerActivity;
import com.zaltatro.moe.login.findaccount.FindAccountAuthInfoActivity;
import com.zaltatro.moe.login.presenter.LoginRequest;
import com.zaltatro.moe.user.KGUserEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.AppConstants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in from the login screen: by SMS code (the sign-in service sends the code and logs in,
 * the app's server takes the account), by password (a refused password is shown), and binding a
 * phone after a first login. The sign-in service's hosts and the app's server are one local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Started once for the class and shut down after it. Its dispatcher, not a queue, picks each
     * reply, so any number of requests in any order gets answered.
     */
    private static final MockWebServer server = new MockWebServer();
    /**
     * One entry per request. Entries are written on the server's thread and read on the test
     * thread, hence a copy-on-write list; it is cleared before each test.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Counts password-login calls: the dispatcher refuses the first (count 1) and accepts any
     * later one (count 2 and on) as user 78.
     */
    private static final AtomicInteger passwordTries = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws IOException {
        // Set before any screen is built, so SoLoader runs in its test mode under Robolectric.
        SoLoader.setInTestMode();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // Reading the body drains it, so it is read once here and kept in the log entry.
                String body = request.getBody().readUtf8();
                // The entry joins path, body, VerifyData header and query with spaces; a missing
                // header or query is written as null. sent matches against this string.
                requests.add(path + " " + body + " " + request.getHeader("VerifyData") + " " + request.getRequestUrl().query());
                switch (path) {
                    case "/v7/send_mobile_code":
                        return json("{\"status\":1,\"error_code\":0,\"data\":{\"msg\":\"sent\",\"count\":1}}");
                    case "/v6/login_by_verifycode":
                        return json("{\"status\":1,\"error_code\":0,\"data\":{\"userid\":\"900\",\"token\":\"kgtoken\",\"nickname\":\"Kay\"}}");
                    case "/user/kg_login/":
                        return json("{\"status_code\":0,\"message\":\"\",\"data\":{\"is_bind_kg\":1,\"user_id\":\"77\",\"session\":\"s1\"}}");
                    case "/user/password_login/":
                        // With the counter reset to 0, the first call increments it to 1 and gets
                        // the refusal; the second call gets 2 and the success reply.
                        return passwordTries.incrementAndGet() > 1
                                ? json("{\"status_code\":0,\"message\":\"\",\"data\":{\"is_bind_kg\":1,\"user_id\":\"78\",\"session\":\"s2\"}}")
                                : json("{\"status_code\":100002,\"message\":\"wrong password\"}");
                    case "/user/orig_account_real_info/":
                        return json("{\"status_code\":0,\"message\":\"\",\"data\":{\"order_no\":\"o1\",\"sign\":\"s\",\"app_id\":\"a\","
                                + "\"version\":\"1\",\"verify_mod\":1,\"nonce\":\"n\",\"biz_seq_no\":\"b\",\"ticket\":\"t\",\"license\":\"\","
                                + "\"user_id\":\"u\",\"face_id\":\"f\"}}");
                    case "/v2/update_mobile":
                        return json("{\"status\":1,\"error_code\":0,\"data\":{}}");
                    // Any path not listed, such as the decode-mode address or
                    // /user/kg_mobile_bind/, gets a 404.
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // The server's root URL, ending in a slash, is used as each base address below.
        String local = server.url("/").toString();
        System.setProperty("moe.api.base.url", local);
        System.setProperty("moe.h5.base.url", local);
        System.setProperty("moe.login.user.url", local);
        System.setProperty("moe.kglogin.url", local);
        System.setProperty("moe.kguserinfo.url", local);
        System.setProperty("moe.kgupdate.url", local);
        // The decode-mode property gets its own path, which falls to the dispatcher's 404 branch.
        System.setProperty("moe.decode.mode.url", server.url("/decode-mode").toString());
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    @Before
    public void newUser() {
        // The chained assignment points both static base URLs at the server root before each test,
        // so screens built afterwards call the local server.
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
        // An empty stored user id is what the refused-password test expects to read back after the
        // refusal.
        MoeUserDao.saveUserID("");
        requests.clear();
        // Back to 0, so the next password login is refused first.
        passwordTries.set(0);
    }

    /**
     * After mobile login is chosen, step() returns the newly added step's view. The code request
     * must reach the server, and its toast must show, before login is tapped.
     */
    @Test
    public void smsCodeSentThenLoginOpensMainScreen() throws Exception {
        try (ActivityController<MoeLoginActivity> login = Robolectric.buildActivity(MoeLoginActivity.class).setup()) {
            MoeLoginActivity activity = login.get();
            click(step(activity), R.id.mobile_login_btn);
            View step = step(activity);
            type(step, R.id.phone_number, "13800138000");
            click(step, R.id.get_verification_code);
            // Waits first for the send-code request carrying the number, then for the toast that
            // its reply brings.
            await(() -> sent("/v7/send_mobile_code", "13800138000"));
            await(() -> MyApplication.getContext().getString(R.string.kg_userinfo_bind_mobile_common_tip_mobile_code_sent)
                    .equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(activity.getString(R.string.kg_userinfo_bind_mobile_common_tip_mobile_code_sent), ShadowToast.getTextOfLatestToast());

            type(step, R.id.verification_code, "123456");
            ((CheckBox) step.findViewById(R.id.protocol_checkbox_tv)).setChecked(true);
            click(step, R.id.tv_login);
            // The verify-code login and then the kg_login call, which uses the userid and token
            // from that login's reply, must both finish before the next screen starts.
            Intent main = awaitNextScreen(activity);
            assertTrue(sent("/v6/login_by_verifycode", "13800138000"));
            assertTrue(sent("/user/kg_login/", "\"kg_user_id\":\"900\"", "\"kg_token\":\"kgtoken\""));
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // 77 comes from the kg_login reply's user_id, not from the sign-in service's userid
            // 900.
            assertEquals("77", MoeUserDao.getUserID());
        }
    }

    /**
     * Two attempts on the same step: the counter makes the first one fail and the second one pass.
     */
    @Test
    public void refusedPasswordIsShownAndRightOneOpensMainScreen() throws Exception {
        try (ActivityController<MoeLoginActivity> login = Robolectric.buildActivity(MoeLoginActivity.class).setup()) {
            MoeLoginActivity activity = login.get();
            click(step(activity), R.id.passwd_login_btn);
            View step = step(activity);
            type(step, R.id.phone_number, "13800138000");
            type(step, R.id.et_password, "wrong-password");
            ((CheckBox) step.findViewById(R.id.protocol_checkbox_tv)).setChecked(true);
            click(step, R.id.tv_login);
            // The refusal's message field becomes the toast text.
            await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
            // No user id is stored after the refusal.
            assertEquals("", MoeUserDao.getUserID());

            type(step, R.id.et_password, "right-password");
            click(step, R.id.tv_login);
            // 78 is the user_id in the second password_login reply.
            assertEquals(MainActivity.class.getName(), awaitNextScreen(activity).getComponent().getClassName());
            assertEquals("78", MoeUserDao.getUserID());
        }
    }

    @Test
    public void bindPhoneSendsCodeThenBindsAndOpensMainScreen() throws Exception {
        // The stored entity supplies token kgtoken and user 900, which the update_mobile request
        // must carry.
        MoeUserDao.saveUserEntity(new KGUserEntity("", "", "1", "kgtoken", "900", "Kay"));
        // startActivty starts the screen from the application context. The started intent is then
        // taken off the application's shadow and used to build the activity, so the activity gets
        // the same extras.
        MoeLoginBindPhoneActivity.startActivty(RuntimeEnvironment.getApplication(), MoeLoginBindPhoneActivity.BIND_TYPE_REGISTER);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (ActivityController<MoeLoginBindPhoneActivity> bind = Robolectric.buildActivity(MoeLoginBindPhoneActivity.class, intent).setup()) {
            MoeLoginBindPhoneActivity activity = bind.get();
            View step = activity.getWindow().getDecorView();
            type(step, R.id.phone_number, "13800138000");
            click(step, R.id.get_verification_code);
            await(() -> sent("/v7/send_mobile_code", "13800138000"));
            assertTrue(sent("/v7/send_mobile_code", "13800138000"));

            type(step, R.id.verification_code, "123456");
            click(step, R.id.tv_bind);
            Intent main = awaitNextScreen(activity);
            // Each part may match anywhere in the log entry: body, VerifyData header or query. The
            // request log is passed as the failure message.
            assertTrue(requests.toString(), sent("/v2/update_mobile", "mobile=13800138000;code=123456", "\"userid\":\"900\""));
            // The dispatcher has no case for this path, so it was answered with 404; only that the
            // request was sent is checked.
            assertTrue(sent("/user/kg_mobile_bind/"));
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        }
    }

    @Test
    public void bindPhoneKeepsTheNumberWhileTheCodeIsReadInAnotherApp() {
        MoeUserDao.saveUserEntity(new KGUserEntity("", "", "1", "kgtoken", "900", "Kay"));
        // The intent is built by hand with the register bind type; nothing is sent to the server
        // in this test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoeLoginBindPhoneActivity.class)
                .putExtra(MoeLoginBindPhoneActivity.BIND_TYPE_KEY, MoeLoginBindPhoneActivity.BIND_TYPE_REGISTER);
        try (ActivityController<MoeLoginBindPhoneActivity> bind = Robolectric.buildActivity(MoeLoginBindPhoneActivity.class, intent).setup()) {
            View step = bind.get().getWindow().getDecorView();
            type(step, R.id.phone_number, "13800138000");
            // The same controller and the same decor view are reused, so the text read back is the
            // field's own text after the pause-to-resume cycle.
            bind.pause().stop().restart().start().resume();
            assertEquals("13800138000", ((EditText) step.findViewById(R.id.phone_number)).getText().toString());
        }
    }

    @Test
    public void passwordLoginRequestLogsInAndReportsIt() throws Exception {
        List<Integer> results = new CopyOnWriteArrayList<>();
        // Starting at 1 makes this test's only password call count as the second, so it is
        // accepted.
        passwordTries.set(1);
        // Calls LoginRequest directly, with no screen, and records the second argument of each
        // listener call.
        new LoginRequest("test", (geter, action) -> results.add(action)).passwordLogin("13800138000", "right-password");
        await(() -> !results.isEmpty());
        assertTrue(requests.toString(), sent("/user/password_login/", "13800138000"));
        // Exactly one action is reported, and its value is 2.
        assertEquals("[2]", results.toString());
        assertEquals("78", MoeUserDao.getUserID());
    }

    /** Find account: the account searched, the identity form sent, the face check refused. */
    @Test
    public void findAccountGoesUpToTheFaceCheckWhichRefuses() throws Exception {
        // Granted before any screen is built, for the face-check step at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent search;
        // Each screen is built from the intent that the previous one started and is closed by
        // try-with-resources; the search intent is kept outside the block.
        try (ActivityController<MoeLoginActivity> login = Robolectric.buildActivity(MoeLoginActivity.class).setup()) {
            View step = step(login.get());
            ((CheckBox) step.findViewById(R.id.protocol_checkbox_tv)).setChecked(true);
            click(step, R.id.find_account_tv);
            search = awaitNextScreen(login.get());
        }
        try (ActivityController<FragmentContainerActivity> searchScreen = Robolectric.buildActivity(FragmentContainerActivity.class, search).setup()) {
            View root = searchScreen.get().getWindow().getDecorView();
            type(root, R.id.find_account_et, "moe-user");
            click(root, R.id.search_account_tv);
            Intent tips = awaitNextScreen(searchScreen.get());
            try (ActivityController<FragmentContainerActivity> tipScreen = Robolectric.buildActivity(FragmentContainerActivity.class, tips).setup()) {
                click(tipScreen.get().getWindow().getDecorView(), R.id.find_account_goto_auth_tv);
                Intent auth = awaitNextScreen(tipScreen.get());
                try (ActivityController<FindAccountAuthInfoActivity> authScreen = Robolectric.buildActivity(FindAccountAuthInfoActivity.class, auth).setup()) {
                    View form = authScreen.get().getWindow().getDecorView();
                    type(form, R.id.name_et, "Li Lei");
                    type(form, R.id.id_card_et, "110101199001011234");
                    click(form, R.id.submit_btn);
                    // The face check's refusal arrives as a toast with this exact text.
                    await(() -> "人脸核身服务不可用".equals(ShadowToast.getTextOfLatestToast()));
                    assertEquals("人脸核身服务不可用", ShadowToast.getTextOfLatestToast());
                    // The identity form goes out carrying the typed id number and name.
                    assertTrue(requests.toString(), sent("/user/orig_account_real_info/", "idno=110101199001011234", "name=Li Lei"));
                    // The auth screen stays open after the refusal.
                    assertFalse(authScreen.get().isFinishing());
                }
            }
        }
    }

    /**
     * True if any logged request has exactly this path, because path plus a space must begin the
     * entry, and contains every part somewhere. For example, an entry for /user/kg_login/x fails
     * the prefix for /user/kg_login/. With no parts, any request to the path matches.
     */
    private static boolean sent(String path, String... parts) {
        for (String request : requests) {
            boolean all = request.startsWith(path + " ");
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** The login step on top: the last one the login fragment has added. */
    private static View step(MoeLoginActivity activity) {
        // Idling first runs pending fragment transactions, so the newest step is already in the
        // list. This assumes the activity's first fragment has at least one child; otherwise the
        // index lookup throws.
        ShadowLooper.idleMainLooper();
        List<Fragment> steps = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        return steps.get(steps.size() - 1).getView();
    }

    private static void click(View root, int id) {
        // Idles before the click to settle layout and fragments, and after it so that work the
        // click posts gets run. The null assert makes a wrong step fail with a plain message.
        ShadowLooper.idleMainLooper();
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(View root, int id, String text) {
        // Settles pending work first. The view must be an EditText, or the cast throws.
        ShadowLooper.idleMainLooper();
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static Intent awaitNextScreen(android.app.Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda store the intent. getNextStartedActivity removes the
        // intent from the queue, so it must be kept from the first non-null call.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // After about 5 s with no started activity, fails and shows the request log.
        assertNotNull("no screen opened; requests: " + requests, next[0]);
        return next[0];
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 polls 20 ms apart, about 5 s, idling the main looper each time. It returns
        // silently on timeout, so callers assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static MockResponse json(String body) {
        // The status stays at the default 200; only the body is set.
        return new MockResponse().setBody(body);
    }
}
