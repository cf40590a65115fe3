/*
 * Shows a message list with one fixed header row above the chat conversations. Position 0 is
 * always the header: getItemViewType returns 0 for it, createItemViewHolder builds HEADVH for type
 * 0, getItem shifts every later position down by one, and getItemCount adds one row for the
 * header. HEADVH takes its unread counts from the newsInfo field rather than from a list item, so
 * setNewsInfo is what refreshes it, while VH binds one ListChatEntity per row. Clicks go to
 * navigation helpers, to the inherited item listener on long press, or to headerClickListener for
 * the new-friend area.
 */
package com.zaltatro.moe.news.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.PlayerTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.news.entity.ListChatEntity;
import com.zaltatro.moe.news.entity.NewsInfoEntity;
import com.zaltatro.moe.news.notice.NewsClickHandler;
import com.zaltatro.moe.news.ui.MyAtMsgActivity;
import com.zaltatro.moe.news.ui.PostReplyActivity;
import com.zaltatro.moe.news.ui.PraiseActivity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.textview.ReplysView;

import java.util.ArrayList;

public class AllMessageAdapter extends TempletRecyclerViewAdapter {

    /**
     * Unread counts for the header row; null until setNewsInfo is called, and while it is null
     * HEADVH hides its at-me, comment and like labels.
     */
    private NewsInfoEntity newsInfo;

    public interface HeaderClickListener {
        void onHeaderClick();
    }

    /**
     * Read on each click of the new-friend area, so it may be set or replaced after holders exist;
     * while null those clicks do nothing.
     */
    private HeaderClickListener headerClickListener;

    /**
     * Pixel size worked out once in the constructor from 50f through DimenUtils.dpToPx, then used
     * as both width and height when VH loads an avatar.
     */
    private int headerHeight = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates straight to createItemViewHolder so the choice between header and chat row is
        // made in one place.
        return createItemViewHolder(parent, viewType);
    }

    public AllMessageAdapter(SourcePath path, ArrayList<ListChatEntity> data) {
        super(path, data);
        headerHeight = DimenUtils.dpToPx(MyApplication.getContext(), 50f);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        // The superclass call runs first and its return value is not used; the holder returned is
        // picked from viewType, with 0 meaning the header.
        super.createItemViewHolder(parent, viewType);
        if (viewType != 0) {
            return new VH(inflater.inflate(R.layout.item_chat_in_list, parent, false), this);
        } else {
            return new HEADVH(inflater.inflate(R.layout.item_all_message_head, parent, false), this);
        }
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no list entry, so it returns null; any other position p
        // reads list index p - 1, e.g. position 3 reads the entry at index 2.
        if(position == 0){
            return null;
        }
        return super.getItem(position - 1);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty conversation list still gives a count of 1 and
        // the header row is still laid out.
        return super.getItemCount() + 1;
    }

    public void setNewsInfo(NewsInfoEntity entity) {
        this.newsInfo = entity;
        // Rebinds every row, including the header, which is the only holder that reads newsInfo.
        notifyDataSetChanged();
    }

    public void setListener(HeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the header and every other position is a chat row of type 1, matching the
        // branch in createItemViewHolder.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Holder for one conversation row, bound to a ListChatEntity through the inherited data field.
     */
    public class VH extends TempletBaseVH<ListChatEntity> {
        private FrescoDraweeView avatarView;

        private ImageView vipIcon;
        private ReplysView contentView;
        private LinearLayout titleLayout;
        private TextView timeText;
        private TextView nicknameText;

        private TextView newsNumText;
        private LinearLayout contentLayout;

        public VH(View itemView, SourcePath path) {
            super(itemView, path);
        }

        @Override
        protected void findViews(View itemView) {
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.iv_head);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            timeText = (TextView) itemView.findViewById(R.id.time);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.titleLayout);
            nicknameText = (TextView) itemView.findViewById(R.id.nickname);
            newsNumText = (TextView) itemView.findViewById(R.id.news_num_tv);
            contentView = (ReplysView) itemView.findViewById(R.id.msg_tv);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.layout_contentHead);
        }

        @Override
        protected void initViews() {
            // The handlers read data when clicked, not when they are attached, so a recycled
            // holder acts on the entity it currently shows.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openVisitorPageByType(itemView.getContext(), data.getFriend_id());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerTracker.reportPlayerPrevious();
                    AppNavigator.openChatDetail(itemView.getContext(), data.getFriend_info());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is consumed by returning true even when no listener is set;
                    // when one is set it gets viewType 1 and the row's entity as payload.
                    if (AllMessageAdapter.this.listener != null) {
                        TempletItemState itemState = new TempletItemState();
                        itemState.setViewType(1);
                        itemState.setPayload(data);
                        AllMessageAdapter.this.listener.itemCallBack(itemState);
                    }
                    return true;
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            //数据绑定
            avatarView.setImageUrlWithPixelSize(data.getFriend_info().getAvatar(), headerHeight, headerHeight);
            UserViewUtils.showCoserIcon(data.getFriend_info(), vipIcon);

            // Clears the medal and online icons added by an earlier bind of this recycled holder;
            // without it the icons would pile up each time the holder is reused.
            contentLayout.removeAllViews();
            UserViewUtils.addUserMedals(contentLayout,data.getFriend_info());
            UserViewUtils.addOnLineIcon(contentLayout,data.getIs_online());

            // create_time is multiplied by 1000L, so the product is computed as a long and seconds
            // become milliseconds, e.g. 1,600,000,000 becomes 1,600,000,000,000 with no int
            // overflow, before it is compared with the current time.
            timeText.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time() * 1000L, System.currentTimeMillis()));
            nicknameText.setText(data.getFriend_info().getNickname());
            contentView.setText(data.getContent());
            NewsClickHandler.setUnreadText(newsNumText, data.getMsg_cnt());
        }


    }

    /**
     * Header holder: it has no list item, because getItem returns null for position 0, and it
     * binds from the adapter's newsInfo instead.
     */
    public class HEADVH extends TempletBaseVH {
        private ImageView atMeIcon;
        private ImageView commentIcon;
        private ImageView supportIcon;

        private TextView newsAtMeText;
        private TextView newsCommentText;
        private TextView newsSupportText;
        private TextView newFriendNewsText;

        public HEADVH(View itemView, SourcePath path) {
            super(itemView, path);
        }

        @Override
        protected void findViews(View itemView) {
            atMeIcon = (ImageView) itemView.findViewById(R.id.at_me);
            commentIcon = (ImageView) itemView.findViewById(R.id.comment);
            supportIcon = (ImageView) itemView.findViewById(R.id.support);
            newsAtMeText = (TextView) itemView.findViewById(R.id.news_at_me);
            newsCommentText = (TextView) itemView.findViewById(R.id.news_comment);
            newsSupportText = (TextView) itemView.findViewById(R.id.news_support);
            newFriendNewsText = (TextView) itemView.findViewById(R.id.tv_new_friend_news);

            View clNewFriend = itemView.findViewById(R.id.cl_new_friend);
            // The new-friend click is wired in findViews rather than initViews; it forwards to
            // headerClickListener, which is checked for null at click time.
            clNewFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(headerClickListener!=null) {
                        headerClickListener.onHeaderClick();
                    }
                }
            });
        }

        @Override
        protected void initViews() {
            atMeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the three icons reports a different PlayerTracker event and then
                    // starts its own activity from the item view's context.
                    PlayerTracker.reportPlayerStart();
                    Intent intent = new Intent(itemView.getContext(), MyAtMsgActivity.class);
                    itemView.getContext().startActivity(intent);
                }
            });

            commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerTracker.reportPlayerSeek();
                    Intent intent = new Intent(itemView.getContext(), PostReplyActivity.class);
                    itemView.getContext().startActivity(intent);
                }
            });

            supportIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerTracker.reportPlayerPause();
                    Intent intent = new Intent(itemView.getContext(), PraiseActivity.class);
                    itemView.getContext().startActivity(intent);
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // With no counts yet, the at-me, comment and like labels are hidden and the method
            // returns before any count is set.
            if(newsInfo == null){
                newsAtMeText.setVisibility(View.GONE);
                newsCommentText.setVisibility(View.GONE);
                newsSupportText.setVisibility(View.GONE);
                return;
            }
            // NewsClickHandler.setUnreadText gets each label together with the raw count for that
            // category and renders it.
            NewsClickHandler.setUnreadText(newsAtMeText, newsInfo.getAt());
            NewsClickHandler.setUnreadText(newsCommentText, newsInfo.getReply());
            NewsClickHandler.setUnreadText(newsSupportText, newsInfo.getLike());
            NewsClickHandler.setUnreadText(newFriendNewsText, newsInfo.getStrangerMsg());
        }
    }
}
