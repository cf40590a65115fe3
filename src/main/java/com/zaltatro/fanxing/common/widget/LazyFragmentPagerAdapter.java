package com.zaltatro.fanxing.common.widget;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;

/**
 * A fragment pager adapter that creates a page's fragment only when the page becomes the current
 * one, so pages kept off screen by the pager cost nothing until they are shown. A fragment made
 * before (found by its tag) is attached again at once. The current page, when it implements
 * VisibilityListener, is told when it is shown and when another page takes its place.
 */
public abstract class LazyFragmentPagerAdapter extends android.support.v4.view.PagerAdapter {

    /** Stands for a page whose fragment has not been made yet. */
    private static final class LazyItem {
        final int position;

        LazyItem(int position) {
            this.position = position;
        }
    }

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;
    /** The fragments made for lazy pages, by position. */
    private final SparseArray<Fragment> lazyFragments = new SparseArray<>();

    public LazyFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /** Makes the fragment of position; it is added to the container by the adapter. */
    protected abstract Object createItem(ViewGroup container, int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragmentManager.findFragmentByTag(makeFragmentName(container.getId(), position));
        if (fragment != null) {
            beginTransaction().attach(fragment);
            hideUntilPrimary(fragment);
            return fragment;
        }
        return new LazyItem(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = toFragment(object);
        if (object instanceof LazyItem) {
            lazyFragments.remove(((LazyItem) object).position);
        }
        if (fragment != null) {
            beginTransaction().detach(fragment);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = toFragment(object);
        if (fragment == null && object instanceof LazyItem) {
            fragment = (Fragment) createItem(container, position);
            lazyFragments.put(position, fragment);
            beginTransaction().add(container.getId(), fragment, makeFragmentName(container.getId(), position));
        }
        if (fragment != currentPrimaryItem) {
            Fragment old = currentPrimaryItem;
            currentPrimaryItem = fragment;
            if (old != null) {
                hideUntilPrimary(old);
                if (old instanceof VisibilityListener) {
                    ((VisibilityListener) old).onVisibilityChanged(false);
                }
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                if (fragment instanceof VisibilityListener) {
                    ((VisibilityListener) fragment).onVisibilityChanged(true);
                }
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Fragment fragment = toFragment(object);
        return fragment != null && fragment.getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /** The page fragment last made primary, or null before the pager has chosen one. */
    public Fragment getCurrentPrimaryItem() {
        return currentPrimaryItem;
    }

    private Fragment toFragment(Object object) {
        if (object instanceof LazyItem) {
            return lazyFragments.get(((LazyItem) object).position);
        }
        return object instanceof Fragment ? (Fragment) object : null;
    }

    private void hideUntilPrimary(Fragment fragment) {
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
    }

    private FragmentTransaction beginTransaction() {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        return curTransaction;
    }

    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
