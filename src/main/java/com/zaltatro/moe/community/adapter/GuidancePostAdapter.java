/*
 * Marks one post in the list for a guidance overlay and wraps its view holder. getItemViewType
 * picks the post by setting a flag bit on its normal view type through BitFlags. inflateViewHolder
 * recognises that bit, strips it so the parent adapter can build the ordinary holder, and then
 * wraps that holder. guidancePostId is the shared state: 0 means no post is chosen yet, and once
 * it is set it pins the choice to that post id.
 */
package com.zaltatro.moe.community.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.helper.BitFlags;

import java.util.ArrayList;

public class GuidancePostAdapter extends CommunityPostAdapter {
    /**
     * Read only when a holder is inflated, so changing it affects holders created afterwards and
     * not ones already wrapped.
     */
    private boolean guidanceEnabled = true;
    private int guidancePostId = 0;

    public void setGuidanceEnabled(boolean guidanceEnabled) {
        this.guidanceEnabled = guidanceEnabled;
    }

    public GuidancePostAdapter(SourcePath sourcePath, ArrayList<Post> postDataList) {
        super(sourcePath, postDataList);
    }

    @Override
    protected TempletBaseVH inflateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (BitFlags.hasFlag(viewType)) {
            TempletBaseVH vh = super.inflateViewHolder(inflater, parent, BitFlags.stripFlag(viewType));
            // Only BasePostVH holders can be wrapped; any other holder built for a flagged type is
            // returned unwrapped.
            if (vh instanceof BasePostVH) {
                return new PostGuidanceViewHolder((BasePostVH) vh, parent, guidanceEnabled);
            }
            return vh;
        } else {
            return super.inflateViewHolder(inflater, parent, viewType);
        }
    }

    // The first post that is not yet liked is flagged to show the guidance view
    @Override
    public int getItemViewType(int position) {
        Post post = dataList.get(position);
        int viewType = post.getViewType();
        // Once an id is recorded, that post keeps the flag even if it is later liked, and no other
        // post is flagged; e.g. posts 7 (liked) then 9 (unliked) give guidancePostId 9.
        if (guidancePostId == 0) {
            if (!post.isLiked()) {
                guidancePostId = post.getPost_id();
                return BitFlags.setFlag(viewType);
            }
        } else {
            if (guidancePostId == post.getPost_id()) {
                return BitFlags.setFlag(viewType);
            }
        }
        return viewType;
    }
}
