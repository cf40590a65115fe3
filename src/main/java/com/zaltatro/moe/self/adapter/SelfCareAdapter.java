/*
 * Feeds a RecyclerView with followed-user posts, optionally headed by a recommended-users row
 * (present whenever recommendUsers is non-null), and swaps the whole list for one no-follow item
 * when the base list is empty and a SelfNoCareEntity has been set. Each post's own getViewType
 * picks its holder, while 1090 and 1080 pick the header and no-follow holders. Those two holders
 * are kept in fields so EventBus events received here can be forwarded to them. Post holders get
 * postListener to report removals and follow changes back into dataList. The constructor registers
 * with EventBus, so unregisterAll must be called once the adapter is finished with.
 */
package com.zaltatro.moe.self.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.common.request.FollowRequest;
import com.zaltatro.moe.community.adapter.ArticlePostViewHolder;
import com.zaltatro.moe.community.adapter.BasePostVH;
import com.zaltatro.moe.community.adapter.TapePostVH;
import com.zaltatro.moe.community.adapter.TextPostVH;
import com.zaltatro.moe.community.adapter.UnKnowPostVH;
import com.zaltatro.moe.community.adapter.VideoPostVH;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.event.FollowEvent;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.self.entity.RecommendCareUserEntity;
import com.zaltatro.moe.self.entity.SelfNoCareEntity;
import com.zaltatro.moe.user.MoeUserEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelfCareAdapter extends TempletRecyclerViewAdapter<Post> {

    private SelfRecCareUserVH recCareUserHolder;
    private SelfNotDataVH notDataHolder;
    /**
     * When set and the base list is empty, this entity becomes the single item and the recommend
     * header is not shown.
     */
    private SelfNoCareEntity noCareEntity;
    private List<RecommendCareUserEntity> recommendUsers;

    public SelfCareAdapter(ArrayList<Post> dataList, SourcePath source) {
        super(source, dataList);
        EventBus.getDefault().register(this);
    }

    /**
     * No notify call here, so the header only appears or disappears on the next refresh the caller
     * triggers.
     */
    public void setRecommendUsers(List<RecommendCareUserEntity> recommendUsers) {
        this.recommendUsers = recommendUsers;
    }

    public void setNoCareEntity(SelfNoCareEntity entity) {
        noCareEntity = entity;
        notifyDataSetChanged();
    }

    /**
     * Undoes the constructor's EventBus registration and detaches both cached holders from
     * FollowRequest; either holder may still be null, which is passed through as is.
     */
    public void unregisterAll() {
        EventBus.getDefault().unregister(this);
        FollowRequest.create().removeListener(notDataHolder);
        FollowRequest.create().removeListener(recCareUserHolder);
    }

    /**
     * Passed to every post holder as its page source; the PostWithIndex handler skips its work
     * only when this equals "form_post_detail".
     */
    protected String listSource = "from_list";

    protected BasePostVH.PostChangeListener postListener = new BasePostVH.PostChangeListener() {
        @Override
        public void onPostChanged(Post post) {
            if (dataList != null) {
                for (int k = 0; k < dataList.size(); k++) {
                    if (dataList.get(k).equals(post)) {
                        dataList.remove(k);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        @Override
        public void onCareChanged(String userId, boolean isCare) {
            if (dataList != null) {
                for (int k = 0; k < dataList.size(); k++) {
                    MoeUserEntity userEntity = dataList.get(k).getUser();
                    if (TextUtils.equals(userEntity.getUserId(), userId)) {
                        userEntity.setFocused(isCare ? 1 : 0);
                        dataList.get(k).setIs_follow(isCare ? 1 : 0);
                    }
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All view creation goes through createItemViewHolder, so the switch there is the single
        // place view types are resolved.
        TempletBaseVH holder = createItemViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        TempletBaseVH holder;
        View itemView;
        switch (viewType) {
            case 1:
                // Types 1, 2 and 4 share a constructor shape; type 5 takes the adapter only and
                // gets source and listener through setters instead.
                itemView = inflater.inflate(R.layout.item_community_post_text, parent, false);
                holder = new TextPostVH(itemView, postListener, listSource, this);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.item_community_post_tape, parent, false);
                holder = new TapePostVH(itemView, postListener, listSource, this);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.item_community_post_video, parent, false);
                holder = new VideoPostVH(itemView, postListener, listSource, this);
                break;
            case 5:
                itemView = inflater.inflate(R.layout.item_article_post, parent, false);
                ArticlePostViewHolder articlePostViewHolder = new ArticlePostViewHolder(itemView, this);
                articlePostViewHolder.setFromPage(listSource);
                articlePostViewHolder.setListener(postListener);
                holder = articlePostViewHolder;
                break;

            // 推荐关注用户头部
            case 1090:
                // The earlier header holder is removed from FollowRequest before the new one is
                // added, so a re-created header does not leave the replaced holder registered.
                FollowRequest.create().removeListener(recCareUserHolder);
                // The adapter itself is handed over as the holder's source.
                recCareUserHolder = new SelfRecCareUserVH(inflateLayout(parent, R.layout.item_self_rec_care_user, false), this);
                FollowRequest.create().addListener(recCareUserHolder);
                holder = recCareUserHolder;
                break;
            // 无关注数据
            case 1080:
                // Same replace-then-register order as the header, keeping notDataHolder the one
                // registered no-follow holder.
                FollowRequest.create().removeListener(notDataHolder);
                notDataHolder = new SelfNotDataVH(inflater.inflate(R.layout.moe_self_care_no_data, parent, false), this);
                FollowRequest.create().addListener(notDataHolder);
                holder = notDataHolder;
                break;
            default:
                itemView = inflater.inflate(R.layout.item_community_post_text, parent, false);
                // Unrecognised post types still get the text layout, but with UnKnowPostVH binding
                // it.
                holder = new UnKnowPostVH(itemView, postListener, listSource, this);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list with a no-follow entity maps to 1080, the no-follow type. With a header,
        // position 1 reads dataList index 0.
        if (dataList != null && dataList.size() > 0 || noCareEntity == null) {
            if (position == 0 && hasRecommendHeader()) {
                return 1090;
            }
            return dataList.get(position - getHeaderOffset()).getViewType();
        }
        return 1080;
    }

    @Override
    public int getItemCount() {
        // This check comes before the header test, so an empty list with a no-follow entity yields
        // exactly one item even when recommendUsers is set. Example: 0 posts, entity set, 5
        // recommended users gives count 1.
        if (super.getItemCount() == 0 && noCareEntity != null) {
            return 1;
        }
        if (hasRecommendHeader()) {
            // Example: 10 posts with a header gives 11 rows, the header at 0 and posts at 1 to 10.
            return super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public Object getItem(int position) {
        // An empty list with a no-follow entity shows that entity alone.
        if (super.getItemCount() == 0 && noCareEntity != null) {
            // Returned for any position, matching the count of 1 given above.
            return noCareEntity;
        }
        if (position == 0 && hasRecommendHeader()) {
            // The header row's item is the whole recommended-user list, not one entry.
            return recommendUsers;
        } else {
            return super.getItem(position - getHeaderOffset());
        }
    }

    private int getHeaderOffset() {
        return hasRecommendHeader() ? 1 : 0;
    }

    private boolean hasRecommendHeader() {
        return recommendUsers != null;
    }

    public void onEventMainThread(InfoDetailHolder infoHolder) {
        // Only events whose position field is 2 are acted on, and only while the no-follow holder
        // exists with a non-empty block list to update.
        if (infoHolder.position == 2) {
            if (notDataHolder != null && noCareEntity != null && noCareEntity.getBlock_list() != null
                    && noCareEntity.getBlock_list().size() > 0) {
                notDataHolder.updatePlateAttend(infoHolder.detail);
            }
        }
    }

    public void onEventMainThread(FollowEvent event) {
        if (notDataHolder != null) {
            // A follow state above 0 counts as followed; both cached holders get the same update
            // when they exist.
            notDataHolder.onFollowChanged(event.getUserId(), event.getFollowState() > 0);
        }
        if (recCareUserHolder != null) {
            recCareUserHolder.onFollowChanged(event.getUserId(), event.getFollowState() > 0);
        }
    }

    public void onEventMainThread(PostWithIndex postWithIndex) {
        if (TextUtils.equals("form_post_detail", listSource)) {
            return;
        }
        postWithIndex.getIndex();
        // Replaces the first equal post with the event's instance by inserting it at k and
        // removing the old one now at k+1. Example: [A, B, C] with B' equal to B gives [A, B', B,
        // C], then [A, B', C].
        for (int k = 0; k < dataList.size(); k++) {
            if (dataList.get(k).equals(postWithIndex.getPost())) {
                dataList.add(k, postWithIndex.getPost());
                dataList.remove(k + 1);
                notifyDataSetChanged();
                break;
            }
        }

        // Copies the event post's follow state to every post whose author has the same numeric
        // user id; this pass comes after the refresh above.
        for (int m = 0; m < dataList.size(); m++) {
            if (dataList.get(m).getUser().getUserId_int() == postWithIndex.getPost().getUser().getUserId_int()) {
                dataList.get(m).setIs_follow(postWithIndex.getPost().getIs_follow());
            }
        }
    }

}
