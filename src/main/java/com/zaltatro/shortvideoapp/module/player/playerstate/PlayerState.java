/*
 * Holds one player screen's shared state in memory: the opus list with its playing index, the
 * opuses already played, the paging flags, the settings the list was opened with, and per-page
 * pendant and comment-list data keyed by page index. Reads by index are bounds-checked and give
 * null out of range, so components can ask about neighbouring pages without checking the size
 * first. Moving the index through setCurrentIndex also records that opus as shown, and each
 * removal pulls the index back inside the list. Per-page data is dropped with releaseIndex or
 * release, while the opus lists and settings stay.
 */
package com.zaltatro.shortvideoapp.module.player.playerstate;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.shortvideoapp.module.player.effect.CommentListManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The {@link PlayerController} a player screen provides to its components.
 */
public class PlayerState implements PlayerController {
    /**
     * getOpusList hands out this list itself, so changes callers make to it show up here; the
     * duplicate check in addOpusList relies on OpusInfo's equals through ArrayList.contains.
     */
    private final ArrayList<OpusInfo> opusList = new ArrayList<>();
    /**
     * Grows only through setPlayingOpus and is never cleared here, not even by release, so it
     * keeps every opus played since the state was made.
     */
    private final List<OpusInfo> shownOpusList = new ArrayList<>();
    /**
     * Keyed by opus id, so it survives removals and reordering; only release empties it.
     */
    private final Map<String, String> urlCache = new HashMap<>();
    /**
     * Keyed by page index, not by opus id: when a removal shifts the list, an entry stays at its
     * old index and then belongs to whatever opus moved there.
     */
    private final SparseArray<SVPendantResult> pendants = new SparseArray<>();
    private final SparseArray<CommentListManager> commentManagers = new SparseArray<>();
    /**
     * Never null, because setQueryParams swaps a null argument for a new empty map.
     */
    private Map<String, String> queryParams = new HashMap<>();

    /**
     * Starts at 0 and setCurrentIndex stores any value unchecked; an out-of-range index only makes
     * the index-based reads return null or "".
     */
    private int currentIndex;
    private int startPosition;
    private int currentPage;
    /**
     * Starts true so that the first page is requested; a false value combined with from 107 is
     * what makes shouldShowEndTip true.
     */
    private boolean hasNext = true;
    private boolean refresh;
    private boolean loading;
    private int maxBrowseDepth;
    private int from;
    private int playType;
    private boolean fromPlayList;
    private boolean musicStyleMode;
    private String provinceCode;
    private String cityCode;
    private int userId;
    private String topicCode;
    private double longitude;
    private double latitude;
    private String audioId;
    private String userAudioId;
    private int audioSortType;
    private int audioCollectionSourceType;
    private int matchType;
    private String keyword;
    private int categoryId;
    private boolean unlikeEnabled;
    private String url;
    private String requestType;
    private boolean loadHotList;
    private String videoCommentId;
    private boolean specialRecommend;
    private int accompanyId;
    private long enterTime;
    private boolean costarEnable;
    private int audioType;
    private boolean atFriendEnabled;

    @Override
    public ArrayList<OpusInfo> getOpusList() {
        return opusList;
    }

    @Override
    public void addOpusList(List<OpusInfo> list, boolean clear) {
        // Clearing comes before the null check, so addOpusList(null, true) still empties the list.
        if (clear) {
            opusList.clear();
        }
        if (list == null) {
            return;
        }
        // Keeps the incoming order, skips nulls and skips opuses already present, including
        // repeats within the same list: with [A, B] held, adding [B, C, null] gives [A, B, C].
        for (OpusInfo opus : list) {
            if (opus != null && !opusList.contains(opus)) {
                opusList.add(opus);
            }
        }
    }

    @Override
    public void removeOpus(String opusId) {
        // Removes every opus with a matching id, not just the first; TextUtils.equals treats two
        // nulls as equal, so removeOpus(null) removes the opuses whose id is null.
        Iterator<OpusInfo> iterator = opusList.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().id, opusId)) {
                iterator.remove();
            }
        }
        // The index is clamped after the removals, so it is never left past the end of the list.
        clampIndex();
    }

    @Override
    public void removeCurrentOpus() {
        // With an out-of-range index nothing is removed, but the clamp still runs.
        if (currentIndex >= 0 && currentIndex < opusList.size()) {
            opusList.remove(currentIndex);
        }
        clampIndex();
    }

    /** After a removal the index stays on the same place, which now holds the next opus. */
    private void clampIndex() {
        // Only lowers the index: with three opuses, removing index 2 leaves size 2 and the index
        // becomes 1; emptying the list gives 0; a negative index is left as it is.
        if (currentIndex >= opusList.size()) {
            currentIndex = Math.max(0, opusList.size() - 1);
        }
    }

    @Override
    public int getOpusCount() {
        return opusList.size();
    }

    @Override
    public OpusInfo getCurrentOpus() {
        return getOpusInfo(currentIndex);
    }

    @Override
    public String getCurrentVideoId() {
        OpusInfo opus = getCurrentOpus();
        // Never returns null: "" covers both a missing current opus and an opus with a null id.
        return opus != null && opus.id != null ? opus.id : "";
    }

    @Override
    public OpusInfo getOpusInfo(int index) {
        // Both bounds are checked, so a negative index or one past the end gives null instead of
        // throwing.
        return index >= 0 && index < opusList.size() ? opusList.get(index) : null;
    }

    @Override
    public void setOpusInfo(int index, OpusInfo opus) {
        // An index out of range is ignored rather than appended; a null opus is stored as given.
        if (index >= 0 && index < opusList.size()) {
            opusList.set(index, opus);
        }
    }

    @Override
    public void setPlayingOpus(OpusInfo opus) {
        // A null opus is dropped here, so an out-of-range setCurrentIndex moves the index but
        // records nothing.
        if (opus != null && !shownOpusList.contains(opus)) {
            shownOpusList.add(opus);
        }
    }

    @Override
    public List<OpusInfo> getShownOpusList() {
        return shownOpusList;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setCurrentIndex(int index) {
        // The index is stored before the lookup, and the opus found at the new index is the one
        // recorded as shown.
        currentIndex = index;
        setPlayingOpus(getOpusInfo(index));
    }

    @Override
    public int getStartPosition() {
        return startPosition;
    }

    @Override
    public void setStartPosition(int position) {
        startPosition = position;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void setCurrentPage(int page) {
        currentPage = page;
    }

    @Override
    public boolean hasMore() {
        return hasNext;
    }

    @Override
    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    @Override
    public boolean isRefresh() {
        return refresh;
    }

    @Override
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getMaxBrowseDepth() {
        return maxBrowseDepth;
    }

    @Override
    public void setMaxBrowseDepth(int depth) {
        maxBrowseDepth = depth;
    }

    @Override
    public int getFrom() {
        return from;
    }

    @Override
    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public int getPlayType() {
        return playType;
    }

    @Override
    public void setPlayType(int playType) {
        this.playType = playType;
    }

    @Override
    public boolean isFromPlayList() {
        return fromPlayList;
    }

    @Override
    public void setFromPlayList(boolean fromPlayList) {
        this.fromPlayList = fromPlayList;
    }

    @Override
    public boolean isMusicStyleMode() {
        return musicStyleMode;
    }

    @Override
    public void setMusicStyleMode(boolean musicStyleMode) {
        this.musicStyleMode = musicStyleMode;
    }

    @Override
    public boolean canEdit() {
        OpusInfo opus = getCurrentOpus();
        // False when there is no current opus, so a missing opus never counts as editable.
        return opus != null && opus.status == 1;
    }

    @Override
    public boolean shouldShowEndTip() {
        // Needs both conditions: a category list (from 107) that still has pages, or any other
        // source with no pages left, shows no end tip.
        return from == 107 && !hasNext;
    }

    @Override
    public String getProvinceCode() {
        return provinceCode;
    }

    @Override
    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    @Override
    public String getCityCode() {
        return cityCode;
    }

    @Override
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    @Override
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String getTopicCode() {
        return topicCode;
    }

    @Override
    public void setTopicCode(String topicCode) {
        this.topicCode = topicCode;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public String getAudioId() {
        return audioId;
    }

    @Override
    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    @Override
    public String getUserAudioId() {
        return userAudioId;
    }

    @Override
    public void setUserAudioId(String userAudioId) {
        this.userAudioId = userAudioId;
    }

    @Override
    public int getAudioSortType() {
        return audioSortType;
    }

    @Override
    public void setAudioSortType(int sortType) {
        audioSortType = sortType;
    }

    @Override
    public int getAudioCollectionSourceType() {
        return audioCollectionSourceType;
    }

    @Override
    public void setAudioCollectionSourceType(int sourceType) {
        audioCollectionSourceType = sourceType;
    }

    @Override
    public int getMatchType() {
        return matchType;
    }

    @Override
    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public boolean isUnlikeEnabled() {
        return unlikeEnabled;
    }

    @Override
    public void setUnlikeEnabled(boolean enabled) {
        unlikeEnabled = enabled;
    }

    @Override
    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    @Override
    public void setQueryParams(Map<String, String> params) {
        // A null argument becomes a new empty map, so getQueryParams never returns null.
        queryParams = params != null ? params : new HashMap<String, String>();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getRequestType() {
        return requestType;
    }

    @Override
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    @Override
    public boolean isLoadHotList() {
        return loadHotList;
    }

    @Override
    public void setLoadHotList(boolean loadHotList) {
        this.loadHotList = loadHotList;
    }

    @Override
    public void setVideoCommentId(String videoCommentId) {
        this.videoCommentId = videoCommentId;
    }

    @Override
    public void setSpecialRecommend(boolean specialRecommend) {
        this.specialRecommend = specialRecommend;
    }

    @Override
    public void setAccompanyId(int accompanyId) {
        this.accompanyId = accompanyId;
    }

    @Override
    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    @Override
    public void setCostarEnable(boolean enable) {
        costarEnable = enable;
    }

    @Override
    public int getAudioType() {
        return audioType;
    }

    @Override
    public boolean isAtFriendEnabled() {
        return atFriendEnabled;
    }

    @Override
    public Map<String, String> getUrlCache() {
        return urlCache;
    }

    @Override
    public SVPendantResult getPendant(int index) {
        // SparseArray.get gives null when nothing was stored for this index.
        return pendants.get(index);
    }

    @Override
    public void putPendant(int index, SVPendantResult pendant) {
        pendants.put(index, pendant);
    }

    @Override
    public CommentListManager getCommentListManager(int index) {
        // Returns null until setCommentManager has stored a manager for this index; a later put at
        // the same index replaces it.
        return commentManagers.get(index);
    }

    @Override
    public void setCommentManager(int index, CommentListManager manager) {
        commentManagers.put(index, manager);
    }

    @Override
    public void releaseIndex(int index) {
        // Only the per-page entries for this index go; the URL cache, the opus lists and the
        // settings stay.
        pendants.remove(index);
        commentManagers.remove(index);
    }

    @Override
    public void release() {
        // Empties the per-page data and the URL cache; the opus list, the shown list, the index
        // and the opening settings are left, so the state can still be read afterwards.
        pendants.clear();
        commentManagers.clear();
        urlCache.clear();
    }
}
