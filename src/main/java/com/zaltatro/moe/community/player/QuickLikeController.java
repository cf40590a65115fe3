/*
 * Drives the quick like button and the favorite counter for one post. The constructor finds the
 * views, wires debounced clicks and calls bindPost, which draws both controls from the Post; with
 * a null post, clicks do nothing. Likes are applied optimistically: the Post's flag and count
 * change and the views redraw as soon as the request is issued, and a failure callback restores
 * both. Favoriting goes through a FavoriteAction and a FavoriteListDialog, each built on first
 * use; the action's callback writes the new state back into the same Post and redraws.
 */
package com.zaltatro.moe.community.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.TitleCallback;
import com.zaltatro.moe.base.ToastPresenter;
import com.zaltatro.moe.common.request.PostLikeRequest;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.fragments.PostDetailContentFragment;
import com.zaltatro.moe.favorite.presenter.PostFavoriteContract.FavoriteActionCallback;
import com.zaltatro.moe.favorite.presenter.PostFavoriteContract.FavoriteAction;
import com.zaltatro.moe.favorite.presenter.FavoriteListPresenterImpl;
import com.zaltatro.moe.favorite.presenter.PostFavoritePresenter;
import com.zaltatro.moe.favorite.entity.FavoriteEntity;
import com.zaltatro.moe.favorite.ui.FavoriteListDialog;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

/**
 * 快捷点赞对应的逻辑控制
 */
public class QuickLikeController {

    private TextView favorCountText;
    private ImageView likeIcon;
    private Post post;
    private BoldTextView likeNumText;
    private View likeLayout;
    private Activity activity;
    private FavoriteListDialog favoriteDialog;
    private FavoriteAction favoriteAction;
    private TitleCallback favoriteSource;

    /**
     * Decided once from the post at construction and cleared after the first successful like, so
     * the award tip shows at most once per controller.
     */
    private boolean showLikeAnimation;//是否展示点赞任务提示

    public QuickLikeController(Activity activity, Post post, View rootView) {

        showLikeAnimation = FirstTaskGuideManager.isLikeEligible(post);

        this.activity = activity;
        likeLayout = rootView.findViewById(R.id.quick_like_layout);
        likeNumText = rootView.findViewById(R.id.quick_like_num_tv);
        likeIcon = rootView.findViewById(R.id.quick_like_inner_icon);

        favorCountText = rootView.findViewById(R.id.tv_post_favor_count);
        favorCountText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View arg0) {
                onFavorClick();
            }
        });

        likeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PostDetailContentFragment.dismissPopupFor("post_like");
                toggleLike();
            }
        });
        // Runs last because bindPost draws through the view fields found above; with a null post
        // the views keep their layout defaults.
        bindPost(post);
    }

    private void bindPost(Post post) {
        if (post == null) {
            return;
        }
        this.post = post;
        updateLikeStyle();
        updateFavorView();
    }

    /**
     * The host must forward results here. They reach the dialog only after it exists, which is
     * after the first favor click on an uncollected post; earlier results are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (favoriteDialog != null)
            favoriteDialog.handleResult(requestCode, resultCode, data);
    }

    private void onFavorClick() {
        if (post == null) {
            return;
        }
        // A collected post is unfavored at once; an uncollected one only opens the dialog, and
        // favoring waits for an entry to be picked there.
        if (post.isCollected()) {
            getFavoriteAction().unfavor();
            DetailTracker.reportDetailTypeStringClick("取消收藏");
        } else {
            DetailTracker.reportDetailTypeStringClick("收藏");
            showFavoriteDialog();
        }
    }

    private FavoriteAction getFavoriteAction() {
        if (favoriteAction == null) {
            // Built once and cached, so the post id and callback are captured at the first favor
            // or unfavor; the same ToastPresenter is shared with the dialog's presenter.
            favoriteAction = new PostFavoritePresenter(post.getPost_id(), new FavoriteActionCallback() {
                @Override
                public void onFavoredChanged(final boolean collected) {
                    // Keeps the Post in step with the reported state before redrawing; the dialog
                    // closes only when the post became collected.
                    post.setCollectedAndCount(collected);
                    updateFavorView();
                    if (collected && favoriteDialog != null) {
                        favoriteDialog.dismiss();
                    }
                }
            }, getFavoriteSource());
        }
        return favoriteAction;
    }

    private void updateFavorView() {
        favorCountText.setCompoundDrawablesWithIntrinsicBounds(0, post.isCollected() ? R.drawable.cmy_favorite_ed_icon : R.drawable.cmy_favorite_no_icon, 0, 0);

        // A count of zero or below shows the word 收藏 instead of a number, e.g. 0 gives 收藏 and 12
        // gives 12.
        if (post.getCollect_cnt() <= 0) {
            favorCountText.setText("收藏");
        } else {
            favorCountText.setText(String.valueOf(post.getCollect_cnt()));
        }
    }

    private void showFavoriteDialog() {
        // The dialog and its presenter are created on first use and then reused, so the selection
        // listener is registered only once.
        FavoriteListDialog dialog = favoriteDialog;
        if (dialog == null) {
            dialog = new FavoriteListDialog(activity);
            favoriteDialog = dialog;
            dialog.setPresenter(new FavoriteListPresenterImpl(dialog, getFavoriteSource()));
            dialog.setListener(new FavoriteListDialog.SelectListener() {
                @Override
                public void onFavoriteSelected(FavoriteEntity entity) {
                    getFavoriteAction().favor(entity.getId());
                    DetailTracker.reportDetailCopyClick();
                }
            });
        }
        dialog.show();
    }

    private TitleCallback getFavoriteSource() {
        if (favoriteSource == null) {
            favoriteSource = new ToastPresenter(activity);
        }
        return favoriteSource;
    }

    private void toggleLike() {
        if (post != null) {
            // An is_like of 0 takes the like branch; any other value takes the unlike branch.
            if (post.getIs_like() == 0) {
                PostLikeRequest.create().likePost(post, "quickTag", new PostLikeRequest.LikeCallback() {

                    @Override
                    public void onSuccess(Post post) {
                        EventBus.getDefault().post(new PostWithIndex(4, post));
                        DetailTracker.reportDetailTypeIndexClick(1);

                        if (showLikeAnimation) {
                            showLikeAnimation = false;
                            FirstTaskGuideManager.INSTANCE.showAwardTip("post_like", likeLayout, 1);
                        }
                    }

                    @Override
                    public void onFailure(Post post, String message) {
                        ToastUtils.show(likeLayout.getContext(), message);
                        // Reverts the controller's own post, not the callback argument; setting
                        // the flag back to 0 makes updateLikeCount subtract the one added
                        // optimistically, e.g. 5 becomes 6 on click and 5 again here.
                        QuickLikeController.this.post.setIs_like(0);
                        updateLikeCount();
                        updateLikeStyle();
                    }
                });

                // Optimistic update right after the request call: with like_cnt 5 the button shows
                // 6 in liked style at once.
                post.setIs_like(1);
                updateLikeCount();
                updateLikeStyle();
            } else {
                PostLikeRequest.create().unlikePost(post, "quickTag", new PostLikeRequest.UnlikeCallback() {

                    @Override
                    public void onSuccess(Post post) {
                        EventBus.getDefault().post(new PostWithIndex(5, post));
                        DetailTracker.reportDetailTypeIndexClick(0);
                    }

                    @Override
                    public void onFailure(Post post, String message) {
                        ToastUtils.show(likeLayout.getContext(), message);
                        // Setting the flag back to 1 makes updateLikeCount add back the one
                        // removed optimistically.
                        QuickLikeController.this.post.setIs_like(1);
                        updateLikeCount();
                        updateLikeStyle();
                    }
                });
                post.setIs_like(0);
                updateLikeCount();
                updateLikeStyle();
            }
        }
    }

    /**
     * Must run after the flag changes: a flag of 1 means a like was just added, anything else
     * means one was removed. The count never drops below 0, so 0 stays 0.
     */
    private void updateLikeCount() {
        if (post.getIs_like() == 1) {
            post.setLike_cnt(post.getLike_cnt() + 1);
        } else {
            post.setLike_cnt(post.getLike_cnt() > 0 ? post.getLike_cnt() - 1 : 0);
        }
    }

    /**
     * Text colour, background and inner icon follow the flag; the label is refreshed in both
     * branches.
     */
    private void updateLikeStyle() {
        if (post.getIs_like() == 1) {
            updateLikeText();
            likeNumText.setTextColor(likeNumText.getResources().getColor(R.color.b_color_t4));
            likeLayout.setBackgroundResource(R.drawable.moe_quick_likeed_icon);
            likeIcon.setImageResource(R.drawable.moe_quick_likeed_inner_icon);
        } else {
            updateLikeText();
            likeNumText.setTextColor(likeNumText.getResources().getColor(R.color.b_color_t3));
            likeLayout.setBackgroundResource(R.drawable.moe_quick_unlike_icon);
            likeIcon.setImageResource(R.drawable.moe_quick_unlike_inner_icon);
        }
    }

    /**
     * Counts above 999 are capped in the label, e.g. 1000 shows 999+; zero or below shows 应援.
     */
    private void updateLikeText() {
        if (post.getLike_cnt() <= 0) {
            likeNumText.setText("应援");
        } else {
            likeNumText.setText(post.getLike_cnt() > 999 ? "999+" : String.valueOf(post.getLike_cnt()));
        }
    }
}
