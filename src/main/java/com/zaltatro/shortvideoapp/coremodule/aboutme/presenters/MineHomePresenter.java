/*
 * Fetches and holds the profile home entity for one user id and tells the view when it arrives.
 * The constructor registers the presenter with the view and reads KEY_KG_ID and
 * KEY_SHOW_PAGE_IN_TYPE. requestHome sends that id and the self flag through MineHomeProtocol,
 * stores the result, and caches it through UserInfoManager when the id is the logged-in user's.
 * updateArguments rewrites the id, the page type and the shared Bundle, so later requests and
 * getArguments see the new values.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenters;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.MineHomeProtocol;

public class MineHomePresenter implements MineHomeContract.HomePresenterContract {

    private MineHomeContract.HomeView view;
    private long kugouId;
    private int showPageType;
    private boolean loading = false;
    private boolean loaded = false;
    private SVMineHomeEntity homeEntity;
    private Bundle arguments;
    private int selfFlag;

    public MineHomePresenter(MineHomeContract.HomeView view, Bundle arguments) {
        this.view = view;
        this.view.setPresenter(this);
        this.arguments = arguments;
        // These defaults stay in place when the bundle is null, which makes the page count as
        // self.
        showPageType = 1;
        selfFlag = 1;
        this.readArguments(arguments);
    }

    private void readArguments(Bundle bundle){
        if (bundle != null){
            kugouId = bundle.getLong("KEY_KG_ID", -1);
            showPageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            updateSelfFlag();
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void requestHome() {
        // A call made while a request is in flight is dropped; each callback path clears the flag
        // again.
        if (loading){
            return;
        }
        loading = true;
        // loaded drops to false as soon as a new request starts, so isLoaded reflects only the
        // latest request.
        loaded = false;
        MineHomeProtocol protocol = new MineHomeProtocol(view.getContext());
        protocol.requestHome(kugouId, selfFlag, new FxProtocolClient.GenericObjectHandler<SVMineHomeEntity>() {
            @Override
            public void onSuccess(SVMineHomeEntity svHomeEntity) {
                loading  = false;
                homeEntity = svHomeEntity;
                loaded = true;
                if (view != null){
                    view.onHomeLoaded(svHomeEntity);
                }
                //缓存自己的个人主页信息
                if (kugouId == UserInfoManager.getKugouId()) {
                    UserInfoManager.cacheHomeEntity(homeEntity);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                loading = false;
                if (view != null){
                    view.showError(code, msg);
                }
            }

            @Override
            public void onNetworkError() {
                loading = false;
                // Calls this handler's own onFail with code 100000, which clears loading and shows
                // the error on the view.
                this.onFail(100000, "\u672a\u77e5\u7f51\u7edc\u9519\u8bef");
            }
        });
    }

    private void updateSelfFlag(){
        if (showPageType == 1){
            selfFlag = 1;
        } else {
            // For example, ids 0 and -1 give 0, and an id equal to the logged-in id gives 1.
            selfFlag = kugouId > 0 ? ((kugouId == UserInfoManager.getKugouId()) ? 1 : 0) : 0;
        }
    }

    public void setHomeEntity(SVMineHomeEntity homeEntity) {
        if (homeEntity == null || view == null) {
            return;
        }

        // Replaces the entity and notifies the view only when nothing is held yet or kugou_id
        // differs, so pushing the same user's entity again does not reach the view.
        if (this.homeEntity == null || this.homeEntity.kugou_id != homeEntity.kugou_id) {
            this.homeEntity = homeEntity;
            view.onHomeLoaded(this.homeEntity);
        }
    }

    /**
     * 是否为自己的主页
     */
    @Override
    public boolean isSelfPage() {
        // Recomputed on each call, so a login or logout after construction changes the answer.
        updateSelfFlag();
        return selfFlag == 1;
    }

    @Override
    public int getSelfFlag() {
        return isSelfPage() ? 1 : 0;
    }

    @Override
    public Bundle getArguments() {
        return arguments;
    }

    @Override
    public SVMineHomeEntity getHomeEntity() {
        return homeEntity;
    }

    public void updateArguments(long kugouId, int showPageType) {
        this.kugouId = kugouId;
        this.showPageType = showPageType;
        updateSelfFlag();

        if (arguments == null) {
            arguments = new Bundle();
        }
        // Clears the Bundle before writing, so it holds only these two keys; this is the same
        // instance that getArguments returns.
        arguments.clear();
        arguments.putLong("KEY_KG_ID", this.kugouId);
        arguments.putInt("KEY_SHOW_PAGE_IN_TYPE", this.showPageType);
    }

    public boolean isLoaded() {
        return loaded;
    }

}
