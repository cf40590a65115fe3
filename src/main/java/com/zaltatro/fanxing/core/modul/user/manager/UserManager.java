/*
 * Process-wide singleton that loads a user's basic info (LoginUserInfo) and extended info
 * (ExtUserInfo) with two parallel requests. It installs them into the CurrentUserHolder from
 * UserInfoManager and posts a UserInfoLoadEvent on the default EventBus after each outcome.
 * setUserId must come before loadUser or refresh, because an id of zero or below sends no request.
 * With loadUser(true), whichever response arrives first is parked in a pending field so both are
 * applied together. clearUser zeroes the id so that late responses are discarded.
 */
package com.zaltatro.fanxing.core.modul.user.manager;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.fanxing.core.modul.user.entity.ExtUserInfo;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoLoadEvent;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.account.LoginUserInfoProtocol;
import com.zaltatro.fanxing.core.protocol.account.MfxLoginExtUserInfoProtocol;

import de.greenrobot.event.EventBus;

/**
 * 用户信息管理器
 */
public class UserManager {

	private static volatile UserManager instance;

	private long userId;

	private LoginUserInfoProtocol userInfoRequest = new LoginUserInfoProtocol(null);

	private MfxLoginExtUserInfoProtocol extInfoRequest = new MfxLoginExtUserInfoProtocol(null);

	/**
	 * 挂起的基本信息对象
	 */
	private LoginUserInfo pendingUserInfo;

	/**
	 * 挂起的额外信息对象
	 */
	private ExtUserInfo pendingExtInfo;

	/**
	 * 是否正在加载基本信息
	 */
	private boolean loadingExt;

	/**
	 * 基本信息是否已加载
	 */
	private boolean userLoaded;

	/**
	 * 是否等基本信息和额外信息都返回后再一并更新
	 */
	private boolean showOnLoad;

	/**
	 * 等待请求数
	 */
	private int pendingRequests;

	/**
	 * Double-checked locking; the volatile field keeps a second thread from seeing a partly built
	 * instance.
	 */
	public static UserManager getInstance() {
		if (instance == null) {
			synchronized (UserManager.class) {
				if (instance == null) {
					instance = new UserManager();
				}
			}
		}
		return instance;
	}

	private UserManager() {
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void clearUser() {
		this.userId = 0;
		clearPending();
	}

	public void refresh() {
		loadUser(false);
	}

	public void loadUser(boolean postEvent) {
		// If a basic-info request is still in flight, the whole call does nothing, so its flags
		// are not reset underneath it.
		if (this.loadingExt) {
			return;
		}
		clearPending();
		showOnLoad = postEvent;
		userLoaded = false;
		loadUserInfo();
		loadExtInfo(this.userId, false);
	}

	private void loadUserInfo() {
		final long uid = this.userId;
		if (uid <= 0) {
			return;
		}
		if (this.loadingExt) {
			return;
		}
		this.loadingExt = true;
		this.userInfoRequest.requestLoginUserInfo(uid, new FxProtocolClient.TypedObjectHandler<LoginUserInfo>() {
			@Override
			public void onSuccess(LoginUserInfo userInfo) {
				loadingExt = false;
				if (userInfo == null || userInfo.getUserId() != UserManager.this.userId || 0 == userId) {
					return;
				}
				userLoaded = true;
				// Extended info is still outstanding, so this result is parked; that request's
				// success or failure handler applies it later.
				if (showOnLoad && pendingRequests > 0) {
					pendingUserInfo = userInfo;
					return;
				}
				CurrentUserHolder holder = UserInfoManager.getCurrentUser();
				if (holder == null || holder.isDefault()) {
					holder = new CurrentUserHolder(userInfo);
					UserInfoManager.setCurrentUser(holder);
				} else {
					holder.setLoginUserInfo(userInfo);
				}
				// The extended response arrived earlier while this request was loading, so both
				// are applied together and state 1 is posted; otherwise state 2 is posted with
				// basic info only.
				if (pendingExtInfo != null) {
					holder.setExtUserInfo(pendingExtInfo);
					pendingExtInfo = null;
					postState(1);
				} else {
					postState(2);
				}
			}

			@Override
			public void onNetworkError() {
				loadingExt = false;
				postState(0);
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				loadingExt = false;
				postState(0);
			}
		});
	}

	private void loadExtInfo(final long uid, boolean force) {
		if (uid <= 0) {
			return;
		}
		// pendingRequests counts extended requests in flight; without force, a second one is not
		// sent.
		if (this.pendingRequests > 0) {
			if (!force) {
				return;
			}
		}
		this.pendingRequests += 1;
		this.extInfoRequest.requestMfxLoginExtUserInfo(uid, new FxProtocolClient.TypedObjectHandler<ExtUserInfo>() {
			@Override
			public void onSuccess(ExtUserInfo extUserInfo) {
				pendingRequests -= 1;
				if (extUserInfo == null || uid != userId) {
					return;
				}
				if (showOnLoad && pendingUserInfo != null) {
					CurrentUserHolder holder = UserInfoManager.getCurrentUser();
					if (holder == null || holder.isDefault()) {
						holder = new CurrentUserHolder(pendingUserInfo);
						UserInfoManager.setCurrentUser(holder);
					} else {
						holder.setLoginUserInfo(pendingUserInfo);
					}
					holder.setExtUserInfo(extUserInfo);
					pendingUserInfo = null;
					postState(1);
					return;
				}
				// If basic info is still loading, this result is left for its success handler. If
				// basic info is already loaded, it is applied directly and 3 is posted. If the
				// basic request failed, neither flag is set and this result is dropped.
				if (loadingExt) {
					pendingExtInfo = extUserInfo;
				} else if (userLoaded) {
					CurrentUserHolder holder = UserInfoManager.getCurrentUser();
					if (holder == null || holder.isDefault()) {
						return;
					}
					holder.setExtUserInfo(extUserInfo);
					postState(3);
				}
			}

			@Override
			public void onNetworkError() {
				// Network errors reuse the failure path with code -1.
				onFail(-1, "");
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				pendingRequests -= 1;
				// A parked basic result is still applied on its own, posting 2, so a failed
				// extended request does not lose it.
				if (showOnLoad && pendingUserInfo != null && uid == userId) {
					CurrentUserHolder holder = UserInfoManager.getCurrentUser();
					if (holder == null || holder.isDefault()) {
						holder = new CurrentUserHolder(pendingUserInfo);
						UserInfoManager.setCurrentUser(holder);
					} else {
						holder.setLoginUserInfo(pendingUserInfo);
					}
					pendingUserInfo = null;
					postState(2);
				}
			}
		});
	}

	private void postState(int state) {
		EventBus.getDefault().post(new UserInfoLoadEvent(state));
	}

	private void clearPending() {
		this.pendingUserInfo = null;
		this.pendingExtInfo = null;
	}

}
