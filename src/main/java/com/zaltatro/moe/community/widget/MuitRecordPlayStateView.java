/*
 * Play view for a post's list of record segments that plays the segments one after another.
 * playRecords picks which segment to show first, and togglePlayback registers the view with the
 * shared RecordPlayManager2 before playing. Each completion advances to the next segment.
 * Registration is removed on detach, and the player attach and detach hooks are left empty.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.player.RecordPlayManager2;

import java.util.ArrayList;

/**
 * 支持多段的录音显示 和播放   
 *
 */
public class MuitRecordPlayStateView extends RecordPlayStateView2 {
    protected ArrayList<RecordEntity> records;

    public MuitRecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MuitRecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MuitRecordPlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuitRecordPlayStateView(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        super.inflateLayout();
    }

    public void playRecords(ArrayList<RecordEntity> records, int postId) {
        this.records = records;
        if (records != null && records.size() > 0) {
            String currentPath = RecordPlayManager2.getInstance().getCurrentPath();
            // If the manager is already playing a path of this post, the exact matching segment is
            // shown instead of the first. The current path must carry a numeric post_id query
            // parameter, because parseInt throws otherwise.
            if (!TextUtils.isEmpty(currentPath) && postId == Integer.parseInt(Uri.parse(currentPath)
                    .getQueryParameter("post_id"))) {
                for (int i = 0; i < records.size(); i++) {
                    if (currentPath.equals(records.get(i).getPath())) {
                        setEntity(records.get(i));
                        return;
                    }
                }
            }
            // Two or more segments set the first two together, and a single segment is set alone.
            // A null or empty list leaves the display unchanged.
            if (records.size() > 1) {
                setEntities(records.get(0), records.get(1));
            } else {
                setEntity(records.get(0));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecordPlayManager2.getInstance().removeListener(this);
    }

    /**
     * 播放前注册到播放管理器并绑定播放器
     */
    @Override
    protected void togglePlayback() {
        RecordPlayManager2.getInstance().addListener(this, this);
        super.togglePlayback();
    }

    @Override
    protected void attachToPlayer() {
        //此处不做处理
    }

    @Override
    protected void detachFromPlayer() {
        //此处不做处理
    }

    @Override
    public void onCompletion(SingMediaPlayer player, String path) {
        super.onCompletion(player, path);
        // records must have been set by playRecords before a completion arrives. Example with four
        // segments: finishing index 1 sets the pair 2 and 3 and plays on, and finishing index 2
        // plays 3 alone. Finishing index 3 returns to segment 0 without playing.
        for (int i = 0; i < records.size(); i++) {
            RecordEntity entity = records.get(i);
            if (path != null) {
                if (path.contains(entity.getRecordHash())) {
                    if (i < (records.size() - 2)) {
                        setEntities(records.get(i + 1), records.get(i + 2));
                        togglePlayback();
                    } else if (i < records.size() - 1) {
                        setEntity(records.get(i + 1));
                        togglePlayback();
                    } else {
                        setEntity(records.get(0));
                    }
                }
            }
        }
    }
}
