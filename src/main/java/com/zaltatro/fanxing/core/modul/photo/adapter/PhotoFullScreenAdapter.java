/*
 * Backs a ViewPager with one page per photo held in its own list. setData fills that list and
 * notifies the pager, which then calls instantiateItem to build an image view for a position and
 * destroyItem to drop it. The page object handed back to the pager is the view itself, and
 * isViewFromObject and destroyItem both rely on that.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

/** The pages of the full-screen photo viewer: each photo whole, centred on the screen. */
public class PhotoFullScreenAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Holds its own copy of the photo references, so later changes to the caller's list reach the
     * pager only through another setData.
     */
    private final List<PhotoInfo> data = new ArrayList<>();

    public PhotoFullScreenAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PhotoInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SVFrescoImageView image = new SVFrescoImageView(context);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        String url = data.get(position).url;
        if (url != null) {
            image.setImageURI(Uri.parse(url));
        }
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the added view as the page object.
        container.removeView((View) object);
    }

    /** Pages are rebuilt after a change, so a deleted photo's page goes away. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
