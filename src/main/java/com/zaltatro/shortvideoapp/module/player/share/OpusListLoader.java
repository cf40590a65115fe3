/*
 * Fetches the next page of videos for the player and picks the request by the page type held in a
 * shared PlayerController. loadMore reads the page number, location, topic, audio, keyword and
 * query settings from that controller, then hands off to one private loader. Each loader sends a
 * single network request, and its handler writes paging state (next-page flag, current page,
 * refresh flag) back into the same controller. Results are usually filtered against the
 * controller's current list with DisplayUtils.removeDuplicates before they reach OpusLoadCallback.
 * When a source has nothing new, many loaders fall back to refreshOpusList from page 1 or to the
 * daily list in loadRecommendPage.
 */
package com.zaltatro.shortvideoapp.module.player.share;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.opus.entity.OpusInfoEntity;
import com.zaltatro.fanxing.shortvideo.opus.protocol.OpusListProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.CatalogVideoListProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.DailyVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.GenericRequestProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.RecommendVideoProtocol;
import com.zaltatro.fanxing.shortvideo.search.protocol.MixedSearchProtocol;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicVideosRequest;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.common.entity.OpusListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.FavoriteVideoProtocol;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.request.AudioDetailRequest;
import com.zaltatro.shortvideoapp.module.costarcollection.protocol.CostarListRequest;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.homepage.request.FollowVideoRequest;
import com.zaltatro.shortvideoapp.module.homepage.request.NearbyVideoRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerPagePresenter.OpusLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OpusListLoader {
    /**
     * The shared controller that every loader both reads and mutates. Only loadMore checks it for
     * null, so the other methods assume it is set.
     */
    private PlayerController state;

    public OpusListLoader(PlayerController state) {
        this.state = state;
    }

    /**
     * Asks for page currentPage + 1 of the source the player came from; for example, a current
     * page of 2 requests page 3. A null controller makes this a no-op with no callback at all. For
     * cases that test isRefresh, a set flag means an earlier fallback switched to the recommend
     * feed, so paging continues on that feed instead of the original source.
     */
    public void loadMore(final Context context, final OpusLoadCallback callback) {
        if (state == null) {
            return;
        }
        final int pageType = state.getFrom();
        final int page = state.getCurrentPage() + 1;
        final String province = state.getProvinceCode();
        final String city = state.getCityCode();
        state.hasMore();
        final boolean isRefresh = state.isRefresh();
        // Page types not listed here fall to the default branch, which pages the recommend feed
        // the same way as cases 100 and 123.
        switch (pageType) {
            case 100:
            case 123:
                refreshOpusList(context, page, false, callback);
                break;
            case 101:
                //关注
                loadFollowPage(context, page, callback);
                break;
            case 115:
            case 126:
                //我的作品
                loadOpusPageByLong(context, 0, (int) UserInfoManager.getUserId(), page, callback);
                break;
            case 116:
                final int playingId = state.getUserId();
                //如果是自己的
                int type = UserInfoManager.isLogin() && UserInfoManager.getUserId() == playingId ? 0 : 1;
                loadOpusPageByLong(context, type, playingId, page, callback);
                break;
            case 129:
                if (isRefresh) {
                    refreshOpusList(context, page, false, callback);
                    return;
                }
                final String apiKey = state.getUrl();
                Map<String, String> queryParams = state.getQueryParams();
                // The params are copied so that bumping the page does not change the controller's
                // stored map; requestPagedOpus writes the bumped copy back only after a successful
                // response.
                Map<String, String> copy = new HashMap<>();
                copy.putAll(queryParams);
                if (copy.containsKey("page")) {
                    // For example, "4" becomes "5" and "0" becomes "1". A non-numeric value parses
                    // to the -1 default and is sent unchanged, and so is any negative number.
                    int curPage = NumberUtils.parseIntOrDefault(copy.get("page"), -1);
                    if (curPage > -1) {
                        //刷新页码
                        copy.put("page", (curPage + 1) + "");
                    }
                }
                queryParams = copy;
                final String dataKey = state.getRequestType();
                // This flag decides what happens when the source is misconfigured or exhausted:
                // paging restarts on the recommend feed from page 1, or it simply stops.
                final boolean reload = state.isLoadHotList();
                requestPagedOpus(context, apiKey, queryParams, dataKey, reload, callback);
                break;
            case 102:
                final double lng = state.getLongitude();
                final double lat = state.getLatitude();
                if (isRefresh) {
                    refreshOpusList(context, page, false, callback);
                } else {
                    // The province and city codes and the coordinates all go into the nearby
                    // request.
                    loadNearbyPage(context, province, city, lng, lat, page, callback);
                }
                break;
            case 103:
                loadCostarPage(context, state.getAudioId(), page, callback);
                break;
            case 104:
                // The daily list takes no page number, so the computed page is ignored here.
                loadRecommendPage(context, callback);
                break;
            case 105:
                loadCostarPage(context, state.getAudioId(), page, callback);
                break;
            case 106:
                final String topicId = state.getTopicCode();
                if (isRefresh) {
                    refreshOpusList(context, page, false, callback);
                } else {
                    loadTopicPage(context, topicId, page, callback);
                }
                break;
            case 109:
                loadTopicPage(context, state.getTopicCode(), page, callback);
                break;
            case 108:
                final String audioId = state.getAudioId();
                final String source = state.getUserAudioId();
                final int order = state.getAudioSortType();
                int sourceType = state.getAudioCollectionSourceType();
                int keySource = state.getMatchType();
                if (isRefresh) {
                    refreshOpusList(context, page, false, callback);
                } else {
                    loadAudioDetailPage(context, sourceType, keySource, audioId, source, order, page, callback);
                }
                break;
            case 110:
            case 130:
            case 113:
                // No request is sent; the callback receives null in place of a list.
                callback.onLoadSuccess(null);
                break;
            case 117:
            case 118:
                // The controller's user id is passed as the favorites key for both page types.
                loadAboutMePage(context, state.getUserId(), page, callback);
                break;
            case 124:
                loadSearchResults(context, page, state.getKeyword(), callback);
                break;
            default:
                refreshOpusList(context, page, false, callback);
                break;
        }
    }

    /**
     * Pages an arbitrary endpoint through GenericRequestProtocol. The handler drops duplicates and
     * id-less items. When the source is exhausted, it either restarts the recommend feed (reload)
     * or clears the next-page flag.
     */
    private void requestPagedOpus(final Context context, String apiKey, Map<String, String> queryParams,
                                  final String dataKey, final boolean reload,
                                  final OpusLoadCallback callback) {
        // Nothing is requested unless both keys are present. In both branches onLoadError(-1, "")
        // follows, so with reload the callback sees this error and later the result of the
        // recommend request started just before it.
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(dataKey)) {
            if (reload) {
                state.setRefresh(true);
                state.setCurrentPage(1);
                refreshOpusList(context, 1, false, callback);
            } else {
                state.setHasNext(false);
            }
            if (callback != null) {
                callback.onLoadError(-1, "");
            }
            return;
        }
        // Captured so that onSuccess can save the bumped page params to the controller. A failed
        // request leaves the old page number stored, and the next loadMore retries the same page.
        final Map<String, String> finalParams = queryParams;
        final FxProtocolClient.HasNextListHandler<OpusInfo> handler = new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list") {
            @Override
            public void onNetworkError() {
                // A network failure is reported as code -1. Because -1 is not 200001, the paging
                // state stays untouched and only the error reaches the callback.
                onFail(-1, "");
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onLoadComplete();
                }
            }

            @Override
            public void onFail(Integer integer, String s) {
                // Code 200001 ends this source. With reload, paging restarts on the recommend feed
                // at page 1; without it, hasNext is cleared. Any other code only reports the
                // error.
                if (integer.equals(200001)) {
                    //没有更多视频了，不要再去加载了
                    if (reload) {
                        state.setRefresh(true);
                        state.setCurrentPage(1);
                        refreshOpusList(context, 1, false, callback);
                    } else {
                        state.setHasNext(false);
                    }
                }
                if (callback != null) {
                    callback.onLoadError(integer, s);
                }
            }

            @Override
            public void onSuccess(boolean hasNext, List<OpusInfo> infos) {
                state.setHasNext(hasNext);
                List<OpusInfo> oldList = state.getOpusList();
                // Videos already in the controller's list are removed first, then any item with an
                // empty id, so only new entries with an id are delivered.
                List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(oldList, infos);
                Iterator<OpusInfo> iterator = finalInfos.iterator();
                while (iterator.hasNext()) {
                    OpusInfo next = iterator.next();
                    if (TextUtils.isEmpty(next.id)) {
                        iterator.remove();
                    }
                }
                // Nothing new arrived. With reload, the recommend feed restarts at page 1 and its
                // result goes to the callback in place of this one. Otherwise an empty list is
                // delivered and paging stops.
                if (finalInfos.isEmpty()) {
                    if (reload) {
                        state.setRefresh(true);
                        state.setCurrentPage(1);
                        refreshOpusList(context, 1, false, callback);
                    } else {
                        state.setHasNext(false);
                        callback.onLoadSuccess(finalInfos);
                    }
                } else {
                    // On the last page with reload, refresh is set and the page is reset to 0. The
                    // next loadMore computes 0 + 1 and takes the isRefresh branch, so it requests
                    // recommend page 1.
                    if (!hasNext) {
                        if (reload) {
                            state.setRefresh(true);
                            state.setCurrentPage(0);
                        }
                    }
                    // Storing the bumped params here means the next loadMore increments from the
                    // page that was just fetched.
                    state.setQueryParams(finalParams);
                    callback.onLoadSuccess(finalInfos);
                }
            }
        };
        GenericRequestProtocol protocol = new GenericRequestProtocol(context);
        protocol.request(apiKey, queryParams, dataKey, handler);
    }

    private void loadCostarPage(final Context context, String ownerId, final int page,
                                final OpusLoadCallback callback) {
        // Requests 30 videos per page for the given id.
        CostarListRequest request = new CostarListRequest(context);
        request.requestCostarVideos(ownerId, page, 30,
                new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list") {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        if (callback != null) {
                            callback.onLoadError(integer, s);
                        }
                    }

                    @Override
                    public void onSuccess(boolean hasNext, List<OpusInfo> list) {
                        state.setHasNext(hasNext);
                        // The page is recorded before filtering, so a page made up entirely of
                        // duplicates still advances the counter.
                        state.setCurrentPage(page);
                        List<OpusInfo> oldList = state.getOpusList();
                        List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(oldList, list);
                        // Everything was a duplicate. While the server reports more pages, the
                        // daily list is loaded in place of this page; otherwise an empty list is
                        // delivered.
                        if (finalInfos.isEmpty()) {
                            if (hasNext) {
                                loadRecommendPage(context, callback);
                            } else {
                                callback.onLoadSuccess(finalInfos);
                            }
                        } else {
                            callback.onLoadSuccess(finalInfos);
                        }
                    }
                });
    }

    private void loadAboutMePage(final Context context, long keySource, final int page,
                                 final OpusLoadCallback callback) {
        FavoriteVideoProtocol protocol = new FavoriteVideoProtocol(context);
        protocol.requestFavorites(keySource, page, 30,
                new FxProtocolClient.GenericObjectHandler<OpusListEntity>() {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onSuccess(OpusListEntity opusListEntity) {
                        List<OpusInfo> opusInfos = opusListEntity.getList();
                        // Paging state is written before the callback check, so it advances even
                        // when there is no callback to deliver to.
                        state.setHasNext(opusListEntity.isHasNext());
                        state.setCurrentPage(page);
                        if (callback != null) {
                            List<OpusInfo> oldList = state.getOpusList();
                            List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(oldList, opusInfos);
                            callback.onLoadSuccess(finalInfos);
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {
                        if (callback != null) {
                            callback.onLoadError(i, s);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }
                });
    }

    private void loadAudioDetailPage(final Context context, int sourceType, int keySource,
                                     String audioId, String source, int order, final int page,
                                     final OpusLoadCallback callback) {
        AudioDetailRequest request = new AudioDetailRequest(context);
        // Passes the source type, match type, audio id, user audio id and sort order straight
        // through, at 30 per page.
        request.requestVideos(sourceType, keySource, audioId, source, order, page, 30,
                new FxProtocolClient.TypedObjectHandler<AudioDetailListEntity>() {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onSuccess(AudioDetailListEntity result) {
                        // A null result or a missing videos block is treated as exhaustion and
                        // restarts the recommend feed at page 1.
                        if (result != null && result.videos != null) {
                            boolean hasNext = result.videos.isHasNext();
                            List<OpusInfo> list = result.videos.getList();
                            List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(state.getOpusList(), list);
                            // If nothing new arrived, the daily list is loaded while more pages
                            // exist. Otherwise the recommend feed restarts at page 1, and return
                            // skips the delivery below.
                            if (finalInfos.isEmpty()) {
                                if (hasNext) {
                                    loadRecommendPage(context, callback);
                                } else {
                                    state.setRefresh(true);
                                    state.setCurrentPage(1);
                                    refreshOpusList(context, 1, false, callback);
                                }
                                return;
                            }
                            // The page is recorded first and then overwritten with 0 on the last
                            // page. The next loadMore asks for page 1 and, because refresh is now
                            // set, sends that request to the recommend feed.
                            state.setCurrentPage(page);
                            if (!hasNext) {
                                state.setRefresh(true);
                                state.setCurrentPage(0);
                            }
                            callback.onLoadSuccess(finalInfos);
                        } else {
                            state.setRefresh(true);
                            state.setCurrentPage(1);
                            refreshOpusList(context, 1, false, callback);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        if (callback != null) {
                            callback.onLoadError(integer, s);
                        }
                    }
                });
    }

    private void loadSearchResults(Context context, final int page, String keyword, final OpusLoadCallback callback) {
        MixedSearchProtocol protocol = new MixedSearchProtocol(context);
        // Runs a keyword search for page after page of 30 through MixedSearchProtocol. Only the
        // video list from the response is used.
        protocol.search(3, page, 30, keyword,
                new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list") {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        if (callback != null) {
                            callback.onLoadError(integer, s);
                        }
                    }

                    @Override
                    public void onSuccess(boolean hasNext, List<OpusInfo> list) {
                        state.setHasNext(hasNext);
                        state.setCurrentPage(page);
                        if (callback != null) {
                            List<OpusInfo> oldList = state.getOpusList();
                            List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(oldList, list);
                            callback.onLoadSuccess(finalInfos);
                        }
                    }
                });
    }

    /**
     * ownerId and ownerId1 carry the province and city codes that loadMore passes in, and the
     * request uses them alongside the coordinates.
     */
    private void loadNearbyPage(final Context context, String ownerId, String ownerId1, double lng, double lat,
                                final int page, final OpusLoadCallback callback) {
        final NearbyVideoRequest nearbyVideoRequest = new NearbyVideoRequest(context);
        nearbyVideoRequest.setLatitude(lat);
        nearbyVideoRequest.setLongitude(lng);
        nearbyVideoRequest.setProvince(ownerId);
        nearbyVideoRequest.setCity(ownerId1);
        nearbyVideoRequest.request(true, page, 30,
                new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list") {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        if (callback != null) {
                            callback.onLoadError(integer, s);
                        }
                    }

                    @Override
                    public void onSuccess(boolean hasNext, List<OpusInfo> list) {
                        // A null list restarts the recommend feed at page 1 and sets refresh, so
                        // later loadMore calls keep paging that feed.
                        if (list == null) {
                            state.setRefresh(true);
                            state.setCurrentPage(1);
                            refreshOpusList(context, 1, false, callback);
                            return;
                        }
                        List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(state.getOpusList(), list);
                        // If nothing new arrived, the daily list is loaded while more pages exist;
                        // otherwise the recommend feed restarts at page 1. In either case, this
                        // page number is not recorded.
                        if (finalInfos.isEmpty()) {
                            if (hasNext) {
                                loadRecommendPage(context, callback);
                            } else {
                                state.setRefresh(true);
                                state.setCurrentPage(1);
                                refreshOpusList(context, 1, false, callback);
                            }
                        } else {
                            // On the last page, the current page is reset to 0 and refresh is set.
                            // The next loadMore then requests recommend page 1.
                            state.setCurrentPage(page);
                            if (!hasNext) {
                                state.setRefresh(true);
                                state.setCurrentPage(0);
                            }
                            callback.onLoadSuccess(finalInfos);
                        }
                    }
                });
    }

    private void loadTopicPage(final Context context, String keyId, final int page,
                               final OpusLoadCallback callback) {
        // Topic pages follow the same fallbacks as the nearby loader: a null list or exhaustion
        // restarts the recommend feed, and an all-duplicate page with more remaining switches to
        // the daily list.
        TopicVideosRequest request = new TopicVideosRequest(context);
        request.fetchVideos(keyId, page,
                new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list") {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        if (callback != null) {
                            callback.onLoadError(integer, s);
                        }
                    }

                    @Override
                    public void onSuccess(boolean hasNext, List<OpusInfo> list) {
                        if (list == null) {
                            state.setRefresh(true);
                            state.setCurrentPage(1);
                            refreshOpusList(context, 1, false, callback);
                            return;
                        }
                        List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(state.getOpusList(), list);
                        if (finalInfos.isEmpty()) {
                            if (hasNext) {
                                loadRecommendPage(context, callback);
                            } else {
                                state.setRefresh(true);
                                state.setCurrentPage(1);
                                refreshOpusList(context, 1, false, callback);
                            }
                        } else {
                            state.setCurrentPage(page);
                            if (!hasNext) {
                                state.setRefresh(true);
                                state.setCurrentPage(0);
                            }
                            callback.onLoadSuccess(finalInfos);
                        }
                    }
                });
    }

    private void loadOpusPageByLong(Context context, int type, long keyId, final int page,
                                    final OpusLoadCallback callback) {
        OpusListProtocol request = new OpusListProtocol(context);
        request.requestOpusList(type, keyId, page, 30,
                new FxProtocolClient.HasNextListHandler<OpusInfoEntity>("hasNext", "list") {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onSuccess(boolean hasNext, List<OpusInfoEntity> list) {
                        // Paging state is written before the list is checked. A null list
                        // therefore still advances the page, but no success callback fires.
                        state.setHasNext(hasNext);
                        state.setCurrentPage(page);
                        if (list == null || list == null) {
                            return;
                        }
                        List<OpusInfoEntity> infos = list;
                        List<OpusInfo> videos = new ArrayList<>();
                        for (int i = 0; i < infos.size(); i++) {
                            OpusInfoEntity entity = infos.get(i);
                            // Only type 1 entries are converted to OpusInfo and the rest are
                            // dropped, so a full page of 30 can shrink or even come back empty.
                            if (entity.type == 1) {
                                //只有视频
                                OpusInfo info = new OpusInfo();
                                info.updateInfo(entity);
                                videos.add(info);
                            }
                        }
                        if (callback != null) {
                            List<OpusInfo> oldList = state.getOpusList();
                            List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(oldList, videos);
                            callback.onLoadSuccess(finalInfos);
                        }
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        if (callback != null) {
                            callback.onLoadError(integer, s);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }
                });
    }

    private void loadRecommendPage(Context context, final OpusLoadCallback callback) {
        // Fetches a batch of 30 from the daily list, with no page number.
        DailyVideoProtocol protocol = new DailyVideoProtocol(context, 30);
        protocol.requestList(true, new FxProtocolClient.ListHandler<OpusInfo>() {
            @Override
            public void onNetworkError() {
                onFail(-1, "");
            }

            @Override
            public void onSuccess(List<OpusInfo> opusInfos) {
                // A null or empty batch returns without calling onLoadSuccess and leaves the
                // paging state as it was.
                if (opusInfos == null || opusInfos.isEmpty()) {
                    return;
                }
                // Marks the source as having no next page and resets the page to 0, but leaves the
                // refresh flag alone. A later loadMore would therefore request page 1 of the
                // original source, not the recommend feed.
                state.setHasNext(false);
                state.setCurrentPage(0);
                if (callback != null) {
                    List<OpusInfo> oldList = state.getOpusList();
                    List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(oldList, opusInfos);
                    callback.onLoadSuccess(finalInfos);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onLoadComplete();
                }
            }

            @Override
            public void onFail(Integer integer, String s) {
                if (callback != null) {
                    callback.onLoadError(integer, s);
                }
            }
        });
    }

    private void loadUserOpusPage(Context context, final int catalogId, final int page, final OpusLoadCallback callback) {
        // Pages a catalog by id at 30 per page. The next-page flag and the page are recorded
        // before the de-duplicated results are delivered.
        new CatalogVideoListProtocol(context, catalogId).loadPage(true, page, 30,
                new FxProtocolClient.HasNextListHandler<OpusInfo>() {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onSuccess(boolean hasNext, List<OpusInfo> plays) {
                        state.setHasNext(hasNext);
                        state.setCurrentPage(page);
                        List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(state.getOpusList(), plays);
                        callback.onLoadSuccess(finalInfos);
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        if (callback != null) {
                            callback.onLoadError(integer, s);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }
                });
    }

    /**
     * Loads a page of 30 from the recommend feed. It is the default source, and the other loaders
     * use it as a fallback when their own source runs dry.
     */
    public void refreshOpusList(Context context, final int page, final boolean isFirstInit,
                                final OpusLoadCallback callback) {
        RecommendVideoProtocol protocol = new RecommendVideoProtocol(context);
        protocol.loadPage(true, page, 30,
                new FxProtocolClient.HasNextListHandler<OpusInfo>() {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onSuccess(boolean hasNext, List<OpusInfo> opusInfos) {
                        state.setHasNext(hasNext);
                        state.setCurrentPage(page);
                        List<OpusInfo> oldList = state.getOpusList();
                        // On first init, the controller's list must already hold at least one
                        // video, because its first entry becomes the playing opus; an empty list
                        // makes get(0) throw.
                        if (isFirstInit) {
                            List<OpusInfo> data = new ArrayList<>();
                            data.addAll(opusInfos);
                            OpusInfo info = oldList.get(0);
                            state.setPlayingOpus(info);
                            // Videos already shown are stripped from the fresh page. If none of
                            // them was on the page, the shown history is reset. For example,
                            // fetching [A,B,C] with shown [B] delivers [A,C] and keeps the
                            // history, while shown [D] delivers [A,B,C] and clears it.
                            boolean isContains = opusInfos.removeAll(state.getShownOpusList());
                            if (!isContains) {
                                //不包含
                                state.getShownOpusList().clear();
                            }
                            // If every fetched video had already been shown, the unfiltered copy
                            // minus the playing video is delivered and the history is cleared. For
                            // example, fetched [A,B], all shown, with A playing, delivers [B].
                            if (opusInfos.isEmpty()) {
                                data.remove(info);
                                state.getShownOpusList().clear();
                                callback.onLoadSuccess(data);
                                return;
                            }
                            callback.onLoadSuccess(opusInfos);
                        } else {
                            // Outside first init, only the videos already in the controller's list
                            // are filtered out.
                            List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(oldList, opusInfos);
                            callback.onLoadSuccess(finalInfos);
                        }
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        if (callback != null) {
                            callback.onLoadError(integer, s);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }
                });
    }

    private void loadFollowPage(Context context, final int page, final OpusLoadCallback callback) {
        FollowVideoRequest request = new FollowVideoRequest(context);
        request.request(true, page, 30,
                new FxProtocolClient.HasNextListHandler<SvFollowEntity>("hasNext", "list") {
                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onLoadComplete();
                        }
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        if (callback != null) {
                            callback.onLoadError(integer, s);
                        }
                    }

                    @Override
                    public void onSuccess(boolean hasNext, List<SvFollowEntity> repos) {
                        // Each follow entry is unwrapped to its video before de-duplication.
                        List<OpusInfo> list = new ArrayList<>();
                        for (int i = 0; i < repos.size(); i++) {
                            list.add(repos.get(i).getVideo());
                        }
                        List<OpusInfo> finalInfos = DisplayUtils.removeDuplicates(state.getOpusList(), list);
                        state.setHasNext(hasNext);
                        state.setCurrentPage(page);
                        callback.onLoadSuccess(finalInfos);
                    }
                });
    }

    /**
     * 如果当前分类没有更多，显示end的提示文案
     *
     * @return 分类没有更多时的提示文案
     */
    public String getCategoryEndTip() {
        final int pageType = state.getFrom();
        // Only page type 107 can produce a tip, and only when the controller reports no more
        // content. Every other case returns null.
        boolean hasMoreInCategory = state.hasMore();
        if (pageType == 107 && !hasMoreInCategory) {
            return "已看完该分类的视频";
        }
        return null;
    }
}
