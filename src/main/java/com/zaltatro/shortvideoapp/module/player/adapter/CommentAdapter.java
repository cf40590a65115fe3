/*
 * Builds one plain TextView row per comment reading "name: content", reusing recycled TextView
 * rows. The author mark compares the comment's user_id with the user_id of the opus given to
 * setOpusInfo, or else of the player's current opus at the moment the row is bound, so rows follow
 * the playing video when no opus is set. A click on a row goes to both optional listeners.
 */
package com.zaltatro.shortvideoapp.module.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;

import java.util.List;

/**
 * Comment rows of the player, for the comment panel's list and the comment flipper over the video.
 * A row shows the commenter's name and the comment, and marks comments of the video's author.
 * The list handed to setData is used as it is, so its owner changes it and calls
 * notifyDataSetChanged.
 */
public class CommentAdapter extends BaseAdapter {

    public interface OnReplyClickListener {
        void onReplyClick(SVComment comment);
    }

    public interface OnCommentClickListener {
        void onCommentClick(SVComment comment, int position);
    }

    private final Context context;
    private final PlayerController playerController;
    /**
     * Held by reference; null counts as an empty list, because getCount then returns 0 and getItem
     * is never reached.
     */
    private List<SVComment> comments;
    private OpusInfo opusInfo;
    private OnReplyClickListener replyClickListener;
    private OnCommentClickListener commentClickListener;

    public CommentAdapter(Context context, PlayerController playerController) {
        this.context = context;
        this.playerController = playerController;
    }

    public void setData(List<SVComment> comments) {
        this.comments = comments;
    }

    /**
     * The video the comments belong to; without one, the player's current video is used.
     */
    public void setOpusInfo(OpusInfo opusInfo) {
        this.opusInfo = opusInfo;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public SVComment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id no longer points to the same comment once the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row;
        // Only TextView rows are reused; anything else passed in is dropped for a new row. Padding
        // is set only when a row is created, and a reused row keeps its own.
        if (convertView instanceof TextView) {
            row = (TextView) convertView;
        } else {
            row = new TextView(context);
            int padding = DisplayUtils.dip2px(context, 8.0f);
            row.setPadding(padding, padding, padding, padding);
        }
        final SVComment comment = getItem(position);
        // A null name or content becomes empty text, so user_name null and content "hi" shows ":
        // hi".
        String name = TextUtils.isEmpty(comment.user_name) ? "" : comment.user_name;
        if (isAuthor(comment)) {
            name = name + "(作者)";
        }
        row.setText(name + ": " + (comment.content == null ? "" : comment.content));
        // The listener is set again on every bind, so a recycled row reports the comment and
        // position it shows now, not the ones it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One click can reach both listeners, the comment listener first.
                if (commentClickListener != null) {
                    commentClickListener.onCommentClick(comment, position);
                }
                if (replyClickListener != null) {
                    replyClickListener.onReplyClick(comment);
                }
            }
        });
        return row;
    }

    private boolean isAuthor(SVComment comment) {
        OpusInfo opus = opusInfo;
        if (opus == null && playerController != null) {
            opus = playerController.getCurrentOpus();
        }
        // A user_id of 0 on the opus never marks an author. Example: opus user_id 42 and comment
        // user_id 42 give the "(作者)" suffix; opus user_id 0 and comment user_id 0 give none.
        return opus != null && opus.getUser_id() != 0 && opus.getUser_id() == comment.user_id;
    }
}
