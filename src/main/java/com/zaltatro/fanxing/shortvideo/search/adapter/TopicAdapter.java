/*
 * Builds and binds RecyclerView rows for topic search results from TopicEntity data.
 * onCreateViewHolder forwards to newHolder, which inflates the topic item layout with the inflater
 * made once in the constructor and wraps it in a TopicViewHolder. bind then fills in the title,
 * the mark text and a formatted participant count. The adapter also keeps the latest search
 * keyword handed to it through KeywordReceiver.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;

public class TopicAdapter extends DelegateViewAdapter implements KeywordReceiver {
    private Context context;
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to newHolder so row creation lives in one place; newHolder ignores viewType,
        // so every type gets the same layout and holder class.
        return newHolder(parent, viewType);
    }

    public TopicAdapter(Context context) {
        this.context = context;
        // The inflater is built once from the constructor context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    public BaseCallback.ItemHolder<TopicEntity> newHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        View root = inflater.inflate(R.layout.fx_sv_topic_item, parent, false);
        return new TopicViewHolder(root);
    }

    @Override
    public void setKeyword(String keyWord) {
        this.keyword = keyWord;
    }

    private String keyword;

    class TopicViewHolder extends BaseCallback.ItemHolder<TopicEntity> {

        public TextView titleView;
        public TextView contentView;
        public ImageView iconView;
        private TextView participantsView;

        public TopicViewHolder(View root) {
            super(root);

            titleView = root.findViewById(R.id.fx_sv_topic_item_title);
            contentView = root.findViewById(R.id.fx_sv_topic_item_content);
            // The mark text is kept to one line and cut with an ellipsis at the end, so a long
            // mark shows as a single truncated line.
            contentView.setSingleLine();
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            iconView = root.findViewById(R.id.fx_sv_topic_icon);
            participantsView = root.findViewById(R.id.dk_sv_topic_participants);

            // The participants view is made visible in every holder, whatever its visibility in
            // the layout.
            participantsView.setVisibility(View.VISIBLE);
        }

        @Override
        public void bind(TopicEntity entity) {
            itemView.getResources().getColor(R.color.skin_common_widget);

            titleView.setText(entity.getTitle());
            contentView.setText(entity.getMark());

            // formatCount shapes the raw participant number, and a fixed participants label is
            // then appended after it.
            participantsView.setText(NumberUtils.formatCount(entity.getParticipants()) + "人参与");
        }
    }
}
