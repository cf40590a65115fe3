/*
 * Shows community posts, choosing a holder from each Post's own view type: 5 article, 4 video, 2
 * tape, 1 text, and anything else a fallback on the text layout. Holders report a removed post or
 * a follow change through postListener, which edits dataList and redraws the list. While attached
 * to a RecyclerView and its window, the adapter subscribes to EventBus, so post edits
 * (PostWithIndex index 7) and FollowEvents raised elsewhere update this list too. fromPage is
 * handed to each holder when it is created, so setFromPage only affects holders built after the
 * call.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.event.FollowEvent;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.user.MoeUserEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommunityPostAdapter extends TempletRecyclerViewAdapter<Post> {

    /**
     * Compared with "form_post_detail" in the PostWithIndex handler, which ignores edit events on
     * that page.
     */
    protected String fromPage = "from_list";

    public CommunityPostAdapter(SourcePath sourcePath, ArrayList<Post> dataList) {
        super(sourcePath, dataList);
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * When the RecyclerView leaves the window, the adapter is unregistered. Attaching to the
     * window again re-registers it.
     */
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            // EventBus rejects registering the same subscriber twice, and this may run after
            // onAttachedToRecyclerView has already registered, hence the check.
            if (!EventBus.getDefault().isRegistered(CommunityPostAdapter.this)) {
                EventBus.getDefault().register(CommunityPostAdapter.this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            EventBus.getDefault().unregister(CommunityPostAdapter.this);
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registers when the adapter attaches to a RecyclerView and adds attachListener, so
        // registration then follows the view leaving and rejoining the window.
        if (!EventBus.getDefault().isRegistered(CommunityPostAdapter.this)) {
            EventBus.getDefault().register(CommunityPostAdapter.this);
        }
        recyclerView.addOnAttachStateChangeListener(attachListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removing the listener stops a recycler this adapter has left from re-registering it on a
        // later window attach.
        EventBus.getDefault().unregister(CommunityPostAdapter.this);
        recyclerView.removeOnAttachStateChangeListener(attachListener);
    }

    @Deprecated
    public void unregisterEvents() {
        // Unregisters at once; while still attached, the next window attach registers the adapter
        // again through attachListener.
        EventBus.getDefault().unregister(CommunityPostAdapter.this);
    }

    @Override
    protected TempletBaseVH inflateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 5: {
                View view = inflateLayout(parent, R.layout.item_article_post, false);
                // The article holder gets its listener and fromPage through setters, while the
                // other holders take them as constructor arguments.
                ArticlePostViewHolder holder = new ArticlePostViewHolder(view, this);
                holder.setListener(postListener);
                holder.setFromPage(fromPage);
                return holder;
            }
            case 4:
                return new VideoPostVH(inflater.inflate(R.layout.item_community_post_video, parent, false), postListener, fromPage, this);
            case 2:
                return new TapePostVH(inflater.inflate(R.layout.item_community_post_tape, parent, false), postListener, fromPage, this);
            case 1:
                return new TextPostVH(inflater.inflate(R.layout.item_community_post_text, parent, false), postListener, fromPage, this);
            default://如果上述类型都不是，就默认显示 做特殊处理的文本贴
                return new UnKnowPostVH(inflater.inflate(R.layout.item_community_post_text, parent, false), postListener, fromPage, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There are no header rows, so the position indexes dataList directly.
        return dataList.get(position).getViewType();
    }

    protected BasePostVH.PostChangeListener postListener = new BasePostVH.PostChangeListener() {
        @Override
        public void onPostChanged(Post post) {
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    // Matches on Post.equals, removes only the first match, then redraws the whole
                    // list.
                    if (dataList.get(i).equals(post)) {
                        dataList.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        @Override
        public void onCareChanged(String userId, boolean isFollowing) {
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    // Updates every post by that user, setting both the user's focused flag and
                    // the post's is_follow to 1 or 0.
                    MoeUserEntity adapterPostUser = dataList.get(i).getUser();
                    if (TextUtils.equals(userId, adapterPostUser.getUserId())) {
                        adapterPostUser.setFocused(isFollowing ? 1 : 0);
                        dataList.get(i).setIs_follow(isFollowing ? 1 : 0);
                    }
                }
                // Broadcasts the change to other subscribers; while registered, this adapter also
                // receives it and runs updateFollowState.
                EventBus.getDefault().post(new FollowEvent(userId, isFollowing ? 1 : 0));
                notifyDataSetChanged();
            }

        }

    };


    public void onEventMainThread(PostWithIndex postEvent) {
        if (TextUtils.equals(fromPage, "form_post_detail"))//帖子详情页面不需要这些事件
            return;
        //用户编辑事件
        if (postEvent.getIndex() == 7) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getPost_id() == postEvent.getPost().getOld_post_id()) {
                    // Adding at i moves the old post to i + 1, where the next line removes it, so
                    // the edited post replaces it in place and the list keeps its length.
                    dataList.add(i, postEvent.getPost());
                    dataList.remove(i + 1);
                    refreshItem(i);
                    break;
                }
            }
            //帖子关注后，更新本页面的是否关注
            for (int i = 0; i < dataList.size(); i++) {
                if (TextUtils.equals(dataList.get(i).getUser().getUserId(), postEvent.getPost().getUser().getUserId())) {
                    dataList.get(i).setIs_follow(postEvent.getPost().getIs_follow());
                }
            }
        }
    }

    //观察关注和取消关注的事件
    public void onEventMainThread(FollowEvent followEvent) {
        String userId = followEvent.getUserId();
        // A follow state of 1 means followed; any other value is treated as unfollowed.
        boolean followed = followEvent.getFollowState() == 1;
        updateFollowState(userId, followed);
    }

    private void updateFollowState(String userId, boolean followed) {
        if (dataList != null && dataList.size() > 0) {
            for (Post post : dataList) {
                if (post != null) {
                    // Matches on the string form of the post's user_id, a different field from the
                    // user id checked in onCareChanged.
                    boolean is = TextUtils.equals(String.valueOf(post.getUser_id()), userId);
                    if (is)
                        post.setFollowed(followed);
                }
            }
        }
        // Redraws even when the list is null or empty.
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }
}
