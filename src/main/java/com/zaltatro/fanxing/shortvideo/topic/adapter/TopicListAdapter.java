/*
 * Adapter that shows topic covers at a fixed size set in the constructor. setData stores the list
 * and a source tag, then refreshes. getItemViewType marks the last item as type 1, which
 * onCreateViewHolder uses to give it spacing on both sides; every other item gets leading spacing
 * only. onBindViewHolder loads a sized cover URL and sends clicks to the listener with the topic,
 * its position and the source.
 */
package com.zaltatro.fanxing.shortvideo.topic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.modul.listplaygif.GifPlayer;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; clicks are dropped in that case.
     */
    private com.zaltatro.shortvideoapp.module.homepage.adapter.TopicListAdapter.TopicActionListener listener;
    private List<TopicEntity> topics;
    private String source;

    private int itemWidth;
    private int itemHeight;
    /**
     * Extra width added to each item as padding around the cover.
     */
    private int spacing;

    public TopicListAdapter(com.zaltatro.shortvideoapp.module.homepage.adapter.TopicListAdapter.TopicActionListener listener, int itemWidth, int itemHeight, int spacing) {
        this.listener = listener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.spacing = spacing;
    }

    public void setData(String source, List<TopicEntity> topics) {
        this.source = source;
        // The list is kept as given and replaces any earlier one.
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fx_video_topic_list_item_image, parent, false);
        TopicImageViewHolder holder = new TopicImageViewHolder(view);
        // Layout is fixed once per holder; RecyclerView only reuses holders of the same view type,
        // so the last-item spacing stays with type 1.
        applyItemLayout(holder, viewType);
        return holder;
    }

    private void applyItemLayout(TopicImageViewHolder holder, int itemType) {
        if (holder == null) {
            return;
        }
        if (holder.itemView != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (lp == null) {
                return;
            }
            // Example: itemWidth 200 and spacing 10 give type 0 a width of 210 with 10 left
            // padding, and type 1 a width of 220 with 10 on each side.
            if(itemType != 1){
                lp.width = this.itemWidth + this.spacing;
                holder.itemView.setPadding(this.spacing,0,0,0);
            }else{
                lp.width = this.itemWidth + this.spacing * 2;
                holder.itemView.setPadding(this.spacing,0,this.spacing,0);
            }
            lp.height = this.itemHeight ;
            holder.itemView.setLayoutParams(lp);
        }
        if (holder.coverImage != null) {
            // The cast requires the cover's parent in the item layout to be a RelativeLayout; the
            // cover takes exactly itemWidth by itemHeight, and the padding supplies the rest of
            // the width.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.coverImage.getLayoutParams();
            if (lp == null) {
                return;
            }
            lp.width = this.itemWidth;
            lp.height = this.itemHeight;
            holder.coverImage.setLayoutParams(lp);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TopicEntity topic = topics.get(position);
        if (topic == null) {
            return;
        }
        TopicImageViewHolder topicImageViewHolder = (TopicImageViewHolder)holder;
        topicImageViewHolder.position = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is captured when the row is bound, not read when it is clicked.
                    listener.onTopicClick(topic,position,source);
                }
            }
        });
        // Asks for the cover at the size from getImageSize.
        String imageUrl = ImageUrlBuilder.build(topic.getListShowCover(), getImageSize());
        ImageLoader.with(topicImageViewHolder.coverImage).load(imageUrl).show();
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public int getItemViewType(int position){
        // Example: with 5 items, only position 4 is type 1; with no items nothing is bound, so the
        // -1 never matches.
        return position == getItemCount() -1 ? 1 : 0;
    }

    public static class TopicImageViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public SVFrescoImageView coverImage;
        public GifPlayer gifPlayer;

        public TopicImageViewHolder(View itemView) {
            super(itemView);
            coverImage = (SVFrescoImageView) itemView.findViewById(R.id.fx_video_topic_list_item_img);
            // Each holder gets a GifPlayer wrapped around its own cover view.
            gifPlayer = new GifPlayer(coverImage);
        }
    }

    private String getImageSize() {
        return "373x497";
    }
}
