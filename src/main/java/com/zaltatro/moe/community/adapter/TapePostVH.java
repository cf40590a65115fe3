/*
 * Post holder for voice-recording posts that shows a multi-record player below the base post
 * content. The player appears only when the post has no image to show and has at least one record.
 * When shown, it receives a copy of the records, the post id, the recycle flag and the user id,
 * and is given a 33dp height and the voice background.
 */
package com.zaltatro.moe.community.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.widget.MuitRecordPlayStateView;

import java.util.ArrayList;
import java.util.List;

//帖子 - 录音
public class TapePostVH extends BasePostVH {

    protected MuitRecordPlayStateView recordView;

    public TapePostVH(View itemView, SourcePath SourcePath) {
        super(itemView, SourcePath);
    }

    /**
     * This deprecated constructor is the only one that sets userId; the other constructors leave
     * it at -1.
     */
    @Deprecated
    public TapePostVH(View itemView, PostChangeListener onPostChangeListener, String fromPage,
                      SourcePath SourcePath, int userId) {
        super(itemView, SourcePath);
        setListener(onPostChangeListener);
        setFromPage(fromPage);
        this.userId = userId;
    }

    public TapePostVH(View itemView, PostChangeListener onPostChangeListener, String fromPage, SourcePath SourcePath) {
        super(itemView, SourcePath);
        setListener(onPostChangeListener);
        setFromPage(fromPage);
    }

    @Override
    protected void findViews(View convertView) {
        super.findViews(convertView);
        recordView = (MuitRecordPlayStateView) convertView.findViewById(R.id.recordPlayStateView);
        // The base holder's sourceName tags the player once, at view lookup.
        recordView.setTAG(sourceName);
    }

    @Override
    protected void bindItem(int position) {
        super.bindItem(position);
        bindRecords();
    }

    /**
     * Stays -1 unless the deprecated constructor supplied a value. It is passed to the player on
     * every bind.
     */
    private int userId = -1;

    protected void bindRecords() {
        // Long-image posts are judged by their cover-or-first image, and other posts by their
        // image list. In either case an image wins and the player is hidden.
        if (data.isLongImage()) {
            if (data.getCoverOrFirstImage() != null) {
                recordView.setVisibility(View.GONE);
                return;
            }
        } else {
            List<PostImage> images = data.getImages();
            if (images != null && !images.isEmpty()) {
                recordView.setVisibility(View.GONE);
                return;
            }
        }
        List<? extends RecordEntity> records = data.getRecords();
        // Reaching this point means the post shows no image, so its records alone decide whether
        // the player is visible.
        if (records != null && !records.isEmpty()) {
            recordView.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.GONE);
            return;
        }

        // The records are copied into a new ArrayList because playRecords takes
        // ArrayList<RecordEntity>, while getRecords returns a wildcard List.
        ArrayList<RecordEntity> recordEntitys = new ArrayList(records);
        recordView.setPostRecycle(data.isRecyclePost());
        recordView.playRecords(recordEntitys, data.getPost_id());
        recordView.setUserId(userId);
        // The cast requires the player's parent to be a LinearLayout; with any other parent it
        // throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recordView.getLayoutParams();
        // Both branches set the same 33dp height and background, so one record and several records
        // get the same size.
        if (data.getRecords() != null && data.getRecords().size() > 1) {
            layoutParams.height = DimenUtils.dpToPx(itemView.getContext(), 33.0F);
            recordView.setBackgroundResource(R.drawable.cmy_voice_shape);
        } else {
            layoutParams.height = DimenUtils.dpToPx(itemView.getContext(), 33.0F);
            recordView.setBackgroundResource(R.drawable.cmy_voice_shape);
        }
    }
}
