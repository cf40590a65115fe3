/*
 * Pages through a user's fan or follow list, 30 entries per request, and hands each page to the
 * list view. loadData picks the page, sends the request and releases the load guard on every
 * outcome. A failed non-reload load stores its page in retryPage, so the next load asks for that
 * page again instead of advancing.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.SVMineFansFollowListProtocol;
import com.zaltatro.shortvideoapp.module.atuser.ListContract;

public class FansFollowPresenter extends BaseListPresenter<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

	private SVMineFansFollowListProtocol protocol;
	private long userId;

	/**
	 * Updated only by a successful reload, from result.count.
	 */
	private int totalCount;

	/**
	 * Zero means no pending retry; any other value is the failed page, requested by the next load.
	 */
	private int retryPage;

	public FansFollowPresenter(ListContract.View<SVMineFansFollowListEntity.SVMineFansFollowEntity> view, long userId) {
		super(view, null);

		this.userId = userId;
	}

	@Override
	public void loadData(final boolean isReload) {
		if (tryBeginLoad()) {
			return;
		}
		// Unlike the catalog, the spinner shows for any load into an empty list, not only reloads.
		if (!isDetached() && view.isEmpty()) {
			view.setLoading(true);
		}
		if (protocol == null) {
			protocol = createProtocol();
		}
		// Requests 30 per page. The page number moves forward, or resets to 1 on reload, before
		// the request is sent. A page that failed is requested again on the next load.
		if (isReload) {
			retryPage = 0;
		}
		// Example: pages 1 and 2 loaded, page 3 fails, so retryPage is 3 and the next load
		// requests 3 again without calling advancePage; success clears it and the load after asks
		// for 4.
		final int page = retryPage > 0 ? retryPage : advancePage(isReload);
		protocol.requestList(userId, page, 30, new FxProtocolClient.GenericObjectHandler<SVMineFansFollowListEntity>() {
			@Override
			public void onSuccess(SVMineFansFollowListEntity result) {
				finishLoading();
				retryPage = 0;
				if (result != null) {
					if (isReload) {
						totalCount = result.count;
					}
					hasMore = result.hasNext;
				}
				if (!isDetached()) {
					view.setLoading(false);
					view.showResult(isReload, result == null ? null : result.list);
				}
			}

			@Override
			public void onFail(int errCode, String err) {
				finishLoading();
				if (!isReload) {
					retryPage = page;
				}
				if (!isDetached()) {
					view.setLoading(false);
					view.showFailure(isReload, errCode, err);
				}
			}

			@Override
			public void onNetworkError() {
				finishLoading();
				if (!isReload) {
					retryPage = page;
				}
				view.setLoading(false);
				if (isReload) {
					view.showNetworkError();
				} else {
					view.showFailure(false, 100000, "无法连接网络");
				}
			}
		});
	}

	protected SVMineFansFollowListProtocol createProtocol() {
		return new SVMineFansFollowListProtocol(view.getContext(), 0);
	}

	@Override
	public void init(Bundle intent) {
	}

	@Override
	public void onListScrolled(RecyclerView list, int footerPosition) {
	}

}
