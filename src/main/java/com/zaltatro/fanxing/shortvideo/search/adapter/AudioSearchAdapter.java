/*
 * Supplies the rows of an audio search result list. onCreateViewHolder inflates one audio item
 * layout for every view type and wraps it in AudioViewHolder, which restyles that layout once when
 * it is built and fills it in bind for each entity. The holder is an inner class, so it reads the
 * adapter's context for colours and dp conversion. bind picks its text and image sources from the
 * entity's audio_type. It keeps the URL of the last cover that loaded successfully in the image
 * view's tag, so rebinding the same cover does not reload it. setKeyword stores the string passed
 * in through KeywordReceiver.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioSearchAdapter extends DelegateViewAdapter implements KeywordReceiver {

    private LayoutInflater inflater;
    private Context context;
    private String keyword;

    /**
     * The view type is passed on unchanged, but createHolder ignores it, so every row uses the
     * same layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * The inflater is taken once from the given context and reused for every holder.
     */
    public AudioSearchAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public BaseCallback.ItemHolder<AudioEntity> createHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the view itself.
        View view = inflater.inflate(R.layout.fx_sv_audio_item, viewGroup, false);
        BaseCallback.ItemHolder<AudioEntity> videoEntityItemHolder = new AudioViewHolder(view);


        return videoEntityItemHolder;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class AudioViewHolder extends BaseCallback.ItemHolder<AudioEntity> {

        public ImageView coverImage;

        public TextView titleText;

        public TextView detailText;

        public TextView recordText;


        public View infoLayout;

        public View swipeItem;

        /**
         * The constructor adjusts the inflated layout once per holder. The record text becomes
         * plain grey 12dp text, the swipe item and playing icon are hidden, and the info block
         * gets 10dp side padding.
         */
        public AudioViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.fx_sv_audio_cover);
            titleText = (TextView) itemView.findViewById(R.id.fx_sv_restrict_item);
            detailText = (TextView) itemView.findViewById(R.id.fx_sv_audio_detail);
            recordText = (TextView) itemView.findViewById(R.id.fx_sv_audio_record_tv);
            recordText.setBackground(null);
            recordText.setTextColor(context.getResources().getColor(R.color.fx_c_999999));
            recordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            recordText.setVisibility(View.VISIBLE);
            infoLayout = itemView.findViewById(R.id.fx_sv_audio_info);
            swipeItem = itemView.findViewById(R.id.fx_id_list_swipe_item);
            swipeItem.setVisibility(View.GONE);

            View playingImage = itemView.findViewById(R.id.fx_sv_audio_player_img);
            playingImage.setVisibility(View.GONE);

            infoLayout.setPadding(DisplayUtils.dip2px(context, 10), 0, DisplayUtils.dip2px(context, 10), 0);

            // Anchoring the info block to the left of the record text keeps the two from
            // overlapping inside the RelativeLayout.
            RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
            infoParams.addRule(RelativeLayout.LEFT_OF, R.id.fx_sv_audio_record_tv);
        }

        @Override
        public void bind(AudioEntity data) {

            // When audio_type is 3, the title, detail and cover come from song_name, nick_name and
            // img. Any other value uses audio_name, author_name and cover.
            boolean isRestrict = data.audio_type == 3;

            String audioName = isRestrict ? data.song_name : data.audio_name;
            titleText.setText(audioName);

            String audioDetail = isRestrict ? data.nick_name : data.author_name;
            audioDetail = audioDetail + " ";
            detailText.setText(audioDetail);

            // The count from data.videos is formatted by NumberUtils and followed by a fixed
            // suffix.
            recordText.setText(com.zaltatro.fanxing.shortvideo.utils.NumberUtils.formatCount(data.videos) + "个视频");


            // The tag holds the URL of the last cover that finished loading into this recycled
            // view. An equal, non-empty URL means that image is already shown, so the load is
            // skipped.
            String coverUrl = (String) coverImage.getTag();

            String imageUrl = isRestrict ? data.img : data.cover;

            if (TextUtils.isEmpty(coverUrl) || !coverUrl.equals(imageUrl)) {
                AppContext.getImageLoader().displayImageWithListener(imageUrl, coverImage,
                        R.drawable.dk_pub_label_icon_defaultd_100x100, new EmptyImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String url, View imageView, Bitmap resource) {
                                super.onLoadingComplete(url, imageView, resource);
                                // Only a non-null bitmap records the URL. A failed load clears the
                                // tag, so the next bind tries again instead of skipping.
                                if (resource != null) {
                                    imageView.setTag(url);
                                } else {
                                    imageView.setTag(null);

                                }
                            }
                        });
            }
        }
    }
}
