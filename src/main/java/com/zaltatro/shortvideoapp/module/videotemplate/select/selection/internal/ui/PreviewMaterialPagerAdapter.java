/*
 * Supplies one PreviewMaterialFragment page per audio segment, each built from its segment and the
 * shared audio. Segments are only ever appended through addSegments. Each time the pager sets its
 * primary page, the position is forwarded to an optional listener.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.PreviewMaterialFragment;

import java.util.ArrayList;
import java.util.List;

public class PreviewMaterialPagerAdapter extends FragmentPagerAdapter {

    private final AudioEntity audio;
    private final FragmentManager fragmentManager;
    private OnPageSelectedListener pageListener;
    /**
     * The index in this list is the page position.
     */
    private ArrayList<AudioSegementEntity> segments = new ArrayList<>();

    public PreviewMaterialPagerAdapter(AudioEntity audio, FragmentManager fm, OnPageSelectedListener pageListener) {
        super(fm);
        this.audio = audio;
        this.fragmentManager = fm;
        this.pageListener = pageListener;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment with the page's tag exists yet.
        return PreviewMaterialFragment.newInstance(segments.get(position), audio);
    }

    @Override
    public int getCount() {
        return segments.size();
    }

    // FragmentPagerAdapter tags its fragments as "android:switcher:<viewId>:<itemId>"
    public Fragment getFragmentAt(int position) {
        // getItemId defaults to the position, so page 2 is looked up as "android:switcher:" plus
        // the pager id plus ":2".
        String name = "android:switcher:" + R.id.pager + ":" + getItemId(position);
        // Returns null when that page has not been created yet. The ViewPager's id must be
        // R.id.pager for the tag to match.
        return fragmentManager.findFragmentByTag(name);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem on each populate pass, so the listener can receive the
        // same position more than once.
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    public void addSegments(List<AudioSegementEntity> segments) {
        // New segments go after the existing ones, so pages already created keep their positions.
        this.segments.addAll(segments);
    }

    interface OnPageSelectedListener {
        void onPageSelected(int position);
    }
}
