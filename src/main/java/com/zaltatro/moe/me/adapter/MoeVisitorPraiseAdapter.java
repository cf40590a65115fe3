/*
 * Adapts MoeVisitorPraiseEntity items into rows showing the visitor set through setVisitor as the
 * actor, a relative time, a fixed supported-this-post line, and the post itself. Each post is
 * drawn by a nested CommunityPostAdapter that holds just that one post. The constructor registers
 * this adapter on the default EventBus, and the owner must call unregisterBus to release it.
 * PostWithIndex events delivered on the main thread replace the matching post and redraw its row.
 */
package com.zaltatro.moe.me.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.community.adapter.CommunityPostAdapter;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.me.entity.MoeVisitorPraiseEntity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.textview.ReplysView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MoeVisitorPraiseAdapter extends TempletRecyclerViewAdapter {

    /**
     * Every row uses this single visitor's avatar, medals, badge and name, so it must be set
     * before any row is bound.
     */
    private MoeUserEntity visitor;

    public MoeVisitorPraiseAdapter(SourcePath filePath, ArrayList<MoeVisitorPraiseEntity> dataList) {
        super(filePath, dataList);
        EventBus.getDefault().register(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setVisitor(MoeUserEntity visitor) {
        this.visitor = visitor;
    }

    /**
     * This is the counterpart to the registration in the constructor.
     */
    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    private class ItemVH extends TempletBaseVH<MoeVisitorPraiseEntity> {

        private FrescoDraweeView avatarView;
        private ImageView verifiedIcon;
        private BoldTextView nameView;
        private ReplysView contentView;
        private TextView timeView;
        private LinearLayout tagContainer;
        private CommunityPostAdapter postAdapter;
        private RecyclerView replyRecycler;

        /**
         * postId and viewType are refreshed on each bind, so the click listener created once in
         * findViews opens the post of the row currently shown.
         */
        private int postId = 0;
        private int viewType;

        public ItemVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            avatarView = (FrescoDraweeView) view.findViewById(R.id.photo);
            verifiedIcon = (ImageView) view.findViewById(R.id.user_v);
            nameView = (BoldTextView) view.findViewById(R.id.name);
            timeView = (TextView) view.findViewById(R.id.time);
            tagContainer = (LinearLayout) view.findViewById(R.id.tag_container_ll);
            contentView = (ReplysView) view.findViewById(R.id.content);
            replyRecycler = (RecyclerView) view.findViewById(R.id.reply_post_recyclerview);
            // Each holder gets its own nested adapter, and that adapter's events are unregistered
            // right after creation. Post updates for these rows reach them through this adapter's
            // onEventMainThread.
            postAdapter = new CommunityPostAdapter(this, null);
            postAdapter.setFromPage("form_self_moe_visitor");
            postAdapter.unregisterEvents();
            replyRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
            replyRecycler.setAdapter(postAdapter);

            contentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    AppNavigator.openPostDetailFromFeed(v.getContext(), postId, null, viewType, 0);
                }
            });
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void bindItem(int position) {
            // The nested list is cleared on every bind, so a reused holder always shows exactly
            // one post.
            postAdapter.getData().clear();
            postId = data.getPost().getPost_id();
            viewType = data.getPost().getViewType();
            avatarView.setImageUrlWithDpSize(visitor.getAvatar(), 50, 50);

            tagContainer.removeAllViews();
            UserViewUtils.addUserMedals(tagContainer, visitor);

            UserViewUtils.showCoserIcon(visitor, verifiedIcon);
            nameView.setText(visitor.getNickname());
            // create_time is scaled by 1000L, turning seconds into milliseconds as a long, so
            // 1500000000 becomes 1500000000000 without int overflow.
            timeView.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time() * 1000L, System.currentTimeMillis()));
            contentView.setDynamicText("支持了这条贴子");

            // The post is added after the clear above and then redrawn, which keeps the nested
            // list at exactly one item.
            postAdapter.getData().add(data.getPost());
            postAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        return new ItemVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moe_visitor_reply,
                parent, false), this);
    }

    /**
     * Rows are matched with the post's equals method, and only the first match is updated. Its
     * stored post is replaced by the event's instance and that row is rebound, so changed fields
     * such as counts show up; if no row matches, nothing happens.
     */
    public void onEventMainThread(PostWithIndex pwi) {
        for (int i = 0; i < dataList.size(); i++) {
            if (((MoeVisitorPraiseEntity) dataList.get(i)).getPost().equals(pwi.getPost())) {
                ((MoeVisitorPraiseEntity) dataList.get(i)).setPost(pwi.getPost());
                notifyItemChanged(i);
                break;
            }
        }
    }
}
