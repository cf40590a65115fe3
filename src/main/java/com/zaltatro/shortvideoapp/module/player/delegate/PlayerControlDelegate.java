/*
 * Drives the player overlay's close button, preview button, review-status label and owner-only
 * operation view, which opens a delete popup and then a confirm dialog. attachView looks up the
 * views and must run first, because updateOpus returns early until viewAttached is true. After
 * that, each updateOpus call sets the visibility of these views for the given opus. Clicks are
 * routed through onClick. A confirmed delete posts a PlayerRestartEvent and then dispatches host
 * event 113, carrying a JSON list that holds one OpusDel.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.helper.PreferenceHelper;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.event.OpusStatusEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayerRestartEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusDel;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理关闭按钮、审核状态和作品删除操作
 * 
 */
public class PlayerControlDelegate extends BasePlayerDelegate 
	implements View.OnClickListener{
	/**
	 * Source of the PlayerController service and of event dispatch; the close and delete paths
	 * both call into it.
	 */
	private ComponentHost host;
	private PlayerController playerController;
	private TextView statusText;
	private View closeButton;
	private View userOperationView;
    private View musicStylePlayer;
	
	private View deleteLayout;
	
	/**
	 * Set as the last step of attachView; until then updateOpus skips all view work, so the view
	 * fields are never touched while still null.
	 */
	private boolean viewAttached;

	/**
	 * getService is called on host right away, so host must be non-null when the delegate is
	 * built; playerController is resolved once here and reused.
	 */
	public PlayerControlDelegate(Activity activity, ComponentHost host) {
		super(activity);
		this.host = host;
		this.playerController = host.getService(PlayerController.class);
	}

	@Override
	public void attachView(View mPlayerView) {
		super.attachView(mPlayerView);
		statusText = (TextView) mPlayerView.findViewById(R.id.fx_sv_player_status);
        musicStylePlayer = mPlayerView.findViewById(R.id.fx_show_music_style_player);

		// The close button is shown and clickable only when the controller reports a play-list
		// origin; otherwise it is GONE and gets no listener.
		boolean e = playerController.isFromPlayList();
		closeButton = mPlayerView.findViewById(R.id.fx_svp_close_iv);
		if (e) {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(this);
		} else {
			closeButton.setVisibility(View.GONE);
		}

		userOperationView = mPlayerView
				.findViewById(R.id.fx_user_operation);
		viewAttached = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		boolean showing = isShowing;
	}

	@Override
	public void updateOpus(OpusInfo opusInfo, boolean fromCache, boolean load) {
		// Everything below reads the inherited opusInfo field, which the preview click and the
		// delete confirmation also use later.
		super.updateOpus(opusInfo, fromCache, load);
		if (!viewAttached) {
			return;
		}
		
		// The preview button shows only when listen_play_preview exists and its is_preview is 1.
		// Otherwise it is set INVISIBLE rather than GONE, so it keeps its layout space.
		if(this.opusInfo.listen_play_preview != null && this.opusInfo.listen_play_preview.is_preview == 1){
            musicStylePlayer.setVisibility(View.VISIBLE);
            musicStylePlayer.setOnClickListener(PlayerControlDelegate.this);
		}else{
            musicStylePlayer.setVisibility(View.INVISIBLE);
		}
		
		// Status 0 shows the rejection label, and statuses 1 and 2 hide it. Any other value leaves
		// the label as the previous opus left it.
		if (opusInfo.getStatus() == 0) {// 如果审核不通过，则显示审核不通过
			statusText.setText("审核不通过");
			statusText.setVisibility(View.VISIBLE);
		} else if (opusInfo.getStatus() == 2) {
			statusText.setVisibility(View.GONE);
		} else if (opusInfo.getStatus() == 1) {
			statusText.setVisibility(View.GONE);
		}

		int ft = playerController.getFrom();

		// The operation view is shown only when the origin is 115 or 126 and the opus owner's id
		// equals the current user's id. For example, origin 115 with another user's opus leaves it
		// INVISIBLE.
		if (ft == 115
				|| ft == 126) {
			if (opusInfo.getKugou_id() == UserInfoManager
					.getKugouId()) {
				userOperationView.setVisibility(View.VISIBLE);
				userOperationView.setOnClickListener(this);
			} else {
				userOperationView.setVisibility(View.INVISIBLE);
			}
		}else{
			userOperationView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fx_svp_close_iv) {
			// The preference defaults to true, and nothing here writes it, so host event 111 is
			// sent until the flag is stored as false elsewhere.
			if (PreferenceHelper.getBoolean("is_first_exit_short_video", true)) {
				host.onEvent(111, null);
			} else {
				// The player is released before the host is told to close, or before the activity
				// is finished when there is no host.
				playerController.release();
				playerController.getStartPosition();
				if(host != null){
					host.getFacadeHolder().dispatchEvent(101, null);
				}else{
					getActivity().finish();
				}
			}
		} else if (id == R.id.fx_user_operation) {
			showDeleteMenu();
        }else if(id == R.id.fx_show_music_style_player){
            // Posts an OpusStatusEvent carrying true and the current opus, then records the
            // preview click statistic.
            EventBus.getDefault().post(new OpusStatusEvent(true, opusInfo));
            StatisticsReporter.onEvent("dk_kugou_preview_btn_click");
		}
	}

	/**
	 * The popup content is inflated once and reused, but each call builds a new 92×37 dp
	 * SafePopupWindow anchored under userOperationView. Being focusable and outside-touchable, it
	 * closes when the user taps outside it. A failure in showAsDropDown is only printed, and the
	 * click listener is still attached afterwards.
	 */
	private void showDeleteMenu() {
		if (deleteLayout == null) {
			deleteLayout = mActivity.getLayoutInflater().inflate(
					R.layout.fx_sv_player_video_delete_layout, null);
		}
		int width = DisplayUtils.dip2px(mActivity, 92);
		int height = DisplayUtils.dip2px(mActivity, 37);
		final PopupWindow popup = new SafePopupWindow(deleteLayout, width,
				height);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.update();
		try {
			popup.showAsDropDown(userOperationView, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is replaced on every call, so it captures and dismisses the popup that was
		// just shown.
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
				popup.dismiss();
			}
		});
	}

	/**
	 * Builds the confirm dialog from three string resources; the negative button only dismisses
	 * it.
	 */
	public void confirmDelete() {
		String content = mActivity.getResources().getString(
				R.string.sv_video_delete_confirm_tip);
		String ok = mActivity.getResources().getString(
				R.string.sv_video_delete);
		String no = mActivity.getResources().getString(
				R.string.fx_common_cancel);

		DialogUtils.showConfirmDialogOptions(mActivity, null, content, ok, no,
				false, true, new DialogUtils.ButtonListener() {
					@Override
					public void onPositive(DialogInterface dlg) {
						// The payload is a JSON array holding one OpusDel of type 1 with the
						// current opus id. The restart event is posted before the host dispatch.
						// The bundle carries both the JSON string and the raw id.
						List<OpusDel> idList = new ArrayList<OpusDel>();
						OpusDel od = new OpusDel();
						od.type = 1;
						od.id = opusInfo.id;
						idList.add(od);
						String s = JsonUtils.toJson(idList);
						EventBus.getDefault().post(new PlayerRestartEvent());

						Bundle b = new Bundle();
						b.putString("extra_key_string", s);
						b.putString("extra_key_string2", opusInfo.id);
						host.getFacadeHolder().dispatchEvent(
								113, b);
                        dlg.dismiss();
					}

					@Override
					public void onNegative(DialogInterface dlg) {
						dlg.dismiss();
					}
				});
	}

}
