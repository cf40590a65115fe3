/*
 * Extends the post list with two leading rows, a plate header and a title row, which appear only
 * while the plate list is non-empty. getItemViewType, getItem, getItemCount and refreshItem all
 * apply the same two-row shift, so the inherited post list keeps using its own indices. The header
 * holder reads plates, headerShown and focusMode from this adapter on each bind, so new values
 * from the setters show up on the next bind. When follow-all succeeds in the header, it calls
 * refreshHeader, which is an empty hook here.
 */
package com.zaltatro.moe.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.Post;

import java.util.ArrayList;

public class CommunityFcousAdapter extends CommunityPostAdapter {

    private ArrayList<Plate> plates;
    /**
     * TitleVH reads this on each bind and can show the empty tip only when the value is 0, so the
     * default of 1 keeps the tip hidden.
     */
    private int sortType = 1;
    /**
     * Passed to the header row as its followed state each time that row binds.
     */
    private boolean headerShown = false;
    /**
     * Fixed at construction and passed to the header row to switch its guidance on or off.
     */
    private boolean focusMode;

    /**
     * Does not trigger a refresh, so the title row only reflects the new value when it next binds.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public CommunityFcousAdapter(SourcePath prefixPath, ArrayList<Post> postList, boolean focusMode) {
        super(prefixPath, postList);
        this.focusMode = focusMode;
    }

    @Override
    protected TempletBaseVH inflateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 32501:
                return new PlatePartVH(inflater.inflate(R.layout.item_community_fcous_top_part, parent, false), this) {
                    @Override
                    protected void bindItem(int position) {
                        setPlates(CommunityFcousAdapter.this.plates);
                        setFollowed(CommunityFcousAdapter.this.headerShown);
                        setGuidanceVisible(CommunityFcousAdapter.this.focusMode);
                        super.bindItem(position);
                    }

                    @Override
                    protected void showFollowAllSuccess() {
                        super.showFollowAllSuccess();
                        CommunityFcousAdapter.this.refreshHeader();
                    }
                };
            case 32502:
                return new TitleVH(inflater.inflate(R.layout.item_community_fcous_title, parent, false), this);
            default:
                return super.inflateViewHolder(inflater, parent, viewType);
        }
    }


    @Override
    public Object getItem(int position) {
        if (plates == null || plates.size() <= 0) {
            return super.getItem(position);
        }
        // positions 0 and 1 are the plate header and the title row
        switch (position) {
            case 0:
            case 1:
                return null;
            default:
                // With the header present, position 2 maps to post 0 and position 5 to post 3.
                return super.getItem(position - 2);
        }
    }

    @Override
    public int getItemCount() {
        if (plates == null || plates.size() <= 0) {
            return super.getItemCount();
        }
        // For example, 5 posts with plates present give 7 rows.
        return super.getItemCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (plates == null || plates.size() <= 0) {
            return super.getItemViewType(position);
        }
        switch (position) {
            case 0: {
                return 32501;
            }
            case 1: {
                return 32502;
            }
            default: {
                return super.getItemViewType(position - 2);
            }
        }
    }

    /**
     * A null argument becomes an empty list, and every position method treats that like null, so
     * both extra rows disappear. Nothing is refreshed here, so the caller has to notify.
     */
    public void setPlates(ArrayList<Plate> plates) {
        if (plates != null) {
            this.plates = plates;
        } else {
            this.plates = new ArrayList<>();
        }
    }

    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    /**
     * Empty here. It is called after a successful follow-all in the header.
     */
    protected void refreshHeader() {
    }

    @Override
    public void refreshItem(int position) {
        if (plates == null || plates.size() <= 0) {
            super.refreshItem(position);
        } else {
            super.refreshItem(position+2);
        }
    }

    public class TitleVH extends TempletBaseVH {
        private TextView titleView;
        private ImageView moreButton;
        private final EmptyTipsHelper helper;

        public TitleVH(View itemView, SourcePath prefix) {
            super(itemView, prefix);
            helper = new EmptyTipsHelper(itemView, null);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            moreButton = (ImageView) itemView.findViewById(R.id.bt_more);
            titleView.setText("圈子动态");
            moreButton.setVisibility(View.GONE);
        }

        @Override
        protected void bindItem(int position) {
            // The empty tip shows only when sorting is 0 and the inherited post list is null or
            // empty. Every other case hides it, so a recycled holder never keeps a stale tip.
            if (CommunityFcousAdapter.this.sortType == 0) {
                if (CommunityFcousAdapter.this.dataList == null || CommunityFcousAdapter.this.dataList.size() == 0) {
                    helper.showEmptyTips("木有数据哦。");
                } else {
                    helper.hide();
                }
            } else {
                helper.hide();
            }
        }
    }
}
