/*
 * Feeds a banner gallery from a list shared with its owner. It fakes an endless strip by reporting
 * a very large count once there are two or more banners, and maps each virtual position back to a
 * real index with a modulo. getView reuses or inflates a banner cell, then sets its title and
 * image from the mapped entity.
 */
package com.zaltatro.fanxing.category;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

import java.util.List;

/**
 * Adapter for the topic banner gallery
 */
public class TopicBannerAdapter extends BaseAdapter {
    /**
     * Held by reference, so edits made by the owner appear after notifyDataSetChanged.
     */
    private List<TopicBannerEntity> entities;

    @Override
    public Object getItem(int position) {
        return getRealEntity(position);
    }

    public TopicBannerAdapter(List<TopicBannerEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getCount() {
        // Zero or one banner is shown as is; two or more give 100000 virtual positions.
        if (entities.size() <= 1) {
            return entities.size();
        } else {
            return 100000;
        }

    }

    public TopicBannerEntity getEntity(int position) {
        // Takes a real index, not a gallery position, and does no mapping.
        return entities.get(position);
    }

    /**
     * With 3 banners, position 50002 maps to 1; an empty list returns 0 so the modulo never
     * divides by zero.
     */
    public int toRealPosition(int position) {
        if (entities.size() == 0) {
            return 0;
        }
        return position % entities.size();
    }

    public TopicBannerEntity getRealEntity(int position) {
        // On an empty list the mapped index 0 fails the size check, so null is returned.
        if (entities != null && toRealPosition(position) < entities.size()) {
            return entities.get(toRealPosition(position));
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the virtual position, so repeats of the same banner get different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fx_livehall_banner_layout, parent, false);
        }
        SVFrescoImageView imageView = (SVFrescoImageView) view.findViewById(R.id.banner_imageview);

        View titleLayout = view.findViewById(R.id.title_content_layout);
        TextView titleTv = (TextView) view.findViewById(R.id.banner_title);

        TopicBannerEntity entity = getRealEntity(position);
        if (entity != null) {
            // The entity and the virtual position are both stored as tags on the cell.
            view.setTag(entity);
            view.setTag(R.id.fx_selected_view, position);
            if (entity.isShowTitle() && !TextUtils.isEmpty(entity.getTitle())) {
                titleLayout.setVisibility(View.VISIBLE);
                titleTv.setText(entity.getTitle());
            } else {
                // INVISIBLE keeps the title area's space, so cells with and without titles share
                // the same layout.
                titleLayout.setVisibility(View.INVISIBLE);
            }
        }
        if (entity != null) {
            ImageLoader.with(imageView).load(entity.getImg()).placeholder(R.drawable.dk_pub_label_img_htnormalbanner_730x180).show();
        }
        return view;
    }
}
