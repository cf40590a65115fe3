/*
 * Hosts the beat-template screen, either as its own page opened through start or as a tab built by
 * newInstance, where from decides standalone mode. onCreate checks permissions, reads the launch
 * arguments and builds the sound effect controller and template delegate; the delegate then also
 * serves as the template handler. onCreateView reuses the inflated layout, and onViewCreated adds
 * the bottom margin and top bar only once, the top bar only when standalone.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.tab;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.zaltatro.fanxing.core.ack.AckManager;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.ContainerCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.dynamicres.download.SvDyResManager;
import com.zaltatro.shortvideoapp.module.videotemplate.base.TemplateHandler;
import com.zaltatro.shortvideoapp.module.videotemplate.listener.TemplateListener;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.beat.SoundEffectController;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.beat.VideoTemplateDelegate;

/**
 * 卡点模版界面
 */
public class VideoBeatFragment extends DelegateFragment implements ContainerCallback {

    /**
     * Static, so AckManager.start() runs at most once per process, however many times start() is
     * called.
     */
    private static boolean sAckStarted = false;
    /**
     * Built in onCreate. The null check there keeps later onCreate calls on this instance from
     * rebuilding it.
     */
    private VideoTemplateDelegate templateDelegate;
    /**
     * onViewCreated can run again for the same kept root view, and this flag stops the margin and
     * top bar setup from repeating.
     */
    private boolean viewInitialized = false;
    private SoundEffectController soundEffectController;
    private String h5Source;

    /**
     * False only when newInstance gets From.RECORD. It controls whether a top bar presenter is
     * requested and whether the list gets its bottom margin.
     */
    public boolean standalone = true;
    /**
     * Overwritten in onCreate from KEY_KANDIAN_FROM, with HOME as the fallback.
     */
    private int from = From.HOME;
    private TemplateHandler templateHandler;
    private TemplateListener callback;
    View rootView;

    public @interface From {
        int RECORD = 1;
        int HOME = 2;
        int H5 = 3;
        int BEAT_EDIT = 4;
    }

    /**
     * onCreate always hands MUSIC to the delegate.
     */
    public @interface KaidianMode {
        int MUSIC = 1;
        int TEMPLATE = 2;
    }

    /**
     * Reset to null whenever this fragment's view is destroyed.
     */
    public static String currentTag = null;

    /**
     * The dynamic resource manager is initialised on every call, before the container activity
     * opens this fragment with its title.
     */
    public static void start(Context context, Bundle bundle) {
        if (!sAckStarted) {
            AckManager.getInstance().start();
            sAckStarted = true;
        }
        SvDyResManager.getInstance().init(context);
        SVFragContainerActivity.start(context, VideoBeatFragment.class, "一键卡点", bundle);
    }

    /**
     * The from value is stored in the arguments so onCreate can read it back. For example, RECORD
     * (1) gives an embedded fragment, while HOME, H5 or BEAT_EDIT give a standalone one.
     */
    public static VideoBeatFragment newInstance(String str, int from) {
        Bundle bundle = createArguments(str);
        bundle.putInt("KEY_KANDIAN_FROM", from);
        VideoBeatFragment fragment = new VideoBeatFragment();
        fragment.standalone = (from != From.RECORD);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the required permissions the activity is closed and no delegate is built.
        if (!ShortVideoPermissionHelper.hasRequiredPermissions(getActivity())) {
            finishActivity();
            return;
        }
        if (templateDelegate == null) {
            ((AbsSlideFragmentActivity) getActivity()).setSlidingTouchMode(0);
            // Arguments must be present, or the reads below throw.
            final Bundle bundle = getArguments();
            BeatEntity entity = bundle.getParcelable("KEY_BEAT_ENTITY");
            String songId = bundle.getString("KEY_SONG_ID");
            String songHash = bundle.getString("KEY_SONG_HASH");
            from = bundle.getInt("KEY_KANDIAN_FROM", From.HOME);
            h5Source = bundle.getString("KEY_H5SOURCE");

            // The passed beat is flagged as selected before it is handed to the delegate.
            if (entity != null) {
                entity.isSelect = true;
            }

            // songIdInt stays -1 for a missing or empty id. Otherwise the id is parsed with -1 as
            // the fallback.
            int songIdInt = -1;
            if (!TextUtils.isEmpty(songId))
                songIdInt = NumberUtils.parseIntOrDefault(songId, -1);

            String mAlbumAudioId = bundle.getString("KEY_ALBUM_AUDIO_ID");

            soundEffectController = new SoundEffectController(getActivity());
            templateDelegate = new VideoTemplateDelegate(getActivity(), soundEffectController, entity, from, h5Source, songIdInt, mAlbumAudioId, songHash, bundle, KaidianMode.MUSIC);
            setTemplateHandler(templateDelegate);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and then returned again, so the same view survives view recreation.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.sv_video_beat_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewInitialized) {
            viewInitialized = true;

            if (standalone) {
                // A standalone page adds a 32dp bottom margin under the template list, converted
                // to pixels for the current screen.
                ViewUtils.setMargins(rootView.findViewById(R.id.rv_temp), 0, 0, 0, DisplayUtils.dip2px(AppContext.getContext(), 32.0F));
            }

            initTopBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean needsPrimaryPresenter() {
        return standalone;
    }

    private void initTopBar() {
        // The presenter can be null, and then every top bar step is skipped.
        TopBarDelegate barDelegate = getPrimaryPresenter();
        if (barDelegate != null) {
            barDelegate.setTitleColor(R.color.dk_normal_text_color);
            barDelegate.setTopLeftImage(R.drawable.dk_pub_topbat_icon_return_white_40x40, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            // Tints the back icon dark grey. Both the icon and the bar's back action close the
            // activity.
            barDelegate.getTopBar().getTopLeftImage().setColorFilter(Color.parseColor("#FF353535"));
            barDelegate.setBackClickListener(new TopBarDelegate.TopBarClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        currentTag = null;
        super.onDestroyView();
    }

    /**
     * Does nothing once the fragment has no activity.
     */
    private void finishActivity() {
        if (getActivity() != null)
            getActivity().finish();
    }

    /** The record page's tab switcher, when this fragment is one of its tabs. */
    public void setCallback(TemplateListener callback) {
        this.callback = callback;
    }

    public void setTemplateHandler(TemplateHandler templateHandler) {
        this.templateHandler = templateHandler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Always reports the page as active, and onPageReset does nothing.
     */
    public boolean isPageActive() {
        return true;
    }

    public void onPageReset() {
    }

    /**
     * Returning null means this fragment supplies no transition animation of its own.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }
}
