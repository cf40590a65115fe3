/*
 * Checks that the shoot work list adapter gives a video post with no images a sized row on its
 * first bind. One post is bound in a RecyclerView that is measured and laid out at 1080x1920 px.
 * The cover view must then already have a positive height, and the row must be exactly 85 dp
 * taller than the cover.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.community.entity.Post;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shoot square's two-column list of works.
 */
@RunWith(RobolectricTestRunner.class)
public class ShootWorkListAdapterTest {

    @BeforeClass
    public static void noNativeLibraries() {
        // Puts SoLoader in test mode for the whole class, so no native library is loaded while the
        // adapter's views are inflated.
        SoLoader.setInTestMode();
    }

    @Test
    public void aVideoPostWithoutImagesHasRoomForItsCoverOnTheFirstBind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The post is type 4 and has one "videos" entry with a "100x150" size and no "images"
        // array, which is the case under test.
        Post post = new Gson().fromJson("{\"post_id\":1,\"type\":4,\"title\":\"v\",\"user\":{\"user_id\":\"9\",\"nickname\":\"m\"},"
                + "\"videos\":[{\"cover_url\":\"http://127.0.0.1:9/c.jpg\",\"hash\":\"h\",\"size\":\"100x150\"}]}", Post.class);
        list.setAdapter(new ShootWorkListAdapter(new SourcePath() {
            @Override
            public String getSourcePath() {
                return "test";
            }

            @Override
            public String getOtherName() {
                return "";
            }
        }, new ArrayList<>(Collections.singletonList(post))));
        // An exact measure followed by a layout makes the RecyclerView create and bind its first
        // row right away, with no drawing pass, so the heights can be read at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View row = list.getChildAt(0);
        int coverHeight = row.findViewById(R.id.avatar_layout).getLayoutParams().height;
        assertTrue(String.valueOf(coverHeight), coverHeight > 0);
        // The expected row height is the cover's height plus 85 dp, converted to pixels by
        // DimenUtils.dpToPx at the activity's density.
        assertEquals(coverHeight + DimenUtils.dpToPx(activity, 85.0F), row.getLayoutParams().height);
    }
}
