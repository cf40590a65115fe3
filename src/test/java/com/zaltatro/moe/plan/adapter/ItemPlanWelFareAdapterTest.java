/*
 * Builds an ItemPlanWelFareAdapter over three images with a limit of 3 in a horizontal
 * RecyclerView under Robolectric. It then deletes the third image through its row's delete button
 * and checks the rows that result. Layout is forced by hand before and after the click, since rows
 * and holders exist only after a measure and layout pass.
 */
package com.zaltatro.moe.plan.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.MoeImageFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * A reward's picked images.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemPlanWelFareAdapterTest {

    @BeforeClass
    public static void noNativeLibraries() {
        // Set once before the class's tests run, ahead of any activity or view they build.
        SoLoader.setInTestMode();
    }

    @Test
    public void deletingFromAFullListShowsTheAddButtonAndTheImagesLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        MoeImageFile a = new MoeImageFile("/a.jpg");
        MoeImageFile b = new MoeImageFile("/b.jpg");
        // Copied into an ArrayList so the list can change size; a bare Arrays.asList list is
        // fixed-size.
        ArrayList<MoeImageFile> images = new ArrayList<>(Arrays.asList(a, b, new MoeImageFile("/c.jpg")));
        // The last argument, 3, equals the image count, so the list starts full.
        list.setAdapter(new ItemPlanWelFareAdapter(null, 0, new SourcePath() {
            @Override
            public String getSourcePath() {
                return "test";
            }

            @Override
            public String getOtherName() {
                return "";
            }
        }, images, 3));
        layout(list);

        // Child 2 is the third laid-out row; once its image is deleted, only a and b may remain.
        list.getChildAt(2).findViewById(R.id.plan_welfare_del_img).performClick();
        layout(list);

        // Now below the limit of 3, position 0 holds the add item and the two images left follow
        // it in order.
        assertEquals(ItemPlanWelFareAdapter.ITEM_ADD, list.findViewHolderForAdapterPosition(0).getItemViewType());
        assertEquals(a, ((TempletBaseVH) list.findViewHolderForAdapterPosition(1)).data);
        assertEquals(b, ((TempletBaseVH) list.findViewHolderForAdapterPosition(2)).data);
    }

    /**
     * Measures exactly 1080x600 px and lays out, so the RecyclerView binds its visible rows; it is
     * called again after each change so child views and holders match the data.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
    }
}
