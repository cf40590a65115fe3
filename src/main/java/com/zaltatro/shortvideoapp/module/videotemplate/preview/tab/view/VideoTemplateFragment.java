/*
 * Hosts the video template screen as a fragment, either inside its own container activity or
 * embedded. onCreate reads the beat entry and origin from the arguments, builds a
 * SoundEffectController and a VideoTemplateDelegate around it and registers the delegate. The root
 * view is inflated once and cached, and onViewCreated applies the list margin and top bar setup
 * only on its first call. Pause, resume and view destruction are forwarded to the controller,
 * which must therefore exist from onCreate onward.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.ContainerCallback;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.listener.TemplateListener;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.beat.SoundEffectController;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.beat.VideoTemplateDelegate;

public class VideoTemplateFragment extends DelegateFragment implements ContainerCallback {

    private boolean viewInitialized = false;
    private VideoTemplateDelegate beatPresenter;
    private View rootView;
    /**
     * Origin code read from arguments, defaulting to 2; the value 1 hides the title bar.
     */
    private int kandianFrom = 2;
    /**
     * Set early by newInstance and recomputed from arguments in onCreate, so both paths agree.
     */
    public boolean showTitleBar = true;
    private String h5Source;
    private TemplateListener listener;
    private SoundEffectController templatePresenter;

    /**
     * Opens this fragment in the shared container activity with the given title and arguments.
     */
    public static void start(Context context, Bundle param) {
        SVFragContainerActivity.start(context, VideoTemplateFragment.class, "视频模板", param);
    }

    /**
     * The origin is stored in the arguments so a recreated fragment derives the same title bar
     * setting in onCreate.
     */
    public static VideoTemplateFragment newInstance(String h5Source, int from) {
        Bundle param = createArguments(h5Source);
        VideoTemplateFragment fragment = new VideoTemplateFragment();
        param.putInt("KEY_KANDIAN_FROM", from);
        fragment.showTitleBar = from != 1;
        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps a fragment instance that is created again from rebuilding its
        // controller and delegate; the host activity must be an AbsSlideFragmentActivity or the
        // cast throws.
        if (templatePresenter == null) {
            ((AbsSlideFragmentActivity) this.getActivity()).setSlidingTouchMode(0);

            // Arguments must be present, since every read below uses them directly.
            Bundle args = getArguments();
            BeatEntity entity = args.getParcelable("KEY_BEAT_ENTITY");
            String songId = args.getString("KEY_SONG_ID");
            String songHash = args.getString("KEY_SONG_HASH");
            kandianFrom = args.getInt("KEY_KANDIAN_FROM", 2);
            showTitleBar = kandianFrom != 1;
            h5Source = args.getString("KEY_H5SOURCE");
            // The passed entry is flagged as selected before it is handed to the delegate.
            if (entity != null) {
                entity.isSelect = true;
            }
            int songIdIntegr = -1;
            if (!TextUtils.isEmpty(songId)) {
                songIdIntegr = NumberUtils.parseIntOrDefault(songId, -1);
            }

            String albumAudioId = getArguments().getString("KEY_ALBUM_AUDIO_ID");

            // The same controller is passed into the delegate and also driven directly by this
            // fragment's lifecycle methods.
            templatePresenter = new SoundEffectController(this.getActivity());
            beatPresenter = new VideoTemplateDelegate(this.getActivity(), templatePresenter, entity, kandianFrom, 2);
            addDelegate(beatPresenter);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view means a return from the back stack shows the existing hierarchy;
        // attach is false because the fragment manager adds it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_video_template_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guards against repeating the margin and top bar setup when onViewCreated runs again with
        // the cached root view.
        if (!viewInitialized) {
            viewInitialized = true;
            if (showTitleBar) {
                // A 32dp bottom margin is added to the template list only when the title bar is
                // shown.
                ViewUtils.setMargins(view.findViewById(R.id.rv_temp), 0, 0, 0, DisplayUtils.dip2px(AppContext.getContext(), 32f));
            }

            lazyInit();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Safe to call because the controller is created in onCreate, which always runs first.
        templatePresenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        templatePresenter.onResume();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    protected boolean isPrimaryCacheEnabled() {
        // Ties primary caching to the title bar flag, so embedded instances with origin 1 turn it
        // off.
        return showTitleBar;
    }

    private void lazyInit() {
        TopBarDelegate topBarDelegate = getPrimaryPresenter();
        // Without a top bar there is nothing to configure and the page keeps its default controls.
        if (topBarDelegate == null) {
            return;
        }
        topBarDelegate.setTitleColor(R.color.dk_normal_text_color);
        topBarDelegate.setTopLeftImage(R.drawable.dk_pub_topbat_icon_return_white_40x40, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        // Tints the white back icon to a dark gray so it shows on the light bar.
        topBarDelegate.getTopBar().getTopLeftImage().setColorFilter(Color.parseColor("#FF353535"));
        // Both the icon tap and the bar's back action close the hosting activity.
        topBarDelegate.setBackClickListener(new TopBarDelegate.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public void onSlideFinished() {

    }

    public boolean isTransparent() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller is released with the view, although the fragment object itself keeps its
        // reference.
        templatePresenter.release();
    }

    private void closePage() {
        // The fragment may already be detached, in which case there is no activity to finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    public void setListener(TemplateListener listener) {
        this.listener = listener;
    }
}
