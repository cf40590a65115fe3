/*
 * Shows the comment list for one photo and lets the user add or reply to comments. A
 * PhotoCommentLoader does the loading and sending, and reports back by posting Messages to
 * CommentHandler, which updates the adapter and switches between three views: loading,
 * pull-to-refresh list, and an empty/refresh placeholder. Pull-down reload, load-more at the list
 * end, tapping an item to reply, and the top-right add button all feed the loader and the
 * PhotoMessageHelper input. replyTarget is the state these share: it is set by a click or long
 * press, cleared by the add button, and sent with the typed text on MSG_INPUT_DONE.
 * setSlidingEnabled(false) is called while input is open and true again when it closes.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoCommentListAdapter;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.modul.photo.helper.PhotoCommentLoader;
import com.zaltatro.fanxing.core.modul.photo.helper.PhotoMessageHelper;
import com.zaltatro.fanxing.core.widget.ResizeLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoCommentListActivity extends BaseUIActivity implements OnClickListener {
	/* 显示加载中布局 */
	public static final int MSG_SHOW_LOADING = 0;
	/* 显示刷新布局 */
	public static final int MSG_SHOW_REFRESH = MSG_SHOW_LOADING + 1;
	/* 初始化评论数据 */
	public static final int MSG_SET_DATA = MSG_SHOW_LOADING + 2;
	/* 评论数据追加 */
	public static final int MSG_ADD_DATA = MSG_SHOW_LOADING + 3;
	/* 重置下拉 */
	public static final int MSG_RESET_PULL_LIST = MSG_SHOW_LOADING + 4;
	/* 回车输入完成 */
	public static final int MSG_INPUT_DONE = MSG_SHOW_LOADING + 5;
	/* 隐藏输入完成 */
	public static final int MSG_HIDE_INPUT = MSG_SHOW_LOADING + 6;
	/* 插入评论 */
	public static final int MSG_INSERT_COMMENT = MSG_SHOW_LOADING + 7;
	/* 删除评论 */
	public static final int MSG_REMOVE_COMMENT = MSG_SHOW_LOADING + 8;

	/**
	 * The extra keys must match the ones onCreate reads; position is the photo's index in the
	 * caller's list and is handed on to the loader.
	 */
	public static void startCommentListActivity(Context context,
			long userId, int photoId, int position) {
		Intent intent = new Intent(context, PhotoCommentListActivity.class);
		intent.putExtra("UserId", userId);
		intent.putExtra("PhotoId", photoId);
		intent.putExtra("PhotoIndex", position);
		context.startActivity(intent);
	}

	private PhotoCommentLoader presenter;
	private PhotoMessageHelper inputHelper;
	private PtrFrameLayout pullToRefreshLayout;
	private View loadingLayout;
	private View refreshLayout;
	private PhotoCommentListAdapter adapter;

	private Dialog dialog;
	private View inputRootLayout;
	/**
	 * Stays -1 when the extra is missing, because getLongExtra falls back to -1.
	 */
	private long userId = -1;
	/* 最后操作的照片评论 */
	private PhotoCommentInfo replyTarget;
	/**
	 * Created in onCreate before the loader and the input helper, since both are given it to post
	 * their results.
	 */
	private CommentHandler handler;
	private int photoId = -1;
	private int photoIndex = -1;

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
	 * activity alive; a message that arrives after the activity is gone is dropped.
	 */
	static class CommentHandler extends Handler {
		private WeakReference<PhotoCommentListActivity> activityRef;

		public CommentHandler(PhotoCommentListActivity activity) {
			activityRef = new WeakReference<PhotoCommentListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PhotoCommentListActivity activity = activityRef.get();
			if (activity == null)
				return;

			switch (msg.what) {
			case MSG_SHOW_LOADING:
				activity.showLoadingState();
				break;

			case MSG_SHOW_REFRESH:
				activity.showEmptyState();
				// showEmptyState first writes its default placeholder text, so the text in msg.obj
				// has to be set after it to be the one shown.
				activity.setRefreshText((String) msg.obj);
				break;

			// msg.obj must be a non-null List here, because its size() is read directly; an empty
			// list ends on the placeholder, a non-empty one on the list.
			case MSG_SET_DATA:
				activity.showContentState();
				activity.stopRefresh();
				activity.setComments((List<PhotoCommentInfo>) msg.obj);
				if (((List<PhotoCommentInfo>) msg.obj).size() == 0)
					activity.showEmptyState();
				else {
					activity.showContentState();
				}
				break;

			case MSG_ADD_DATA:
				activity.showContentState();
				activity.stopRefresh();
				activity.appendComments((List<PhotoCommentInfo>) msg.obj);
				activity.showContentState();
				break;

			case MSG_RESET_PULL_LIST:
				activity.stopRefresh();
				break;

			case MSG_INPUT_DONE:
				// replyTarget is null when input was opened by the add button, so the loader gets
				// no target for a top-level comment.
				activity.presenter.sendReply(activity.replyTarget,
						(String) msg.obj);
				break;

			case MSG_HIDE_INPUT:
				activity.inputHelper.hideInput();
				activity.setSlidingEnabled(true);
				break;

			case MSG_INSERT_COMMENT:
				activity.insertComment((PhotoCommentInfo) msg.obj);
				break;

			case MSG_REMOVE_COMMENT:
				// arg1 carries the adapter position of the removed comment.
				activity.removeCommentAt(msg.arg1, (PhotoCommentInfo) msg.obj);
				break;

			default:
				break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.fx_photo_comment_list_activity);

		initViews();
		handler = new CommentHandler(this);
		userId = getIntent().getLongExtra("UserId", -1);
		photoId = getIntent().getIntExtra("PhotoId", -1);
		photoIndex = getIntent().getIntExtra("PhotoIndex", -1);
		presenter = new PhotoCommentLoader(this, handler, userId, photoId,
				photoIndex);
		// Starts the first load; the loading view set at the end of initViews stays up until a
		// message arrives.
		presenter.refresh();

		inputHelper = new PhotoMessageHelper(this, inputRootLayout, handler);
	}

	@Override
	protected void onDestroy() {
		presenter.hideDialog();
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (inputHelper != null)
			inputHelper.hideInput();

		super.onBackPressed();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	private void initViews() {
		pullToRefreshLayout = (PtrFrameLayout) findView(R.id.fx_common_pulltorefresh_layout);
		loadingLayout = findView(R.id.fx_common_loading_layout);
		refreshLayout = findView(R.id.fx_common_refresh_layout);
		inputRootLayout = findView(R.id.input_root_layout);

		ImageView img = (ImageView) findView(refreshLayout,
				R.id.fx_common_refresh_img);
		img.setImageResource(R.drawable.fx_ic_xiaomai_empty_10);

		adapter = new PhotoCommentListAdapter(this);

		// 设置评论列表
		ListView listView = (ListView) findView(R.id.list_view);
		listView.setAdapter(adapter);

		// A resistance of 1.7 makes the header move less than the finger; the header stays visible
		// until stopRefresh calls refreshComplete.
		pullToRefreshLayout.setResistance(1.7f);
		pullToRefreshLayout.setKeepHeaderWhenRefresh(true);

		// 下拉刷新处理
		pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Calls reload for every pull; the header stays up until a handler message reaches
				// stopRefresh.
				presenter.reload();
			}
		});

		// 列表滚动事件处理
		listView.setOnScrollListener(new OnScrollListener() {
			private boolean shouldLoadMore;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& shouldLoadMore) {
					presenter.loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible row is within one of the end, e.g. total 20, first
				// 15, visible 4 gives 19 >= 19. An empty list never asks for more, and loadMore
				// fires only once scrolling goes idle.
				shouldLoadMore = totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});

		// 列表点击
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				replyToComment(position);
			}
		});

		// 列表长按点击
		adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so it is not followed by a click and no
				// reply input opens.
				selectComment(position);
				return true;
			}
		});

		// 软键盘弹出监听器
		ResizeLayout resizeLayout = (ResizeLayout) findView(R.id.resizelayout);
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int x, int y) {
				// Every resize goes to the input helper before the check below, so it can update
				// the input layout first.
				inputHelper.onResize(x, y);
				if (!inputRootLayout.isShown() && x == -2)
					setSlidingEnabled(true);
			}
		});

		// 加入发表评论按钮
		addTopRightButton();

		// All three states toggle the same three views; this one is left in place until the loader
		// reports back.
		showLoadingState();
	}

	private void addTopRightButton() {
		View rightView = getLayoutInflater().inflate(
				R.layout.fx_photo_comment_list_top_right_layout, null);
		rightView.setOnClickListener(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// A 10dp right margin is converted to pixels for the current screen density.
		layoutParams.rightMargin = DisplayUtils.dip2px(this, 10f);
		layoutParams.gravity = Gravity.CENTER;
		setTopRightView(rightView, layoutParams);
	}

	private void showLoadingState() {
		pullToRefreshLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
	}

	private void showListState() {
		pullToRefreshLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
	}

	private void setRefreshText(String text) {
		TextView tv = (TextView) findView(refreshLayout,
				R.id.fx_common_refresh_text);
		tv.setText(text);
	}

	private void showContentState() {
		pullToRefreshLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
	}

	private void stopRefresh() {
		if (pullToRefreshLayout != null)
			pullToRefreshLayout.refreshComplete();
	}

	private void showEmptyState() {
		pullToRefreshLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		setRefreshText("暂无评论哦~");
		// The listener is replaced on each call; tapping the placeholder goes back to loading and
		// asks for a fresh reload.
		refreshLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingState();
				presenter.reload();
			}
		});
	}

	/**
	 * Picks the state from the adapter's data rather than from a message, so set, append, insert
	 * and remove all end in a matching view; removing the last comment shows the placeholder.
	 */
	public void reFreshView() {
		List<PhotoCommentInfo> data = adapter.getData();
		if (data.isEmpty())
			showEmptyState();
		else
			showContentState();
	}

	private void removeCommentAt(int position, PhotoCommentInfo info) {
		adapter.removeItem(position);
		adapter.notifyDataSetChanged();
		reFreshView();
	}

	private void insertComment(PhotoCommentInfo comment) {
		// Closes the input first, then puts the new comment at index 0 so it appears at the top.
		inputHelper.hideInput();
		setSlidingEnabled(true);
		adapter.insertItem(0, comment);
		reFreshView();
	}

	private void setComments(List<PhotoCommentInfo> set) {
		if (adapter != null && set != null)
			adapter.setData(set);
		reFreshView();
	}

	private void appendComments(List<PhotoCommentInfo> data) {
		if (adapter != null && data != null)
			adapter.addData(data);
		reFreshView();
	}

	private void selectComment(int position) {
		if (userId != UserInfoManager.getUserId()) {
			// the comparison result is not used; a long press only remembers the comment
			int ownerState = userId < -1 ? -1 : (userId == -1 ? 0 : 1);
		}
		// A long press only remembers the comment; it opens no input.
		replyTarget = adapter.getItem(position);
	}

	private void replyToComment(int position) {
		replyTarget = adapter.getItem(position);
		// The hint is built from the target's nickName, e.g. nickname "Amy" gives "回复Amy:".
		String hint = String.format("回复%s:", replyTarget.nickName);
		inputHelper.setReplyHint(hint);
		setSlidingEnabled(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_comment_btn) {
			// Clearing the target makes the next send a top-level comment instead of a reply.
			replyTarget = null;
			inputHelper.showInput();
			setSlidingEnabled(false);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The input helper gets the back key first so it can close the input; sliding is
			// re-enabled once the input root is hidden, and the key is consumed only if the helper
			// handled it.
			boolean backHandled = inputHelper.handleBackKey();
			if (!inputRootLayout.isShown())
				setSlidingEnabled(true);

			if (backHandled)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
