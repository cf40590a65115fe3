/*
 * Turns a list of SVMsgPixTxtEntity messages into RecyclerView rows, picking a row layout from
 * each entity's msgTypeId: 0 big picture, 1 small picture, 2 video cover, 3 text only and 6 upload
 * application; any other type goes to DelegateViewAdapter. A footer row of view type 4 follows the
 * last message only while footerVisible is set and at least one message exists. setFooterVisible,
 * getItemCount and getItemViewType must therefore agree that the footer sits at position
 * getItems().size(). Each video row keeps a GifPlayer, and collectPlayItems gathers those players
 * for the rows currently laid out.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.modul.listplaygif.GifPlayer;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MsgPicTxtAdapter extends DelegateViewAdapter {
    /**
     * Whether the trailing footer row is wanted; it adds to getItemCount only when there is at
     * least one message.
     */
    private boolean footerVisible = false;
    /**
     * Passed unchanged into every holder built here except the footer, where it is stored as
     * displayMode.
     */
    private int listType;

    public MsgPicTxtAdapter(int listType) {
        this.listType = listType;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Notifies the footer's insertion or removal at index getItems().size(), the slot just after
     * the last message; e.g. with 5 messages the footer is position 5. Setting the current value
     * again returns early, so no duplicate notification is sent.
     */
    public void setFooterVisible(boolean visible) {
        if (footerVisible == visible) return;
        footerVisible = visible;
        // An empty list shows no footer row, so there is nothing to notify.
        if (getItems().size() == 0) return;
        if (footerVisible) {
            notifyItemInserted(getItems().size());
        } else {
            notifyItemRemoved(getItems().size());
        }
    }

    @Override
    public int getTrailingItemCount() {
        return isFooterVisible() ? 1 : 0;
    }

    /**
     * An empty list yields 0 rows even with the footer on, which matches the early return in
     * setFooterVisible; e.g. 0 messages give 0 rows, and 3 messages with the footer give 4.
     */
    @Override
    public int getItemCount() {
        return getItems().size() > 0 ? getItems().size() + getTrailingItemCount() : getItems().size();
    }

    /**
     * The last position maps to footer type 4 only while the footer is visible; e.g. 3 messages
     * plus the footer make position 3 the footer. Any other position uses the entity's msgTypeId
     * directly as the view type, and -1 when getItem returns null.
     */
    @Override
    public int getItemViewType(int position) {
        if (isFooterVisible() && position == getItemCount() - 1 && position > 0) {
            return 4; // footer view type
        }
        SVMsgPixTxtEntity entity = (SVMsgPixTxtEntity) getItem(position);
        if (entity != null)
            return entity.getMsgTypeId();
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Inflates the layout for the type chosen in getItemViewType and wraps it in the matching
     * holder. A type outside 0 to 4 and 6, including -1 and 5, falls back to DelegateViewAdapter's
     * own creation, whose result is cast to an ItemHolder.
     */
    public BaseCallback.ItemHolder<SVMsgPixTxtEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_big_pic_txt_view_holder, parent, false);
            return new BigPicTxtViewHolder(rootView, listType);
        } else if (viewType == 1) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_small_pic_txt_view_holder, parent, false);
            return new SmallPicTxtViewHolder(rootView, listType);
        } else if (viewType == 2) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_video_pic_txt_view_holder, parent, false);
            return new MsgPicTxtAdapter.VideoPicTxtViewHolder(rootView, listType);
        } else if (viewType == 3) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_txt_view_holder, parent, false);
            return new TextViewHolder(rootView, listType);
        } else if (viewType == 4) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_msg_list_common_adapter_footer, parent, false);
            return new FooterViewHolder(rootView);
        } else if(viewType == 6){// 投稿申请记录
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_upload_apply_view_holder, parent, false);
            return new UploadApplyViewHolder(rootView,listType);
        } else {
            return (BaseCallback.ItemHolder) super.onCreateViewHolder(parent, viewType);
        }
    }


    /**
     * Common base, so each holder here can be returned as an ItemHolder of SVMsgPixTxtEntity; its
     * own bind does nothing.
     */
    static class BaseMsgViewHolder extends BaseCallback.ItemHolder<SVMsgPixTxtEntity> {
        public BaseMsgViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {

        }
    }

    /**
     * Big-picture row: time, title, content and a cover loaded with 4dp rounded corners over a
     * dark placeholder.
     */
    public static class BigPicTxtViewHolder extends BaseMsgViewHolder {
        TextView timeText;
        SVFrescoImageView coverImage;
        TextView titleText;
        TextView descText;
        private int displayMode;

        public BigPicTxtViewHolder(View itemView, int displayMode) {
            super(itemView);
            this.displayMode = displayMode;
            timeText = itemView.findViewById(R.id.time_tv);
            coverImage = itemView.findViewById(R.id.header_iv);
            titleText = itemView.findViewById(R.id.title_tv);
            descText = itemView.findViewById(R.id.desc_tv);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            // create_time is scaled by 1000 before formatting; the long literal makes the product
            // long, so a value such as 1600000000 gives 1600000000000 instead of overflowing int.
            timeText.setText(DateTimeUtil.formatRecentTime(data.create_time * 1000L));
            titleText.setText(data.title);
            descText.setText(data.content);
            ImageLoader.with(coverImage)
                    .load(data.img)
                    .roundingParams(RoundingParams.fromCornersRadius((float) DisplayUtils.dip2px(coverImage.getContext(), 4.0F)))
                    .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                    .show();
        }
    }

    /**
     * Small-picture row; it binds exactly like BigPicTxtViewHolder and differs only in the
     * inflated layout.
     */
    public static class SmallPicTxtViewHolder extends BaseMsgViewHolder {
        TextView timeText;
        SVFrescoImageView coverImage;
        TextView titleText;
        TextView descText;
        private int displayMode;

        public SmallPicTxtViewHolder(View itemView, int displayMode) {
            super(itemView);
            this.displayMode = displayMode;
            timeText = itemView.findViewById(R.id.time_tv);
            coverImage = itemView.findViewById(R.id.header_iv);
            titleText = itemView.findViewById(R.id.title_tv);
            descText = itemView.findViewById(R.id.desc_tv);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            timeText.setText(DateTimeUtil.formatRecentTime(data.create_time * 1000L));
            titleText.setText(data.title);
            descText.setText(data.content);
            ImageLoader.with(coverImage)
                    .load(data.img)
                    .roundingParams(RoundingParams.fromCornersRadius((float) DisplayUtils.dip2px(coverImage.getContext(), 4.0F)))
                    .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                    .show();
        }
    }

    /**
     * Keeps one GifPlayer for its whole life so collectPlayItems can hand that same helper to
     * the list's play logic.
     */
    public static class VideoPicTxtViewHolder extends BaseMsgViewHolder {
        TextView timeText;
        SVFrescoImageView coverImage;
        TextView titleText;
        /**
         * Wraps coverImage; it is made once per holder and reused across binds, so rebinding only
         * swaps its URL.
         */
        GifPlayer playHelper;

        private int displayMode;

        public VideoPicTxtViewHolder(View itemView, int displayMode) {
            super(itemView);
            this.displayMode = displayMode;
            timeText = itemView.findViewById(R.id.time_tv);
            coverImage = itemView.findViewById(R.id.header_iv);
            titleText = itemView.findViewById(R.id.title_tv);
            playHelper = new GifPlayer(coverImage);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            timeText.setText(DateTimeUtil.formatRecentTime(data.create_time * 1000L));
            // This row's title view shows the message content, not its title.
            titleText.setText(data.content);
            // The cover URL is sized to 373x497 by ImageUrlBuilder and handed to the GifPlayer,
            // not loaded with ImageLoader as the other rows do.
            playHelper.setUrl(ImageUrlBuilder.build(data.img, "373x497"));
        }
    }

    /**
     * Text-only row; it has no image, and its description may carry a colored suffix.
     */
    public static class TextViewHolder extends BaseMsgViewHolder {
        TextView timeText;
        TextView titleText;
        TextView descText;
        private int displayMode;

        public TextViewHolder(View itemView, int displayMode) {
            super(itemView);
            this.displayMode = displayMode;
            timeText = itemView.findViewById(R.id.time_tv);
            titleText = itemView.findViewById(R.id.title_tv);
            descText = itemView.findViewById(R.id.desc_tv);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            timeText.setText(DateTimeUtil.formatRecentTime(data.create_time * 1000L));
            titleText.setText(data.title);
            // Action types 119 and 120 append a space and a three-character suffix, and the span
            // runs from content.length()-3 to the end, so the 3 must match the suffix length. E.g.
            // content "abc" becomes a 7-character string with indexes 4 to 6 colored. A null
            // content is concatenated as the text null.
            if(data.action_type == 119 || data.action_type == 120 ){
                Context cxt = descText.getContext();
                String content = data.content + " " + "申诉>";

                SpannableString foregroundColorSpan = new SpannableString(content);
                foregroundColorSpan.setSpan(new ForegroundColorSpan(cxt.getResources().getColor(R.color.dk_c_220000)), content.length() - 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                descText.setText(foregroundColorSpan);
            }else{
                descText.setText(data.content);
            }
        }

    }

    static class FooterViewHolder extends BaseMsgViewHolder {
        TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.footer_tv);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
        }
    }


    /**
     * Upload-application row: like the text row, plus a cover that opens the player when tapped
     * and is hidden when img is empty.
     */
    public static class UploadApplyViewHolder extends BaseMsgViewHolder {
        TextView timeText;
        TextView titleText;
        TextView descText;
        SVFrescoImageView coverImage;
        private int displayMode;

        public UploadApplyViewHolder(View itemView, int displayMode) {
            super(itemView);
            this.displayMode = displayMode;
            timeText = itemView.findViewById(R.id.time_tv);
            coverImage = itemView.findViewById(R.id.header_iv);
            titleText = itemView.findViewById(R.id.title_tv);
            descText = itemView.findViewById(R.id.desc_tv);

        }

        @Override
        public void bind(final SVMsgPixTxtEntity data) {
            timeText.setText(DateTimeUtil.formatRecentTime(data.create_time * 1000L));
            titleText.setText(data.title);

            // Same suffix rule as TextViewHolder.bind, with the last three characters colored.
            if(data.action_type == 119 || data.action_type == 120 ){
                Context cxt = descText.getContext();
                String content = data.content + " " + "申诉>";

                SpannableString foregroundColorSpan = new SpannableString(content);
                foregroundColorSpan.setSpan(new ForegroundColorSpan(cxt.getResources().getColor(R.color.dk_c_220000)), content.length() - 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                descText.setText(foregroundColorSpan);
            }else{
                descText.setText(data.content);
            }

            // Visibility is set in both branches because holders are recycled; without the reset,
            // a row with no img could keep a previous row's visible cover.
            if(TextUtils.isEmpty(data.img)){
                this.coverImage.setVisibility(View.GONE);
            }else{
                this.coverImage.setVisibility(View.VISIBLE);

                // The listener is replaced on each bind so it captures the current data. A tap
                // opens the player with a one-item list whose only OpusInfo id is extra.videoId,
                // starting at position 0 on page 0.
                this.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpusInfo info = new OpusInfo();
                        info.setId(data.extra.videoId);
                        ArrayList<OpusInfo> arrayList = new ArrayList<>();
                        arrayList.add(info);
                        Bundle bundle = new Bundle();
                        bundle.putInt("key.from", 127);
                        bundle.putInt("key.position", 0);
                        bundle.putInt("key.page.index", 0);
                        ActivityHelper.openPlayer(coverImage.getContext(), bundle, arrayList);
                    }
                });

                // The image loads only when img is non-empty, with the same 4dp corners and
                // placeholder as the picture rows.
                ImageLoader.with(coverImage)
                        .load(data.img)
                        .roundingParams(RoundingParams.fromCornersRadius((float) DisplayUtils.dip2px(coverImage.getContext(), 4.0F)))
                        .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                        .show();
            }

        }

    }

    /**
     * Gathers video rows laid out between positions first and last, both inclusive, each paired with its
     * position. Positions with no attached holder, or with another holder type, are skipped. If first
     * is greater than last, the list is empty.
     */
    public List<PlayGifItem> collectPlayItems(RecyclerView listView, int first, int last) {
        List<PlayGifItem> list = new ArrayList<>();
        RecyclerView.ViewHolder viewHolder;
        int pos = first;
        while (pos <= last) {
            // Gives null for positions that are not currently laid out, and the check below skips
            // them.
            viewHolder = listView.findViewHolderForLayoutPosition(pos);
            if (viewHolder != null && viewHolder instanceof VideoPicTxtViewHolder) {
                VideoPicTxtViewHolder linkHolder = (VideoPicTxtViewHolder) viewHolder;
                PlayGifItem playItem = new PlayGifItem();
                playItem.setPlayHelper(linkHolder.playHelper);
                playItem.setPosition(pos);
                list.add(playItem);
            }
            pos++;
        }
        return list;
    }
}
