/*
 * Shows one community's description, an unfollow button and two four-column grids of big and small
 * administrators, and lets the current user unfollow, open the editor, or give up or remove an
 * admin role. newInstance packs the entity, manager list, seat limits and texts into arguments,
 * and initData reads the same keys back. addListeners sorts the manager list into the two grids
 * and sets userRole. Grid taps arrive in itemCallBack, which asks for confirmation and calls
 * HotRankLogic.removeManager; the result comes back to onLogicCallback as serial 2 and is removed
 * from the matching list. Unfollowing goes through ForumRequest and the callback field, which
 * posts the updated entity on EventBus.
 */
package com.zaltatro.moe.community.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.ItemListener;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.CommunityMoreFuncTracker;
import com.zaltatro.moe.common.request.ForumRequest;
import com.zaltatro.moe.common.view.CarePlateView;
import com.zaltatro.moe.community.adapter.CommunityIntroduceAdapter;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.entity.CommunityManageEntity;
import com.zaltatro.moe.community.logic.HotRankLogic;
import com.zaltatro.moe.community.ui.CommunityEditActivity;
import com.zaltatro.moe.community.ui.CommunityIntroduceActivity;
import com.zaltatro.moe.community.ui.CreateWallListActivity;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.SpaceItemDecoration;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.zoom.ZoomLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommunityIntroduceFragment extends SingBaseSupportFragment implements ItemListener, ZoomLayout.ZoomCallback {

	private RecyclerView bigBossRec, smallBossRec;
	private BoldTextView bigBossTv, smallBossTv;
	private CarePlateView careView;
	private TextView descriptionTv;
	private View communityListView;
	private LinearLayout blackHouseLayout;
	private ImageView editIcon;

	/**
	 * Community shown by this fragment; onEventMainThread replaces it, and the unfollow callback
	 * changes its is_attend in place.
	 */
	private CmyInfoListDetailEntity entity;
	private ArrayList<CommunityManageEntity> manageList;
	private ArrayList<MoeUserEntity> bigBossList, smallBossList;
	/**
	 * Seat limits, shown as the denominators in the grid titles and passed to each grid's adapter.
	 */
	private int smallBossMax, bigBossMax;
	private String smallText, bigText;
	// 0: no admin role, 1: big admin, 2: small admin
	private int userRole = 0;

	/**
	 * Each confirmation creates a new dialog and overwrites this field.
	 */
	private ConfirmDialog confirmDialog;
	/**
	 * Null whenever no loading dialog is alive, because its dismiss listener and
	 * dismissLoadingDialog both clear it, so showLoadingDialog then builds a fresh one.
	 */
	private LoadingDialog2 loadingDialog;

	@Override
	protected BaseLogic createLogic() { return createPresenter(); }

	/**
	 * The argument keys here must match the ones initData reads; maxBig is stored under key_b_max
	 * and read into bigBossMax.
	 */
	public static CommunityIntroduceFragment newInstance(
			CmyInfoListDetailEntity entity,
			ArrayList<CommunityManageEntity> list,
			int maxBig,
			int maxSmall,
			String smalltext,
			String bigtext)
	{
		CommunityIntroduceFragment fragment = new CommunityIntroduceFragment();
		Bundle args = new Bundle();
		args.putSerializable("key_entity", entity);
		args.putInt("key_b_max", maxBig);
		args.putInt("key_s_max", maxSmall);
		args.putString("key_small_txt", smalltext);
		args.putString("key_big_txt", bigtext);
		args.putParcelableArrayList("key_list", list);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing a null parent means the root's layout params are not resolved against the
		// container.
		return inflater.inflate(R.layout.fragment_community_introduce, null);
	}

	protected HotRankLogic createPresenter() { return new HotRankLogic(this.tag, this); }

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The Bundle is used without a null check, so it must be present and hold the keys written
		// by newInstance.
		entity = (CmyInfoListDetailEntity) savedInstanceState.getSerializable("key_entity");
		manageList = savedInstanceState.getParcelableArrayList("key_list");
		smallBossMax = savedInstanceState.getInt("key_s_max");
		bigBossMax = savedInstanceState.getInt("key_b_max");
		smallText = savedInstanceState.getString("key_small_txt");
		bigText = savedInstanceState.getString("key_big_txt");

		// After finishing the activity the method still returns normally; the later steps that use
		// entity and manageList check them for null.
		if (entity == null || manageList == null) {
			showToast("参数错误");
			getActivity().finish();
		}
	}

	@Override
	protected void initViews() {
		// addListeners appends to these lists, so they must exist before it runs.
		bigBossList = new ArrayList<>();
		smallBossList = new ArrayList<>();
	}

	@Override
	protected void bindViews(View view) {
		descriptionTv = view.findViewById(R.id.commuunityTv);
		bigBossTv = view.findViewById(R.id.bigBossTv);
		bigBossRec = view.findViewById(R.id.bigBossRec);
		smallBossTv = view.findViewById(R.id.smallBossTv);
		smallBossRec = view.findViewById(R.id.smallBossRec);
		blackHouseLayout = view.findViewById(R.id.black_house_layout);
		communityListView = view.findViewById(R.id.commuunityListTv);
		editIcon = view.findViewById(R.id.editIv);
		careView = view.findViewById(R.id.care_tv);
	}

	@Override
	protected void addListeners() {
		if (entity != null) {

			// An is_attend of 1 means the user follows the community, so the button offers
			// unfollowing; for any other value it is hidden, and there is no follow action here.
			if (entity.getIs_attend() == 1) {
				careView.setVisibility(View.VISIBLE);
				careView.updateText(true, "取消关注");
				careView.setBackground(getResources().getDrawable(R.drawable.b_shape_circle_t1));
				careView.setTextColor(getResources().getColor(R.color.b_color_t4));
			} else {
				careView.setVisibility(View.GONE);
			}

			descriptionTv.setText(entity.getDescription());
			// The link to CreateWallListActivity appears only for a positive apply_id, which
			// clickListener then passes on.
			if (entity.getApply_id() > 0L) {
				communityListView.setVisibility(View.VISIBLE);
				communityListView.setOnClickListener(clickListener);
			} else {
				communityListView.setVisibility(View.GONE);
			}

			if (manageList != null) {
				String userId = MoeUserDao.getUserID();
				// Type 1 entries go to the big grid and type 2 to the small grid; other types are
				// dropped. Type 1 sets userRole to 1 unconditionally, and type 2 sets it to 2 only
				// when it is not already 1, so big admin wins whatever the order: for [type 2 me,
				// type 1 me] the role goes 0, 2, 1.
				for (int i = 0; i < manageList.size(); i++) {
					CommunityManageEntity bean = manageList.get(i);
					if (bean.type == 1) {
						if (TextUtils.equals(bean.user.getUserId(), userId)) {
							userRole = 1;
							editIcon.setVisibility(View.VISIBLE);
						}
						bigBossList.add(bean.user);
					} else if (bean.type == 2) {
						smallBossList.add(bean.user);
						if (TextUtils.equals(bean.user.getUserId(), userId) && userRole != 1)
							userRole = 2;
					}
				}

				// With 3 big admins and bigBossMax 5, the title reads 大版主（3/5）.
				updateBossTitles();

				// The last argument, 1 or 2, tells the adapter which grid it serves; the same
				// numbers come back as the view types in itemCallBack.
				setupRecyclerView(bigBossRec, bigBossList, bigBossMax, entity.getId(), 1);
				setupRecyclerView(smallBossRec, smallBossList, smallBossMax, entity.getId(), 2);
			}
		}
	}

	/**
	 * Called after the grids are built and again after each removal, so the counts track the list
	 * sizes.
	 */
	private void updateBossTitles() {
		bigBossTv.setText(String.format("大版主（%s/%s）", bigBossList.size(), bigBossMax));
		smallBossTv.setText(String.format("小版主（%s/%s）", smallBossList.size(), smallBossMax));
	}

	@Override
	protected void beginAction() {
		blackHouseLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				CommunityMoreFuncTracker.reportCircleBlackplace();
				// The blocked-users page URL is built by putting the community id into
				// AppConstants.CIRCLE_BLOCKED_URL.
				H5Activity.startActivity(v.getContext(),String.format(AppConstants.CIRCLE_BLOCKED_URL,entity.getId()),"小黑屋",true);
			}
		});

		editIcon.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				Intent intent = new Intent(getActivity(), CommunityEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_entity", entity);
				intent.putExtras(bundle);
				// By the platform's rules, a negative request code means no result is delivered
				// back to this fragment.
				startActivityForResult(intent, -1);
			}
		});

		careView.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				confirmDialog = new ConfirmDialog(getActivity());
				confirmDialog.setMessage("确定取消关注？");
				confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						showLoadingDialog();
						CommunityMoreFuncTracker.reportCommentBlankClick();
						// The loading dialog shown just before is closed in both branches of
						// callback.
						ForumRequest.create().sendSimpleAction(entity.getId(), tag, callback);
					}
				});
				confirmDialog.show();
			}
		});
	}

	private void setupRecyclerView(RecyclerView recyclerView, ArrayList<MoeUserEntity> bossList, int maxnum, String cmyid, int flag) {
		// The layout manager refuses vertical scrolling and nested scrolling is off, so each grid
		// takes its full height inside the outer scrolling layout.
		int spanCount = 4;
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setHasFixedSize(true);
		GridLayoutManager mLayoutManage = new GridLayoutManager(getActivity(), spanCount) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		mLayoutManage.setSmoothScrollbarEnabled(true);
		mLayoutManage.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(mLayoutManage);
		// The adapter gets the same list object, so the removals in onLogicCallback followed by
		// notifyDataSetChanged show in the grid.
		CommunityIntroduceAdapter adapter = new CommunityIntroduceAdapter(getActivity(), bossList, tag, maxnum, cmyid, flag,smallText,bigText);
		recyclerView.setAdapter(adapter);
		// Each call adds one more decoration; addListeners calls this once per grid.
		recyclerView.addItemDecoration(new SpaceItemDecoration(0));
		adapter.setListener(this);
	}

	@Override
	public void onLogicCallback(UIGeter geter, int serialNumber) {
		// Serial 2 is the removeManager result: arg1 holds the grid flag and the return object the
		// removed user. The local entity hides the community field. remove drops the first element
		// equal to that user and leaves the list as it was if none matches.
		switch (serialNumber) {
			case 2: {
				int flag = geter.getArg1();
				MoeUserEntity entity = (MoeUserEntity) geter.getReturnObject();
				if (flag == 1) {
					if (bigBossList.size() > 0)
						bigBossList.remove(entity);
					bigBossRec.getAdapter().notifyDataSetChanged();
				} else if (flag == 2) {
					if (smallBossList.size() > 0)
						smallBossList.remove(entity);
					smallBossRec.getAdapter().notifyDataSetChanged();
				}

				removeSelfRole(entity);
				updateBossTitles();

				dismissLoadingDialog();
				if (!TextUtils.isEmpty(geter.getMessage()))
					showToast(geter.getMessage());
				break;
			}

			// These four serials only close the loading dialog and, on success, show the server
			// message.
			case 32501:
			case 32502:
			case 32503:
			case 32504: {
				dismissLoadingDialog();
				if (geter.isSuccess())
					showToast(geter.getMessage());
				break;
			}

		}
	}

	@Override
	public View getScrollableView() {
		// ZoomLayout gets the whole root view as its scrollable view.
		return getView();
	}

	/**
	 * onSuccess lowers the host activity's follower count only when the host is
	 * CommunityIntroduceActivity, then hides the unfollow button and sets is_attend to 0.
	 * onFailure just shows the error text.
	 */
	private ForumRequest.SimpleCallback callback = new ForumRequest.SimpleCallback() {
		@Override
		public void onSuccess(String msg) {
			dismissLoadingDialog();
			if (getActivity() != null) {
				if (getActivity() instanceof CommunityIntroduceActivity) {
					CommunityIntroduceActivity activity = (CommunityIntroduceActivity) getActivity();
					activity.subCareNum();
				}
			}

			careView.setVisibility(View.GONE);
			entity.setIs_attend(0);
			// The posted holder carries the changed entity with the number 2. If this fragment is
			// subscribed, its own onEventMainThread gets it too and only resets the description.
			EventBus.getDefault().post(new InfoDetailHolder(entity, 2));
		}

		@Override
		public void onFailure(String errorNo, String errorMsg) {
			dismissLoadingDialog();
			showToast(errorMsg);
		}
	};

	/**
	 * Attached only when apply_id is positive, so the id it sends is always greater than zero.
	 */
	private View.OnClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			CommunityMoreFuncTracker.reportSubmitCindex();
			Intent intent = new Intent(getActivity(), CreateWallListActivity.class);
			intent.putExtra("key_apply_id", entity.getApply_id());
			startActivity(intent);
		}
	};

	/**
	 * Runs only when the removed user is the current one: the role drops to 0 and the edit icon
	 * hides, so later grid taps do nothing.
	 */
	private void removeSelfRole(MoeUserEntity user) {
		String userId = MoeUserDao.getUserID();
		if (TextUtils.equals(user.getUserId(), userId)) {
			userRole = 0;
			editIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * The field is built lazily, and its dismiss listener clears it again, so each load after a
	 * dismissal gets a new dialog.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(getActivity());
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					loadingDialog = null;
				}
			});
		}
		if (loadingDialog != null && !loadingDialog.isShowing())
			loadingDialog.show();
	}

	/**
	 * Does nothing when no dialog is showing, so both the success path and the failure path can
	 * call it.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	@Override
	public void itemCallBack(TempletItemState state) {
		// View type 1 is a big admin cell and type 2 a small admin cell. Both confirmations send
		// the same type to removeManager.
		final MoeUserEntity user = (MoeUserEntity) state.getPayload();
		// A big admin can give up only their own big-admin seat and can remove any small admin. A
		// small admin can give up only their own seat, and role 0 gets no action.
		switch (state.getViewType()) {
			case 1: {
				if (userRole == 1) {
					if (TextUtils.equals(user.getUserId(), MoeUserDao.getUserID())) {
						confirmDialog = new ConfirmDialog(getActivity());
						confirmDialog.setMessage("确定放弃大版主身份？");
						confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								showLoadingDialog();
								((HotRankLogic) logic).removeManager(entity.getId(), 1, user);
							}
						});
						confirmDialog.show();
					}
				}
				break;
			}

			case 2: {
				if (userRole == 1) {
					confirmDialog = new ConfirmDialog(getActivity());
					confirmDialog.setMessage("确定移除Ta的小版主身份？");
					confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							showLoadingDialog();
							((HotRankLogic) logic).removeManager(entity.getId(), 2, user);
						}
					});
					confirmDialog.show();
				} else if (userRole == 2) {
					if (TextUtils.equals(user.getUserId(), MoeUserDao.getUserID())) {
						confirmDialog = new ConfirmDialog(getActivity());
						confirmDialog.setMessage("确定放弃小版主身份？");
						confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								showLoadingDialog();
								((HotRankLogic) logic).removeManager(entity.getId(), 2, user);
							}
						});
						confirmDialog.show();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onReady() {

	}

	/**
	 * Only the entity and its description text are refreshed; the grids and the unfollow button
	 * stay as they were.
	 */
	public void onEventMainThread(InfoDetailHolder holder) {
		entity = holder.detail;
		descriptionTv.setText(entity.getDescription());
	}
}
