package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;

import java.util.List;

/**
 * The draft box: the screen that lists the saved sessions and the presenter that loads, opens
 * and deletes them.
 */
public interface DraftListContract {

    interface DraftListView {
        /** The drafts grouped by music (a group header before each group); null when there are none. */
        void showDrafts(List<VideoDraft> drafts);

        void showDialog(String message);

        void dismissDialog();

        void showDeleteResult();

        /** The draft can no longer be opened. */
        void showValidDialog(VideoDraft draft);

        void refreshList();
    }

    interface Presenter {
        void loadDrafts();

        void deleteDraft(VideoDraft draft);

        void editDraft(Context context, VideoDraft draft);

        void clearDrafts();

        void recordDraft(Activity activity, VideoDraft draft);

        void destroy();
    }
}
