/*
 * Shows the message-center home list, with one row per message category built from the locally
 * cached unread data that DKMessageCenterHelper holds. Loading runs in three steps inside
 * MsgListPresenter. loadData first rebuilds the rows from the cache. It then pulls a server
 * summary, merges it into the cache and rebuilds again. Finally, for each category whose cached
 * items are still empty, it fetches the newest entry, records it in the cache and rebuilds once
 * more. Reloads come from becoming visible after lazy init, from onResume and from
 * MsgRefreshEvent, each only while the page is visible to the user. Tapping a row opens that
 * category's page in a container activity, or the login page when no user is signed in.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMsgSaveEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVOfflineMsgEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.AssistantMessageProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.AtMeMessageProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.CommentListProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.CostarListProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.LikeListProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.MessagePullProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.SVMineFansFollowListProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.SVMsgAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgCostarEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.helper.DKMessageCenterHelper;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的界面
 */
public class SVMsgHomeFragment extends SVBaseListFragment<SVMsgEntity> implements VisibilityListener {
    /**
     * Created once by createAdapter and read back by requestMessages when a row is clicked; it is
     * null until the base list has asked for an adapter.
     */
    private SVMsgAdapter adapter;
    /**
     * Set by lazyInit. Until then onResume and onLazyLoad do not load, so visibility changes
     * before lazy init never trigger a request.
     */
    private boolean loaded = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // needsPrimaryPresenter returns true, but the top bar is still null-checked before the
        // back arrow is hidden and the title is set.
        TopBarDelegate presenter = getPrimaryPresenter();
        if (presenter != null) {
            presenter.setHomeAsUpVisibility(View.GONE);
            presenter.setTitle("消息");
        }
    }

    @Override
    public boolean canPullToRefresh() {
        // The list is a fixed set of category rows rebuilt from the cache, so there is no
        // pull-to-refresh; isHasMore is false for the same reason.
        return false;
    }

    /**
     * loaded is set even when the page is hidden, so a later setUserVisibleHint(true) can load
     * through onLazyLoad. The base lazy init runs only if the page is visible at this moment.
     */
    @Override
    public void lazyInit() {
        loaded = true;
        if (getUserVisibleHint()) {
            super.lazyInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume while visible, including the return from the login screen that a
        // row click may start.
        if (getUserVisibleHint() && loaded) {
            dataSource.loadData(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.debug("SVMsgHomeFragment", "setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            onLazyLoad();
        }
        // The message-center badge is enabled only while this page is hidden. When the user is
        // looking at the list the badge is switched off, and it is switched back on when the page
        // is hidden.
        BadgeManager.getInstance().setMessageCenterEnabled(!getUserVisibleHint());
    }

    @Override
    protected void onLazyLoad() {
        // Both conditions are needed: the hint alone could fire before lazyInit, and loaded alone
        // would load while another page is showing.
        if (getUserVisibleHint() && loaded) {
            dataSource.loadData(true);
        }
    }

    @Override
    protected int getMessageType() {
        return 0;
    }

    /**
     * Maps a click position back to its row. It returns null before the adapter exists, and the
     * click listener then opens nothing.
     */
    private SVMsgEntity requestMessages(int pos) {
        return adapter != null ? adapter.getItem(pos) : null;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new FixLinearLayoutManager(getContext());
    }

    @Override
    public DelegateViewAdapter<SVMsgEntity, BaseCallback.ItemHolder<SVMsgEntity>> createAdapter() {
        // The adapter and its click listener are built only once, so repeated calls return the
        // same instance and keep requestMessages pointing at the rows on screen.
        if (adapter == null) {
            adapter = new SVMsgAdapter();
            adapter.setOnItemClickListener(new MsgItemClickListener(this));
        }
        return adapter;
    }

    @Override
    protected ListContract.Presenter createDataSource() {
        // Passes this fragment as the list view, so view.onDataLoaded inside the presenter arrives
        // at onDataLoaded here.
        return new MsgListPresenter(this, getArguments());
    }

    private void startContainer(Class fragClazz, String title, Bundle data) {
        // Opens fragClazz inside a container activity with the given title and arguments, relative
        // to the current activity.
        SVFragContainerActivity.start(getActivity(), fragClazz, title, data);
    }

    @Override
    public void onDataChanged(ListContract.Presenter presenter) {

    }

    @Override
    public void onDataLoaded(boolean isFirst, List<SVMsgEntity> list) {
        // Every call comes from buildMessageList with isFirst true and the complete category list,
        // never a further page.
        super.onDataLoaded(isFirst, list);

    }

    @Override
    public void onLoadError(boolean isFirst, int errorCode, String message) {
        super.onLoadError(isFirst, errorCode, message);
    }

    @Override
    protected boolean needsPrimaryPresenter() {
        return true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * The login started from a row click uses request code 301, and its result is not handled
     * here; the list refreshes through onResume instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onEventMainThread(MsgRefreshEvent msgRefreshEvent) {
        // Unlike onResume and onLazyLoad, this path checks dataSource for null rather than relying
        // on loaded.
        if (getUserVisibleHint() && dataSource != null) {
            dataSource.loadData(true);
        }
    }

    /**
     * An inner class, not a static one, because it reads the fragment's requesting flag and
     * context and calls buildMessageList for the fragment's view.
     */
    class MsgListPresenter extends BaseListPresenter<SVMsgEntity> {

        /**
         * Guards only the summary request in fetchSummary. It is reset in all three callbacks of
         * that request, so a second pull cannot start while one is in flight.
         */
        private boolean loading2 = false;

        public MsgListPresenter(ListContract.ListPageView<SVMsgEntity> view, Bundle bundle) {
            super(view, bundle);
        }

        @Override
        public void loadData(boolean isRefresh) {
            // When tryBeginLoading reports true the whole load is skipped, including the cache
            // rebuild.
            if (tryBeginLoading()) {
                return;
            }

            // 直接从本地缓存取得未读数量
            SVMsgSaveEntity cache = DKMessageCenterHelper.getSaveEntity();
            // The synchronous rebuild from the cache lets the rows appear at once, before any
            // network reply.
            buildMessageList(cache);

            // 取得未读共计数量
            long uid = UserInfoManager.getKugouId();
            // The uid captured here is compared again when the reply arrives, so data fetched for
            // a user who has since switched accounts is dropped.
            fetchSummary(uid);

            // Called straight after the request is issued, not when it answers. The in-flight
            // network call is therefore covered only by loading2.
            finishLoading();
        }

        /**
         * 用缓存填充某一类型消息的内容
         *
         * @return 该类型是否有消息
         */
        private boolean fillMsgContent(SVMsgEntity msg, SVMsgSaveEntity cache, int msgType, String suffixTxt) {
            // The switch reads the cache entry for msgType and writes its text, latest time and
            // count into msg. It returns whether that entry has any items, which for every handled
            // type means the item list is non-empty.
            StringBuilder sb = new StringBuilder();
            boolean ret = false;
            String fxTxt = "";
            SVOfflineMsgEntity entity = null;
            switch (msgType) {
                case 1:
                    // 点赞消息
                    entity = cache.getLikes();

                    // The loop takes at most count names when count is positive, and all items
                    // otherwise. For example, items A, B, C with count 2 give "@A @B 点赞了你", and
                    // with count 0 they give "@A @B @C 点赞了你".
                    for (int i = 0; i < entity.getItems().size() && !(entity.count > 0 && i >= entity.count); ++i) {
                        MsgContentEntity item = entity.getItems().get(i);
                        if (item != null && !TextUtils.isEmpty(item.nick_name)) {
                            sb.append("@").append(item.nick_name).append(" ");
                        }

                        // ret becomes true even for an item with a null or empty nick name, so the
                        // row counts as present while its text stays empty.
                        ret = true;
                    }

                    // The suffix is appended only after at least one name. An entry without names
                    // shows empty text rather than a bare suffix.
                    if (!TextUtils.isEmpty(sb.toString())) {
                        sb.append(suffixTxt);
                    }
                    msg.toUpdateMsg(sb.toString(), entity.latest_time, "", entity.count);
                    break;
                case 3:
                    // 关注消息
                    entity = cache.getFocus();
                    // Follow entries use the same count-limited name list as likes, with the
                    // follow suffix.
                    for (int i = 0; i < entity.getItems().size() && !(entity.count > 0 && i >= entity.count); ++i) {
                        MsgContentEntity item = entity.getItems().get(i);
                        if (item != null && !TextUtils.isEmpty(item.nick_name)) {
                            sb.append("@").append(item.nick_name).append(" ");
                        }

                        ret = true;
                    }

                    if (!TextUtils.isEmpty(sb.toString())) {
                        sb.append(suffixTxt);
                    }
                    msg.toUpdateMsg(sb.toString(), entity.latest_time, "", entity.count);
                    break;
                case 2:
                    // 留言消息
                    entity = cache.getComments();
                    // Each comment adds "nick:content" with no separator between entries; for
                    // example, two items give "A:hiB:yo".
                    for (int i = 0; i < entity.getItems().size(); ++i) {
                        sb.append(entity.getItems().get(i).nick_name).append(":").append(entity.getItems().get(i).content);
                        ret = true;
                    }

                    msg.toUpdateMsg(sb.toString(), entity.latest_time, "", entity.count);
                    break;
                case 8:
                    entity = cache.getAtme();
                    for (int i = 0; i < entity.getItems().size(); ++i) {
                        // The loop always reads item 0, so the text is the first item's title
                        // whenever there is at least one item.
                        fxTxt = entity.getItems().get(0).title;
                        ret = true;
                    }
                    msg.toUpdateMsg(fxTxt, entity.latest_time, "", entity.count);
                    break;
                case 4:
                    entity = cache.getCostar();
                    for (int i = 0; i < entity.getItems().size(); ++i) {
                        // Each collaboration item adds one full sentence built from its nick name
                        // and video title, with no separator between sentences.
                        sb.append(entity.getItems().get(i).nick_name).append("合演了你的视频《").append(entity.getItems().get(i).title).append("》，快去看看吧");
                        ret = true;
                    }
                    msg.toUpdateMsg(sb.toString(), entity.latest_time, "", entity.count);
                    break;
                case 5:
                    entity = cache.getZhushou();
                    for (int i = 0; i < entity.getItems().size(); ++i) {
                        // As with at-me entries, only the first item's title is used.
                        fxTxt = entity.getItems().get(0).title;
                        ret = true;
                    }
                    msg.toUpdateMsg(fxTxt, entity.latest_time, "", entity.count);
                    break;
                // Unknown types leave msg unchanged and report no messages.
                default:
                    break;
            }
            return ret;
        }

        /**
         * 构造消息列表
         */
        private void buildMessageList(SVMsgSaveEntity cache) {
            // Rows are always listed in the order likes, follows, comments, at-me and assistant.
            // The SVMsgEntity constructor argument is the row's tag id, which is not the same
            // number as the cache type passed to fillMsgContent; for example, the likes row uses
            // tag 0 with cache type 1.
            List<SVMsgEntity> list = new ArrayList<>();

            // 构造点赞消息
            SVMsgEntity likeMsg = new SVMsgEntity(0);
            fillMsgContent(likeMsg, cache, 1, "点赞了你");
            list.add(likeMsg);

            // 构造关注消息
            SVMsgEntity focusMsg = new SVMsgEntity(2);
            fillMsgContent(focusMsg, cache, 3, "关注了你");
            list.add(focusMsg);

            // 构造留言消息
            SVMsgEntity commentMsg = new SVMsgEntity(1);
            fillMsgContent(commentMsg, cache, 2, "");
            list.add(commentMsg);

            // @me 消息
            SVMsgEntity atmeMsg = new SVMsgEntity(7);
            boolean has = fillMsgContent(atmeMsg, cache, 8, "");
            // The at-me row is the only row that is dropped when its cache entry has no items; the
            // other four rows are added even when empty.
            if (has) list.add(atmeMsg);

            // 短视频助手消息
            SVMsgEntity zhushouMsg = new SVMsgEntity(4);
            fillMsgContent(zhushouMsg, cache, 5, "");
            list.add(zhushouMsg);

            // The full rebuilt list is handed over as a first page. Every cache change therefore
            // redraws all rows instead of patching one.
            view.onDataLoaded(true, list);
        }

        /**
         * 取得消息数量
         */
        private void fetchSummary(final long uid) {
            // Drops the call while a summary request is in flight, so rapid reloads from resume,
            // visibility and events send at most one request at a time.
            if (loading2) return;
            loading2 = true;
            MessagePullProtocol protocol = new MessagePullProtocol(SVMsgHomeFragment.this.getContext());
            // The request uses the user id read at send time, while the comparison in onSuccess
            // uses the uid passed in by loadData.
            protocol.requestPullMessages(UserInfoManager.getKugouId(), new FxProtocolClient.TypedObjectHandler<SVMsgSaveEntity>() {
                @Override
                public void onSuccess(SVMsgSaveEntity serverItem) {
                    loading2 = false;
                    // Once the view is gone, the reply is discarded without touching the cache,
                    // and no backfill is started.
                    if (isViewGone()) {
                        return;
                    }

                    if (serverItem == null) {
                        // An empty summary still triggers the per-category backfill, so categories
                        // can fill from their own lists.
                        fetchEmptyCategories();
                        return;
                    }

                    long currentId = UserInfoManager.getKugouId();
                    // The reply is ignored, without backfill, when the signed-in user differs from
                    // the one the request was made for.
                    if (currentId != uid) {
                        // 异步请求数据时，在主线程中判断是否是有效数据
                        return;
                    }

                    // 取到数据，更新本地缓存
                    serverItem.kugouId = uid;
                    // The reply is tagged with the requesting uid before it is merged into the
                    // cache and persisted, and the list is rebuilt from the merged cache rather
                    // than from the raw reply.
                    DKMessageCenterHelper.mergeSaveEntity(true, serverItem);
                    DKMessageCenterHelper.saveSaveEntity();

                    SVMsgSaveEntity cache = DKMessageCenterHelper.getSaveEntity();
                    // 以本地为准，构造消息列表
                    buildMessageList(cache);

                    // 通知消息中心未读数量变更
                    DKMessageCenterHelper.notifyUnreadChanged();

                    // 如果本地没有数据，需要异步请求数据
                    fetchEmptyCategories();
                }

                @Override
                public void onNetworkError() {
                    // A network error only clears the guard; unlike onFail, it does not start the
                    // backfill.
                    loading2 = false;
                }

                @Override
                public void onFail(Integer integer, String s) {
                    loading2 = false;

                    // 如果本地没有数据，需要异步请求数据
                    fetchEmptyCategories();
                }
            });
        }

        /**
         * 取得缺省数据
         */
        private void fetchEmptyCategories() {
            // This flag is set here and is not cleared anywhere in this class, so the backfill
            // runs at most once per fragment instance.
            if (requesting) return;
            requesting = true;
            SVMsgSaveEntity cache = DKMessageCenterHelper.getSaveEntity();

            // Each category is checked on its own. Only categories whose cached item list is empty
            // send a request, and every reply that is used leads to a full rebuild of the rows.
            if (cache.getLikes().getItems().isEmpty()) {
                final LikeListProtocol protocol = new LikeListProtocol(SVMsgHomeFragment.this.getActivity());
                protocol.requestLikes(UserInfoManager.getKugouId(), 1, 1, new FxProtocolClient.GenericObjectHandler<SVMineLikeListEntity>() {
                    @Override
                    public void onSuccess(SVMineLikeListEntity entity) {
                        // Only the first entry of the reply is used. A null or empty reply leaves
                        // the cache unchanged, and failures are ignored silently.
                        if (entity == null || entity.list == null || entity.list.size() <= 0) return;
                        SVMineLikeListEntity.SVMineLikeEntity item = entity.list.get(0);
                        if (item == null) return;
                        // The entry is recorded under type 1, the same number fillMsgContent uses
                        // to read the likes entry, so the rebuild that follows shows it.
                        DKMessageCenterHelper.recordMessage(1, new
                                MsgContentEntity(0L, item.nick_name, "", ""), item.time, false);
                        // 将点赞消息更新到消息列表
                        SVMsgSaveEntity cache = DKMessageCenterHelper.getSaveEntity();
                        // 以本地为准，构造消息列表
                        buildMessageList(cache);
                    }

                    @Override
                    public void onFail(int i, String s) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }
            // Same backfill for follows, using the follow list and recording under type 3.
            if (cache.getFocus().getItems().isEmpty()) {
                final SVMineFansFollowListProtocol follow = new SVMineFansFollowListProtocol(SVMsgHomeFragment.this.getActivity(), 0);
                follow.requestList(UserInfoManager.getKugouId(), 1, 1, new FxProtocolClient.GenericObjectHandler<SVMineFansFollowListEntity>() {
                    @Override
                    public void onSuccess(SVMineFansFollowListEntity entity) {
                        if (entity == null || entity.list == null || entity.list.size() <= 0) return;
                        SVMineFansFollowListEntity.SVMineFansFollowEntity item = entity.list.get(0);
                        if (item == null) return;
                        DKMessageCenterHelper.recordMessage(3, new
                                MsgContentEntity(0L, item.nick_name, "", ""), item.time, false);
                        // 将关注消息更新到消息列表
                        SVMsgSaveEntity cache = DKMessageCenterHelper.getSaveEntity();
                        // 以本地为准，构造消息列表
                        buildMessageList(cache);
                    }

                    @Override
                    public void onFail(int i, String s) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }
            // Same backfill for comments, recorded under type 2 with the commenter's name and the
            // comment text.
            if (cache.getComments().getItems().isEmpty()) {
                CommentListProtocol commentListProtocol = new CommentListProtocol(SVMsgHomeFragment.this.getActivity());
                commentListProtocol.requestCommentList(1, 1, UserInfoManager.getKugouId(), new FxProtocolClient.CountListHandler<SVComment>() {
                    @Override
                    public void onSuccess(int total, List<SVComment> dataList) {
                        if (dataList == null || dataList.size() <= 0) return;
                        SVComment comment = dataList.get(0);
                        // The parsed addtime is divided by 1000 before it is recorded, while every
                        // other category passes its time field through unchanged.
                        DKMessageCenterHelper.recordMessage(2, new MsgContentEntity(0L, comment.user_name, comment.content, ""), DateTimeUtil.parseDateTime(comment.addtime) / 1000L, false);
                        // 将留言消息更新到消息列表
                        SVMsgSaveEntity cache = DKMessageCenterHelper.getSaveEntity();
                        // 以本地为准，构造消息列表
                        buildMessageList(cache);
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer integer, String s) {

                    }
                });
            }
            // Collaboration entries are recorded under type 4 with the nick name and video title.
            if (cache.getCostar().getItems().isEmpty()) {
                CostarListProtocol protocol = new CostarListProtocol(SVMsgHomeFragment.this.getActivity());
                protocol.requestCostarList(1, 1, new FxProtocolClient.HasNextListHandler<SVMsgCostarEntity>() {
                    @Override
                    public void onSuccess(boolean hasNext, List<SVMsgCostarEntity> dataList) {
                        if (dataList == null || dataList.size() <= 0) return;
                        SVMsgCostarEntity costarItem = dataList.get(0);
                        DKMessageCenterHelper.recordMessage(4, new
                                MsgContentEntity(0L, costarItem.nick_name, "", costarItem.title), costarItem.time, false);
                        // 将合演消息更新到消息列表
                        SVMsgSaveEntity cache = DKMessageCenterHelper.getSaveEntity();
                        // 以本地为准，构造消息列表
                        buildMessageList(cache);
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer integer, String s) {

                    }
                });
            }
            // Assistant entries are recorded under type 5 and carry only a title.
            if (cache.getZhushou().getItems().isEmpty()) {
                AssistantMessageProtocol protocol = new AssistantMessageProtocol(SVMsgHomeFragment.this.getActivity());
                protocol.requestAssistantMessages(1, 1, new FxProtocolClient.HasNextListHandler<SVMsgPixTxtEntity>() {
                    @Override
                    public void onSuccess(boolean hasNext, List<SVMsgPixTxtEntity> dataList) {
                        if (dataList == null || dataList.size() <= 0) return;
                        SVMsgPixTxtEntity item = dataList.get(0);
                        DKMessageCenterHelper.recordMessage(5, new
                                MsgContentEntity(0L, "", "", item.title), item.create_time, false);
                        // 将助手消息更新到消息列表
                        SVMsgSaveEntity cache = DKMessageCenterHelper.getSaveEntity();
                        // 以本地为准，构造消息列表
                        buildMessageList(cache);
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer integer, String s) {

                    }
                });
            }
            // At-me entries are recorded under type 8. Their arrival can add the at-me row, which
            // buildMessageList otherwise leaves out when that entry is empty.
            if (cache.getAtme().getItems().isEmpty()) {
                AtMeMessageProtocol protocol = new AtMeMessageProtocol(SVMsgHomeFragment.this.getActivity());
                protocol.requestAtMeMessages(1, 1, new FxProtocolClient.HasNextListHandler<SVMsgAtmeEntity>() {
                    @Override
                    public void onSuccess(boolean hasNext, List<SVMsgAtmeEntity> dataList) {
                        if (dataList == null || dataList.size() <= 0) return;
                        SVMsgAtmeEntity item = dataList.get(0);

                        String text = "";
                        // Type 1 gives the fixed text for being mentioned in a video and type 2
                        // the text for being mentioned in a comment; any other type falls back to
                        // the item's own title.
                        if (item.type == 1) {
                            text = "有好友在视频中@了你";
                        } else if (item.type == 2) {
                            text = "有好友在评论中@了你";
                        } else {
                            text = item.title;
                        }

                        DKMessageCenterHelper.recordMessage(8, new
                                MsgContentEntity(0L, "", "", text), item.time, false);
                        // 将消息更新到消息列表
                        SVMsgSaveEntity cache = DKMessageCenterHelper.getSaveEntity();
                        // 以本地为准，构造消息列表
                        buildMessageList(cache);
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer integer, String s) {

                    }
                });
            }
        }

        @Override
        public void readArguments(Bundle bundle) {

        }

        @Override
        public boolean isHasMore() {
            return false;
        }

        /** The message center always shows the signed-in user's own messages. */
        @Override
        public boolean isSelf() {
            return true;
        }
    }

    /**
     * Shared with MsgListPresenter.fetchEmptyCategories as its once-only guard for the backfill
     * requests.
     */
    private boolean requesting = false;

    /**
     * Holds the fragment only through a weak reference, so the listener stored in the adapter does
     * not keep the fragment alive on its own.
     */
    private static class MsgItemClickListener implements BaseCallback.ItemClickListener {

        WeakReference<SVMsgHomeFragment> fragmentRef = null;

        public MsgItemClickListener(SVMsgHomeFragment frag) {
            fragmentRef = new WeakReference<>(frag);
        }

        @Override
        public void onItemClick(View view, int pos) {
            SVMsgHomeFragment fragMsgHome = fragmentRef.get();
            // The click is ignored if the fragment has already been collected.
            if (fragMsgHome == null) {
                return;
            }

            // 只有登录用户能看到此页面信息
            if (!UserInfoManager.isLogin()) {
                // Users who are not signed in are sent to login with request code 301, and the
                // tapped row is not opened.
                ActivityHelper.startLoginFromFragment(fragMsgHome, 301);
                return;
            }

            SVMsgEntity msgEntity = fragMsgHome.requestMessages(pos);
            Class dstClazz = null;
            if (msgEntity != null) {
                // The row's tag id chooses both the page to open and its title, and the current
                // user id is passed to that page as KEY_KG_ID.
                dstClazz = SVMsgEntity.getMsgTagFragment(msgEntity.getMsgTagId());
                Bundle bundle = new Bundle();
                bundle.putLong("KEY_KG_ID", UserInfoManager.getKugouId());
                if (dstClazz != null) {
                    fragMsgHome.startContainer(dstClazz, SVMsgEntity.getTitleStr(msgEntity.getMsgTagId()), bundle);
                }

                // The click is reported even when no page is mapped for the tag id and nothing
                // opens.
                SVMsgEntity.onReport(msgEntity.getMsgTagId());
            }
        }
    }
}
