package com.zaltatro.shortvideoapp.module.cutmuisc;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.shortvideoapp.module.cutmuisc.entity.RecordTimeLimitHolder;

/**
 * 剪歌 panel of the recorder. In cut-music mode the cut (startMls to endMls) caps the recording,
 * so whenever the recorder's time limit changes (RecordTimeLimitHolder on the EventBus) the cut is
 * kept no longer than the new maximum.
 */
public class CutMusicSubFuncImpl extends BaseController {
    private final Activity activity;

    public CutMusicSubFuncImpl(Activity activity, ShortVideoRecorder owner) {
        super(owner);
        this.activity = activity;
    }

    public void onEventMainThread(RecordTimeLimitHolder holder) {
        SvRecordTimeLimit limit = holder != null ? holder.timeLimit : null;
        RecordSession session = getOwner() != null ? getOwner().getSession() : null;
        if (limit == null || session == null || !session.isCutMusicMode() || activity.isFinishing()) {
            return;
        }
        long maxEnd = session.getStartMls() + limit.getMaxMs();
        if (session.getEndMls() > maxEnd) {
            session.setEndMls(maxEnd);
        }
    }
}
