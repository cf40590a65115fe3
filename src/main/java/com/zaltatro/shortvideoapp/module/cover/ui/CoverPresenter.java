/*
 * Assembles the cover screen's facade. It wraps the session in a new CoverSessionState and
 * registers that state as a service. It then registers three listeners for preview, export and
 * editing, each given this presenter.
 */
package com.zaltatro.shortvideoapp.module.cover.ui;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.common.presenter.BaseActivityPresenter;
import com.zaltatro.shortvideoapp.module.cover.listener.CoverEditListener;
import com.zaltatro.shortvideoapp.module.cover.listener.CoverExportListener;
import com.zaltatro.shortvideoapp.module.cover.listener.CoverPreviewListener;
import com.zaltatro.shortvideoapp.module.cover.state.CoverSessionState;

/**
 * 封面编辑界面的Facade
 */
public class CoverPresenter extends BaseActivityPresenter {

    public CoverPresenter(Activity context, RecordSession session) {
        super(context);
        CoverSessionState state = new CoverSessionState();
        // The session is set here once; nothing in this class replaces it.
        state.setSession(session);
        provideService(state);
        providePresenter(new CoverPreviewListener(this));
        providePresenter(new CoverExportListener(this));
        providePresenter(new CoverEditListener(this));
    }
}
