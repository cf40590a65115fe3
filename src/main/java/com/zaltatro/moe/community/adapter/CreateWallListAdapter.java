/*
 * Shows a creator wall as a grid of users, with three header rows when a creator is set and the
 * list is not empty. Position 0 is the "发起人" title, 1 is the creator tile and 2 is the elder title
 * with elderCount; later positions show dataList users shifted by three. getSpanSize gives header
 * rows a span of 4 and user tiles a span of 1. setCreator and setElderCount only store values and
 * do not notify the adapter.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class CreateWallListAdapter extends TempletRecyclerViewAdapter<MoeUserEntity> {

    /**
     * These three header types are chosen by position alone in getItemViewType; titleType and
     * elderType share TitleVH, which tells them apart by the type it is given.
     */
    private final int titleType = 1;
    private final int elderType = 2;
    private final int originType = 3;

    /**
     * Stays null until setCreator is called; while it is null, none of the three header rows
     * appear.
     */
    private MoeUserEntity creator;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CreateWallListAdapter(Context context, ArrayList dataList, String sourcePath) {
        super(context, dataList, sourcePath);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        switch (viewType) {
            case titleType:
            case elderType:
                // The view type is passed in so that TitleVH.bindItem knows which heading text to
                // show.
                return new TitleVH(inflater.inflate(R.layout.item_create_wall_list, parent, false), viewType);
            case originType:
                return new OriVH(inflater.inflate(R.layout.item_community_introduce, parent, false));
            default:
                return new VH(inflater.inflate(R.layout.item_community_introduce, parent, false));
        }
    }

    //元老数
    private int elderCount;

    /**
     * Does not notify the adapter, so header rows appear or vanish only after the caller refreshes
     * it.
     */
    public void setCreator(MoeUserEntity creator) {
        this.creator = creator;
    }

    /**
     * Read by the elder title when it binds, so a new count shows only after that row is bound
     * again.
     */
    public void setElderCount(int count) {
        this.elderCount = count;
    }

    public int getElderCount() {
        return elderCount;
    }


    @Override
    public int getItemViewType(int position) {
        // With a creator set, positions 0, 1 and 2 are the title, creator and elder rows; without
        // one, every position goes to the base type.
        if (position == 0 && creator != null) {
            return titleType;
        } else if (position == 1 && creator != null) {
            return originType;
        } else if (position == 2 && creator != null) {
            return elderType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // With a creator and 4 users this returns 7. With no creator, or an empty list, the three
        // header rows are not counted.
        return creator == null || dataList.size() <= 0 ? super.getItemCount() : dataList.size() + 3;
    }

    @Override
    public Object getItem(int position) {
        int itemType = getItemViewType(position);
        if (itemType == titleType || itemType == elderType || itemType == originType) {
            return null;
        } else {
            // With headers present, position 3 maps to dataList index 0, position 4 to index 1,
            // and so on.
            return super.getItem(position - 3);//头部移除起始部分
        }
    }

    /**
     * Header rows report a span of 4 and each user tile a span of 1.
     */
    public int getSpanSize(int position) {
        int itemType = getItemViewType(position);
        if (itemType == titleType || itemType == elderType || itemType == originType) {
            return 4;
        } else {
            return 1;
        }
    }

    private abstract class BaseVH extends TempletBaseVH<MoeUserEntity> {

        protected FrescoDraweeView avatarView;//头像
        protected ImageView newTagView;//新入社团标签
        protected ImageView userVIcon;//加V标签
        protected TextView nameView;//昵称

        public BaseVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View view) {
            avatarView = (FrescoDraweeView) view.findViewById(R.id.avatar_ic);
            newTagView = (ImageView) view.findViewById(R.id.new_tag);
            userVIcon = (ImageView) view.findViewById(R.id.user_v);
            nameView = (TextView) view.findViewById(R.id.user_name);
        }
    }

    /**
     * Binds the creator field rather than the row's data, so it shows the creator even though no
     * list entry backs this position.
     */
    private class OriVH extends BaseVH {

        public OriVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View view) {
            super.findViews(view);
            avatarView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.default_user_bg));
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    AppNavigator.openVisitorPageById(contextRef.get(), creator.getUserId());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Consumes the long press without any action, so it does not fall through to
                    // the tap handler.
                    return true;
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            //设置头像
            avatarView.setImageUrlWithDpSize(creator.getAvatar(), 50, 50);
            //设置昵称
            nameView.setText(creator.getNickname());
        }
    }

    private class VH extends BaseVH {

        public VH(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View view) {
            super.findViews(view);
            avatarView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.default_user_bg));
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    AppNavigator.openVisitorPageById(contextRef.get(), data.getUserId());
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            //设置头像
            avatarView.setImageUrlWithDpSize(data.getAvatar(), 50, 50);
            //设置昵称
            nameView.setText(data.getNickname());
            //设置加V标签
            UserViewUtils.showCoserIcon(data, userVIcon);
        }
    }

    /**
     * Holds only a heading label; its type is fixed when it is built and picks the text at bind
     * time.
     */
    private class TitleVH extends TempletBaseVH<MoeUserEntity> {
        private TextView titleView;
        private int type;

        public TitleVH(View view, int type) {
            super(view);
            this.type = type;
        }

        @Override
        protected void findViews(View view) {
            titleView = (TextView) view.findViewById(R.id.textTv);
        }

        @Override
        protected void bindItem(int position) {
            switch (type) {
                case titleType:
                    titleView.setText("发起人");
                    break;
                case elderType:
                    // For example, an elderCount of 12 shows "元老(12)".
                    titleView.setText(String.format("元老(%s)", elderCount));
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void initViews() {

        }
    }

}
