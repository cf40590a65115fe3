/*
 * Fragment base that keeps its delegates in one CompositeDelegate and forwards lifecycle, back,
 * activity result and memory events to it. onViewCreated builds up to three built-in presenters
 * (top bar, loading state, empty state), chosen by the needs* hooks, and adds each to the manager.
 * onLazyLoad runs once, when the view exists and the fragment is visible to the user. The title
 * passed through createArguments is read in onCreate and handed to the top bar presenter.
 */
package com.zaltatro.shortvideoapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.CompositeDelegate;
import com.zaltatro.shortvideo.common.base.DelegateContainer;
import com.zaltatro.shortvideo.common.base.DelegateHost;
import com.zaltatro.shortvideo.common.base.IDelegate;
import com.zaltatro.shortvideo.common.utils.LogUtil;

import java.util.List;

public class DelegateFragment extends BasePagerFragment implements DelegateHost, DelegateContainer {
    /**
     * Created in initPrimaryPresenter and kept for the fragment's life; a new view does not
     * replace it.
     */
    private TopBarDelegate primaryPresenter;
    private LoadingStateDelegate secondaryPresenter;
    private EmptyStateDelegate tertiaryPresenter;
    /**
     * True between onViewCreated and onDestroyView; lazyInit needs it so onLazyLoad never runs
     * without a view.
     */
    protected boolean viewCreated = false;
    /**
     * Never reset, so onLazyLoad runs at most once per fragment instance, even if the view is
     * recreated.
     */
    private boolean lazyInitDone = false;
    /**
     * Created on first need by ensureDelegateManager; the forwarding methods check for null
     * because a fragment that adds no delegate never creates one.
     */
    private CompositeDelegate delegateManager;
    protected String fragTitle;

    /**
     * Defaults: top bar presenter on with its cache on, loading and empty presenters off;
     * subclasses override these to choose.
     */
    protected boolean needsPrimaryPresenter() {
        return true;
    }

    protected boolean isPrimaryCacheEnabled() {
        return true;
    }

    protected boolean needsTertiaryPresenter() {
        return false;
    }

    protected boolean needsSecondaryPresenter() {
        return false;
    }

    /**
     * Bundle for setArguments; onCreate reads the title back under the same key, and a fragment
     * without arguments keeps a null title.
     */
    public static Bundle createArguments(String fragTitle) {
        Bundle args = new Bundle();
        args.putString("KEY_FRAG_TITLE", fragTitle);
        return args;
    }

    protected void initPrimaryPresenter(View container) {
        ensureDelegateManager();
        // The null check makes each init run once; a later call with another view keeps the first
        // presenter, attached to the first container.
        if (this.primaryPresenter == null) {
            this.primaryPresenter = new TopBarDelegate(getActivity(), isPrimaryCacheEnabled());
            this.primaryPresenter.attachView(container);
            this.primaryPresenter.setTitle(fragTitle);
            delegateManager.addDelegate(primaryPresenter);
        }
    }
    protected void ensureDelegateManager(){
        if (this.delegateManager==null){
            this.delegateManager=new CompositeDelegate();
        }
    }

    protected void initSecondaryPresenter(View container) {
        ensureDelegateManager();
        if (this.secondaryPresenter == null) {
            this.secondaryPresenter = new LoadingStateDelegate(getActivity());
            this.secondaryPresenter.attachView(container);
            delegateManager.addDelegate(secondaryPresenter);
        }
    }

    protected void initTertiaryPresenter(View container) {
        ensureDelegateManager();
        if (this.tertiaryPresenter == null) {
            this.tertiaryPresenter = new EmptyStateDelegate(getActivity());
            this.tertiaryPresenter.attachView(container);
            delegateManager.addDelegate(tertiaryPresenter);
        }
    }

    @Override
    public void attachView(View container) {
        // 占位方法
    }

    @Override
    public void detachView() {
        // 占位方法
    }

    @Override
    public void onBackPressed() {
        if (delegateManager != null){
            delegateManager.onBackPressed();
        }
    }

    @Override
    public void addDelegate(IDelegate delegate) {
        ensureDelegateManager();
        if (delegateManager != null) {
            delegateManager.addDelegate(delegate);
        }
    }

    @Override
    public void removeDelegate(IDelegate delegate) {
        if (delegateManager != null) {
            delegateManager.removeDelegate(delegate);
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        // 占位方法
    }

    @Override
    public List<IDelegate> getDelegates() {
        // Null when no delegate was ever added, so callers must handle null rather than an empty
        // list.
        if (delegateManager != null) {
            return delegateManager.getDelegates();
        }
        return null;
    }

    @Override
    public boolean isDelegateShow() {
        if (delegateManager != null){
            return delegateManager.isDelegateShow();
        }
        return false;
    }

    @Override
    public void hideDelegate() {
        if (delegateManager != null){
            delegateManager.hideDelegates();
        }
    }

    public TopBarDelegate getPrimaryPresenter() {
        return primaryPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取传入参数
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.fragTitle = arguments.getString("KEY_FRAG_TITLE");
        }
    }

    public String getFragTitle() {
        return fragTitle;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a recreated view the manager already exists and its attachView gets the new view
        // before the init methods, which skip presenters that already exist.
        if (delegateManager!=null){
            this.delegateManager.attachView(view);
        }
        if (needsPrimaryPresenter()) {
            initPrimaryPresenter(view);
        }
        if (needsSecondaryPresenter()) {
            initSecondaryPresenter(view);
        }
        if (needsTertiaryPresenter()) {
            initTertiaryPresenter(view);
        }
        // lazyInit is not called here; the load waits for setUserVisibleHint or onResume.
        viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can arrive before or after the view exists, and lazyInit runs from here and
        // from onResume, so whichever comes last triggers the load. Example: a pager page marked
        // visible before its view exists skips here, then loads on its first onResume.
        lazyInit();
    }

    private void lazyInit() {
        if (viewCreated && getUserVisibleHint() && !lazyInitDone) {
            LogUtil.debug("DelegateFragment", "lazyInit: ");
            lazyInitDone = true;
            onLazyLoad();
        }
    }

    @Override
    public void onForeground() {
        // 占位方法
    }

    @Override
    public void onBackground() {
        // 占位方法
    }

    @Override
    public void onShow() {
        // 占位方法
    }

    @Override
    public void onHide() {
        // 占位方法
    }

    protected void onLazyLoad() {
    }

    public boolean isLazyInitDone() {
        return lazyInitDone;
    }

    public LoadingStateDelegate getSecondaryPresenter() {
        return secondaryPresenter;
    }

    public EmptyStateDelegate getTertiaryPresenter() {
        return tertiaryPresenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyInit();
        if (this.delegateManager!=null){
            delegateManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.delegateManager!=null){
            delegateManager.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.delegateManager!=null){
            delegateManager.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.delegateManager!=null){
            delegateManager.onStart();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a visibility change while the view is gone cannot start the load;
        // lazyInitDone stays set.
        viewCreated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.delegateManager!=null){
            // Only views are released on detach; the manager itself is destroyed in onDestroy.
            delegateManager.releaseViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The secondary and tertiary presenters are destroyed directly only when the manager no
        // longer holds them, and the manager is destroyed after them.
        if (this.tertiaryPresenter != null && !isManagedDelegate(this.tertiaryPresenter)) {
            this.tertiaryPresenter.onDestroy();
        }
        if (this.secondaryPresenter != null && !isManagedDelegate(this.secondaryPresenter)) {
            this.secondaryPresenter.onDestroy();
        }
        if (this.delegateManager!=null){
            delegateManager.onDestroy();
        }
    }

    private boolean isManagedDelegate(IDelegate delegate) {
        List<IDelegate> delegates = getDelegates();
        // Membership is tested with List.contains; a presenter taken out via removeDelegate no
        // longer counts, so onDestroy destroys it directly.
        return delegates != null && delegates.contains(delegate);
    }

    @Override
    public void onTrimMemory(int level) {
        if (this.delegateManager!=null){
            delegateManager.onTrimMemory(level);
        }
    }

    @Override
    public boolean onActivityBackPressed() {
         if (this.delegateManager!=null){
             delegateManager.onBackPressed();
         }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (this.delegateManager!=null){
            delegateManager.onActivityResult(requestCode,resultCode,intent);
        }
    }

    @Override
    public boolean isLocked() {
        // 占位方法
        return false;
    }

    @Override
    public boolean isBusy() {
        // 占位方法
        return false;
    }

    /**
     * Host-page defaults for fragments shown by SVFragContainerActivity as its ContainerCallback;
     * they match BaseUIActivity's own.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isImmersiveMode() {
        return false;
    }

    /**
     * getActivity is null once detached, so the back call is skipped then.
     */
    public void onNavigateBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Empty hooks for subclasses.
     */
    public void onHostPostCreate(Bundle savedInstanceState) {
    }

    public void onHostPostResume() {
    }
}
