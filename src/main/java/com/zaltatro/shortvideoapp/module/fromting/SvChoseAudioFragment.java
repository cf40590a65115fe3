/*
 * Screen for picking a music slice, hosted inside SVFragContainerActivity under a fixed title.
 * onCreate switches off light mode, reads the beat entity from the arguments and registers a
 * SvAudioFromTingPicker built from it as a delegate. The picker receives the activity, the beat
 * entity and the full arguments. onViewCreated then styles the top bar and loads the session with
 * false.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.shortvideo.common.helper.SVLightModeHelper;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class SvChoseAudioFragment extends DelegateFragment {
    private SvAudioFromTingPicker presenter;

    /**
     * Opens the picker without expecting a result.
     */
    public static void start(Context context, Bundle arguments) {
        SVFragContainerActivity.start(context, SvChoseAudioFragment.class, "选择音乐片段", arguments);
    }

    /**
     * Opens the picker so that its result comes back to the calling activity under requestCode.
     */
    public static void startForResult(Activity context, Bundle arguments, int requestCode) {
        SVFragContainerActivity.startActivityForResult(context, SvChoseAudioFragment.class, "选择音乐片段", arguments, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SVLightModeHelper.setLightMode(getActivity(), false);
        Bundle arguments = getArguments();
        // Requires arguments holding a BeatEntity under this key. The presenter must exist before
        // addDelegate registers it.
        BeatEntity beatEntity = arguments.getParcelable("com.zaltatro.shortvideo.record.FROM_TING");
        presenter = new SvAudioFromTingPicker(getActivity(), beatEntity, arguments);
        addDelegate(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_chose_audio_from_ting_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Null when the base fragment provides no top-bar presenter, and then the styling is
        // skipped; needsPrimaryPresenter returning true asks for one.
        TopBarDelegate primaryPresenter = getPrimaryPresenter();
        if (primaryPresenter != null) {
            primaryPresenter.setTitle("选择音乐片段");
            primaryPresenter.getTopBar().getTitleTextView().setTextSize(18);
            primaryPresenter.setTopLeftImageResource(R.drawable.dk_pub_topbat_icon_return_white_40x40);
            primaryPresenter.setTitleColor(R.color.dk_white);
            primaryPresenter.getTopBar().setBackgroundColor(0x000000);
        }

        SessionManager.getInstance().loadSession(false);
    }

    private void initViews(View view) {
        //do nothing
    }

    @Override
    public boolean needsPrimaryPresenter() {
        return true;
    }
}
