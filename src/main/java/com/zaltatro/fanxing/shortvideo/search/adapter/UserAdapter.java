/*
 * Builds and binds RecyclerView rows for user search results from SearchUserEntity.
 * onCreateViewHolder forwards to newHolder, which inflates the user result layout with the
 * constructor's inflater and wraps it in a UserViewHolder. bind sets the nickname, chooses between
 * loading the remote avatar and showing a local default image, and writes formatted fan and video
 * counts. The keyword set through KeywordReceiver is held in a protected field, so subclasses can
 * read it.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchUserEntity;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

public class UserAdapter extends DelegateViewAdapter implements KeywordReceiver {
    protected String keyword;
    private Context context;
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType does not select a layout here; every row gets the same holder type.
        return newHolder(parent, viewType);
    }

    public BaseCallback.ItemHolder<SearchUserEntity> newHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.dk_sv_search_result_user_layout, parent, false);
        return new UserViewHolder(root);
    }

    public UserAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void setKeyword(String key) {
        keyword = key;
    }

    class UserViewHolder extends BaseCallback.ItemHolder<SearchUserEntity> {
        public TextView nicknameView;
        public TextView descView;
        public TextView videoNumView;

        SVFrescoImageView avatarView;

        public UserViewHolder(View root) {
            super(root);
            nicknameView = root.findViewById(R.id.nickname_tv);
            descView = root.findViewById(R.id.desc_tv);
            videoNumView = root.findViewById(R.id.video_num_tv);
            avatarView = root.findViewById(R.id.header_iv);
        }

        @Override
        public void bind(SearchUserEntity entity) {
            nicknameView.setText(entity.getNick_name());
            // The system default avatar is shown from the local placeholder instead of being loaded
            if (!TextUtils.isEmpty(entity.getImg()) && !entity.getImg().contains("/fxusercmdavata/system.gif")) {
                // In the remote branch, the head3 drawable shows while the image loads, and then
                // the picture is clipped to a circle. The white overlay colour paints the area
                // outside the circle, so the corners blend only with a white background.
                ImageLoader.with(avatarView)
                        .load(entity.getImg())
                        .placeholder(R.drawable.dk_pub_label_icon_head3_160x160)
                        .roundingParams(RoundingParams.asCircle().setOverlayColor(0xFFFFFFFF))
                        .show();
            } else {
                // Taken when the image URL is null or empty, or points to the system default
                // avatar. It uses a different drawable (head2) from the loading placeholder.
                avatarView.setImageResource(R.drawable.dk_pub_label_icon_head2_160x160);
            }
            // The fan count gets a fixed label before the number; the video count on the next line
            // puts its label after the number.
            descView.setText("粉丝 " + NumberUtils.formatCount(entity.getFans()));
            videoNumView.setText(NumberUtils.formatCount(entity.getVideos()) + "个视频");
        }
    }


}
