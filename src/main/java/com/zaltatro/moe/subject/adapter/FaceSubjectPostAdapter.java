/*
 * Shows a topic's post feed, optionally headed by a banner built from a FaceEntity. When the
 * entity has a non-empty banner, position 0 is a TopVH header and every post sits one position
 * later; getItemCount, getItemViewType and bindViewHolder apply the same banner test so these stay
 * aligned. Post holders report removals and follow changes through postListener, and EventBus
 * delivers PostWithIndex updates to onEventMainThread. The constructor registers with EventBus, so
 * the owner must call unregisterEvents to end delivery.
 */
package com.zaltatro.moe.subject.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.community.adapter.ArticlePostViewHolder;
import com.zaltatro.moe.community.adapter.BasePostVH;
import com.zaltatro.moe.community.adapter.TapePostVH;
import com.zaltatro.moe.community.adapter.TextPostVH;
import com.zaltatro.moe.community.adapter.UnKnowPostVH;
import com.zaltatro.moe.community.adapter.VideoPostVH;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.subject.entity.FaceEntity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.SpaceItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FaceSubjectPostAdapter extends TempletRecyclerViewAdapter<Post> {
    /**
     * Passed to the post holders as their source page; onEventMainThread ignores events only when
     * this equals one specific detail-page string.
     */
    protected String fromSource = "from_list";
    private FaceEntity faceEntity;
    private int tapeType = -1;

    /**
     * Both callbacks edit dataList in place and redraw the whole list, so the header's
     * one-position shift needs no adjusting here.
     */
    protected BasePostVH.PostChangeListener postListener = new BasePostVH.PostChangeListener() {
        @Override
        public void onPostChanged(Post post) {
            if (dataList != null) {
                int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    // Only the first post equal to the changed one is removed; breaking right
                    // after keeps the loop from indexing past the shrunken list.
                    if (dataList.get(i).equals(post)) {
                        dataList.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        @Override
        public void onCareChanged(String mUserId, boolean isFocused) {
            if (dataList != null) {

                int size = dataList.size();
                // Every post by that user is updated, not just the first, since one user can have
                // several posts in the feed; a follow becomes 1 and an unfollow 0 on both the user
                // and the post.
                for (int i = 0; i < size; i++) {
                    MoeUserEntity moeUserEntity = dataList.get(i).getUser();
                    if (TextUtils.equals(mUserId, moeUserEntity.getUserId())) {
                        moeUserEntity.setFocused(isFocused ? 1 : 0);
                        dataList.get(i).setIs_follow(isFocused ? 1 : 0);
                    }
                }

                notifyDataSetChanged();
            }
        }
    };

    /**
     * Binding goes through bindViewHolder so the banner offset is applied.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TempletBaseVH) holder, position);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FaceSubjectPostAdapter(SourcePath sourcePath, ArrayList<Post> datas) {
        super(sourcePath, datas);
        // Each instance registers itself, so unregisterEvents must be called when the adapter is
        // discarded.
        EventBus.getDefault().register(this);
    }

    /**
     * A new entity can add or remove the banner header, which changes the item count and every
     * post's position; this setter triggers no redraw itself.
     */
    public void setFaceEntity(FaceEntity faceEntity) {
        KGLog.d("FaceSubjectPostAdapter", "setFaceEntity  : " + faceEntity);
        this.faceEntity = faceEntity;
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        // viewType comes from getItemViewType: 1235 is produced only for the banner header, the
        // rest come from each Post's getViewType, and any value not listed falls back to
        // TextPostVH.
        switch (viewType) {

            case 404:
                return new UnKnowPostVH(inflater.inflate(R.layout.item_community_post_text, parent, false), postListener, fromSource, this);
            case 2:
                return new TapePostVH(inflater.inflate(R.layout.item_community_post_tape, parent, false), postListener, fromSource, this, tapeType);
            case 4:
                return new VideoPostVH(inflater.inflate(R.layout.item_community_post_video, parent, false), postListener, fromSource, this);
            case 5:
                // The article holder takes the listener and source page through setters rather
                // than its constructor.
                ArticlePostViewHolder articlePostViewHolder = new ArticlePostViewHolder(inflateLayout(parent, R.layout.item_article_post, false), this);
                articlePostViewHolder.setListener(postListener);
                articlePostViewHolder.setFromPage(fromSource);
                return articlePostViewHolder;
            case 1235:
                return new TopVH(inflateLayout(parent, R.layout.item_face_subject_top, false), this);
            default:
                return new TextPostVH(inflater.inflate(R.layout.item_community_post_text, parent, false), postListener, fromSource, this);

        }
    }

    @Override
    public void bindViewHolder(TempletBaseVH viewHolder, int position) {

        if(viewHolder instanceof TopVH){
            ((TopVH) viewHolder).bindItem(position);
        }else{
            // the banner header takes position 0, so posts are shifted by one
            if(faceEntity == null || TextUtils.isEmpty(faceEntity.getBanner())){
                super.bindViewHolder(viewHolder, position);
            }else{
                super.bindViewHolder(viewHolder, position - 1);

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This banner test must match getItemCount and bindViewHolder. Example: with a
        // banner and 3 posts the count is 4. Position 0 is the header and positions 1 to 3 map to
        // posts 0 to 2.
        if(faceEntity != null && !TextUtils.isEmpty(faceEntity.getBanner())){
            if(position == 0){
                return 1235;
            }
            return dataList.get(position - 1).getViewType();

        }
        return dataList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // With a banner and no posts the count is 1, so the header still shows and its tips layout
        // turns visible because dataList is empty.
        if (dataList != null && dataList.size() > 0) {
           if(faceEntity != null && !TextUtils.isEmpty(faceEntity.getBanner())){
               return dataList.size() + 1;
           }
           return dataList.size();
        }

        if(faceEntity != null && !TextUtils.isEmpty(faceEntity.getBanner())){
            return 1;
        }else{
            return 0;
        }

    }


    /**
     * EventBus calls this on the main thread for each posted PostWithIndex.
     */
    public void onEventMainThread(PostWithIndex event) {
        if (TextUtils.equals(fromSource, "form_post_detail"))
            return;
        event.getIndex();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).equals(event.getPost())) {
                // Puts the event's instance into the slot of the equal stored post. Example: with
                // [A, B, C] and an event post equal to B at i = 1, the add gives [A, B', B, C] and
                // removing i + 1 leaves [A, B', C].
                dataList.add(i, event.getPost());
                dataList.remove(i + 1);
                notifyDataSetChanged();
                break;
            }
        }

        // Copies the event post's follow state to every post whose author has the same user id.
        for (int i = 0; i < dataList.size(); i++) {
            if (TextUtils.equals(dataList.get(i).getUser().getUserId(), event.getPost().getUser().getUserId())) {
                dataList.get(i).setIs_follow(event.getPost().getIs_follow());
            }
        }


    }


    /**
     * Header holder for the banner, the rule texts and a nested two-column topic grid; it reads
     * faceEntity and dataList straight from the adapter.
     */
    private class TopVH extends TempletBaseVH<String> {


        FrescoDraweeView bannerView;
        private LinearLayout tipsLayout;
        TextView ruleView;
        TextView ruleSmallView;
        private FaceItemSubjectAdapter subjectAdapter;
        RecyclerView subjectRecycler;

        public TopVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void findViews(View itemView) {
            bannerView = (FrescoDraweeView) itemView.findViewById(R.id.week_subject_icon);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.moe_tips_layout);
            ruleView = (TextView) itemView.findViewById(R.id.rule_tv);
            ruleSmallView = (TextView) itemView.findViewById(R.id.rule_tv2);
            subjectRecycler = (RecyclerView) itemView.findViewById(R.id.week_subject_recyvlerivew);
            // The nested adapter starts with null data and gets its topics on each bind; this
            // holder serves as its source path.
            subjectAdapter = new FaceItemSubjectAdapter(this, null);

            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 2);
            subjectRecycler.setLayoutManager(layoutManager);
            subjectRecycler.addItemDecoration(new SpaceItemDecoration(DimenUtils.dpToPx(getContext(), 4)));
            subjectRecycler.setAdapter(subjectAdapter);

        }

        @Override
        protected void bindItem(int position) {

            // faceEntity is non-null here: this holder is only created for type 1235, which
            // getItemViewType returns only when faceEntity has a banner.
            subjectAdapter.setData(faceEntity.getTopics());

            // Requested at full screen width and a height of 126 passed through
            // DimenUtils.getPixelSize.
            bannerView.setImageUrlWithPixelSize(faceEntity.getBanner(), ScreenUtils.getScreenWidth(getContext()), DimenUtils.getPixelSize(126));

            tipsLayout.setVisibility(dataList.size() > 0 ? View.GONE : View.VISIBLE);

            ruleView.setText(Html.fromHtml(faceEntity.getDemand()));
            ruleSmallView.setText(Html.fromHtml(faceEntity.getDemand_small()));

        }

    }


}
