/*
 * Shows the local video picker inside a sticky scrolling layout under a header and turns the clips
 * a user picks into a merged edit session. onViewCreated wires the record button, the delayed
 * layout and background changes, and a scroll listener that reports expansion through EventBus. It
 * then installs the picker fragment with this fragment as its MaterialCallback. When materials
 * come back, onMaterialsChosen resolves the background audio from the arguments, waits for one to
 * be chosen through an AudioSelectForwarder event if needed, and startCompose merges the clips and
 * opens the editor.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.VideoMaterialUtil;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.widget.StickyNavLayout;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.listener.TemplateListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.callback.AudioSelectForwarder;
import com.zaltatro.shortvideoapp.module.videotemplate.select.event.MaterialExpandedEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.launcher.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.video.route.module.shortvideo.IClippingVideoUtil;
import com.zaltatro.video.utils.AudioFileUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MaterialFragment extends DelegateFragment implements MaterialCallback {
    private View header;
    private View recordButton;
    private TemplateListener recordListener;
    private View rootView;
    private StickyNavLayout stickyNavLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.record_material_list_layout, container, false);
        return this.rootView;
    }

    /**
     * Fades in only when entering on an open transition and fades out only when leaving on a
     * close; any other case returns null, which leaves the default fragment animation behaviour.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimationUtils.loadAnimation(getContext(), R.anim.sv_vertical_record_fade_in);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.sv_vertical_record_fade_out);
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.stickyNavLayout = (StickyNavLayout) this.rootView.findViewById(R.id.sv_sticky_layout);
        this.header = this.rootView.findViewById(R.id.sv_header);
        this.recordButton = this.rootView.findViewById(R.id.ll_record);
        // A tap reports statistic 1, switches to the default tab when a listener is set, and
        // clears the background set by the delayed runnable below.
        this.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeatPointStatistics.report("1");
                if (MaterialFragment.this.recordListener != null) {
                    MaterialFragment.this.recordListener.selectDefaultTab();
                }
                if (MaterialFragment.this.recordButton != null) {
                    MaterialFragment.this.recordButton.setBackgroundResource(R.color.dk_transparent);
                }
            }
        });
        // 650 ms after the view is created the button gets the fx_black_40 background; a tap or a
        // dismiss clears it again.
        this.recordButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MaterialFragment.this.recordButton != null) {
                    MaterialFragment.this.recordButton.setBackgroundResource(R.color.fx_black_40);
                }
            }
        }, 650);
        this.stickyNavLayout.setIsBelowTopbar(false);
        // Requests another layout pass 500 ms after setup.
        this.stickyNavLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                MaterialFragment.this.stickyNavLayout.requestLayout();
            }
        }, 500);
        this.stickyNavLayout.setScrollListener(new StickyNavLayout.ScrollCallback() {
            @Override
            public void onTopSlide(int topDistance) {
            }

            @Override
            public void onScrollStop() {
            }

            @Override
            public void onScrollChanged(int l, int t) {
                LogUtil.debug("MaterialDialog", " scroll y =" + t);
                // Once the scroll offset t reaches the header's height, the expanded event is
                // posted on every such callback. Statistic 2 is reported only while scrolling is
                // still enabled, just before it is turned off, so it goes out once until scrolling
                // is enabled again.
                if (t >= MaterialFragment.this.header.getHeight()) {
                    EventBus.getDefault().post(new MaterialExpandedEvent());
                    if (MaterialFragment.this.stickyNavLayout.isCanScroll()) {
                        BeatPointStatistics.report("2");
                    }
                    MaterialFragment.this.stickyNavLayout.setCanScroll(false);
                }
            }
        });
        // The picker calls back into this fragment through MaterialCallback;
        // commitAllowingStateLoss lets the transaction go through even after state has been saved.
        LocalMaterialListFragment fragment = SelectionLauncher.createVideoPickerFragment(getContext(), false, this);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.sv_view_pager, fragment).commitAllowingStateLoss();
        }
    }

    public void setRecordListener(TemplateListener recordListener) {
        this.recordListener = recordListener;
    }

    @Override
    public void onMaterialsChosen(List<MaterialItem> materials, final Context context) {
        // Each chosen item becomes an ImportMaterial built from the item and its duration.
        final ArrayList<ImportMaterial> importMaterials = new ArrayList();
        for (int i = 0; i < materials.size(); i++) {
            MaterialItem item = (MaterialItem) materials.get(i);
            importMaterials.add(ImportMaterial.convertMaterialItem(item, item.duration));
        }
        // The session's root folder is handed to the merge in startCompose, and the same session
        // is passed on to the editor.
        final RecordSession session = SessionManager.getInstance().obtainSession(10);
        AudioEntity entity = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            entity = (AudioEntity) bundle.getParcelable("audio_info");
            // Audio with an empty hash is treated as no audio, so composing starts at once with a
            // null background entry.
            if (entity != null && TextUtils.isEmpty(entity.hash)) {
                entity = null;
            }
        }
        // Composing waits only when audio is set but its file is missing. The posted forwarder
        // calls back with the chosen audio, which then replaces the one from the arguments.
        if (entity == null || AudioFileUtil.exists(entity.path)) {
            startCompose(context, importMaterials, session, entity);
        } else {
            EventBus.getDefault().post(new AudioSelectForwarder(new AudioSelectForwarder.OnAudioSelectListener() {
                @Override
                public void onAudioSelected(AudioEntity bgEntity) {
                    MaterialFragment.this.startCompose(context, importMaterials, session, bgEntity);
                }
            }));
        }
    }

    /**
     * Merges the materials into the session folder behind a progress dialog. A failure only shows
     * a toast, while success opens video editing with the same session, materials and audio.
     */
    private void startCompose(final Context context, final ArrayList<ImportMaterial> importMaterials, final RecordSession session, final AudioEntity bgEntity) {
        VideoMaterialUtil.mergeMaterialsDefault(context, session.getRootFolder(), importMaterials, 1, "加载素材", new IClippingVideoUtil.ClippingListener() {
            @Override
            public void onFailed() {
                ToastUtils.showToast(AppContext.getContext(), "合成失败", 0);
            }

            @Override
            public void onSuccess(DownloadProgressDialog dialog) {
                ActivityHelper.prepareVideoEdit(context, session, importMaterials, null, 1, bgEntity);
            }
        }, false);
    }

    /**
     * Dismissing the picker has the same effect as tapping the record button.
     */
    @Override
    public void onDismiss() {
        BeatPointStatistics.report("1");
        if (this.recordListener != null) {
            this.recordListener.selectDefaultTab();
        }
        if (this.recordButton != null) {
            this.recordButton.setBackgroundResource(R.color.dk_transparent);
        }
    }

    /**
     * Animates the sticky layout back to offset 0 over 450 ms.
     */
    @Override
    public void onCleared() {
        this.stickyNavLayout.animateToPosition(0.0f, 450, true);
    }
}
