/*
 * Adapts "@me" messages to rows built in code: a text column taking the free width, and a square
 * cover on the right driven by one GifPlayer per row. Clicks go through one
 * OnAtmeItemActionListener that is read at click time, so it may be set or replaced after rows
 * exist. getPlayGifItems lets a list scroller collect the players of the rows on screen. The
 * footer follows the same count and type rule as HeyanAdapter.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.modul.listplaygif.GifPlayer;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVAtedUserEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * "@我" message list. Each row shows who mentioned me, the text, the users mentioned and the
 * video cover (played as a gif while on screen). Rows are built in code; once the list has no
 * more pages a "no more" row follows the last message.
 */
public class MsgAtmeAdapter extends DelegateViewAdapter<SVMsgAtmeEntity, BaseCallback.ItemHolder<SVMsgAtmeEntity>> {
    /**
     * Message rows use type 0.
     */
    private static final int TYPE_FOOTER = 1;

    /**
     * Receives row clicks; positions are adapter positions taken at the moment of the click.
     */
    public interface OnAtmeItemActionListener {
        void onAvatarClick(int position);

        /**
         * This adapter always passes null for kugouHash, together with the mentioned user's
         * kugouId.
         */
        void onAtUserClick(String kugouHash, long kugouId);

        void onItemClick(View view, int position);
    }

    private OnAtmeItemActionListener actionListener;
    private boolean noMoreData;

    public void setOnItemActionListener(OnAtmeItemActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public SVMsgAtmeEntity getItem(int position) {
        return (SVMsgAtmeEntity) super.getItem(position);
    }

    public void setNoMoreData(boolean noMoreData) {
        // Notifies only when the flag actually changes.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // Adds one footer position while noMoreData is true and at least one message exists: 4
        // messages give a count of 5.
        return noMoreData && count > 0 ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= super.getItemCount() ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseCallback.ItemHolder<?> createItemHolder(ViewGroup parent, int viewType) {
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(pad, pad, pad, pad);
            footer.setText("没有更多了");
            footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseCallback.ItemHolder<SVMsgAtmeEntity>(footer);
        }
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The cover side is 6 times the padding, i.e. 72dp; at density 2 that is a 24px padding
        // and a 144px square.
        return new AtmeHolder(row, pad * 6);
    }

    /** The video rows laid out from first to last, both inclusive, with their players. */
    public List<PlayGifItem> getPlayGifItems(RecyclerView listView, int first, int last) {
        // Walks layout positions. findViewHolderForLayoutPosition gives null for rows not laid
        // out, and the footer's holder fails the instanceof test, so both are skipped and the
        // result may hold fewer than last - first + 1 items.
        List<PlayGifItem> list = new ArrayList<>();
        for (int pos = first; pos <= last; pos++) {
            RecyclerView.ViewHolder holder = listView.findViewHolderForLayoutPosition(pos);
            if (holder instanceof AtmeHolder) {
                PlayGifItem item = new PlayGifItem();
                item.setPlayHelper(((AtmeHolder) holder).playHelper);
                // The stored position is the layout position, not the adapter position.
                item.setPosition(pos);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Not static, because the click listeners read the adapter's actionListener field.
     */
    class AtmeHolder extends BaseCallback.ItemHolder<SVMsgAtmeEntity> {
        private final TextView nameText;
        private final TextView contentText;
        private final LinearLayout atUsers;
        private final TextView timeText;
        /**
         * Package-visible so getPlayGifItems can hand it out; each holder has one player, tied to
         * its own cover view.
         */
        final GifPlayer playHelper;

        AtmeHolder(LinearLayout row, int coverSize) {
            super(row);
            LinearLayout texts = new LinearLayout(row.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            nameText = new TextView(row.getContext());
            contentText = new TextView(row.getContext());
            atUsers = new LinearLayout(row.getContext());
            timeText = new TextView(row.getContext());
            texts.addView(nameText);
            texts.addView(contentText);
            texts.addView(atUsers);
            texts.addView(timeText);
            // Zero width with weight 1 gives the text column all the space the cover leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            SVFrescoImageView cover = new SVFrescoImageView(row.getContext());
            row.addView(cover, new LinearLayout.LayoutParams(coverSize, coverSize));
            playHelper = new GifPlayer(cover);
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter
                        // data is changing, and that value is passed on as is.
                        actionListener.onAvatarClick(getAdapterPosition());
                    }
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void bind(SVMsgAtmeEntity item) {
            if (item == null) {
                return;
            }
            nameText.setText(item.nick_name);
            // Falls back to the title only when content is null; an empty content is shown as
            // empty.
            contentText.setText(item.content != null ? item.content : item.title);
            // time is in seconds, like the other message lists.
            timeText.setText(DateTimeUtil.formatRecentTime(item.time * 1000L));
            // The holder is reused, so the previous message's mention views are cleared before new
            // ones are added.
            atUsers.removeAllViews();
            if (item.at_target_user_list != null) {
                for (final SVAtedUserEntity user : item.at_target_user_list) {
                    TextView at = new TextView(atUsers.getContext());
                    // Each mention is its own TextView with a trailing space, placed side by side
                    // in atUsers' default horizontal orientation.
                    at.setText("@" + user.nick_name + " ");
                    at.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onAtUserClick(null, user.kugouId);
                            }
                        }
                    });
                    atUsers.addView(at);
                }
            }
            // The cover URL is built from video_cover with a fixed size string and handed to the
            // row's player on every bind.
            playHelper.setUrl(ImageUrlBuilder.build(item.video_cover, "373x497"));
        }
    }
}
