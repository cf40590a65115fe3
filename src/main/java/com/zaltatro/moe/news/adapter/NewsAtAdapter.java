/*
 * Renders @-mention notices in a RecyclerView, picking one of two row layouts for each item.
 * getItemViewType sends entries with at_type 3 or less to AtMsgViewHolder and all others to
 * UnknownViewHolder. onCreateViewHolder inflates the matching layout, and onBindViewHolder calls
 * each holder's bind by its runtime class. Both holders read the entity at the bound position from
 * the items list and use the context passed to the constructor.
 */
package com.zaltatro.moe.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.news.entity.NewsAtEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.textview.ReplysView;

import java.util.List;

public class NewsAtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getItemCount then reports zero rows, so the other callbacks are not asked for
     * any position.
     */
    private List<NewsAtEntity> items;
    private Context context;

    public NewsAtAdapter(Context context, List<NewsAtEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for any at_type up to 3, including zero or negative
        // values. Every other type falls through to the fallback layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_my_at_msg_forward, parent, false);
            return new AtMsgViewHolder(view);
        } else {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_news_unknow, parent, false);
            return new UnknownViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not by view type, because the holder created in
        // onCreateViewHolder already fixes which layout the row uses.
        if (holder != null) {
            if (holder instanceof AtMsgViewHolder) {
                ((AtMsgViewHolder) holder).bind(position);
            } else if (holder instanceof UnknownViewHolder) {
                ((UnknownViewHolder) holder).bind(position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: at_type 2 gives type 1 and the forward layout, and at_type 5 gives type 2 and
        // the fallback row. A value of 0 or below also gives 1, and clicking it does nothing
        // because the click switch below has no case for it.
        if (items.get(position).getAt_type() <= 3) {
            return 1;
        } else
            //通用类型
            return 2;
    }

    @Override
    public int getItemCount() {
        // Treats a null list the same as an empty one.
        if (this.items == null || this.items.size() == 0) {
            return 0;
        }
        return this.items.size();
    }

    /**
     * Used only by the avatar in AtMsgViewHolder; the fallback holder opens the sender page
     * through AppNavigator instead.
     */
    private void openVisitorProfile(String user_id) {
        //打开访客界面
        MoeVisitorActivity.startActivity(context, user_id);
    }

    class AtMsgViewHolder extends RecyclerView.ViewHolder {
        FrescoDraweeView avatar;
        ImageView vipIcon;
        TextView nameView;
        TextView timeView;
        ReplysView contentView;
        int cachedSize = 5;
        private LinearLayout identityContainer;

        public AtMsgViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.userIcon);
            vipIcon = itemView.findViewById(R.id.user_v);
            nameView = itemView.findViewById(R.id.userName);
            timeView = itemView.findViewById(R.id.time);
            contentView = itemView.findViewById(R.id.msg);
            identityContainer = (LinearLayout) itemView.findViewById(R.id.identity_container);
        }

        public void bind(int position) {
            final NewsAtEntity entity = items.get(position);
            //头像
            avatar.setImageUrlWithDpSize(entity.getSender_avatar(), 50, 50);
            //用户名
            nameView.setText(entity.getSender_nickname());
            // Rows are recycled, so the container still holds medals from the entity shown before.
            // It is emptied before this entity's medals are added.
            identityContainer.removeAllViews();

            UserViewUtils.addMedalsView(identityContainer, entity.getIdentity());

            UserViewUtils.showCoserIconForIdentity(entity.getIdentity(), vipIcon);

            //转换表情
            String text = entity.getContent().getContent();
            // Set before setDynamicText so the flag is already in place when the text is applied.
            contentView.setSupportSubject(true);
            contentView.setDynamicText(text);

            //时间
            timeView.setText(DateUtil.twoDateDistance(context, entity.getCreate_time() * 1000L, System.currentTimeMillis()));
            //头像点击
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVisitorProfile(entity.getSender_id());
                }
            });
            //项点击
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Both listeners are replaced on every bind and capture this bind's entity, so
                    // a recycled row opens the target of the item it now shows. Only at_type 1 to
                    // 3 do anything here, and higher values never reach this holder.
                    switch (entity.getAt_type()) {
                        case 1://帖子
                            AppNavigator.openPostDetailFromFeed(itemView.getContext(), entity.getContent().getPost_id(), null, entity.getContent().getPost_type(), 7);
                            break;
                        case 2://帖子评论
                            AppNavigator.openCommentDetailDefault(v.getContext(), entity.getContent().getReply_id(), "", null, 1);
                            break;
                        case 3://楼中楼
                            AppNavigator.openCommentDetail(true, v.getContext(), entity.getContent().getReply_id(), "", null, 1);
                            break;
                        default:
                            break;
                    }

                }
            });

        }
    }

    /**
     * Fallback row for at_type above 3. It shows the sender's avatar, name, medals and time, hides
     * the follow control and leaves the action text blank.
     */
    public class UnknownViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView photo;
        private TextView nameView;
        private TextView actionView;
        private TextView timeView;
        private CareView careView;
        private ImageView vipIcon;
        private LinearLayout identityContainer;
        /**
         * Set by bind. The avatar listener is registered once in the constructor and reads this
         * field at click time, not at bind time.
         */
        private NewsAtEntity entity;

        public UnknownViewHolder(View itemView) {
            super(itemView);
            // Views must be looked up before setListeners runs, because it dereferences photo.
            initViews(itemView);
            setListeners();
        }

        protected void bindViews(View itemView) {
            photo = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            nameView = (TextView) itemView.findViewById(R.id.name);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            actionView = (TextView) itemView.findViewById(R.id.do_what);
            timeView = (TextView) itemView.findViewById(R.id.time);
            careView = (CareView) itemView.findViewById(R.id.care_tv);
            identityContainer = (LinearLayout) itemView.findViewById(R.id.identity_container);
        }

        protected void initViews(View itemView) {
            bindViews(itemView);
        }

        protected void setListeners() {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handles a click that arrives before the first bind, while entity is still
                    // null.
                    if (entity == null) return;
                    AppNavigator.openVisitorPageById(itemView.getContext(), entity.getSender_id());
                }
            });
        }

        protected void bind(int position) {
            entity = items.get(position);
            photo.setImageUrlWithPixelSize(entity.getSender_avatar(), 50, 50);
            nameView.setText(entity.getSender_nickname());
            identityContainer.removeAllViews();
            UserViewUtils.addMedalsView(identityContainer, entity.getIdentity());
            UserViewUtils.showCoserIconForIdentity(entity.getIdentity(), vipIcon);
            // Hidden on every bind, so a recycled row never shows the follow control.
            careView.setVisibility(View.GONE);
            // create_time is multiplied by 1000L, which does the arithmetic in long, to match the
            // millisecond scale of System.currentTimeMillis before the distance is formatted.
            timeView.setText(DateUtil.twoDateDistance(itemView.getContext(), entity.getCreate_time() * 1000L, System.currentTimeMillis()));
            actionView.setText("");
        }

    }
}
