/*
 * Adapts MoeVisitorReplyEntity items into rows showing the visitor set through setVisitor, a
 * relative time, a coloured reply prefix followed by the reply text, and the replied-to post drawn
 * by a one-item nested CommunityPostAdapter. It uses the same row layout as
 * MoeVisitorPraiseAdapter, but a tap on the content opens the comment detail for the reply instead
 * of the post. The constructor registers this adapter on the default EventBus, and the owner must
 * call unregisterBus when done. PostWithIndex events on the main thread swap in the updated post
 * and redraw its row.
 */
package com.zaltatro.moe.me.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.zaltatro.moe.me.entity.MoeVisitorReplyEntity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.textview.ReplysView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MoeVisitorReplyAdapter extends TempletRecyclerViewAdapter {

    /**
     * Every row uses this visitor's avatar, medals, badge and name, so it must be set before
     * binding.
     */
    private MoeUserEntity visitor;

    public MoeVisitorReplyAdapter(SourcePath filePath, ArrayList<MoeVisitorReplyEntity> dataList) {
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

    private class ItemVH extends TempletBaseVH<MoeVisitorReplyEntity> {

        private FrescoDraweeView avatarView;
        private ImageView verifiedIcon;
        private BoldTextView nameView;
        private ReplysView contentView;
        private TextView timeView;
        private LinearLayout tagContainer;
        private CommunityPostAdapter postAdapter;
        private RecyclerView replyRecycler;

        /**
         * The id is updated on each bind, so the click listener made once in findViews opens the
         * comment of the row currently shown.
         */
        private int replyId = 0;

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
            // The nested adapter's events are unregistered right after creation, and updates reach
            // these rows through this adapter's onEventMainThread instead.
            postAdapter = new CommunityPostAdapter(this, null);
            postAdapter.setFromPage("form_self_moe_visitor");
            postAdapter.unregisterEvents();
            replyRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
            replyRecycler.setAdapter(postAdapter);


            contentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    AppNavigator.openCommentDetailDefault(v.getContext(), replyId, "", null, 0);
                }
            });
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void bindItem(int position) {
            // The nested list is cleared on each bind, so a recycled holder never shows posts from
            // an earlier row.
            postAdapter.getData().clear();
            replyId = data.getReply_id();
            avatarView.setImageUrlWithDpSize(visitor.getAvatar(), 50, 50);

            tagContainer.removeAllViews();
            UserViewUtils.addUserMedals(tagContainer, visitor);

            UserViewUtils.showCoserIcon(visitor, verifiedIcon);
            nameView.setText(visitor.getNickname());
            // The seconds value is multiplied by 1000L, so the milliseconds are computed as a
            // long.
            timeView.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time() * 1000L, System.currentTimeMillis()));

            // The colour span covers the whole prefix, from 0 to its length. setText must run
            // before appendDynamicText, so the prefix comes first and the reply content follows it
            // without taking on its colour.
            SpannableString spannableString = new SpannableString("回复:");
            spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.b_color_c10)),
                    0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.setText(spannableString);
            contentView.appendDynamicText(data.getReply_content());

            // Exactly one post, the one replied to, is added after the clear and then redrawn.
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
     * Only the first row whose post equals the event's post is updated. It receives the event's
     * post instance and is rebound, and the loop stops after that first match.
     */
    public void onEventMainThread(PostWithIndex pwi) {
        for (int i = 0; i < dataList.size(); i++) {
            if (((MoeVisitorReplyEntity) dataList.get(i)).getPost().equals(pwi.getPost())) {
                ((MoeVisitorReplyEntity) dataList.get(i)).setPost(pwi.getPost());
                notifyItemChanged(i);
                break;
            }
        }
    }
}
