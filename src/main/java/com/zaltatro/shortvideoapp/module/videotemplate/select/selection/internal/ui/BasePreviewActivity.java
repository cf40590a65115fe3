/*
 * Builds the preview screen around a ViewPager whose adapter holds one fragment per material, and
 * wires the top bar's back image and a check box made in code. The selection is the one
 * SelectionSpec holds at onCreate, so changes here act on the picker's live selection.
 * onPageSelected keeps the check box in step with the current page and resets the page being left.
 * Subclasses fill adapter and then pick the start page.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.FragmentInteractionListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.MediaSelection;
import com.zaltatro.svmontage.material.provider.select.IncapableCause;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows materials one per page. A check box in the top bar selects or deselects the page's
 * material in the running picker's selection, and a tap on a page shows or hides the top bar.
 */
public abstract class BasePreviewActivity extends BaseUIActivity
        implements FragmentInteractionListener, ViewPager.OnPageChangeListener {

    /**
     * Taken from the SelectionSpec singleton in onCreate and may be null, which subclasses and
     * toggleCurrentItem check.
     */
    protected MediaSelection selectedCollection;
    protected PreviewPagerAdapter adapter;
    protected ViewPager pager;
    /**
     * Stays -1 until the first page is selected, so the first onPageSelected has no earlier page
     * to reset.
     */
    protected int currentPosition = -1;
    private CustomTopBar topBar;
    private CheckBox checkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        selectedCollection = SelectionSpec.getInstance().selectedCollection;

        topBar = (CustomTopBar) findViewById(R.id.top_bar_layout);
        ImageView back = topBar.getTopLeftImage();
        back.setImageDrawable(getResources().getDrawable(R.drawable.dk_pub_topbat_icon_return_white_40x40));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back image goes through onBackPressed, so a subclass's result handling runs
                // for it too.
                onBackPressed();
            }
        });
        checkView = new CheckBox(this);
        topBar.getTopRightLayout().addView(checkView);
        // A click handler, not a checked-change one: the click toggles the selection, then
        // updateCheckView sets the box from the selection, so a refused item ends up unchecked.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCurrentItem();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }

    /**
     * GONE also takes the box out of the top bar's layout, not just out of sight.
     */
    protected void showCheckView(boolean show) {
        checkView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Adds the shown material to the selection, or takes it out when it is already there. */
    private void toggleCurrentItem() {
        // getMediaItem gives null for a position outside the list, for example before the pager is
        // filled, and the method then does nothing.
        MaterialItem item = adapter.getMediaItem(pager.getCurrentItem());
        if (item == null || selectedCollection == null) {
            return;
        }
        if (selectedCollection.isSelected(item)) {
            selectedCollection.deselect(item);
        } else {
            // A non-null cause means the item can't be added. A toast shows the cause, the
            // selection stays as it was, and the box is set back to unchecked.
            IncapableCause cause = selectedCollection.checkIncapable(item);
            if (cause != null) {
                IncapableCause.showToast(this, cause);
            } else {
                selectedCollection.select(item);
            }
        }
        updateCheckView(item);
    }

    private void updateCheckView(MaterialItem item) {
        checkView.setChecked(item != null && selectedCollection != null && selectedCollection.isSelected(item));
    }

    /** A tap on a page shows or hides the top bar. */
    @Override
    public void onClick() {
        topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /** The page that is left goes back to its first state: no zoom and a stopped video. */
    @Override
    public void onPageSelected(int position) {
        // FragmentPagerAdapter.instantiateItem hands back the fragment already made for that
        // position, creating it only if absent, which is how the page being left is reached.
        if (currentPosition != -1 && currentPosition != position) {
            ((PreviewItemFragment) adapter.instantiateItem(pager, currentPosition)).resetView();
        }
        updateCheckView(adapter.getMediaItem(position));
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** One {@link PreviewItemFragment} per material. */
    public static class PreviewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The pager's only data. getCount reads its size, so after addAll the caller must call
         * notifyDataSetChanged.
         */
        private final List<MaterialItem> items = new ArrayList<>();

        public PreviewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager has no fragment for the position yet, because
            // FragmentPagerAdapter keeps the fragments it made by position.
            return PreviewItemFragment.newInstance(items.get(position));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public MaterialItem getMediaItem(int position) {
            // Positions out of range give null instead of throwing.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        public void addAll(List<MaterialItem> materials) {
            // Appends only; it does not notify the pager.
            items.addAll(materials);
        }
    }
}
