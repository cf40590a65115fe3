/*
 * Checks that a multi-show creator delegate, once destroyed, writes no local path into its entity
 * when that entity's video later turns up in the player's cache. The test binds an entity with a
 * link and destroys the delegate. It then creates an empty file in the player's cache directory
 * named after the link's MD5, and registers another progress listener for the same link. Finally
 * it idles the main looper so pending callbacks run, and entity.localPath must still be null.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.svplayer.SVPlayerEntry;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;
import com.zaltatro.svplayer.videocache.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The creator's video of a multi-show item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiShowCreatorDelegateTest {

    @Test
    public void aDestroyedDelegateHearsNoMoreDownloadProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app context and the player are initialised before any delegate or proxy is used.
        AppContext.init(new AppDelegate(app));
        SVPlayerEntry.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiShowCreatorDelegate delegate = new MultiShowCreatorDelegate(activity, false);
        // The item layout is inflated without a parent and handed to the delegate before bindData.
        delegate.attachView(LayoutInflater.from(activity).inflate(R.layout.sv_multi_show_play_item_layout, null));
        SVMultiShowVideoEntity entity = new SVMultiShowVideoEntity();
        entity.link = "http://video.example/creator.mp4";
        delegate.bindData(entity);
        delegate.onDestroy();

        // The download completes after the item is gone.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(entity.link.getBytes("UTF-8"));
        // The name is the 32-digit lowercase hex of the link's MD5, plus .mp4. %032x keeps the
        // leading zeros that BigInteger's own hex form would drop. createNewFile leaves the file
        // empty.
        new File(StorageUtils.getIndividualCacheDirectory(app), String.format("%032x", new BigInteger(1, md5)) + ".mp4").createNewFile();
        // A listener for the same link, registered after the file exists. It ignores progress
        // itself, and the destroyed delegate must not react to whatever this registration sets
        // off.
        MediaDownload.getProxy().registerProgressListener(new DownLoadProgressListener() {
            @Override
            public void onProgress(String url, int percent, float speed) {
            }
        }, entity.link);
        // Runs every task posted to the main looper, so any callback aimed at the delegate has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // null means nothing wrote a path into the entity after the delegate was destroyed.
        assertNull(entity.localPath);
    }
}
