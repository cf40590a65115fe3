/*
 * Backs a follow feed in a RecyclerView: entities are kept in one list and each is shown as an
 * SvFollowItemView sized from the screen width, with an optional footer row after the data. Each
 * item view receives the SvFollowActionListener when it is bound and reports user actions to it.
 * setItems, appendItems and clear change the list and then request a full refresh. The last three
 * methods read the visible range from a LinearLayoutManager to return the visible entities, the
 * visible item views, or the first on-screen playable video. setFooterVisible does not notify, so
 * the caller must trigger a refresh after calling it.
 */
package com.zaltatro.shortvideoapp.module.homepage.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.homepage.widget.SvFollowItemView;
import com.zaltatro.shortvideoapp.module.homepage.widget.SvFollowVideoLayout;
import com.zaltatro.shortvideoapp.module.listplay.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SvFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The footer type is returned only for the single position just past the data, and only while
     * footerVisible is true.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private Activity activity;

    private SvFollowActionListener listener;
    private ArrayList<SvFollowEntity> items;
    /**
     * Only setItems changes this flag, so while it is true getItemCount reports 0 even if
     * appendItems has added rows or the footer is visible.
     */
    private boolean emptyState = false;
    private boolean footerVisible = false;
    private LayoutInflater inflater;
    private int screenWidth;

    public SvFollowAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.items = new ArrayList<>();
        screenWidth = DisplayUtils.getScreenWidth(this.activity);
    }

    /**
     * Nothing is notified here, so the footer row appears or disappears only on the next refresh.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the index equal to the data count, so with 5 entities it is position 5.
        if (footerVisible && position == getDataCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * A null list is ignored and keeps the current rows. An empty list clears the rows and sets
     * emptyState.
     */
    public void setItems(List<SvFollowEntity> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            emptyState = false;
            if (items == null || items.isEmpty()) {
                emptyState = true;
            }
            notifyDataSetChanged();
        }
    }

    public void appendItems(List<SvFollowEntity> list) {
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<SvFollowEntity> getItems() {
        return items;
    }

    public int getDataCount() {
        return items.size();
    }

    /**
     * Returns null for any index outside the data, including the footer position.
     */
    public SvFollowEntity getItem(int position) {
        if (position >= 0 && position < getDataCount()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new SvFollowFooterHolder(inflater.inflate(R.layout.sv_follow_main_list_foot_item_layout, parent, false));
        } else {
            return new SvFollowItemHolder(inflater.inflate(R.layout.sv_follow_main_list_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders get no binding. For a null entity the click listener is cleared, and bind
        // then returns without touching the view.
        if (holder != null && holder instanceof SvFollowItemHolder) {
            SvFollowEntity entity = getItem(position);
            if (entity == null) {
                holder.itemView.setOnClickListener(null);
            }
            ((SvFollowItemHolder) holder).bind(entity, position);
        }
    }

    @Override
    public int getItemCount() {
        if (emptyState) {
            return 0;
        }
        // With 4 entities and the footer shown, this yields 5 rows.
        return getDataCount() + (footerVisible ? 1 : 0);
    }

    public void setActionListener(SvFollowActionListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an entity's id changes when rows before it are inserted
        // or removed.
        return position;
    }

    private class SvFollowFooterHolder extends RecyclerView.ViewHolder {
        public SvFollowFooterHolder(View itemView) {
            super(itemView);
        }
    }

    private class SvFollowItemHolder extends RecyclerView.ViewHolder {

        SvFollowItemView videoItem;

        public SvFollowItemHolder(View itemView) {
            super(itemView);
            videoItem = (SvFollowItemView) itemView;
            resizeLayout(videoItem);
        }

        public void bind(SvFollowEntity entity, int position) {
            if (entity == null) {
                return;
            }
            videoItem.setHostActivity(activity);
            videoItem.bind(entity, position, listener);
        }

        /**
         * item宽高调整
         */
        protected void resizeLayout(SvFollowItemView itemView) {
            // The video box is 280/375 of the screen width with a 280:374 aspect ratio, rounded
            // half up. For a 1080 px screen: width 806.4+0.5 gives 806, and height 806*374/280 =
            // 1076.6 plus 0.5 gives 1077.
            int videoWidth = (int) ((screenWidth * 280) / 375f + 0.5f);
            int videoHeight = (int) (videoWidth * 374f / 280f + 0.5f);
            SvFollowVideoLayout videoLayout = (SvFollowVideoLayout) itemView.getVideoLayout();
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.width = videoWidth;
            params.height = videoHeight;
            videoLayout.setLayoutParams(params);
            // The corner mask gets the same inner size so that it lines up with the resized video
            // box.
            itemView.getCornerMaskView().setInnerSize(videoWidth, videoHeight);
        }

    }


    public interface SvFollowActionListener {

        void onVideoClick(SvFollowEntity entity);

        void onVideoPlay(SvFollowEntity entity, int position);

        void onAvatarClick(SvFollowEntity entity);

        void onFocusCommentClick(SvFollowEntity.FocusComment entity);

        void onLikeClick(SvFollowEntity entity);

        void onCommentClick(SvFollowEntity entity);

        void onShareClick(SvFollowEntity entity);

        void onMoreClick(SvFollowEntity entity);

    }

    /**
     * Returns at most one entry: the first position in the clamped range that is an item row whose
     * view is attached, is an SvFollowItemView and is not offscreen. Returns null when sourceLast
     * is negative or there is no data, and an empty list when nothing qualifies.
     */
    public List<ListItem> findPlayableVideos(LinearLayoutManager layoutManager, int sourceFirst, int sourceLast) {
        if (sourceLast < 0) {
            return null;
        }
        if (sourceFirst < 0) {
            sourceFirst = 0;
        }
        final int itemCount = getDataCount();
        if (itemCount <= 0) {
            return null;
        }
        List<ListItem> foundList = new ArrayList<>(1);
        for (int i = sourceFirst; i <= sourceLast; i++) {
            if (i < 0) {
                continue;
            }
            // Stopping at the data count keeps the footer position out of the scan.
            if (i >= itemCount) {
                break;
            }
            if (getItemViewType(i) == TYPE_ITEM) {
                View source = layoutManager.findViewByPosition(i);
                if (source instanceof SvFollowItemView) {
                    SvFollowItemView videoLayout = (SvFollowItemView) source;
                    if (!videoLayout.isOffscreen()) {
                        SvFollowEntity entity = getItem(i);
                        ListItem listItem = new ListItem();
                        // The entity is non-null here because i is already below the data count.
                        listItem.opusInfo = entity.getVideo();
                        listItem.videoLayoutSource = videoLayout;
                        listItem.position = i;
                        foundList.add(listItem);
                        // The loop ends at the first on-screen match, which is why the list holds
                        // one entry at most.
                        break;
                    }

                }
            }
        }
        return foundList;
    }

    /**
     * Returns null when there is no layout manager, no visible row or no data. Otherwise it
     * returns the entities in the visible range, cut off at the data end so the footer is
     * excluded.
     */
    public List<SvFollowEntity> getVisibleItems(LinearLayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }
        int sourceFirst = layoutManager.findFirstVisibleItemPosition();
        int sourceLast = layoutManager.findLastVisibleItemPosition();
        if (sourceLast < 0) {
            return null;
        }
        if (sourceFirst < 0) {
            sourceFirst = 0;
        }
        final int itemCount = getDataCount();
        if (itemCount <= 0) {
            return null;
        }
        List<SvFollowEntity> foundList = new ArrayList<>();
        for (int i = sourceFirst; i <= sourceLast; i++) {
            if (i < 0) {
                continue;
            }
            if (i >= itemCount) {
                break;
            }
            SvFollowEntity entity = getItem(i);
            if (entity != null) {
                foundList.add(entity);
            }
        }
        return foundList;
    }

    /**
     * Uses the same range rules as getVisibleItems but returns the attached item views. Positions
     * whose view cannot be found or is not an SvFollowItemView are skipped.
     */
    public List<SvFollowItemView> getVisibleItemViews(LinearLayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }
        int sourceFirst = layoutManager.findFirstVisibleItemPosition();
        int sourceLast = layoutManager.findLastVisibleItemPosition();
        if (sourceLast < 0) {
            return null;
        }
        if (sourceFirst < 0) {
            sourceFirst = 0;
        }
        final int itemCount = getDataCount();
        if (itemCount <= 0) {
            return null;
        }
        List<SvFollowItemView> foundList = new ArrayList<>();
        for (int i = sourceFirst; i <= sourceLast; i++) {
            if (i < 0) {
                continue;
            }
            if (i >= itemCount) {
                break;
            }
            if (getItemViewType(i) == TYPE_ITEM) {
                View source = layoutManager.findViewByPosition(i);
                if (source instanceof SvFollowItemView) {
                    foundList.add((SvFollowItemView) source);
                }
            }
        }
        return foundList;
    }
}
