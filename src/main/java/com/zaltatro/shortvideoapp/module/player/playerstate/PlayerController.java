package com.zaltatro.shortvideoapp.module.player.playerstate;

import com.zaltatro.shortvideoapp.common.presenter.PresenterService;
import com.zaltatro.shortvideoapp.module.player.effect.CommentListManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The state of one player screen, shared by its components: the opus list and the playing index,
 * how the list was opened (the "key.*" extras of the player intent) and how it pages on.
 */
public interface PlayerController extends PresenterService {

    ArrayList<OpusInfo> getOpusList();

    /** Appends the opuses not yet in the list; with clear the list is replaced. */
    void addOpusList(List<OpusInfo> list, boolean clear);

    void removeOpus(String opusId);

    void removeCurrentOpus();

    int getOpusCount();

    /** The opus at the current index, or null. */
    OpusInfo getCurrentOpus();

    /** Whether the current opus is published (status 1), so that its share panel may change. */
    boolean canEdit();

    /** The id of the current opus, or "". */
    String getCurrentVideoId();

    OpusInfo getOpusInfo(int index);

    void setOpusInfo(int index, OpusInfo opus);

    void setPlayingOpus(OpusInfo opus);

    /** The opuses played so far, so that a refreshed recommend list can leave them out. */
    List<OpusInfo> getShownOpusList();

    int getCurrentIndex();

    void setCurrentIndex(int index);

    /** The index the player was opened at. */
    int getStartPosition();

    void setStartPosition(int position);

    int getCurrentPage();

    void setCurrentPage(int page);

    boolean hasMore();

    void setHasNext(boolean hasNext);

    boolean isRefresh();

    void setRefresh(boolean refresh);

    boolean isLoading();

    void setLoading(boolean loading);

    int getMaxBrowseDepth();

    void setMaxBrowseDepth(int depth);

    /** The list the player was opened from ("key.from"), which also picks how it pages on. */
    int getFrom();

    void setFrom(int from);

    int getPlayType();

    void setPlayType(int playType);

    /** Opened from a list as a player of its own, not as the home page's feed. */
    boolean isFromPlayList();

    void setFromPlayList(boolean fromPlayList);

    /** While the music panel is shown, the video itself does not play. */
    boolean isMusicStyleMode();

    void setMusicStyleMode(boolean musicStyleMode);

    /** A category list (from 107) that has no more pages. */
    boolean shouldShowEndTip();

    String getProvinceCode();

    void setProvinceCode(String provinceCode);

    String getCityCode();

    void setCityCode(String cityCode);

    int getUserId();

    void setUserId(int userId);

    String getTopicCode();

    void setTopicCode(String topicCode);

    double getLongitude();

    void setLongitude(double longitude);

    double getLatitude();

    void setLatitude(double latitude);

    String getAudioId();

    void setAudioId(String audioId);

    String getUserAudioId();

    void setUserAudioId(String userAudioId);

    int getAudioSortType();

    void setAudioSortType(int sortType);

    int getAudioCollectionSourceType();

    void setAudioCollectionSourceType(int sourceType);

    int getMatchType();

    void setMatchType(int matchType);

    String getKeyword();

    void setKeyword(String keyword);

    int getCategoryId();

    void setCategoryId(int categoryId);

    boolean isUnlikeEnabled();

    void setUnlikeEnabled(boolean enabled);

    Map<String, String> getQueryParams();

    void setQueryParams(Map<String, String> params);

    String getUrl();

    void setUrl(String url);

    String getRequestType();

    void setRequestType(String requestType);

    boolean isLoadHotList();

    void setLoadHotList(boolean loadHotList);

    void setVideoCommentId(String videoCommentId);

    void setSpecialRecommend(boolean specialRecommend);

    void setAccompanyId(int accompanyId);

    void setEnterTime(long enterTime);

    void setCostarEnable(boolean enable);

    int getAudioType();

    boolean isAtFriendEnabled();

    /** Share URLs by opus id. */
    Map<String, String> getUrlCache();

    SVPendantResult getPendant(int index);

    void putPendant(int index, SVPendantResult pendant);

    CommentListManager getCommentListManager(int index);

    void setCommentManager(int index, CommentListManager manager);

    /** Drops what was kept for the page at index. */
    void releaseIndex(int index);

    /** Drops everything kept for the pages. */
    void release();
}
