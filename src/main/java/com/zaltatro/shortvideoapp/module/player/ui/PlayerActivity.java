/*
 * Hosts the short-video player screen: a swipeable pager of recommended fragments plus an optional
 * music-mode panel fragment. A `PlayerRootPresenter` is created before anything else and receives
 * lifecycle calls, unhandled UI events and numeric notifications when the music panel is shown or
 * hidden. The music panel is shown for the tapped list item on start and for the opus in each
 * successful `OpusStatusEvent`, and detached on failed ones. The playing list is saved to shared
 * preferences as JSON, with indices kept in the bundle, and read back into `PlayerDataHolder` on
 * restore.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.helper.PreferenceHelper;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.tabs.HomeFragmentConfigs;
import com.zaltatro.shortvideoapp.module.homepage.ui.TopicFlags;
import com.zaltatro.shortvideoapp.module.player.event.OpusStatusEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.share.PlayerDataHolder;

import java.util.List;

/**
 * 短视频播放卡点列表界面
 */
public class PlayerActivity extends BaseUIActivity implements FacadeHolder {

    /**页面切换viewpager**/
    private SwipeViewPage viewPager;
    private PlayerPagerAdapter pagerAdapter;
    /**页面Fragment分类列表**/
    private List<FragClassifyEntity> classifyList;
    /**底部音乐模式ViewGroup**/
    private ViewGroup musicContainer;
    /** 事件转发中心**/
    private PlayerRootPresenter playerFacade;
    /**音乐模式Fragment Tag**/
    private String musicFragmentTag = "MusicStylePanel";
    /**初始页面下标**/
    private int startPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created and activated before `super.onCreate`, so `getFacade` already
        // returns it if it is called while the superclass sets up.
        playerFacade = new PlayerRootPresenter(this);
        playerFacade.setActive(true);
        // The superclass receives null rather than the saved bundle, so it restores nothing from
        // it; list state comes back through `onRestoreInstanceState`.
        super.onCreate(null);
        setContentView(R.layout.sv_player_activity);
        StubViewUtils.init(this);
        // The `key.from` extra, or -1 when absent, selects the recommended page list that backs
        // the pager adapter.
        classifyList = HomeFragmentConfigs.getRecommendFragments(getIntent().getIntExtra("key.from", -1));
        FragClassifyEntity like = HomeFragmentConfigs.findEntityById(classifyList, 14);
        if (like != null) {
            // The entry with id 14, if present, gets its arguments from
            // `SVMineHomeNestScrollFragment.createArguments(0L, 3)`.
            like.setBundle(SVMineHomeNestScrollFragment.createArguments(0L, 3));
        }
        initViewPager();
    }


    /**
     * 内存不足时的数据保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            List<OpusInfo> videoLists = PlayerDataHolder.getList();
            // Only lists with fewer than 25 items are saved; larger or missing lists take the else
            // branch.
            if (videoLists != null && outState != null && videoLists.size() < 25) {
                LogUtil.debug("dev onSaveInstanceState  videoLists" + videoLists.size());
                // The bundle is emptied first, so it holds only the three ints below plus whatever
                // the superclass adds afterwards.
                outState.clear();
                String json = new Gson().toJson(videoLists);
                // The list goes to shared preferences as JSON, while the bundle keeps only the two
                // indices and the origin.
                SharedPreferencesUtil.putWithCommitFlag(AppContext.getContext(), SAVED_KEY_OPUSINFOS, json, false);
                outState.putInt(KEY_POSITION, playerFacade.getService(PlayerController.class).getCurrentIndex());
                outState.putInt("key.page.index", playerFacade.getService(PlayerController.class).getCurrentPage());
                outState.putInt("key.from", getIntent().getIntExtra("key.from", 0));
            } else {
                // An empty string is stored so a later restore parses nothing and leaves
                // `PlayerDataHolder` unchanged.
                SharedPreferencesUtil.putWithCommitFlag(AppContext.getContext(), SAVED_KEY_OPUSINFOS, "", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * 内存不足时数据恢复
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            String json = (String) SharedPreferencesUtil.get(AppContext.getContext(), SAVED_KEY_OPUSINFOS, "");
            Gson gson = new Gson();
            // Gson returns null for the empty string written by the save path, so the null check
            // below covers the no-data case.
            List<OpusInfo> videoLists = gson.fromJson(json, new TypeToken<List<OpusInfo>>() {
            }.getType());
            if (videoLists != null) {
                LogUtil.debug("dev onRestoreInstanceState" + videoLists.size());
                PlayerDataHolder.setList(videoLists);
            }
            // Saved values are copied into the intent extras, so later `getIntent` reads see them;
            // a missing key gives 0.
            getIntent().putExtra(KEY_POSITION, savedInstanceState.getInt(KEY_POSITION, 0));
            getIntent().putExtra("key.page.index", savedInstanceState.getInt("key.page.index", 0));
            getIntent().putExtra("key.from", savedInstanceState.getInt("key.from", 0));
            LogUtil.debug("dev onRestoreInstanceState  KEY_POSITION" + savedInstanceState.getInt(KEY_POSITION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerFacade.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerFacade.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerFacade.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerFacade.onDestroy();
        // The topic flag is cleared when this screen is destroyed.
        TopicFlags.enabled = false;
    }

    private static final String SAVED_KEY_OPUSINFOS = "SAVED_KEY_OPUSINFOS";
    private static final String KEY_POSITION = "key.position";

    private void initViewPager() {
        // -1 means no tapped item, so no music panel is shown at start.
        int position = getIntent().getIntExtra(KEY_POSITION, -1);
        OpusInfo playerItem = null;

        if (position > -1) {
            List<OpusInfo> videoLists = PlayerDataHolder.getList();
            //获取卡点列表的播放音乐Item
            if (position <= videoLists.size() - 1) {
                playerItem = videoLists.get(position);
            }
        }
        showMusicPlayer(playerItem); //显示音乐模式

        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
        viewPager = (SwipeViewPage) findView(R.id.player_viewpager);
        // One page is kept on each side of the current page.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPage, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Sliding is enabled only on the first page and disabled on every other page.
                if (position != 0) {
                    setSlidingEnabled(false);
                } else {
                    setSlidingEnabled(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    public void onEventMainThread(OpusStatusEvent statusEvent) {
        // Status events are ignored while the activity is finishing or paused.
        if (!isFinishing() && !isPause()) {
            if (statusEvent.success) {
                showMusicPlayer(statusEvent.opusInfo);
            } else {
                hideMusicPlayer();
            }
        }
    }

    /**
     * 显示音乐模式
     *
     * @param opusInfo
     */
    private void showMusicPlayer(OpusInfo opusInfo) {
        //如果没有音频不显示音乐模式
        if (opusInfo != null && opusInfo.listen_play_preview != null && opusInfo.listen_play_preview.is_preview == 1) {
            PlayerController playerController = playerFacade.getService(PlayerController.class);
            if (playerController != null)
                playerController.setMusicStyleMode(true);
            musicContainer = (ViewGroup) findView(R.id.music_style_player_container);
            // Leftover views are cleared from the container before a fragment is attached or added
            // to it.
            musicContainer.removeAllViews();
            Bundle bundle = new Bundle();
            bundle.putParcelable("key.music.mode.play.opusinfo", opusInfo);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment targetFragment = fragmentManager.findFragmentByTag(musicFragmentTag);
            // A detached panel is reattached with the new arguments. Otherwise any attached panel is
            // removed and a new fragment is added under the same tag.
            if (targetFragment != null && targetFragment.isDetached()) {
                targetFragment.setArguments(bundle);
                ft.attach(targetFragment);
            } else {
                if (targetFragment != null) {
                    ft.remove(targetFragment);
                }
                targetFragment = new MusicStylePlayerFragment();
                targetFragment.setArguments(bundle);
                ft.add(R.id.music_style_player_container, targetFragment, musicFragmentTag);
            }
            // `commitAllowingStateLoss` lets this commit run even after the instance state has
            // been saved, at the cost of that change possibly not being restored.
            ft.commitAllowingStateLoss();
            // The presenter is notified with event 127 after the panel is shown, and
            // `hideMusicPlayer` sends 126.
            playerFacade.onEvent(127, null);
        }
    }

    /**
     * 隐藏音乐模式
     */
    private void hideMusicPlayer() {
        // Music-style mode is turned off even when no panel fragment exists.
        PlayerController playerController = playerFacade.getService(PlayerController.class);
        if (playerController != null)
            playerController.setMusicStyleMode(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment targetFragment = fragmentManager.findFragmentByTag(musicFragmentTag);
        if (targetFragment != null) {
            // Detaching keeps the fragment in the manager under its tag, so `showMusicPlayer` can
            // reattach it with new arguments.
            fragmentManager.beginTransaction().detach(targetFragment).commitAllowingStateLoss();
        }
        playerFacade.onEvent(126, null);
    }


    @Override
    protected void releaseFacade() {
        // The presenter is released before the superclass releases its own facade.
        playerFacade.release();
        super.releaseFacade();
    }

    @Override
    public ComponentHost getFacade() {
        return playerFacade;
    }

    /**
     * 短视频播放卡点列表详情页面界面代理
     *
     * @param event
     * @param data
     */
    @Override
    public void dispatchEvent(int event, Bundle data) {
        // Events 101 and 114 are handled locally, and every other event goes to the presenter.
        if (!handleEvent(event, data)) {
            playerFacade.onEvent(event, data);
        }
    }

    private boolean handleEvent(int event, Bundle data) {
        switch (event) {
            case 101:
                onBackPressed();
                return true;
            case 114:
                // Event 114 requires a non-null bundle; the target page is read from
                // `extra_key_int`, defaulting to 0.
                int index = data.getInt("extra_key_int", 0);
                viewPager.setCurrentItem(index);
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the preference is true, which is also its default, back sends event 111 to the
        // presenter instead of leaving; this method does not change the preference.
        boolean isFirstExit = PreferenceHelper.getBoolean("is_first_exit_short_video", true);
        if (isFirstExit) {//第一次退出提示
            playerFacade.onEvent(111, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 页面分类ViewPager的Adapter
     */
    private class PlayerPagerAdapter extends FragmentPagerAdapter {

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity entity = classifyList.get(position);
            // The page index is written into the entity's shared bundle before the fragment is
            // created from it, so that bundle must be non-null.
            entity.getBundle().putInt("fragment_index", position);
            return Fragment.instantiate(getActivity(), entity.getFragClass().getName(), entity.getBundle());
        }

        @Override
        public int getCount() {
            return classifyList.size();
        }
    }
}
