/*
 * Controls a comment composer under a post: the text, image, @-mention, voice-record and reply
 * inputs, plus the like and favorite buttons. Tool clicks arrive through onClick, and EventBus
 * events arrive through the onEventMainThread overloads. Both call switchMode, which hides the
 * toolbar and shows one input panel: mode 1 for text, 2 for recording, 3 for replying. resetDraft
 * later restores the toolbar and clears the draft. Only one kind of draft is kept at a time:
 * moving between recording and text or images goes through a confirm dialog that discards the
 * other kind first. Like and favorite changes update the shared Post at once and redraw the
 * buttons.
 */
package com.zaltatro.moe.community.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.audiorecord.AudioRecorder;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity;
import com.zaltatro.moe.base.TitleCallback;
import com.zaltatro.moe.base.ToastPresenter;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.base.utils.StoragePaths2;
import com.zaltatro.moe.common.request.PostLikeRequest;
import com.zaltatro.moe.community.adapter.CommentImageAdapter;
import com.zaltatro.moe.community.adapter.ImageSelectAdapter;
import com.zaltatro.moe.community.adapter.ToneItemAdapter;
import com.zaltatro.moe.community.event.CommentEvent;
import com.zaltatro.moe.community.event.ReplyCommentHolder;
import com.zaltatro.moe.community.event.UserListWrapper;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.MoeImageFile;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.entity.ToneItem;
import com.zaltatro.moe.community.ui.ChooseUserActivity;
import com.zaltatro.moe.community.ui.DeleteImageDetailsActivity;
import com.zaltatro.moe.community.widget.CmyCommentRecordPlayStateView;
import com.zaltatro.moe.favorite.presenter.PostFavoriteContract.FavoriteAction;
import com.zaltatro.moe.favorite.presenter.PostFavoriteContract.FavoriteActionCallback;
import com.zaltatro.moe.favorite.presenter.FavoriteListPresenterImpl;
import com.zaltatro.moe.favorite.presenter.PostFavoritePresenter;
import com.zaltatro.moe.favorite.ui.FavoriteListDialog;
import com.zaltatro.moe.favorite.entity.FavoriteEntity;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.MentionTopicParser;
import com.zaltatro.moe.video.model.ValueHolder;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.SpaceItemDecoration;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.richmodule.rule.AtUserRule;
import com.zaltatro.moe.widget.richmodule.view.RichEdittext;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the scroll listener of the comment list, the click handler of the composer's views and
 * the source of the recording that the play-state view plays.
 */
public class CommentComposer extends RecyclerView.OnScrollListener implements View.OnClickListener, CmyCommentRecordPlayStateView.RecordEntityProvider {
    public static final int DEFAULT_LIMIT = AppConstants.ONE_MINUTE_MS;

    private RecyclerView imageList;
    private RichEdittext contentEdit;
    private RichEdittext replyEdit;
    private CommentImageAdapter imageAdapter;
    private AudioRecorder recorder;
    /**
     * Recording phase: stopRecording is only called when this is 1, and setting it to 2 marks the
     * recording as stopped.
     */
    private int recordState;
    /**
     * Volatile, so a write made on another thread is seen by getRecordEntity, which turns it into
     * milliseconds.
     */
    private volatile float recordSeconds;
    /**
     * Path used in place of the record directory when fromCache is true.
     */
    String localRecordPath;
    private String recordName;
    private InputMethodManager inputMethodManager;
    private TextView sendButton;
    private TextView replyButton;
    private ArrayList<ToneItem> toneItems;
    private ToneItemAdapter toneAdapter;
    private boolean fromCache;
    private String tempName;
    private ArrayList<MoeImageFile> selectedImages;
    private ArrayList<MoeUserEntity> mentionedUsers;
    private ArrayList<SubjectEntity> topicList;
    /**
     * Set to true when the mention, picture or record tool is tapped, and set back to false when
     * record mode is entered.
     */
    private boolean editing;
    private LinearLayout toolbarLayout;
    private ViewGroup toolGroup;
    private ViewGroup likeLayout;
    private ImageView likeIcon;
    private BoldTextView likeCountText;
    private TextView favorCountText;
    private View textInputPanel;
    private RelativeLayout recordPanel;
    private LinearLayout recordActions;
    private LinearLayout playLayout;
    private LinearLayout replyLayout;
    private TextView recordTimeText;
    private CmyCommentRecordPlayStateView recordStateView;
    /**
     * Context and activity are held weakly, so every get() may return null once the screen is
     * gone.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    /**
     * Comment being replied to; set when mode 3 is entered and cleared when mode 1 or 2 is
     * entered.
     */
    private CmyReplyEntity replyTarget;
    /**
     * When this is 1, resetDraft posts a ValueHolder(5) event instead of showing toolGroup again.
     */
    private int sourceType;
    private Handler handler;
    private Post post;
    private FavoriteListDialog favoriteDialog;
    private FavoriteAction favoriteController;
    private TitleCallback favoritePresenter;

    /**
     * The toolbar is GONE only while an input panel is open. Any scroll of more than 3 px in
     * either direction then closes and clears the draft through resetDraft.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if ((Math.abs(dy) > 3) && toolbarLayout.getVisibility() == View.GONE) {
            resetDraft();
        }
    }

    /**
     * Fills the voice-tone list on its first call. The list order is the order of the add calls,
     * so item8 sits before item6 and item7, and only the first entry starts selected.
     */
    private void initTones() {

        if (toneItems.size() == 0) {
            ToneItem item1 = new ToneItem();
            item1.setToneName("原声");
            item1.setToneSpeed("100");
            item1.setTonePitch("-0.318");
            item1.setIsSel(true);
            item1.setImgDrawable(R.drawable.ring_tone_oral);
            toneItems.add(item1);

            ToneItem item2 = new ToneItem();
            item2.setToneName("男生");
            item2.setToneSpeed("100");
            item2.setTonePitch("-4");
            item2.setIsSel(false);
            item2.setImgDrawable(R.drawable.ring_tone_man);
            toneItems.add(item2);

            ToneItem item3 = new ToneItem();
            item3.setToneName("女生");
            item3.setToneSpeed("100");
            item3.setTonePitch("3.5");
            item3.setIsSel(false);
            item3.setImgDrawable(R.drawable.ring_tone_women);
            toneItems.add(item3);


            ToneItem item4 = new ToneItem();
            item4.setToneName("酷小狗");
            item4.setToneSpeed("100");
            item4.setTonePitch("5.2");
            item4.setIsSel(false);
            item4.setImgDrawable(R.drawable.ring_tone_kugou);
            toneItems.add(item4);


            ToneItem item5 = new ToneItem();
            item5.setToneName("小熊");
            item5.setToneSpeed("100");
            item5.setTonePitch("-8.256");
            item5.setIsSel(false);
            item5.setImgDrawable(R.drawable.ring_tone_little_bear);
            toneItems.add(item5);


            ToneItem item8 = new ToneItem();
            item8.setToneName("小猪");
            item8.setToneSpeed("100");
            item8.setTonePitch("-12");
            item8.setImgDrawable(R.drawable.ring_tone_little_pig);
            item8.setIsSel(false);
            toneItems.add(item8);

            ToneItem item6 = new ToneItem();
            item6.setToneName("快速");
            item6.setToneSpeed("120");
            item6.setTonePitch("-0.318");
            item6.setIsSel(false);
            item6.setImgDrawable(R.drawable.ring_tone_high_speed);
            toneItems.add(item6);

            ToneItem item7 = new ToneItem();
            item7.setToneName("慢速");
            item7.setToneSpeed("80");
            item7.setTonePitch("-0.318");
            item7.setIsSel(false);
            item7.setImgDrawable(R.drawable.ring_tone_low_speed);
            toneItems.add(item7);


        } else {
            if (toneAdapter != null) {

                for (int i = 0; i < toneItems.size(); i++) {
                    if (i == 0) {
                        toneItems.get(i).setIsSel(true);
                    } else {
                        toneItems.get(i).setIsSel(false);
                    }
                }
                toneAdapter.notifyDataSetChanged();
            }


        }


    }

    private void enableView(TextView view) {
        view.setAlpha(1.0f);
        view.setEnabled(true);
    }

    private void disableView(TextView view) {
        view.setAlpha(0.4f);
        view.setEnabled(false);
    }

    /**
     * The send button is enabled when at least one image is selected, the trimmed text is
     * non-empty or a recording name exists. Whitespace-only text alone leaves it disabled.
     */
    private void updateSendState() {
        if ((selectedImages != null && selectedImages.size() > 0) || !TextUtils.isEmpty(contentEdit.getText().toString().trim()) || !TextUtils.isEmpty(recordName)) {
            enableView(sendButton);
        } else {
            disableView(sendButton);
        }
    }


    @Override
    public void onClick(View v) {
        // All clicks are ignored when there is no post or when the post's recycle check returns
        // true.
        if (post == null || post.isRecyclePostTips(contextRef.get())) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_post_favor_count:
                toggleFavorite();
                break;
            case R.id.quick_like_layout:
                toggleQuickLike();
                break;
            case R.id.record_keyword_icon:
            case R.id.close_record_icon:
                handleKeywordClick();
                break;
            case R.id.cmy_release_at:
            case R.id.cmy_release_at2:
                editing = true;
                hideKeyboard();
                openUserPicker();
                break;
            case R.id.cmy_release_picture:
            case R.id.cmy_release_picture2:
                editing = true;
                hideKeyboard();
                onPictureClick();
                break;
            case R.id.cmy_release_record:
            case R.id.cmy_release_record2:
                editing = true;
                onRecordClick();
                break;
            case R.id.cmy_send_comment_static_layout2:
            case R.id.cmy_send_comment_static_layout:
                switchMode(1);
                break;
        }
    }

    private void toggleFavorite() {
        if (post == null) {
            return;
        }
        // Unfavoriting calls the controller directly, while favoriting first opens the folder
        // dialog and waits for a folder to be chosen.
        if (post.isCollected()) {
            getFavoriteController().unfavor();
            DetailTracker.reportDetailTypeStringClick("取消收藏");
        } else {
            DetailTracker.reportDetailTypeStringClick("收藏");
            showFavoriteDialog();
        }
    }

    /**
     * Created lazily and shared by the favorite controller and the folder-list presenter.
     */
    private TitleCallback getFavoritePresenter() {
        if (favoritePresenter == null) {
            favoritePresenter = new ToastPresenter(contextRef.get());
        }
        return favoritePresenter;
    }

    /**
     * Lazily built with the post id current at the first call; later calls reuse the same
     * controller.
     */
    private FavoriteAction getFavoriteController() {
        if (favoriteController == null) {
            favoriteController = new PostFavoritePresenter(post.getPost_id(), new FavoriteActionCallback() {
                @Override
                public void onFavoredChanged(boolean isFavorite) {
                    // Updates the post's collected flag and count, redraws the button, and closes
                    // the folder dialog only after a successful favor.
                    post.setCollectedAndCount(isFavorite);
                    updateFavorView();
                    if (isFavorite && favoriteDialog != null) {
                        favoriteDialog.dismiss();
                    }
                }
            }, getFavoritePresenter());
        }
        return favoriteController;
    }

    /**
     * The dialog and its listener are built once and reused. Choosing a folder favors the post
     * into that folder's id.
     */
    private void showFavoriteDialog() {
        FavoriteListDialog dialog = favoriteDialog;
        if (dialog == null) {
            dialog = new FavoriteListDialog(activityRef.get());
            favoriteDialog = dialog;

            dialog.setPresenter(new FavoriteListPresenterImpl(dialog, getFavoritePresenter()));
            dialog.setListener(new FavoriteListDialog.SelectListener() {
                @Override
                public void onFavoriteSelected(FavoriteEntity entity) {
                    getFavoriteController().favor(entity.getId());
                    DetailTracker.reportDetailCopyClick();
                }
            });
        }
        dialog.show();
    }

    /**
     * Optimistic toggle: the request is sent, then the flag and count change at once. A failure
     * callback restores the old flag and runs adjustLikeCount again, which moves the count back.
     */
    private void toggleQuickLike() {
        if (null == post) {
            return;
        }
        if (post.getIs_like() == 0) {
            PostLikeRequest.create().likePost(post, "quickTag", new PostLikeRequest.LikeCallback() {
                @Override
                public void onSuccess(Post post) {
                    DetailTracker.reportDetailTypeIndexClick(1);
                }

                @Override
                public void onFailure(Post post, String message) {
                    ToastUtils.show(likeLayout.getContext(), message);
                    // The outer post is used here, not the callback's parameter, because the outer
                    // post is the one the buttons read from.
                    CommentComposer.this.post.setIs_like(0);
                    adjustLikeCount();
                    updateLikeView();
                }
            });
            // Example: count 5 becomes 6 here, and if the request fails the flag goes back to 0
            // and adjustLikeCount brings the count back to 5.
            post.setIs_like(1);
            adjustLikeCount();
            updateLikeView();
        } else {
            PostLikeRequest.create().unlikePost(post, "quickTag", new PostLikeRequest.UnlikeCallback() {
                @Override
                public void onSuccess(Post post) {
                    DetailTracker.reportDetailTypeIndexClick(0);
                }

                @Override
                public void onFailure(Post post, String message) {
                    ToastUtils.show(likeLayout.getContext(), message);
                    CommentComposer.this.post.setIs_like(1);
                    adjustLikeCount();
                    updateLikeView();
                }
            });
            post.setIs_like(0);
            adjustLikeCount();
            updateLikeView();
        }
    }


    /**
     * Counts of zero or less show the label text in place of a number.
     */
    private void updateFavorView() {
        favorCountText.setCompoundDrawablesWithIntrinsicBounds(0, post.isCollected() ? R.drawable.cmy_favorite_ed_icon : R.drawable.cmy_favorite_no_icon, 0, 0);
        if (post.getCollect_cnt() <= 0) {
            favorCountText.setText("收藏");
        } else {
            favorCountText.setText(String.valueOf(post.getCollect_cnt()));
        }
    }

    /**
     * Both branches refresh the count; only the text color and the like drawables differ.
     */
    private void updateLikeView() {
        if (post.getIs_like() == 1) {
            updateLikeCount();
            likeCountText.setTextColor(likeCountText.getResources().getColor(R.color.b_color_t4));
            likeLayout.setBackgroundResource(R.drawable.moe_quick_likeed_icon);
            likeIcon.setImageResource(R.drawable.moe_quick_likeed_inner_icon);
        } else {
            updateLikeCount();
            likeCountText.setTextColor(likeCountText.getResources().getColor(R.color.b_color_t3));
            likeLayout.setBackgroundResource(R.drawable.moe_quick_unlike_icon);
            likeIcon.setImageResource(R.drawable.moe_quick_unlike_inner_icon);
        }
    }

    private void updateLikeCount(){
        if (post.getLike_cnt() <= 0) {
            likeCountText.setText("应援");
        } else {
            // Caps the display, so 1000 likes is shown as "999+" while 999 is shown as is.
            likeCountText.setText(post.getLike_cnt()> 999?"999+":String.valueOf(post.getLike_cnt()));
        }
    }

    /**
     * Must be called after the flag changes, because the direction is read from the new is_like
     * value. The decrement stops at 0, so a count of 0 stays 0.
     */
    private void adjustLikeCount() {
        if (post.getIs_like() == 1) {
            post.setLike_cnt(post.getLike_cnt() + 1);
        } else {
            post.setLike_cnt(post.getLike_cnt() > 0 ? post.getLike_cnt() - 1 : 0);
        }
    }

    private void handleKeywordClick() {
        closeComment();
    }

    /**
     * A confirm dialog is shown only when a recording exists; typed text or images are discarded
     * without asking.
     */
    private void closeComment() {

        if (!TextUtils.isEmpty(recordName)) {

            confirmDiscard(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    resetInput();
                    resetDraft();

                }
            });
        } else {
            resetInput();
            resetDraft();
        }


    }

    /**
     * Leaves record mode: clears the recording name, shows the image list and text box again, and
     * hides the play and record panels.
     */
    private void resetInput() {

        recordName = "";
        fromCache = false;
        imageList.setVisibility(View.VISIBLE);
        contentEdit.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        recordPanel.setVisibility(View.GONE);
        if (recorder != null) {
            // An active recording is stopped before the recorder is released.
            if (recordState == 1) {
                stopRecording();
            }
            recorder.release();
        }

        // Releases the shared player whenever it is playing, whatever path it plays; resetDraft
        // only releases it for composer recordings.
        if (RecordPlayManager2.getInstance().getPlayer() != null &&
                RecordPlayManager2.getInstance().getPlayer().isPlaying()
                ) {
            RecordPlayManager2.getInstance().releasePlayer();

        }

        if (recordTimeText != null) {
            recordTimeText.setText("00:00");
        }
        if (recordStateView != null) {
            recordStateView.onStopped();

        }

    }

    /**
     * Returns "" when nothing has been recorded; otherwise the cached path or the record directory
     * joined with the name.
     */
    private String getRecordPath() {
        if (TextUtils.isEmpty(recordName)) {
            return "";
        }
        return fromCache ? localRecordPath : StoragePaths2.recordDir + recordName;
    }

    private void stopRecording() {
        recorder.stop();
        setRecordState(2);
    }

    @Override
    public RecordEntity getRecordEntity() {
        // Converts seconds to milliseconds, so 2.5 seconds becomes a duration of 2500.
        return new SendRecordEntity(getRecordPath(), (long) (recordSeconds * 1000));
    }

    private void setRecordState(int state) {
        recordState = state;
    }

    /**
     * Login is required. If text or images exist, the user must confirm losing them before record
     * mode opens.
     */
    private void onRecordClick() {
        if (!MyApplication.getInstance().isLogin) {
            ((SingBaseCompatActivity) activityRef.get()).toLogin();
            return;
        }
        if ((selectedImages != null && selectedImages.size() > 0) ||
                (!TextUtils.isEmpty(contentEdit.getText().toString()))) {

            confirmDiscardWithTip(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    editing = false;
                    if (selectedImages != null) {
                        selectedImages.clear();
                    }
                    contentEdit.setText("");
                    if (imageAdapter != null)
                        imageAdapter.notifyDataSetChanged();
                    resetRecordMode();
                }
            });
        } else {

            hideKeyboard();
            editing = false;
            // With no draft, the keyboard is hidden and record mode opens 500 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetRecordMode();
                }
            }, 500);

        }
    }

    /**
     * Resets the tone selection to the first tone before the record panel is shown.
     */
    private void resetRecordMode() {
        initTones();

        switchMode(2);
    }


    /**
     * Requires login; otherwise the login screen opens and nothing changes.
     */
    public void switchMode(int mode) {
        if (!MyApplication.getInstance().isLogin) {
            ((SingBaseCompatActivity) activityRef.get()).toLogin();
            return;
        }

        // Hiding the toolbar is what lets resetDraft and onScrolled act later, since both check
        // for GONE.
        toolbarLayout.setVisibility(View.GONE);
        toolGroup.setVisibility(View.GONE);

        // Mode 1 disables send until updateSendState runs and focuses the main text box with the
        // keyboard.
        if (mode == 1) {
            replyTarget = null;
            disableView(sendButton);
            replyLayout.setVisibility(View.GONE);
            textInputPanel.setVisibility(View.VISIBLE);
            recordPanel.setVisibility(View.GONE);
            showKeyboard(contentEdit);

        } else if (mode == 2) {
            // Mode 2 shows the record panel with its action row and no keyboard.
            replyTarget = null;
            replyLayout.setVisibility(View.GONE);
            textInputPanel.setVisibility(View.GONE);
            recordPanel.setVisibility(View.VISIBLE);
            recordActions.setVisibility(View.VISIBLE);

        } else if (mode == 3) {
            // Mode 3 keeps replyTarget, because setReplyTarget assigns it before calling here, and
            // the reply button starts disabled.
            disableView(replyButton);
            replyLayout.setVisibility(View.VISIBLE);
            textInputPanel.setVisibility(View.GONE);
            recordPanel.setVisibility(View.GONE);
        }


    }

    /**
     * Does nothing unless an input panel is open. Otherwise it clears text, images, recording
     * state and reply text, stops and releases the recorder, restores the toolbar and recomputes
     * the send state.
     */
    private void resetDraft() {
        hideKeyboard();

        if (toolbarLayout.getVisibility() == View.GONE) {
            contentEdit.setHint("我也要说一句");
            contentEdit.setText("");
            selectedImages.clear();
            if (imageAdapter != null)
                imageAdapter.notifyDataSetChanged();
            if (sourceType == 1) {
                EventBus.getDefault().post(new ValueHolder(5));
            } else {
                toolGroup.setVisibility(View.VISIBLE);
            }
            textInputPanel.setVisibility(View.GONE);


            recordName = "";
            recordSeconds = 0f;
            tempName = "";
            fromCache = false;
            recordStateView.onStopped();
            recordStateView.setEntity(null);
            if (recorder != null) {
                if (recordState == 1) {
                    stopRecording();
                }
                recorder.release();
            }

            if (RecordPlayManager2.getInstance().getPlayer() != null &&
                    RecordPlayManager2.getInstance().getPlayer().isPlaying()) {
                // Only playback whose path contains the composer's record prefix is stopped, so
                // other recordings on the page keep playing.
                if (!TextUtils.isEmpty(RecordPlayManager2.getInstance().getCurrentPath()) && RecordPlayManager2.getInstance().getCurrentPath().contains("send_comment_record_")) {
                    RecordPlayManager2.getInstance().releasePlayer();
                }
            }
            playLayout.setVisibility(View.GONE);
            recordActions.setVisibility(View.VISIBLE);
            recordPanel.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);

            replyEdit.setText("");
            toolbarLayout.setVisibility(View.VISIBLE);

            // Run last, after text, images and recording name are cleared, so the send button ends
            // up disabled.
            updateSendState();
        }
    }

    /**
     * Runs once; later calls return because the adapter already exists.
     */
    private void initImageList() {
        if (imageAdapter != null)
            return;

        imageList.setVisibility(View.VISIBLE);
        imageList.setNestedScrollingEnabled(false);
        imageList.setHasFixedSize(true);

        imageAdapter = new CommentImageAdapter(contextRef.get(), selectedImages);
        imageAdapter.setMaxImages(3);
        // Three columns with vertical scrolling off, so the grid takes its full height inside the
        // surrounding layout.
        GridLayoutManager manager = new GridLayoutManager(contextRef.get(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        // 8 dp converted to pixels; half of it and the full value are passed to the spacing
        // decoration.
        int itemSpacing = DimenUtils.dpToPx(contextRef.get(), 8);
        imageList.addItemDecoration(new SpaceItemDecoration(itemSpacing / 2, 0, itemSpacing));
        imageList.setLayoutManager(manager);
        imageList.setAdapter(imageAdapter);
        imageAdapter.setActionListener(new ImageSelectAdapter.ImageActionListener() {
            @Override
            public void onAddClicked() {
            }

            @Override
            public void onCoverDeleteClicked() {
            }

            @Override
            public void onItemClicked(int position) {
                openImagePreview(position);
            }

            // Removing an image refreshes the grid and may disable send when nothing else is left.
            @Override
            public void onItemDeleted(int position) {
                selectedImages.remove(position);
                imageAdapter.notifyDataSetChanged();
                updateSendState();
            }
        });
    }

    /**
     * Passes every selected image's URL to the preview screen with request code 19. The start
     * position is added only when it is a valid index.
     */
    private void openImagePreview(int position) {
        Intent intent = new Intent(contextRef.get(), DeleteImageDetailsActivity.class);
        ArrayList<String> imgUrl = new ArrayList<>();
        for (int i = 0; i < selectedImages.size(); i++) {
            imgUrl.add(selectedImages.get(i).getRealImagUrl());
        }
        intent.putStringArrayListExtra("image_data", imgUrl);
        if (position >= 0 && position < selectedImages.size()) {
            intent.putExtra("image_position", position);
        }
        activityRef.get().startActivityForResult(intent, 19);
    }

    /**
     * Requires login. If the record panel is open, the recording must be discarded by confirmation
     * before the picker opens.
     */
    public void onPictureClick() {
        if (!MyApplication.getInstance().isLogin) {
            ((SingBaseCompatActivity) activityRef.get()).toLogin();
            return;
        }
        if (recordPanel.getVisibility() == View.VISIBLE) {
            confirmDiscard(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    resetInput();
                    openImagePicker();
                }
            });
        } else {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        if (selectedImages.size() > 3) {
            ToastUtils.show(contextRef.get(), "图片最多选择3张");
            return;
        }
        initImageList();
        // The picker's shared path list is replaced with the current selection, so earlier picks
        // show as already chosen.
        if (selectedImages.size() > 0) {
            ImageUtils.clearImagePaths();
            for (int j = 0; j < selectedImages.size(); j++) {
                ImageUtils.addImagePath(selectedImages.get(j).getRealImagUrl());
            }
        } else {
            ImageUtils.clearImagePaths();
        }
        // Multi-select picker limited to 3 images; its result arrives in the activity under
        // request code 1001.
        activityRef.get().startActivityForResult(new Intent(activityRef.get(), ImageGridChoiceActivity.class)
                .putExtra("from", "FROM_COMMENT").
                        putExtra("MULTI_SELECT", true).
                        putExtra("UPLOAD_IMG_SIZE", 3), 1001);
    }

    /**
     * 用户选择
     */
    private void openUserPicker() {
        // Same login and record-panel checks as the picture tool, then the user chooser opens.
        if (!MyApplication.getInstance().isLogin) {
            ((SingBaseCompatActivity) activityRef.get()).toLogin();
            return;
        }
        if (recordPanel.getVisibility() == View.VISIBLE) {
            confirmDiscard(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    resetInput();
                    startUserChooser();
                }
            });
        } else {
            startUserChooser();
        }
    }

    private void startUserChooser() {
        // Rebuilds mentionedUsers and topicList from the current text before the count check.
        MentionTopicParser.parseContentAndTags(getInputText(), mentionedUsers, topicList, true);
        // Nine or fewer mentions open the chooser with the current list; at 10 a limit toast is
        // shown instead.
        if (null != mentionedUsers && mentionedUsers.size() < 10) {
            Intent intent = new Intent(contextRef.get(), ChooseUserActivity.class);
            intent.putExtra("source", mentionedUsers);
            activityRef.get().startActivity(intent);
        } else {
            ToastUtils.show(contextRef.get(), "最多只能@10个用户");
        }
    }

    private String getInputText() {
        return contentEdit.getText().toString();
    }

    /**
     * Receives the users chosen in the chooser. They are added to the list, inserted into the text
     * and then deduplicated, and text mode opens if any mentions exist.
     */
    public void onEventMainThread(UserListWrapper wrapper) {
        List<MoeUserEntity> userList = wrapper.users;
        mentionedUsers.addAll(userList);
        insertMentions(userList);
        removeDuplicateUsers();

        if (mentionedUsers.size() > 0) {
            switchMode(1);
        }
        updateSendState();
    }

    /**
     * Keeps the first entry for each user id in its original order, so [A, B, A] becomes [A, B].
     */
    private void removeDuplicateUsers() {
        ArrayList<MoeUserEntity> newList = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (MoeUserEntity entity : mentionedUsers) {
            boolean newItem = ids.add(entity.getUserId());
            if (newItem) {
                newList.add(entity);
            }
        }
        mentionedUsers.clear();
        mentionedUsers.addAll(newList);

    }

    /**
     * Each mention is checked against an 800-character limit using " @" + nickname + " ". Example:
     * 790 existing characters plus an 8-letter nickname gives 11 + 790 = 801, so a toast is shown
     * and the loop stops, skipping the remaining users.
     */
    public void insertMentions(List<MoeUserEntity> userList) {
        for (MoeUserEntity entity : userList) {
            String nickname = " @" + entity.getNickname() + " ";
            int lastCount = contentEdit.getText().toString().length();
            if (nickname.length() + lastCount > 800) {
                ToastUtils.show(contextRef.get(), contextRef.get().getString(R.string.txt_nums_out));
                break;
            }
            contentEdit.insertRichItem(entity.getNickname(), new AtUserRule(), false);
        }
    }


    /**
     * Opens text mode only when the main draft has no images, text or recording. A non-empty reply
     * must be discarded by confirmation first.
     */
    public void onEventMainThread(CommentEvent event) {

        if ((selectedImages == null || selectedImages.size() <= 0) && TextUtils.isEmpty(contentEdit.getText().toString()) && (TextUtils.isEmpty(recordName))) {
            if (!TextUtils.isEmpty(replyEdit.getText().toString().trim())) {
                confirmDiscard(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        resetDraft();
                        switchMode(1);
                    }
                });
            } else {
                switchMode(1);
            }
        }
    }

    public void onEventMainThread(final ReplyCommentHolder holder) {
        // Only holders with position 1 are handled here.
        if (holder.getPosition() != 1)
            return;

        // An enabled send or reply button, or a recording, counts as unsaved input that must be
        // confirmed away before the new reply target is set.
        if (sendButton.isEnabled() || !TextUtils.isEmpty(recordName) || replyButton.isEnabled()) {
            confirmDiscard(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    resetDraft();
                    setReplyTarget(holder.getReply());
                }
            });
        } else {
            setReplyTarget(holder.getReply());
        }
    }

    /**
     * The target is stored before switchMode(3) runs, because modes 1 and 2 clear it.
     */
    private void setReplyTarget(CmyReplyEntity target) {
        replyTarget = target;
        switchMode(3);
        showKeyboard(replyEdit);
        setReplyHint(target.getUser().getNickname());
    }

    /**
     * Always uses the main text box's window token, which also hides the keyboard when the reply
     * box has focus.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    private void showKeyboard(RichEdittext editText) {
        if (!editText.isFocused()) {
            editText.setFocusable(true);
            editText.requestFocus();
        }
        if (inputMethodManager != null) {
            // SHOW_FORCED asks the input method to show the keyboard even when it would otherwise
            // stay hidden.
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    private void setReplyHint(String replyName) {
        replyEdit.setHint("回复 @" + replyName + ":");
    }

    /**
     * Hides the keyboard, then shows a cancel/confirm dialog; the listener runs only when confirm
     * is tapped.
     */
    private void confirmDiscard(ConfirmDialog.ConfirmListener listener) {
        hideKeyboard();
        ConfirmDialog dialog = new ConfirmDialog(activityRef.get());
        dialog.setMessage("要放弃正在编辑的回复吗？");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setConfirmListener(listener);
        dialog.show();
    }


    private void confirmDiscardWithTip(ConfirmDialog.ConfirmListener listener) {
        hideKeyboard();
        ConfirmDialog dialog = new ConfirmDialog(activityRef.get());
        SpannableString tips = new SpannableString("要放弃正在编辑的回复吗？\ntips:录音与图文不能并存哦~");
        // Both spans start at index 13. The first line is 12 characters and the newline sits at
        // index 12, so only the tip line is shrunk to 0.8 and recolored.
        tips.setSpan(new RelativeSizeSpan(0.8f), 13, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.b_color_c8)), 13, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setMessage(tips);
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setConfirmListener(listener);
        dialog.show();
    }

}
