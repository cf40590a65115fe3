/*
 * Drives the tab strip on the record screen and swaps the matching fragment into R.id.fl_record.
 * Tab titles are indices into titles, while switchTab uses its own numbers: 0 removes the
 * fragments for plain shooting, 1 shows the template fragment and 2 the beat fragment. attachView
 * finds mView, builds the strip and selects a first tab. It then sends a LocalUploadProtocol
 * request whose answer decides whether the shoot tab later opens the material fragment.
 * inMaterialMode keeps mView invisible while that fragment is up.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.entity.LocalUploadEntity;
import com.zaltatro.fanxing.shortvideo.song.protocol.LocalUploadProtocol;
import com.zaltatro.fanxing.shortvideo.widget.ExpandView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.VideoBeatFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.listener.TemplateListener;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordSupport;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view.VideoTemplateFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.MaterialFragment;

public class RecordTabPresenter extends BasePresenter<ISvRecordContract.RecordControl>
        implements TemplateListener {
    private VideoTemplateFragment templateFragment;
    private MaterialFragment materialFragment;
    private ExpandView expandView;
    private VideoBeatFragment beatFragment;
    /**
     * -1 matches no tab, so the first switchTab call always runs.
     */
    private int currentTab = -1;
    /**
     * Title index of the shoot page: 1 when the template title comes first, otherwise 0.
     */
    private int defaultTab = 0;
    MagicIndicator magicIndicator;
    public net.lucode.hackware.magicindicator.FragmentContainerHelper tabHelper = new net.lucode.hackware.magicindicator.FragmentContainerHelper();
    /**
     * Stays false until the upload check succeeds without a forbid or warn flag; the shoot tab
     * opens the material fragment only when it is true.
     */
    private boolean canUpload = false;

    private View bottomView;
    private TextView tipView = null;
    private boolean inMaterialMode = false;

    public String[] titles;

    /**
     * Read once from DKConfigHelper with default 1; field initializers run before the constructor
     * body, so the constructor can already use it.
     */
    private boolean templateEnabled = DKConfigHelper.getInt("sv_enable_template", 1) == 1;

    public RecordTabPresenter(Activity activity) {
        super(activity);
        if (templateEnabled) {
            defaultTab = 1;
        }
        // Keep titles in step with the index mapping in the click listener and initTabs: with
        // templates on, index 0 is templates, 1 shooting and 2 beats; with templates off, index 0
        // is shooting and 1 beats.
        titles = templateEnabled ? new String[]{"模板", "拍摄", "卡点"} : new String[]{"拍摄", "卡点"};
    }


    private void initTabs(View content) {
        if (magicIndicator != null) {
            return;
        }
        MagicIndicator magicIndicator = (MagicIndicator) content.findViewById(R.id.sv_record_limit_alv);
        CommonNavigator commonNavigator = new CommonNavigator(getContext()) {
            @Override
            public void onPageSelected(final int i) {
                super.onPageSelected(i);
                // Posted so the recoloring runs after super.onPageSelected has finished.
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (int j = 0; j < titles.length; j++) {
                            TextView textView = (TextView) getPagerTitleView(j);
                            // Stops at the first title view not yet created, leaving the remaining
                            // titles with their current colors.
                            if (textView == null) {
                                return;
                            }
                            // When the shoot page is selected, the titles use their own color
                            // pair; any other page uses the same dark pair that getTitleView sets
                            // as the normal and selected colors.
                            if (i == defaultTab) {
                                if (j == defaultTab) {
                                    textView.setTextColor(Color.parseColor("#FFFFFF"));
                                } else {
                                    textView.setTextColor(Color.parseColor("#80ffffff"));
                                }
                            } else {
                                if (j == i) {
                                    textView.setTextColor(Color.parseColor("#1F1F1F"));
                                } else {
                                    textView.setTextColor(Color.parseColor("#4d1f1f1f"));
                                }
                            }
                        }
                    }
                });


            }
        };
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            int lineWidth = DisplayUtils.dip2px(AppContext.getContext(), 10);
            int lineHeight = DisplayUtils.dip2px(AppContext.getContext(), 5);

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setNormalTextSize(12);
                simplePagerTitleView.setNormalColor(Color.parseColor("#4d1f1f1f"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#1F1F1F"));
                simplePagerTitleView.setSelectedBold(true);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabHelper.handlePageSelected(index, true);
                        int mTab;
                        // Maps the title index to a switchTab number. With templates on, index 0
                        // gives 1 (templates), 2 gives 2 (beats) and 1 gives 0 (shooting); with
                        // templates off, index 1 gives 2 and 0 gives 0.
                        if (!templateEnabled) {
                            mTab = index == 1 ? 2 : 0;
                        } else {
                            mTab = index == 0 ? 1 : index == 2 ? 2 : 0;
                        }
                        selectTab(mTab);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setColors(Color.parseColor("#ffffdd22"));
                indicator.setLineWidth(lineWidth);
                indicator.setLineHeight(lineHeight);
                indicator.setRoundRadius(lineHeight);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        tabHelper.attachMagicIndicator(magicIndicator);
        // Starts on title 1, or on title 2 when beat point mode is 1 and templates are on. With
        // templates on, title 1 maps to shooting (0) and title 2 to beats (2); with templates off,
        // title 1 maps to beats (2).
        int tab = 1;
        if (view.getBeatPointMode() == 1 && templateEnabled) {
            tab = 2;
        }
        tabHelper.handlePageSelected(tab);
        int mTab;
        if (!templateEnabled) {
            mTab = tab == 1 ? 2 : 0;
        } else {
            mTab = tab == 0 ? 1 : tab == 2 ? 2 : 0;
        }
        // The upload request in attachView has not been sent yet, so canUpload is false and a
        // first shoot tab never opens the material fragment.
        selectTab(mTab);
    }


    @Override
    public void show() {
        super.show();
        if (inMaterialMode) {
            // Runs after super.show has made mView visible, hiding it again while the material
            // fragment is up; INVISIBLE keeps its layout space.
            mView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        mView = view.findViewById(R.id.sv_record_show_sing_mode_rl);
        initTabs(view);
        // The user id is sent as a string. Only a non-null result with forbidUpload and needWarn
        // both not 1 sets canUpload; failures and network errors leave it unchanged.
        final LocalUploadProtocol checkProtocol = new LocalUploadProtocol(getContext());
        checkProtocol.request(UserInfoManager.getUserId() + "", new FxProtocolClient.TypedObjectHandler<LocalUploadEntity>() {
            @Override
            public void onSuccess(LocalUploadEntity confirmEntity) {
                if (confirmEntity != null) {
                    if (confirmEntity.forbidUpload == 1) {
                        int forbidType = confirmEntity.appealing;
                    } else if (confirmEntity.needWarn == 1) {
                    } else {
                        canUpload = true;
                    }
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer integer, String s) {

            }
        });
    }

    private void hideBottomBar() {
        if (expandView != null) {
            bottomView.setVisibility(View.GONE);
            if (tipView != null) {
                tipView.setTextColor(Color.LTGRAY);
            }
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    public void handleMessage(Message msg) {
        // Only moves the indicator, with animation, through tabHelper: arg1 1 selects title 0, 2
        // selects title 2 and anything else title 1. Unlike the title click listener, it does not
        // call selectTab.
        if (msg.what == 40) {
            if (msg.arg1 == 1) {
                if (tabHelper != null) {
                    tabHelper.handlePageSelected(0, true);
                }
            } else if (msg.arg1 == 2) {
                if (tabHelper != null) {
                    tabHelper.handlePageSelected(2, true);
                }
            } else {
                if (tabHelper != null) {
                    tabHelper.handlePageSelected(1, true);
                }
            }
        }
    }

    private void selectTab(int mTab) {
            switchTab(mTab);
    }

    public void switchTab(final int tab) {
        // Selecting the tab already shown does nothing, so fragments are not replaced or
        // re-reported on repeated taps.
        if (currentTab == tab) {
            return;
        }
        currentTab = tab;
        AudioEntity audioEntity = view.getRecordSession().getAudioEntity();
        if (tab == 0) {
            StatisticsReporter.onEvent("dk_record_tab_show");
        }

        StatisticsReporter.onEvent("dk_record_all_tab_show", String.valueOf(tab));
        // All three fragments are created on the first call, whatever the tab, and reused
        // afterwards, so their audio arguments come from the session as it was at that call.
        if (beatFragment == null) {
            beatFragment = VideoBeatFragment.newInstance("一键卡点", 1);
            beatFragment.setCallback(this);
            if (audioEntity != null) {
                // If getArguments returns null the beat fragment gets no audio keys; only an
                // h5Source of "2" adds KEY_KANDIAN_FROM 3.
                Bundle bundle = beatFragment.getArguments();
                if (bundle != null) {
                    bundle.putString("KEY_ALBUM_AUDIO_ID", audioEntity.albumAudioId + "");
                    bundle.putString("KEY_SONG_ID", audioEntity.audio_id + "");
                    bundle.putString("KEY_SONG_HASH", audioEntity.hash);
                    bundle.putString("KEY_H5SOURCE", audioEntity.h5Source);
                    if (TextUtils.equals(audioEntity.h5Source, "2")) {
                        bundle.putInt("KEY_KANDIAN_FROM", 3);
                    }
                }
            }
            if (view.getBeatPointMode() == 1) {
                hideBottomBar();
            }
        }
        if (templateFragment == null) {
            templateFragment = VideoTemplateFragment.newInstance("视频模板", 1);
            templateFragment.setListener(this);
        }

        if (materialFragment == null) {
            materialFragment = new MaterialFragment();
            RecordSession recordSession = view.getRecordSession();
            Bundle bundle = new Bundle();
            if (recordSession != null) {
                bundle.putParcelable("audio_info",
                        recordSession.getAudioEntity());
                materialFragment.setArguments(bundle);
            }
            // Leaving the material fragment turns material mode off, shows page 0 and removes the
            // fragment with a close transition.
            materialFragment.setRecordListener(new TemplateListener() {
                @Override
                public void selectDefaultTab() {
                    inMaterialMode = false;
                    view.showPage(0);
                    ((FragmentActivity) getActivity())
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                            .remove(materialFragment)
                            .commitAllowingStateLoss();
                }
            });
        }
        // Each transaction uses commitAllowingStateLoss, which does not throw after the activity
        // has saved its state, though the change may then be lost on restore.
        if (tab == 2) {
            ((FragmentActivity) getActivity())
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_record, beatFragment, VideoBeatFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            view.switchMode(tab);
            // With no audio entity the report sends source "4" and hash "". For example, an entity
            // with h5Source "" and hash "abc" reports "4" and "abc", since only a non-empty
            // h5Source replaces the default while the hash is always copied.
            String h5Source = "4";
            String hash = "";
            if (audioEntity != null) {
                if (!TextUtils.isEmpty(audioEntity.h5Source)) {
                    h5Source = audioEntity.h5Source;
                }
                hash = audioEntity.hash;
            }
            BeatPointStatistics.reportEntranceBeatpointShow();
            StatisticsReporter.onEvent("dk_record_kadian_source", h5Source, hash);

        } else if (tab == 1) {
            ((FragmentActivity) getActivity())
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_record, templateFragment, VideoTemplateFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            view.switchMode(tab);
        } else {
            ((FragmentActivity) getActivity())
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .remove(templateFragment)
                    .remove(beatFragment)
                    .remove(materialFragment)
                    .commitAllowingStateLoss();
            // Shoot tab: all three fragments are removed in one transaction. The material fragment
            // follows 300 ms later only when nothing is recorded yet, BeatRecordSupport and canUpload all
            // hold; the report value is 1 in that case and 2 otherwise.
            inMaterialMode = false;
            if (!view.hasRecorded() && BeatRecordSupport.isEnabled() && canUpload) {
                BeatPointStatistics.reportEntranceShootShow(1);
                ThreadExecutor.MAIN.schedule(new Runnable() {
                    @Override
                    public void run() {
                        showMaterialFragment();
                    }
                }, 300);

            } else {
                BeatPointStatistics.reportEntranceShootShow(2);
            }
            // Runs at once, before the delayed material fragment appears.
            view.switchMode(0);
        }

    }

    private void showMaterialFragment() {
        // Checked again because this runs 300 ms after scheduling, when the activity may already
        // be finishing.
        if (view == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Setting inMaterialMode makes a later show keep mView invisible; the shoot branch and the
        // material listener's selectDefaultTab clear it.
        view.showPage(13);
        inMaterialMode = true;
        ((FragmentActivity) getActivity())
                .getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fl_record, materialFragment, MaterialFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void selectDefaultTab() {
        // Moves the indicator to title 0 without animation; as in handleMessage, the fragment is
        // not switched here.
        tabHelper.handlePageSelected(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideBottomBar();
    }
}
