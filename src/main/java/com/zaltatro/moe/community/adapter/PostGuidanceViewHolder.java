/*
 * Wraps an existing post holder's view inside a guidance layout and, when asked, shows a
 * like-guidance bubble over it. The wrapped BasePostVH still renders the post: bindData forwards
 * to it first, and the source path and other name come from it. While guidance is shown, the show
 * count goes up once per holder and any click on the post hides the bubble. The first like made
 * through this holder also triggers an award tip anchored on the post's options bar.
 */
package com.zaltatro.moe.community.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;

/**
 * 封装Post的引导布局
 *
 * @see FirstTaskGuideManager
 */
public class PostGuidanceViewHolder extends TempletBaseVH<Post> {
    private BasePostVH postVH;
    private View guidanceView;

    public PostGuidanceViewHolder(BasePostVH postVH, ViewGroup parent, boolean showGuidance) {
        // wrapItemView runs before the base constructor, so the itemView seen from here on is the
        // guidance layout that contains the post view.
        super(wrapItemView(postVH, parent), postVH);
        this.postVH = postVH;

        guidanceView = itemView.findViewById(R.id.ll_like_guidance);
        guidanceView.setVisibility(showGuidance ? View.VISIBLE : View.GONE);
        if (showGuidance) {
            // The count is taken at construction, so each holder created with guidance adds
            // exactly one, however often it is bound.
            FirstTaskGuideManager.INSTANCE.incrementLikeShowNum();
        }

        if (showGuidance) {
            UiExtKt.startBubbleAnim(guidanceView);

            // A click on the post only hides the bubble; nothing in this class shows it again.
            this.postVH.setClickListener(v -> hideGuidance());
            this.postVH.setLikeListener(new BasePostVH.PostLikeCallback() {

                // first belongs to this one listener, so the award tip appears at most once per
                // holder even if the post is liked again.
                private boolean first = true;
                // The anchor is looked up when the listener is created, from the wrapped post's
                // own view rather than from the wrapper.
                private View optView = PostGuidanceViewHolder.this.postVH.itemView.findViewById(R.id.layout_opt);

                @Override
                public void onPostLiked(Post post) {
                    if (first) {
                        first = false;
                        FirstTaskGuideManager.INSTANCE.showAwardTip(
                                "post_like", optView, 3);
                    }
                }
            });
        }
    }

    /**
     * 将Post的ItemView放入guidanceLayout中
     */
    private static View wrapItemView(BasePostVH postVH, ViewGroup parent) {
        View postView = postVH.itemView;
        View view = LayoutInflater.from(postVH.getContext()).inflate(R.layout.item_post_guidance, parent, false);

        // 取消Post的Z轴
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postView.setStateListAnimator(null);
        }

        // Index 0 places the post beneath the layout's existing children, so the inflated guidance
        // view draws on top of it. If the inflated root is not a ViewGroup, the post view is never
        // attached.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(postView, 0);
        }

        return view;
    }

    @Override
    protected void findViews(View convertView) {

    }

    private void hideGuidance() {
        guidanceView.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindItem(int position) {
        // Binding a post that is already liked hides the bubble. Binding an unliked post does not
        // bring it back.
        if (data != null && data.isLiked()) {
            hideGuidance();
        }
    }

    @Override
    public void bindData(Post data, int position) {
        // The wrapped holder binds first, so the post content is in place before this holder's own
        // binding checks the liked state.
        postVH.bindData(data, position);
        super.bindData(data, position);
    }

    @Override
    public String getSourcePath() {
        return postVH.getSourcePath();
    }

    @Override
    public String getOtherName() {
        return postVH.getOtherName();
    }
}
