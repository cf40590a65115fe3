/*
 * Pages through the comments of one item and keeps them in one list that paging, local inserts and
 * removals all edit. loadPage sends the request through SvRequestManager. Its handler records
 * page, total, item id and hasMore, appends the page minus ids already held, parses mentioned
 * users and posts a CommentListEvent. The loading and canLoad flags gate requests. A success
 * leaves canLoad false until loadNextPage, setCanLoad, a failure or reset turns it back on.
 */
package com.zaltatro.shortvideoapp.module.player.effect;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.module.player.event.CommentListEvent;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.entity.SVCommentListResult;
import com.zaltatro.shortvideoapp.module.player.protocol.CommentPageProtocol;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CommentListManager {
    private boolean loading = false;
    /**
     * Last page loaded successfully, 0 before any, so the first loadNextPage asks for page 1.
     */
    private int page = 0;
    private int totalCount;
    private boolean hasMore = true;
    private List<SVComment> comments;
    private int pageSize = 20;
    private String childrenId;

    private boolean canLoad = true;
    public CommentListManager() {
        comments = new ArrayList<>();
    }

    public void loadPage(final String childrenId, final int page) {
        if (loading || TextUtils.isEmpty(childrenId) || !canLoad) return;
        loading = true;
        canLoad = false;
        SvRequestManager.getInstance().requestCommentList(childrenId, page, pageSize, new CommentPageProtocol.JsonResponseHandler<SVCommentListResult>() {
            @Override
            public void onComplete() {
                loading = false;
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                loading = false;
                canLoad = true;//发生错误后再支持重新加载
                // Posts 2 with the item id from the last successful response, not this call's
                // childrenId.
                EventBus.getDefault().post(new CommentListEvent(getChildrenId(), 2, page, 0));
            }

            @Override
            public void onPageLoaded(SVCommentListResult response) {
                loading = false;
                // The page is recorded only on success, so loadNextPage asks for the page after
                // the last one loaded.
                CommentListManager.this.page = page;
                CommentListManager.this.totalCount = response.count;
                CommentListManager.this.childrenId = response.childrenid;
                // Only later pages are checked against maxPage: page 3 of maxPage 3 gives false,
                // while page 1 always reports more.
                if (page > 1) {
                    hasMore = page < response.maxPage;
                } else {
                    hasMore = true;
                }
                if (page == 1) { // 首页
                    // An empty first page returns before the clear, so comments from an earlier
                    // load stay in the list.
                    if (response.list == null || response.list.isEmpty()) {
                        EventBus.getDefault().post(new CommentListEvent(getChildrenId(), 4, page, 0));
                        return;
                    }
                    comments.clear();
                } else { // 翻页
                    if (response.list == null || response.list.isEmpty()) {
                        // An empty later page posts 3 when nothing is loaded yet, and 4 otherwise.
                        if (comments.isEmpty()) {
                            EventBus.getDefault().post(new CommentListEvent(getChildrenId(), 3, page, 0));
                        } else {
                            EventBus.getDefault().post(new CommentListEvent(getChildrenId(), 4, page, 0));
                        }
                        return;
                    }
                }

                // Counted before duplicates are dropped, so the posted count can exceed what is
                // actually appended.
                int addedCount = response.list.size();

                // 接口返回的新数据中，可能包含之前获取过的数据。即：数据重复。
                // 所以需要与comments中的数据做"差集"处理。
                Set<String> originalIds = new HashSet<>();
                for (SVComment item : comments) {
                    if (item == null) continue;
                    originalIds.add(item.id);
                }
                // Example: held ids a and b with response b and c give addedCount 2 but append
                // only c. Null entries stay, and on page 1 the list was just cleared, so nothing
                // is dropped.
                for (Iterator<SVComment> iterator = response.list.iterator(); iterator.hasNext(); ) {
                    SVComment item = iterator.next();
                    if (item == null) continue;
                    if (originalIds.contains(item.id)) { // 移除已经存在的对象
                        iterator.remove();
                    }
                }
                if (response.list != null && response.list.size() > 0) {
                    comments.addAll(response.list);
                }
                // Every held comment, not only the new ones, is parsed again on each successful
                // page.
                for (int i = 0; i < comments.size(); i++) {
                    SVComment item = comments.get(i);
                    parseAtUsers(item);
                }
                EventBus.getDefault().post(new CommentListEvent(getChildrenId(), 1, page, addedCount));
            }
        });
    }

    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }
    /**
     * Sets canLoad first, since a successful loadPage leaves it false.
     */
    public void loadNextPage(final String childrenId) {
        canLoad = true;
        loadPage(childrenId, page + 1);
    }

    /**
     * Returns the live list, so callers share it with loads, inserts and removals.
     */
    public List<SVComment> getComments() {
        return comments;
    }

    public int getPage() {
        return page;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public String getChildrenId() {
        return childrenId;
    }

    /**
     * Leaves mAtUserList as it was when shortvideo.at is empty, and sets it to null when the JSON
     * fails to parse.
     */
    private void parseAtUsers(SVComment item) {
        if (item.shortvideo != null && !TextUtils.isEmpty(item.shortvideo.at)) {
            Type type = new TypeToken<List<AtUserEntity>>() {}.getType();
            List<AtUserEntity> atUsers = null;
            try {
                atUsers = JsonUtils.fromJson(item.shortvideo.at, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.mAtUserList = atUsers;
        }
    }

    //添加到列表中 需要做去重
    public void insertComment(int index, SVComment data) {
        parseAtUsers(data);
        if(comments != null && comments.size() > 0) {
            // Only the last copy of a repeated id is removed, and index then refers to the
            // shortened list: inserting b at 2 into a, b, c gives a, c, b.
            int eqaulIndex = -1;
            for (int i = 0; i < comments.size(); i++) {
                if(comments.get(i).id.equals(data.id)) {
                    eqaulIndex = i;
                }
            }
            if (eqaulIndex >= 0) {
                comments.remove(eqaulIndex);
            }
        }
        comments.add(index, data);
    }

    /**
     * Removes only the first comment with that id; an unknown id leaves the list unchanged.
     */
    public void removeComment(String commentId) {
        for (Iterator<SVComment> iterator = comments.iterator(); iterator.hasNext(); ) {
            SVComment value = iterator.next();
            if (TextUtils.equals(value.id, commentId)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Clears paging state and the list so the next loadNextPage asks for page 1 again.
     */
    public void reset() {
        loading = false;
        page = 0;
        totalCount = 0;
        childrenId = null;
        canLoad = true;
        if (comments != null) {
            comments.clear();
        }
    }
}
