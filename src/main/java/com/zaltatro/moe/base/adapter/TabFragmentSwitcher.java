/*
 * Switches fragments in one container, driven by a RadioGroup, by showing and hiding them. The
 * constructor drops any fragments left in the FragmentManager under this class's class-name tags,
 * adds or shows the first fragment, commits at once and only then registers as the group's
 * listener. Each check change maps one of four known radio ids to index 0 to 3, notifies the
 * optional extra listener, and calls switchTo. switchTo adds the fragment on first use, shows it,
 * hides the previous one and records it as current. The fragments list needs an entry for every
 * index a handled id maps to.
 */
package com.zaltatro.moe.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioGroup;

import com.zaltatro.moe.R;

import java.util.List;

public class TabFragmentSwitcher implements RadioGroup.OnCheckedChangeListener {
    private List<Fragment> fragments;
    private Fragment currentFragment;
    private int containerId;
    private RadioGroup radioGroup;
    private FragmentActivity activity;

    private OnExtraCheckedChangedListener extraListener;
    private int checkedIndex = 0;

    public TabFragmentSwitcher(FragmentActivity activity, List<Fragment> fragments, int containerViewId, RadioGroup rgs) {
        this.fragments = fragments;
        this.currentFragment = fragments.get(0);
        this.radioGroup = rgs;
        this.activity = activity;
        this.containerId = containerViewId;
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) {
            // Fragments are tagged by simple class name, so leftovers from an earlier instance of
            // the activity are found here and removed in the same transaction that sets up the
            // first tab.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(f.getClass().getSimpleName());
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        Fragment first = fragments.get(0);
        String tag = first.getClass().getSimpleName();
        // A first fragment not yet attached is added under its class-name tag. One already
        // attached is only shown.
        if (!first.isAdded()) {
            transaction.add(containerViewId, first, tag);
        } else {
            transaction.show(first);
        }
        // commitNow applies the transaction before the listener is registered, so the first tab is
        // in place before any switch can run.
        transaction.commitNow();
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //--1、如果不需要避免连续点击，将以下代码注释即可
        radioGroup.setEnabled(false);
        radioGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                radioGroup.setEnabled(true);
            }
        }, 800);
        //--end

        Fragment from = null;
        // For an unknown id, checkedIndex keeps its previous value and from stays null, so neither
        // the extra listener nor switchTo acts.
        switch (checkedId) {
            case R.id.main_tab_one:
                checkedIndex = 0;

                from = fragments.get(0);
                break;
            case R.id.main_tab_two:
                checkedIndex = 1;

                from = fragments.get(1);
                break;
            case R.id.main_tab_three:
                checkedIndex = 2;

                from = fragments.get(2);
                break;
            case R.id.main_tab_four:
                checkedIndex = 3;
                from = fragments.get(3);
                break;
            default:
                break;
        }

        // The extra listener runs before the switch, while currentFragment still holds the
        // fragment being left.
        if (from != null && null != extraListener) {
            extraListener.OnRgsExtraCheckedChanged(group, checkedId, checkedIndex);
        }
        switchTo(from);
    }


    /**
     * The argument is the fragment to show. A null argument does nothing.
     */
    private synchronized void switchTo(Fragment from) {
        if (from == null) {
            return;
        }
        try {
            final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // A fragment added here gets its class-name tag, matching what the constructor removes
            // on a later start.
            if (!from.isAdded()) {
                transaction.add(containerId, from, from.getClass().getSimpleName());
            }
            if (from.isAdded()) {
                // Hide and show do not move a fragment through onResume and onPause, so these
                // callbacks are called directly. A fragment added in this same transaction is not
                // yet attached at this point, so it only gets its own lifecycle callbacks.
                from.onResume();
            }
            transaction.show(from);

            // Selecting the tab that is already current skips the hide, so it stays visible.
            if (currentFragment != null && !currentFragment.equals(from)) {
                transaction.hide(currentFragment);
                if (currentFragment != null && currentFragment.isAdded()) {
                    currentFragment.onPause();
                }
            }
            transaction.commitNow();
            // currentFragment changes only after a successful commit. If the transaction throws,
            // the error is logged and the old fragment stays current.
            currentFragment = from;
        } catch (Exception e) {
            Log.e("TabFragmentSwitcher", "Fragment switch failed", e);
        }
    }

    /**
     * 其他定制用handler
     *
     * @param listener
     */
    public void setExtraListener(OnExtraCheckedChangedListener listener) {
        this.extraListener = listener;
    }

    public interface OnExtraCheckedChangedListener {
        /**
         * 外部选中页面变化处理用handler
         *
         * @param group     RadioGroup
         * @param checkedId int
         * @param position  选中的 position 0 1 2 3
         */
        void OnRgsExtraCheckedChanged(RadioGroup group, int checkedId, int position);
    }
}
