/*
 * A PagerAdapter that builds one VideoTemplatePagerView per BeatEntity, sized by setItemSize and
 * tagged by position. setBeats replaces the adapter's own copy of the list and refreshes the
 * pager. destroyItem removes the page view, and its detach releases the page's preview objects.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoTemplatePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * The adapter's own list, filled by copying in setBeats, so getCount and instantiateItem read
     * only this copy.
     */
    private List<BeatEntity> beats = new ArrayList<>();
    /**
     * Stays 0, as does itemHeight, until setItemSize is called, so pages built earlier get a 0x0
     * size.
     */
    private int itemWidth;
    private int itemHeight;

    private int controllerMode;
    private int viewMode;

    public VideoTemplatePagerAdapter(Context context, int controllerMode, int viewMode) {
        this.context = context;
        this.controllerMode = controllerMode;
        this.viewMode = viewMode;
    }

    /**
     * Builds the tag set on each page so a page can be found from its position, e.g. 3 gives
     * "select3".
     */
    public static String tagForPosition(int position) {
        return "select"+position;
    }

    @Override
    public int getCount() {
        return beats.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the right
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BeatEntity beat = beats.get(position);
        VideoTemplatePagerView pagerView = new VideoTemplatePagerView(container.getContext(), viewMode);
        pagerView.setRadius(10.3f);
        pagerView.setSize(itemWidth, itemHeight);
        // This second call forwards the same size to the page's delegate as its container
        // dimensions, separately from the layout size set above.
        pagerView.setItemSize(itemWidth, itemHeight);

        pagerView.bindBeat(beat, position);
        pagerView.setTag(tagForPosition(position));
        // Each new page's controller gets the adapter-wide controllerMode as its record type.
        pagerView.getController().setRecordType(controllerMode);
        container.addView(pagerView);
        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void setBeats(List<BeatEntity> beats) {
        this.beats.clear();
        this.beats.addAll(beats);
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so only pages instantiated after this call pick up the new size.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }
}
