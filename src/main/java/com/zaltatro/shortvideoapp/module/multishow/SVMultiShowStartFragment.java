package com.zaltatro.shortvideoapp.module.multishow;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

/**
 * The start page of a costar work that already holds several videos: it names the partners and
 * lets the user join, which adds the user's own video at the end and opens the recorder.
 */
public class SVMultiShowStartFragment extends Fragment {

    private static final String KEY_DATA = "multi_show_data";
    /** Videos are shown as preview (the current user's) once they are added here. */
    private static final int MODE_PREVIEW = 2;

    private SvRecordEntranceHelper entranceHelper;

    public static Bundle createArgs(SVMultiShowData data) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_DATA, data);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final SVMultiShowData data = getArguments() == null ? null : (SVMultiShowData) getArguments().getParcelable(KEY_DATA);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (data == null) {
            return root;
        }
        for (SVMultiShowVideoEntity video : data.getMultiShowVideos()) {
            TextView name = new TextView(inflater.getContext());
            name.setTextColor(Color.BLACK);
            name.setText(video.video_index + ". " + (video.nick_name == null ? "" : video.nick_name));
            root.addView(name);
        }
        Button join = new Button(inflater.getContext());
        join.setText("一起合演");
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join(data);
            }
        });
        root.addView(join);
        return root;
    }

    /** Adds the user's video after the others on a copy of the work and opens the recorder. */
    private void join(SVMultiShowData data) {
        if (getActivity() == null) {
            return;
        }
        SVMultiShowData copy = SVMultiShowData.from(data);
        SVMultiShowVideoEntity own = SVMultiShowVideoEntity.from(MODE_PREVIEW);
        copy.addMultiShowVideo(own);
        own.video_index = copy.getMultiShowVideoSize();
        if (entranceHelper == null) {
            entranceHelper = new SvRecordEntranceHelper(getActivity());
        }
        entranceHelper.openRecord(0, null, null, copy, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (entranceHelper != null) {
            entranceHelper.release();
        }
    }
}
