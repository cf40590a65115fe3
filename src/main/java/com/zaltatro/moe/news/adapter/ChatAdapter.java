/*
 * Shows a chat thread, picking a layout for each message by whether the sender is the logged-in
 * user. getItemViewType returns 0 for the user's own messages and 1 for others, and
 * createItemViewHolder maps 0 to MyViewHolder on item_chat_right and any other type to
 * OppositeViewHolder on item_chat_left. Both extend VH, which binds the shared time, avatar and
 * content. Two stranger flags, set together through setStrangerFlags, add a warning under the last
 * three rows of the matching side. Failed own messages show an alert icon that calls the retry
 * listener.
 */
package com.zaltatro.moe.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.news.entity.ChatEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.textview.ReplysView;

import java.util.ArrayList;

public class ChatAdapter extends TempletRecyclerViewAdapter {

    /**
     * Read once when the adapter is created; a later change of logged-in user does not change
     * which side messages are drawn on.
     */
    private final int currentUserId = MoeUserDao.getUserIntegerID();
    private ItemRetryListener retryListener;
    private boolean youAreStranger;// 你是对方陌生人
    private boolean strangerWarning;// 对方消息显示陌生人提示

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ChatAdapter(SourcePath path, ArrayList<ChatEntity> data) {
        super(path, data);
    }

    /**
     * 设置点击
     */
    public void setListener(ItemRetryListener listener) {
        this.retryListener = listener;
    }

    public void setStrangerFlags(boolean youAreStranger, boolean strangerWarning) {
        // Rebinds every row only when a flag actually changes, since either flag affects the
        // warning on the last rows.
        if (this.youAreStranger != youAreStranger || this.strangerWarning != strangerWarning) {
            this.youAreStranger = youAreStranger;
            this.strangerWarning = strangerWarning;
            notifyDataSetChanged();
        }
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        if (viewType != 0) {
            return new OppositeViewHolder(inflateLayout(parent, R.layout.item_chat_left, false), this);
        } else {
            return new MyViewHolder(inflateLayout(parent, R.layout.item_chat_right, false), this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no data the type comes from the superclass, so no ChatEntity lookup or cast is
        // tried on an empty list.
        if (dataList == null || dataList.isEmpty()) {
            return super.getItemViewType(position);
        }
        ChatEntity entity = (ChatEntity) getItem(position);
        // A sender equal to currentUserId gives 0, the right-hand layout; any other sender gives
        // 1.
        if (entity.getSender_id() == currentUserId) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Shared base for both sides; each subclass calls super before adding its own views and
     * binding.
     */
    public class VH extends TempletBaseVH<ChatEntity> {

        private TextView timeText;
        private FrescoDraweeView avatarView;
        private ImageView vipIcon;
        private ReplysView contentView;

        public VH(View itemView, SourcePath path) {
            super(itemView, path);
        }

        @Override
        protected void findViews(View itemView) {
            timeText = (TextView) itemView.findViewById(R.id.time);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.iv_head);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            contentView = (ReplysView) itemView.findViewById(R.id.content);
        }

        @Override
        protected void initViews() {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openVisitorPageByType(itemView.getContext(), data.getSender_id());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is consumed even with no listener; when one is set it gets
                    // viewType 1 and this holder's message as payload.
                    if (ChatAdapter.this.listener != null) {
                        TempletItemState itemState = new TempletItemState();
                        itemState.setViewType(1);
                        itemState.setPayload(data);
                        ChatAdapter.this.listener.itemCallBack(itemState);
                    }
                    return true;
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            timeText.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time() * 1000L, System.currentTimeMillis()));
            // The avatar and identity icon are updated only when sender info is present; otherwise
            // the holder keeps what an earlier bind put there.
            if (data.getSend_user_info() != null) {
                avatarView.setImageUrlWithDpSize(data.getSend_user_info().getAvatar(), 45, 45);
                UserViewUtils.showCoserIcon(data.getSend_user_info(),vipIcon);
            }
            contentView.setDynamicText(data.getContent());
        }
    }

    private class OppositeViewHolder extends VH {
        private TextView warningText;

        public OppositeViewHolder(View itemView, SourcePath path) {
            super(itemView, path);
        }

        @Override
        protected void findViews(View itemView) {
            super.findViews(itemView);
            warningText = (TextView) itemView.findViewById(R.id.tv_warning);
        }

        @Override
        protected void bindItem(int position) {
            super.bindItem(position);
            int itemCount = getItemCount();
            // The warning shows on the last three positions while strangerWarning is set, e.g.
            // with 10 items on positions 7, 8 and 9, and with fewer than three items on every row;
            // only incoming rows in that window use this holder.
            if (strangerWarning && itemCount - 3 <= position && position < itemCount) {
                warningText.setText(R.string.stranger_warn);
                warningText.setVisibility(View.VISIBLE);
            } else {
                warningText.setVisibility(View.GONE);
            }
        }
    }

    private class MyViewHolder extends VH {
        private View alertIcon;
        private TextView warningText;

        public MyViewHolder(View itemView, SourcePath path) {
            super(itemView, path);
        }

        @Override
        protected void findViews(View itemView) {
            super.findViews(itemView);
            alertIcon = itemView.findViewById(R.id.alert);
            warningText = (TextView) itemView.findViewById(R.id.tv_warning);
        }

        @Override
        protected void initViews() {
            super.initViews();
            alertIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onRetry(data);
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            super.bindItem(position);
            // Shown only for messages whose isError() is true and hidden otherwise, so a recycled
            // holder never keeps an old alert.
            alertIcon.setVisibility(data.isError() ? View.VISIBLE : View.GONE);

            int itemCount = getItemCount();
            // Same last-three-rows window as on the incoming side, driven here by youAreStranger
            // and the you_are_stranger text.
            if (youAreStranger && itemCount - 3 <= position && position < itemCount) {
                warningText.setText(R.string.you_are_stranger);
                warningText.setVisibility(View.VISIBLE);
            } else {
                warningText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set through setListener and called with the failed message when its alert icon is tapped.
     */
    public interface ItemRetryListener {
        void onRetry(ChatEntity entity);
    }
}
