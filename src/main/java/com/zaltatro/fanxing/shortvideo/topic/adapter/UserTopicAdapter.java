/*
 * Adapter for a user's topics: each row shows a title, a formatted participant count and a mark,
 * and a tap reports the topic id to the listener. Rows come from dataList, which the BaseCallback
 * base supplies.
 */
package com.zaltatro.fanxing.shortvideo.topic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.topic.entity.UserTopicEntity;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;

public class UserTopicAdapter extends BaseCallback<UserTopicEntity, RecyclerView.ViewHolder> {

    private Context           context;
    /**
     * May be null; taps are then ignored.
     */
    private OnTopicClickListener callback;
    public UserTopicAdapter(Context context, OnTopicClickListener callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fx_user_topic_item, parent, false);
        return new UserTopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry returns early, so the row keeps the text and click listener from its
        // previous binding.
        final UserTopicEntity entity = dataList.get(position);
        if(entity == null){
            return;
        }
        UserTopicViewHolder userTopicViewHolder = (UserTopicViewHolder)holder;
        // Title and mark are set only when they are non-empty. Otherwise the view's text is
        // cleared.
        if(!TextUtils.isEmpty(entity.getTitle())) {

            userTopicViewHolder.titleView.setText(entity.getTitle());
        } else {
            userTopicViewHolder.titleView.setText("");
        }
        // The participant count is formatted into the sv_user_topic_using_count string resource.
        userTopicViewHolder.participantsView.setText(context.getResources().getString(R.string.sv_user_topic_using_count,entity.getParticipants()));
        if(!TextUtils.isEmpty(entity.getMark())) {
            userTopicViewHolder.markView.setText(entity.getMark());
        } else {
            userTopicViewHolder.markView.setText("");
        }
        userTopicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null){
                    // Only the id is sent, taken from the entity captured when the row was bound.
                    callback.onTopicClick(entity.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports zero while dataList is null, so no rows are bound before data arrives.
        return dataList == null ? 0 : dataList.size();
    }
    public interface OnTopicClickListener {
        /**
         * Called with the tapped row's topic id.
         */
        void onTopicClick(String topicId);
    }
    public static class UserTopicViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder in the constructor and reused on every bind.
         */
        TextView titleView;
        TextView participantsView;
        TextView markView;
        public UserTopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.fx_user_topic_title);
            participantsView = (TextView)itemView.findViewById(R.id.fx_user_topic_participants);
            markView = (TextView)itemView.findViewById(R.id.fx_user_topic_mark);
        }
    }
}
