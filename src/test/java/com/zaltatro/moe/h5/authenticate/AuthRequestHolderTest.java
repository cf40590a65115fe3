/*
 * Checks that AuthRequestHolder keeps the listener of the last screen that set one when an earlier
 * screen is destroyed. Two lifecycles are moved to CREATED, each registers its own listener, and
 * then only the first is destroyed. Listeners are separate dynamic proxies, so assertSame can tell
 * them apart.
 */
package com.zaltatro.moe.h5.authenticate;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import com.zaltatro.moe.h5.authenticate.a.AuthRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertSame;

/** The listener the authentication page reports to, held for the screen that set it last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthRequestHolderTest {

    /**
     * A single owner serves every registry; its null lifecycle is never used.
     */
    private static final LifecycleOwner OWNER = () -> null;

    @Test
    public void destroyingTheFirstScreenKeepsTheSecondScreensListener() {
        LifecycleRegistry first = created();
        LifecycleRegistry second = created();
        AuthRequestListener secondListener = listener();
        AuthRequestHolder.setRequestListener(listener(), first);
        AuthRequestHolder.setRequestListener(secondListener, second);

        // Only the first screen ends; the second stays created, so its listener must still be the
        // one held.
        first.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);

        assertSame(secondListener, AuthRequestHolder.getRequestListener());
    }

    private static LifecycleRegistry created() {
        // A registry moved to CREATED stands in for a live screen without building an activity.
        LifecycleRegistry lifecycle = new LifecycleRegistry(OWNER);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        return lifecycle;
    }

    private static AuthRequestListener listener() {
        // Each call makes a new proxy whose methods all do nothing and return null, so any two
        // listeners are different objects.
        return (AuthRequestListener) Proxy.newProxyInstance(AuthRequestListener.class.getClassLoader(),
                new Class<?>[]{AuthRequestListener.class}, (proxy, method, args) -> null);
    }
}
