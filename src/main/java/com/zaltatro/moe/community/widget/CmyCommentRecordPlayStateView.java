/*
 * Record play view for comments that shows the record's total duration in its time label whenever
 * playback is not on this view's own record. A click first pulls the current record from an
 * optional provider, then toggles playback, so the shown entity follows the provider. The total
 * stored by setRecordTotalTime is written back to the label on completion and on stop. It is also
 * written back on prepare or start events that belong to another record.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.community.entity.RecordEntity;

public class CmyCommentRecordPlayStateView extends RecordPlayStateView2 {
	/**
	 * Zero until set, and written back to the time label by every reset below.
	 */
	private long recordTotalTime = 0;
	RecordEntityProvider entityProvider;
	/**
	 * Set by the comment dialog when another tone is picked for the record shown here.
	 */
	public boolean isToneChanged;

	public CmyCommentRecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CmyCommentRecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CmyCommentRecordPlayStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CmyCommentRecordPlayStateView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		enabled = false;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entityProvider != null) {
					// The entity is refreshed before toggling, so playback uses whatever record
					// the provider returns at click time. Without a provider, the previously set
					// entity is used.
					setEntity(entityProvider.getRecordEntity());
				}
				togglePlayback();
			}
		});
	}

	public void setRecordTotalTime(long recordTotalTime) {
		this.recordTotalTime = recordTotalTime;
		timeText.setText(TimeUtils.formatDuration(recordTotalTime));
	}

	@Override
	public void onCompletion(SingMediaPlayer player, String path) {
		super.onCompletion(player, path);
		timeText.setText(TimeUtils.formatDuration(recordTotalTime));
	}

	@Override
	public void onPrepared(SingMediaPlayer player, String path) {
		super.onPrepared(player, path);
		if (!isCurrentPlayer(player, path)) {
			timeText.setText(TimeUtils.formatDuration(recordTotalTime));
		}
	}

	@Override
	public void onStartPlay(String path) {
		super.onStartPlay(path);
		if (entity != null) {
			// A path is matched to this view's record by the record hash. A start for any other
			// path restores the total time, and nothing changes while no entity is set.
			if (!path.contains(entity.getRecordHash())) {
				timeText.setText(TimeUtils.formatDuration(recordTotalTime));
			}
		}
	}

	@Override
	public void onStopped() {
		super.onStopped();
		timeText.setText(TimeUtils.formatDuration(recordTotalTime));
	}

	public void setRecordEntityProvider(RecordEntityProvider entityProvider) {
		this.entityProvider = entityProvider;
	}

	public interface RecordEntityProvider {
		RecordEntity getRecordEntity();
	}
}
