/*
 * Shows the video list in a LoopVerticalViewPager, with one PlayerFragment page for each entry in
 * the PlayerController list and a tap-to-retry layout when that list is empty. The adapter reads
 * its count and pages from the list reference taken at construction. Page selection and scroll
 * callbacks go to the presenter. Presenter calls for pause, resume, visibility, network and player
 * state are forwarded to the fragment at the current position, and in some cases to its
 * neighbours. bindView must run before the methods that use the pager or the refresh views.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.player.widget.LoopVerticalViewPager;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BaseView;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.module.player.adapter.SVFragmentStatePagerAdapter;
import com.zaltatro.shortvideoapp.module.player.effect.SvPreloadManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;

import java.util.ArrayList;

public class PlayerPageView extends BaseView implements PlayerContract.PageView {
    private PlayerPagerAdapter adapter;
    private LoopVerticalViewPager viewPager;
    private PlayerController playerModel;
    /**
     * Captured once from the controller; the adapter count and createItem both read this
     * reference.
     */
    private ArrayList<OpusInfo> opusList;
    private Resources resources;
    private PlayerContracts.PlayerPagerView presenter;
    private ImageView refreshImage;
    private TextView refreshText;
    private View refreshLayout;
    private FragmentManager fragmentManager;

    public PlayerPageView(ComponentHost host, EventListener listener) {
        super(listener);
        playerModel = host.getService(PlayerController.class);
        resources = listener.getActivity().getResources();
        opusList = playerModel.getOpusList();
        // The listener must also be the pager presenter, and its activity must be a
        // FragmentActivity.
        presenter = (PlayerContracts.PlayerPagerView) listener;
        fragmentManager = ((FragmentActivity) listener.getActivity()).getSupportFragmentManager();
        this.adapter = new PlayerPagerAdapter(fragmentManager);
    }

    @Override
    public void bindView(View view) {
        refreshLayout = view.findViewById(R.id.fx_common_refresh_layout);
        refreshImage = (ImageView) refreshLayout.findViewById(R.id.fx_common_refresh_img);
        // showLoading casts this drawable to AnimationDrawable, so it must remain an animation
        // resource.
        refreshImage.setImageDrawable(listener.getActivity().getResources().getDrawable(R.drawable.sv_list_empty_anim));
        refreshText = (TextView) refreshLayout.findViewById(R.id.fx_common_refresh_text);
        refreshLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap reloads the first page without reporting entry; offline taps only show a
                // toast.
                if (DeviceUtil.isNetworkAvailable(listener.getActivity())) {
                    presenter.loadOpusList(false, false);
                } else {
                    ToastUtils.showToast(listener.getActivity(), listener.getActivity().getResources().getString(R.string.fx_network_error_off));
                }
            }
        });
        refreshText.setText(listener.getActivity().getResources().getString(R.string.sv_list_empty_tip));
        viewPager = (LoopVerticalViewPager) view.findViewById(R.id.fx_sv_player_viewpager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setBackground(resources.getDrawable(R.drawable.fx_pub_empty_background));
        // The listener is attached before the adapter, so page callbacks reach the presenter from
        // the first layout.
        viewPager.setAdapter(adapter);
    }

    @Override
    public void setCurrentPage(int position) {
        // The same adapter is set again before moving, and the preload manager is then pointed at
        // the new position.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        SvPreloadManager.getInstance().preload(opusList, position);
    }

    @Override
    public void refreshPages(int pagePosition) {
        if (adapter.getCount() == 0) {
            viewPager.setBackground(resources.getDrawable(R.drawable.fx_pub_empty_background));
            showLoading(true);
        } else {
            // Replacing the adapter makes the pager ask createItem for every page again, rather
            // than keeping fragments built for the earlier list.
            adapter = new PlayerPagerAdapter(fragmentManager);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(pagePosition);
            SvPreloadManager.getInstance().preload(opusList, pagePosition);
            viewPager.setBackground(resources.getDrawable(R.drawable.fx_black));
            showLoading(false);
        }
    }

    @Override
    public void notifyDataChanged() {
        // Unlike refreshPages, this keeps the existing adapter and only notifies it.
        if (adapter.getCount() == 0) {
            viewPager.setBackground(resources.getDrawable(R.drawable.fx_pub_empty_background));
            showLoading(true);
        } else {
            showLoading(false);
            adapter.notifyDataSetChanged();
            viewPager.setBackground(resources.getDrawable(R.drawable.fx_black));
        }
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            refreshLayout.setVisibility(View.VISIBLE);
            ((AnimationDrawable) refreshImage.getDrawable()).start();
        } else {
            refreshLayout.setVisibility(View.GONE);
            ((AnimationDrawable) refreshImage.getDrawable()).stop();
        }
        // Notifies the adapter after every toggle, so pages are refreshed even when only the
        // overlay changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setBlackBackground() {
        viewPager.setBackground(resources.getDrawable(R.drawable.fx_black));
    }

    @Override
    public void advance(boolean autoPlayNext) {
        // Auto-advance removes the current video and rebuilds the pages at the controller index;
        // an emptied list finishes the activity.
        if (autoPlayNext) {
            playerModel.removeCurrentOpus();
            if (playerModel.getOpusList().size() > 0) {
                refreshPages(playerModel.getCurrentIndex());
            } else {
                adapter.notifyDataSetChanged();
                listener.getActivity().finish();
            }
        } else {
            int position = playerModel.getCurrentIndex() + 1;
            int size = playerModel.getOpusList().size();
            // A manual advance from the last item does nothing: index 4 of 5 gives position 5,
            // which is out of range.
            if (position >= 0 && position < size) {
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void setLoopMode(boolean loopMode) {
        if (viewPager != null) {
            viewPager.setLoopMode(loopMode);
        }
    }


    @Override
    public void pausePlayer() {
        PlayerFragment current = getCurrentFragment();
        if (current != null) current.pausePlayer();
    }

    @Override
    public void resumePlayer() {
        PlayerFragment current = getCurrentFragment();
        if (current != null) current.resumePlayer();
    }

    @Override
    public View getViewPager() {
        return this.viewPager;
    }

    //网络断开重连时，如果存在当前页面，在页面内处理
    @Override
    public void setCurrentActive(boolean connect){
        if (viewPager != null) {
            final int position = viewPager.getCurrentItem();
            Fragment fragment = adapter.getFragment(position);
            if (fragment != null && fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).handleNetworkChange(connect);
            }
        }
    }

    //可见性改变
    @Override
    public void setCurrentVisible(boolean visible) {
        if (viewPager != null) {
            final int position = viewPager.getCurrentItem();
            LogUtil.debug("CHQLOG position =" + position);
            // On hide, the players of both neighbouring pages are released before the current page
            // is told it is invisible.
            if (!visible) {
                LogUtil.debug("CHQLOG stopALl");
                Fragment preFragment = adapter.getFragment(position - 1);
                Fragment nextFragment = adapter.getFragment(position + 1);
                if (preFragment != null && preFragment instanceof PlayerFragment) {
                    ((PlayerFragment) preFragment).releasePlayer();
                }
                if (nextFragment != null && nextFragment instanceof PlayerFragment) {
                    ((PlayerFragment) nextFragment).releasePlayer();
                }
            }

            Fragment fragment = adapter.getFragment(position);
            if (fragment != null && fragment instanceof PlayerFragment) {
                fragment.setUserVisibleHint(visible);
            }
        }
    }

    //状态转移
    @Override
    public void applyPlayerState(int state) {
        if (viewPager != null) {
            final int position = viewPager.getCurrentItem();
            // Sends the state to three positions: the current page and the page on each side.
            for (int i = position - 1; i <= position + 1; i++) {
                Fragment fragment = adapter.getFragment(i);
                if (fragment != null && fragment instanceof PlayerFragment) {
                    ((PlayerFragment) fragment).dispatchPlayerIndex(state);
                }
            }
        }
    }

    private PlayerFragment getCurrentFragment() {
        if (viewPager != null) {
            final int position = viewPager.getCurrentItem();
            Fragment fragment = adapter.getFragment(position);
            if (fragment != null && fragment instanceof PlayerFragment) {
                return (PlayerFragment) fragment;
            }
        }
        return null;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The presenter updates the controller index before the fragment is told its new
            // index.
            presenter.selectOpus(position);
            //更改index
            Fragment fragment = adapter.getFragment(position);
            if (fragment != null && fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).onIndexChanged(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            presenter.onScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            presenter.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    };

    /**
     * Pages are built on demand from opusList through presenter.createFragment.
     */
    class PlayerPagerAdapter extends SVFragmentStatePagerAdapter {
        @Override
        public Parcelable saveState() {
            try {
                Bundle _state = (Bundle) super.saveState();
                // Clears the per-fragment saved states so they are left out of the saved bundle;
                // any exception falls back to the base state.
                _state.putParcelableArray("states", null);
                return _state;
            } catch (Exception ex) {
            }
            return super.saveState();
        }

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment createItem(int position) {
            // Positions outside the list return null instead of a fragment.
            if (position >= 0 && opusList != null && position < opusList.size()) {
                return presenter.createFragment(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return opusList != null ? opusList.size() : 0;
        }
    }
}
