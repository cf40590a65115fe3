/*
 * Checks that the media scanner presenters call onDataLoaded on a live view. A dynamic proxy
 * stands in for the view and records each loaded argument. A basic presenter is given one cached
 * media entity. A UGC presenter is run with storage permission refused, after the holder's static
 * app context has been set.
 */
package com.zaltatro.shortvideoapp.module.ugc.media;

import android.app.Application;

import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A media scanner asked to load while its view is alive hands the view its media. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaScannerPresenterTest {

    /** An alive view without storage permission that records each onDataLoaded call. */
    @SuppressWarnings("unchecked")
    private static <K> MediaScannerContract.MediaScannerView<K> aliveView(final List<Object> loaded) {
        // Both presenter types share this one proxy, typed by K.
        return (MediaScannerContract.MediaScannerView<K>) Proxy.newProxyInstance(
                MediaScannerPresenterTest.class.getClassLoader(),
                new Class[]{MediaScannerContract.MediaScannerView.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("onDataLoaded")) {
                            // Keeps the second argument, the loaded data, so each call adds one
                            // entry.
                            loaded.add(args[1]);
                        }
                        if (method.getReturnType() == boolean.class) {
                            // Only isAlive answers true; every other boolean method, such as a
                            // permission check, answers false.
                            return method.getName().equals("isAlive");
                        }
                        // A non-boolean primitive return would throw NullPointerException here, so
                        // the presenters must call no such view method.
                        return null;
                    }
                });
    }

    @Test
    public void basicScannerGivesAliveViewItsCachedMedia() {
        List<Object> loaded = new ArrayList<>();
        BasicMediaScannerPresenter presenter = new BasicMediaScannerPresenter(
                MediaScannerPresenterTest.<SvUgcMediaEntity>aliveView(loaded), null);
        // Seeds the presenter's cache directly, so loading has something to deliver without a
        // scan.
        presenter.allMedia.add(new SvUgcMediaEntity());
        // One call with the seeded entity gives one recorded entry.
        presenter.loadMedia(false);
        assertEquals(1, loaded.size());
    }

    @Test
    public void ugcScannerWithoutPermissionStillAnswersAliveView() throws Exception {
        Field context = AppContextHolder.class.getDeclaredField("context");
        context.setAccessible(true);
        // The field is static, so null is passed as the target; it is set before the presenter is
        // built.
        context.set(null, RuntimeEnvironment.getApplication());
        List<Object> loaded = new ArrayList<>();
        new UgcMediaScannerPresenter(MediaScannerPresenterTest.<AudioEntity>aliveView(loaded), null)
                .loadMedia(true);
        // Even without permission, the view is answered exactly once.
        assertEquals(1, loaded.size());
    }
}
