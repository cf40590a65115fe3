/*
 * Loads one user's catalog groups through UserCatalogProtocol and pushes them to the list view,
 * using the load guard from BaseListPresenter. loadData claims the guard, shows a spinner only for
 * a reload into an empty list, and each callback releases the guard before touching the view.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.module.atuser.ListContract;
import com.zaltatro.shortvideoapp.module.atuser.protocol.UserCatalogProtocol;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;

import java.util.List;

public class CatalogPresenter extends BaseListPresenter<UserCatalogGroupEntity> {

	private UserCatalogProtocol protocol;
	private long userId;

	public CatalogPresenter(ListContract.View<UserCatalogGroupEntity> view, long userId) {
		super(view, null);

		this.userId = userId;
	}

	@Override
	public void loadData(final boolean isReload) {
		// True means a request is already in flight, so this call is dropped rather than queued.
		if (tryBeginLoad()) {
			return;
		}
		if (!isDetached() && isReload && view.isEmpty()) {
			view.setLoading(true);
		}
		// Created on the first load from the view's context and reused afterward; subclasses can
		// override createProtocol.
		if (protocol == null) {
			protocol = createProtocol();
		}
		protocol.requestCatalog(userId, new FxProtocolClient.CountListHandler<UserCatalogGroupEntity>() {
			@Override
			public void onSuccess(int count, List<UserCatalogGroupEntity> list) {
				finishLoading();
				// The catalog arrives in one piece, so there is no next page
				if (list != null) {
					hasMore = false;
				}
				if (!isDetached()) {
					view.setLoading(false);
					view.showResult(isReload, list == null ? null : list);
				}
			}

			@Override
			public void onNetworkError() {
				finishLoading();
				view.setLoading(false);
				// A failed reload shows the full network-error state; a failed later load shows a
				// failure with code 100000 instead.
				if (isReload) {
					view.showNetworkError();
				} else {
					view.showFailure(false, 100000, "无法连接网络");
				}
			}

			@Override
			public void onFail(Integer errCode, String err) {
				finishLoading();
				if (!isDetached()) {
					view.setLoading(false);
					view.showFailure(isReload, errCode, err);
				}
			}
		});
	}

	protected UserCatalogProtocol createProtocol() {
		return new UserCatalogProtocol(view.getContext());
	}

	@Override
	public void init(Bundle intent) {
	}

	@Override
	public void onListScrolled(RecyclerView list, int footerPosition) {
	}

}
