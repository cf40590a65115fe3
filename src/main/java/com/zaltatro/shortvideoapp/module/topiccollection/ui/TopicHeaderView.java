/*
 * A header view for the topic collection page binds a TopicDetailListEntity to its texts and
 * visibilities. It loads the cover with Fresco and builds a blurred background from the same image
 * on an AsyncTask. Clicks go to HeaderActions. After the first layout, and again after each
 * setTopicDetail, it reports its measured height to the host as event 1008, which the presenter
 * passes to the content layer. The blurLoading flag and the image tag on blurBg keep blur loads
 * from overlapping or repeating.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zaltatro.fanxing.common.image.BlurUtils;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.c.ImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;

public class TopicHeaderView extends FrameLayout implements View.OnClickListener, TopicContract.TopicDetailView {

    private ComponentHost facade;
    private TopicContract.HeaderActions actions;
    private Context context;

    private View rootView;
    private ImageView blurBg;
    private View backButton;
    private View shareButton;
    private TextView titleText;
    private SimpleDraweeView albumView;
    private View nicknameContainer;
    private TextView nicknameText;
    private TextView followButton;
    private TextView editButton;
    private TextView usingCountText;
    private TextView descriptionText;
    private TextView linkText;
    /**
     * This is true from the start of a background load until the load fails, the source is
     * rejected, or the blur task posts its result. While it is true, new background requests are
     * dropped.
     */
    private boolean blurLoading;

    /**
     * The facade and actions must be stored before initViews, which needs the facade's activity
     * and registers click listeners that call into the actions.
     */
    public TopicHeaderView(Context context, ComponentHost facade, TopicContract.HeaderActions actions) {
        super(context);
        this.context = context;
        this.facade = facade;
        this.actions = actions;
        initViews();
    }

    private void initViews() {
        // Because the header itself is passed as the root, the layout is attached to it and
        // rootView is this view. Its measured height is therefore the header's own height.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fx_topic_collection_header_layout, this);
        StubViewUtils.setupStubView(facade.getActivity(),rootView.findViewById(R.id.sv_stubs_view));
        blurBg = (ImageView) rootView.findViewById(R.id.sv_audio_collection_blur_bg);
        backButton = rootView.findViewById(R.id.fx_topic_collection_back);
        shareButton = rootView.findViewById(R.id.fx_topic_collection_share);
        titleText = (TextView) rootView.findViewById(R.id.fx_topic_collection_title);

        albumView = (SimpleDraweeView) rootView.findViewById(R.id.sv_topic_collection_album);
        nicknameContainer = rootView.findViewById(R.id.sv_topic_collection_nickname_container);
        nicknameText = (TextView) rootView.findViewById(R.id.sv_topic_collection_nickname);
        followButton = (TextView) rootView.findViewById(R.id.sv_topic_collection_follow);
        editButton = (TextView) rootView.findViewById(R.id.sv_topic_collection_edit);
        // The initial text matches setFollowed(false).
        followButton.setText("关注");

        usingCountText = (TextView) rootView.findViewById(R.id.sv_topic_collection_usingcount);
        descriptionText = (TextView) rootView.findViewById(R.id.sv_topic_collection_description);
        linkText = (TextView) rootView.findViewById(R.id.sv_topic_collection_link);

        // The album and nickname listeners set here may be cleared by setTopicDetail when the
        // topic belongs to the current user.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        albumView.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        followButton.setOnClickListener(this);
        linkText.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // report the measured header height to the host once laid out
        rootView.findViewById(R.id.sv_topic_collection_rootview).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int headerHeight = rootView.getMeasuredHeight();
                Bundle arguments = new Bundle();
                arguments.putInt("extra_key_int", headerHeight);
                facade.onEvent(1008, arguments);
                // The listener removes itself after its first call, so each registration reports
                // the height once.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void setTopicDetail(TopicDetailListEntity entity) {
        if(entity == null){
            return;
        }

        // Follow and author clicks are enabled only when the topic has a positive author id that
        // differs from the current user's. For example, an author id of 123 seen by user 123 hides
        // the follow button and makes the album and nickname unclickable.
        if(entity.getKugou_id() > 0 && UserInfoManager.getKugouId() != entity.getKugou_id()){
            followButton.setVisibility(VISIBLE);
            albumView.setOnClickListener(this);
            nicknameText.setOnClickListener(this);
        }else{
            followButton.setVisibility(GONE);
            albumView.setOnClickListener(null);
            nicknameText.setOnClickListener(null);
        }

        // An empty title leaves whatever title was shown before.
        if(!TextUtils.isEmpty(entity.getTitle())){
            titleText.setText( context.getString(R.string.sv_topic_collection_title, entity.getTitle()));
        }

        if(!TextUtils.isEmpty(entity.getOriginator())){
            nicknameContainer.setVisibility(View.VISIBLE);
            nicknameText.setText(context.getString(R.string.sv_topic_collection_nickname, entity.getOriginator()));
        }else{
            nicknameContainer.setVisibility(View.GONE);
        }

        if(entity.getParticipants() > 0){
            usingCountText.setVisibility(View.VISIBLE);
            usingCountText.setText(context.getString(R.string.sv_topic_collection_using_count, entity.getParticipants()));
        }else{
            usingCountText.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(entity.getMark())){
            descriptionText.setVisibility(View.VISIBLE);
            // The two-character sequence backslash-n in the text becomes a real line break. For
            // example, a\nb typed as four characters is shown on two lines.
            descriptionText.setText(entity.getMark().replace("\\n","\n"));
        }else{
            descriptionText.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(entity.getLink())){
            linkText.setVisibility(View.VISIBLE);
            linkText.setText(entity.getLink());
        }else{
            linkText.setVisibility(View.GONE);
        }

        // This is called even for an empty image, so that the placeholder background is set.
        loadBlurBackground(entity.getImg());

        if(!TextUtils.isEmpty(entity.getImg())){
            String unitSp = "200x200";
            final String url = ImageUrlBuilder.build(entity.getImg(), unitSp);

            PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(url));
            AbstractDraweeController build = builder.setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                }
            }).build();
            albumView.setController(build);
        }

        // New texts can change the header's height, so the height is measured and reported again
        // after the next layout.
        rootView.findViewById(R.id.sv_topic_collection_rootview).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int headerHeight = rootView.getMeasuredHeight();
                Bundle arguments = new Bundle();
                arguments.putInt("extra_key_int", headerHeight);
                facade.onEvent(1008, arguments);
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Returns early when this image was already loaded or a load is in flight. The tag is set as
     * soon as the source bitmap arrives, before blurring finishes, so from then on the same image
     * is skipped. A failed load shows the placeholder mask and clears the flag, so a later call
     * can try again.
     */
    private void loadBlurBackground(final String img) {
        if(!TextUtils.isEmpty(img)){
            if(img.equals(blurBg.getTag()) || blurLoading){
                return;
            }
            blurLoading = true;
            String resolution = "200x200";
            String url = ImageUrlBuilder.build(img, resolution);
            AppContext.getImageLoader().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason) {
                    blurBg.setImageResource(R.drawable.fx_pub_label_img_mask_750x382);
                    blurLoading = false;
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The blur runs only if the activity is not finishing. Otherwise the flag is
                    // cleared straight away, because no task will clear it.
                    if(loadedImage != null && facade != null && !facade.getActivity().isFinishing()){
                        new BlurBitmapTask().execute(loadedImage);
                        blurBg.setTag(img);
                    }else{
                        blurLoading = false;
                    }
                }
            });
        }else{
            // With no image, the placeholder is shown and the flag is left unchanged.
            blurBg.setImageResource(R.drawable.fx_pub_label_img_mask_750x382);
        }
    }

    @Override
    public void setFollowed(boolean followed) {
        if(followButton != null){
            if(followed){
                followButton.setText("已关注");
            }else{
                followButton.setText("关注");
            }
        }
    }

    @Override
    public void setEditable(boolean mine) {
        if(editButton != null){
            if(mine){
                editButton.setVisibility(View.VISIBLE);
            }else{
                editButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Left empty, because the views are created by initViews from the constructor.
     */
    @Override
    public void initView(View view) {

    }

    /**
     * Clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.fx_topic_collection_back){
            actions.onBackClick();
        }else if(viewId == R.id.fx_topic_collection_share){
            actions.onShareClick();
        }else if(viewId == R.id.sv_topic_collection_album || viewId == R.id.sv_topic_collection_nickname){
            actions.onAuthorClick();
        }else if(viewId == R.id.sv_topic_collection_link){
            actions.onLinkClick();
        }else if(viewId == R.id.sv_topic_collection_follow){
            actions.onFollowClick();
        }else if(viewId == R.id.sv_topic_collection_edit){
            actions.onEditClick();
        }
    }

    /**
     * As an inner class, the task reads the header's context and writes blurBg and blurLoading.
     * The blur runs on a worker thread and the result is applied on the main thread.
     */
    class BlurBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return blurBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBlurResult(bitmap);
        }

        /**
         * Blurs with radius 100. Any exception is swallowed and yields null.
         */
        protected Bitmap blurBitmap(Bitmap... params) {
            Bitmap outBmp = null;
            try {
                outBmp = BlurUtils.blur(context, params[0], 100);
            } catch (Exception e) {
            }
            return outBmp;
        }

        /**
         * A null result keeps the current background, but the flag is still cleared so later
         * requests can proceed.
         */
        protected void showBlurResult(Bitmap result) {
            if(result != null){
                blurBg.setImageBitmap(result);
            }
            blurLoading = false;
        }
    }
 }
