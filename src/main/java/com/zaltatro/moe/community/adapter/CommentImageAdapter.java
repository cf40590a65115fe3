/*
 * Reuses the image-picking adapter for comments: every row is an image thumbnail from a
 * comment-specific layout, and rows equal images, so there is no add tile or cover row; other view
 * types create no holder.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.MoeImageFile;

import java.util.ArrayList;

/**
 * 评论选择图片adapter
 */
public class CommentImageAdapter extends ImageSelectAdapter{

    public CommentImageAdapter(Context context, ArrayList<MoeImageFile> files) {
        super(context, files);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_IMAGE_FOLLOW:
                return new ImageHolder(inflater.inflate(R.layout.item_cmy_post_comment_select_image, parent, false));
            default:
                break;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Counts only the images, replacing the parent count that adds an add tile and a cover
        // row.
        return images.size();
    }

}
