/*
 * Drives a topic page from BaseCallback's dataList of wrappers, where each wrapper's
 * getViewHoldType selects a banner row, a create/mine-topic row, or a topic card with a horizontal
 * inner list of videos. The constructor computes card and video sizes into static fields, which
 * TopicListHolder reads when it is created. The header rows are placed by prependWrapper (banner
 * at index 0) and insertAfterHeader (create row after it), and getHeaderCount counts the rows
 * before the first topic card. Banner data reaches the BannerController through the bannerPending
 * flag on the first bind after each prependWrapper. Clicks go to the TopicActionListener, which is
 * also handed to each card's inner video adapter.
 */
package com.zaltatro.shortvideoapp.module.homepage.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.category.BannerController;
import com.zaltatro.fanxing.category.CategoryParentAdapter;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListWrapper;

import java.util.Iterator;
import java.util.List;

public class TopicListAdapter extends BaseCallback<TopicListWrapper, RecyclerView.ViewHolder> {

    /**
     * Each wrapper's getViewHoldType returns one of these values, and that value picks both the
     * holder and the bind path.
     */
    private static final int TYPE_FIRST = 1, TYPE_BANNER = 2, TYPE_CREATE = 3;

    private LayoutInflater inflater;
    private TopicActionListener actionListener;
    private BannerController categoryListener;
    /**
     * prependWrapper sets this flag and the next banner bind clears it, so the controller gets the
     * banner list and start() once per replacement rather than on every rebind while scrolling.
     */
    private boolean bannerPending = false;

    /**
     * These size fields are static and shared by every instance. They stay -1 until computeSizes
     * runs, and each later computeSizes call overwrites them.
     */
    public static int itemWidth = -1;
    public static int itemHeight = -1;
    public static int cardHeight = -1;
    public static int itemSpacing;
    private StringBuffer buffer = new StringBuffer("");

    private Activity activity;

    public TopicListAdapter(Activity activity, TopicActionListener listener) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.actionListener = listener;
        computeSizes();
    }

    public void setCategoryListener(BannerController categoryListener) {
        this.categoryListener = categoryListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BANNER: {
                BannerHolder holder = new BannerHolder(inflater.inflate(R.layout.fx_topic_list_banner_item, parent, false));
                // The controller is attached to the container once, when the holder is created,
                // not on each bind.
                if (categoryListener != null) {
                    categoryListener.attachTo(holder.container);
                }
                return holder;
            }
            case TYPE_CREATE: {
                return new CreateTopicHolder(inflater.inflate(R.layout.fx_video_topic_list_create_item, parent, false));
            }
            default:
                // TYPE_FIRST and any unrecognised type both get a topic card.
                return new TopicListHolder(inflater.inflate(R.layout.fx_video_topic_list_item, parent, false), actionListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // A type with no case here is left unbound.
        switch (itemViewType) {
            case TYPE_BANNER:
                bindBanner((BannerHolder) holder, position, itemViewType);
                break;
            case TYPE_CREATE:
                bindCreateTopic((CreateTopicHolder) holder, position, itemViewType);
                break;
            case TYPE_FIRST:
                bindTopicList((TopicListHolder) holder, position, itemViewType);
                break;
        }
    }

    private void bindTopicList(TopicListHolder holder, final int position, int itemViewType) {
        final TopicListWrapper wrapper = dataList.get(position);
        if (wrapper == null) {
            return;
        }
        // The cast assumes that a TYPE_FIRST wrapper carries a TopicListEntity.
        final TopicListEntity entity = (TopicListEntity) wrapper.getEntity();
        if (entity == null) {
            return;
        }
        holder.titleText.setText(entity.getTitle());
        holder.markText.setText(entity.getMark());
        holder.countText.setText(NumberUtils.formatCount(entity.getParticipants()));
        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The click reports the position captured when the row was bound.
                    actionListener.onTopicListClick(entity, position);
                }
            }
        });
        // Scrolling back to the start stops a recycled card from keeping the previous topic's
        // horizontal offset.
        holder.videoList.scrollToPosition(0);
        holder.bindVideos(entity.getId(), entity.getVideos());
    }

    private void bindBanner(BannerHolder holder, final int position, int itemViewType) {
        if (bannerPending) {
            bannerPending = false;
            // The banner wrapper's entity is a raw List of banners. A null list skips the
            // controller but still clears the pending flag.
            List data = (List) dataList.get(position).getEntity();
            if (categoryListener != null && data != null) {
                categoryListener.setBanners(data);
                categoryListener.start();
            }
        }
    }

    private void bindCreateTopic(final CreateTopicHolder holder, final int position, int itemViewType) {
        // Both listeners are set again on every bind, and actionListener is checked only when a
        // tap happens.
        holder.createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCreateTopic();
                }
            }
        });
        holder.mineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMineTopicClick();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null wrapper falls back to BaseCallback's own view type.
        TopicListWrapper wrapper = dataList.get(position);
        if (wrapper != null) {
            return wrapper.getViewHoldType();
        }
        return super.getItemViewType(position);
    }

    public static class TopicListHolder extends RecyclerView.ViewHolder {

        View root;
        LinearLayout headerLayout;
        TextView titleText;
        TextView markText;
        TextView countText;
        public RecyclerView videoList;
        private com.zaltatro.fanxing.shortvideo.topic.adapter.TopicListAdapter videoAdapter;

        public TopicListHolder(View itemView, TopicActionListener listener) {
            super(itemView);
            root = itemView;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // The card height comes from the static cardHeight, so computeSizes must have run
            // before any card holder is built.
            params.height = cardHeight;
            itemView.setLayoutParams(params);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.video_topic_list_item_head_layout);
            titleText = (TextView) itemView.findViewById(R.id.video_topic_list_title_tv);
            markText = (TextView) itemView.findViewById(R.id.video_topic_list_mark_tv);
            countText = (TextView) itemView.findViewById(R.id.video_topic_list_count_tv);
            videoList = (RecyclerView) itemView.findViewById(R.id.fx_video_topic_list_item_scrollview);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoList.getLayoutParams();
            layoutParams.height = itemHeight;
            videoList.setLayoutParams(layoutParams);
            videoList.setHasFixedSize(true);
            // A change duration of zero stops changed cells in the inner video list from
            // cross-fading.
            videoList.getItemAnimator().setChangeDuration(0);
            videoList.setLayoutManager(new FixLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The inner adapter gets the same listener and the shared static sizes, so every
            // card's video cells have the same dimensions.
            videoAdapter = new com.zaltatro.fanxing.shortvideo.topic.adapter.TopicListAdapter(listener, itemWidth, itemHeight, itemSpacing);
            videoList.setAdapter(videoAdapter);
        }

        public void bindVideos(String topicId, List<TopicEntity> videos) {
            if (videoAdapter != null) {
                videoAdapter.setData(topicId, videos);
            }

        }
    }

    public static class BannerHolder extends RecyclerView.ViewHolder {

        public FrameLayout container;

        public BannerHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.layout_pager_container);

            // 按屏幕宽度设置Banner高度
            int bannerWidth = DisplayUtils.getScreenWidth(AppContext.getContext()) - DisplayUtils.dip2px(AppContext.getContext(), 10.0f);
            // The height follows a 180:730 ratio of the screen width minus 10 dp, and is
            // truncated. For example, at 1080 px and 3x density: 1080-30 = 1050, and 1050*180/730
            // = 258.9 gives 258.
            int bannerHeight = (int) (bannerWidth * 180 / 730f);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = bannerHeight;
        }
    }

    public class CreateTopicHolder extends RecyclerView.ViewHolder {

        View createButton;
        View mineButton;

        public CreateTopicHolder(View itemView) {
            super(itemView);
            createButton = itemView.findViewById(R.id.fx_topic_list_create_topic);
            mineButton = itemView.findViewById(R.id.fx_topic_list_mine_topic);
        }
    }

    public interface TopicActionListener extends CategoryParentAdapter.OnItemClickListener {

        void onTopicListClick(TopicListEntity entity, int position);

        void onTopicClick(TopicEntity entity, int position, String listId);

        void onCreateTopic();

        void onMineTopicClick();
    }

    public void computeSizes() {
        itemSpacing = DisplayUtils.dip2px(AppContext.getContext(), 5);
        // Each video cell is 3/10 of the screen width after four spacings, rounded half up, with a
        // 3:4 width-to-height ratio, and the card adds 55 dp for its header. For example, at 1080
        // px and 3x density: spacing 15, width (1080-60)*0.3 = 306, height 408, card 408+165 =
        // 573.
        itemWidth = (int) ((DisplayUtils.getScreenWidth(activity) - itemSpacing * 4) * 3 / 10f + 0.5f);
        itemHeight = (int) (itemWidth * 4 / 3f + 0.5f);
        cardHeight = itemHeight + DisplayUtils.dip2px(activity, 55);
    }

    /** Drops every row from position to the end. */
    public void removeFrom(int position) {
        // Example: with 10 rows, position 7 removes 3 rows. A position at or past the end, or
        // below zero, changes nothing.
        int count = dataList.size() - position;
        if (position < 0 || count <= 0) {
            return;
        }
        dataList.subList(position, dataList.size()).clear();
        notifyItemRangeRemoved(position, count);
    }

    /** Inserts the rows at position; null or empty changes nothing. */
    public void addAll(int position, List<TopicListWrapper> wrappers) {
        if (wrappers == null || wrappers.isEmpty()) {
            return;
        }
        // position must lie between 0 and the current size, or List.addAll throws.
        dataList.addAll(position, wrappers);
        notifyItemRangeInserted(position, wrappers.size());
    }

    public void prependWrapper(TopicListWrapper wrapper) {
        // The flag is set first so that the banner bind caused by the refresh below pushes the new
        // banners.
        bannerPending = true;
        if (dataList.size() > 0) {
            TopicListWrapper firstEntity = dataList.get(0);
            // An existing banner at index 0 is replaced rather than stacked. Any other first row
            // is pushed down.
            if (firstEntity.getViewHoldType() == TYPE_BANNER) {
                dataList.set(0, wrapper);
            } else {
                dataList.add(0, wrapper);
            }
        } else {
            dataList.add(0, wrapper);
        }
        notifyDataSetChanged();
    }

    public void insertAfterHeader(TopicListWrapper wrapper) {
        // Index 1 is the slot after the banner. A create row already there is replaced, and any
        // other row is shifted down.
        if (dataList.size() > 1) {
            TopicListWrapper entity = dataList.get(1);
            if (entity.getViewHoldType() == TYPE_CREATE) {
                dataList.set(1, wrapper);
            } else {
                dataList.add(1, wrapper);
            }
        } else if (dataList.size() > 0) {
            // With a single row, a create row is replaced. Otherwise the new row goes after it at
            // index 1.
            TopicListWrapper entity = dataList.get(0);
            if (entity.getViewHoldType() == TYPE_CREATE) {//create(第1项)
                dataList.set(0, wrapper);
            } else {
                dataList.add(1, wrapper);
            }
        } else {
            dataList.add(0, wrapper);
        }
        notifyDataSetChanged();
    }

    public void removeCreateItem() {
        // Only the first create row found is removed, and the refresh happens only if one was
        // found.
        Iterator<TopicListWrapper> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getViewHoldType() == TYPE_CREATE) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Counts the rows before the first topic card. For banner, create, topic, this returns 2. With
     * no topic rows, it counts every row.
     */
    public int getHeaderCount() {
        int count = 0;
        List<TopicListWrapper> dataList = getItems();
        for (int i = 0; i < dataList.size(); i++) {
            int itemViewHoldType = dataList.get(i).getViewHoldType();
            if (itemViewHoldType == TopicListAdapter.TYPE_FIRST) {
                break;
            }
            count++;
        }
        return count;
    }


}
