/*
 * Runs the circle-creation flow in one activity, swapping the content area between a creation
 * form, an invite web page and an edit form. On start it asks CommunityMemberLogic for the
 * application matching applyId. onLogicCallback then picks the step from the returned BlockApply:
 * an approved application opens the circle and closes, one with a nonzero apply id shows the
 * invite page, and anything else shows the form. Fragments report back through TextCount events,
 * and isCreating decides whether leaving first asks to discard input.
 */
package com.zaltatro.moe.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.analytics.ListTracker2;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.community.entity.BlockApply;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.event.TextCount;
import com.zaltatro.moe.community.logic.CommunityMemberLogic;
import com.zaltatro.moe.h5.H5Entity;
import com.zaltatro.moe.h5.H5Fragment;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.vivo.push.R;

import java.util.ArrayList;

public class CreatePlateActivity extends SingBaseCompatActivity {

	private TextView revokeView;
	private ArrayList<Part> parts = new ArrayList<>();
	private ConfirmDialog revokeDialog, discardDialog;
	/**
	 * Defaults to 0 when the intent has no "apply_id"; only values above 0 let an approved
	 * application jump straight to its circle.
	 */
	private int applyId;
	private EmptyTipsHelper pageLoader;
	private BlockApply blockApply;
	private CreatePlateFragmentStep1 createStep1Fragment;
	/**
	 * Set true only by showCreateStep, which also assigns createStep1Fragment, and cleared by the
	 * invite, edit and event steps, so the back handlers can call hasInput without a null check.
	 */
	private boolean isCreating = false;
	private H5Fragment inviteFragment;

	@Override
	protected BaseLogic creatLogic() {
		return newLogic();
	}

	protected CommunityMemberLogic newLogic() {
		return new CommunityMemberLogic(TAG, CreatePlateActivity.this);
	}

	@Override
	protected void getCreateData(Intent intent) {
		parts = (ArrayList<Part>) intent.getSerializableExtra("parts");
		applyId = intent.getIntExtra("apply_id", 0);
		if (parts != null) {
			// Drops parts whose group id parses to a negative number (a non-numeric id makes
			// parseInt throw); they are collected first because removing inside the for-each loop
			// would throw ConcurrentModificationException.
			ArrayList<Part> remove = new ArrayList<>();
			for (Part part : parts) {
				if (Integer.parseInt(part.getGroup_id()) < 0) remove.add(part);
			}
			parts.removeAll(remove);
		}
	}

	@Override
	protected int createContetntView() {
		return com.zaltatro.moe.R.layout.activity_community_create;
	}

	@Override
	protected void initClass() {
		ListTracker2.reportListCategoryClick("0");
	}

	@Override
	protected void findViews() {
		titleText = (TextView) findViewById(com.zaltatro.moe.R.id.titlebartext);
		backButton = (ImageView) findViewById(com.zaltatro.moe.R.id.titlebar_left_btn);
		revokeView = (TextView) findViewById(com.zaltatro.moe.R.id.titlebar_right_btn);
		pageLoader = new EmptyTipsHelper(getDelegate(), new EmptyTipsHelper.OnRetryListener() {

			@Override
			public void requestData() {
				beginAction();
			}
		});
	}

	@Override
	protected void initViews() {
		titleText.setText("创建圈子");
		revokeView.setText("撤回");
		revokeView.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks before closing only while the creation form is showing and has input; the
				// dialog is built once and reused, with the same rule as onBackPressed.
				if (isCreating && createStep1Fragment.hasInput()) {
					if (discardDialog == null) {
						discardDialog = new ConfirmDialog(CreatePlateActivity.this).setMessage("是否放弃已填内容 ?").setConfirmText("确定").setCancelText("取消")
								.setConfirmListener(new ConfirmDialog.ConfirmListener() {
									@Override
									public void onConfirm() {
										finish();
									}
								});
					}
					discardDialog.show();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected boolean setIsFragment() {
		return false;
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	/**
	 * The result comes back through onLogicCallback as status 4, or as one of the error statuses.
	 */
	@Override
	protected void beginAction() {
		((CommunityMemberLogic) logic).fetchBlockApply(applyId);
	}

	@Override
	protected void addListeners() {
		revokeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no loaded application or an apply id of 0 there is nothing to withdraw, so
				// the button just closes the page.
				if (blockApply == null || blockApply.getApply_id() == 0) {
					finish();
				} else {
					// Built once, but the listener reads the blockApply field when confirmed, so
					// it always withdraws the most recently fetched apply id; success returns as
					// status 8.
					if (revokeDialog == null) {
						revokeDialog = new ConfirmDialog(CreatePlateActivity.this).setMessage("你确定要撤回本次圈子的创建申请吗?")
								.setConfirmText("确定").setCancelText("取消").setConfirmListener(new ConfirmDialog.ConfirmListener() {
									@Override
									public void onConfirm() {
										((CommunityMemberLogic) logic).unblockUser(blockApply.getApply_id());
									}
								});
					}
					revokeDialog.show();
				}
			}
		});

	}

	@Override
	public void onLogicCallback(UIGeter uiGeter, int status) {
		switch (status) {
		case 4:
			blockApply = (BlockApply) uiGeter.getReturnObject();
			// Example: applyId 12 with a returned status of 4 opens that block's circle and
			// finishes; applyId 0 with a nonzero returned apply id shows the invite page; a null
			// result or apply id 0 shows the creation form.
			if (applyId > 0 && blockApply != null && blockApply.getStatus() == 4) {
				showToast("该圈子已通过审核,来圈子看看吧!");
				// 跳转到圈子
				AppNavigator.openCircleInfoList(this, "", blockApply.getBlock_id(), "", this);
				finish();
			} else if (blockApply != null && blockApply.getApply_id() != 0) {
				blockApply.getStatus();
				showInviteStep();
			} else {
				showCreateStep();
			}
			break;
		// 32501 and 32504 show the server's message in the empty-tips view and 32502 its
		// network-error state; retrying there calls beginAction again.
		case 32501:
		case 32504:
			pageLoader.showError(uiGeter.getMessage());
			break;
		case 32502:
			pageLoader.showNetError();
			break;
		case 8:
			showToast("撤回成功");
			showCreateStep();
			break;
		case 9:
			showToast(uiGeter.getMessage());
			break;
		default:
			break;
		}
	}

	/**
	 * 没有申请过，进入创建界面
	 */
	private void showCreateStep() {
		// Unchecks every part so the new form starts with none selected, and removes any earlier
		// form found by the "createStep1" tag before adding the new one under that tag.
		isCreating = true;
		if (null != parts) for (int i = 0; i < parts.size(); i++)
			parts.get(i).setCheck(false);
		revokeView.setVisibility(View.GONE);
		titleText.setText("创建圈子");
		createStep1Fragment = new CreatePlateFragmentStep1();
		Bundle bundle = new Bundle();
		bundle.putSerializable("parts", parts);
		createStep1Fragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		Fragment createStep1Fra = fm.findFragmentByTag("createStep1");
		if (createStep1Fra != null) {
			fm.beginTransaction().remove(createStep1Fra).commitAllowingStateLoss();
		}
		fm.beginTransaction().replace(R.id.content, createStep1Fragment, "createStep1").commitAllowingStateLoss();
	}

	/**
	 * 生成申请单后，进入邀请页面
	 */
	private void showInviteStep() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment createStep1Fra = fm.findFragmentByTag("createStep1");
		if (createStep1Fra != null) {
			fm.beginTransaction().remove(createStep1Fra).commitAllowingStateLoss();
		}
		hideKeyboard(CreatePlateActivity.this);
		isCreating = false;
		revokeView.setVisibility(View.VISIBLE);
		titleText.setText("邀请好友");
		inviteFragment = new H5Fragment();
		H5Entity h5; 
		// The invite page URL is INVITE_URL formatted with the apply id, and the cover image
		// serves as both the entry image and the share image.
		h5 = new H5Entity<>("-1", "邀请好友", String.format(AppConstants.INVITE_URL, blockApply.getApply_id()),
				blockApply.getImg_url(), -1L, null);
		h5.setFromType("FROM_TYPE_CREATE_PLATE");
		h5.setShareImageUrl(blockApply.getImg_url());
		Bundle bundle = new Bundle();
		bundle.putSerializable("topic", h5);
		inviteFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, inviteFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * 补填信息
	 */
	private void showEditStep() {
		// Reached only through a TextCount event with count 2; passes the part list and the
		// current application so the edit fragment can pre-fill its fields.
		isCreating = false;
		revokeView.setVisibility(View.VISIBLE);
		titleText.setText("修改资料");
		CreatePlateFragmentNeedChange change = new CreatePlateFragmentNeedChange();
		Bundle bundle = new Bundle();
		bundle.putSerializable("parts", parts);
		bundle.putSerializable("apply", blockApply);
		change.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, change).commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 201) {
			if (inviteFragment != null) {
				inviteFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onEventMainThread(TextCount event) {
		// count 0 retitles the page with event.text. count 1, which the edit fragment posts after
		// a successful resubmit, refetches the application so status 4 chooses the next step.
		// count 2 opens the edit form.
		switch (event.count) {
		case 0:
			titleText.setText(event.text);
			break;
		case 1:
			isCreating = false;
			revokeView.setVisibility(View.VISIBLE);
			((CommunityMemberLogic) logic).fetchBlockApply(applyId);
			break;
		case 2:
			showEditStep();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isCreating && createStep1Fragment.hasInput()) {
			if (discardDialog == null) {
				discardDialog = new ConfirmDialog(this).setMessage("是否放弃已填内容 ?").setConfirmText("确定").setCancelText("取消")
						.setConfirmListener(new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								finish();
							}
						});
			}
			discardDialog.show();
		} else {
			super.onBackPressed();
		}
	}
}
