/*
 * Shows a centered dialog that lets the user pick one of several accounts during login and reports
 * the chosen user id. loadAccounts parses the account JSON and may pick a preferred username at
 * once. Otherwise it requests profile data for all ids, merges any results into the entities and
 * calls showAccounts, which creates or reuses the dialog, fills the adapter and sizes the window.
 * The view and adapter are built once in createContentView and reused. The listener stays in a
 * field until dismiss clears it.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mobilelive.dialog.DialogDelegate;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：短视频多账号选择弹窗
 */
public class MultiAccountDialog extends DialogDelegate {
    //优先使用的用户名
    private String preferredUsername;
    /**
     * Built on the first createContentView call and returned by every later call.
     */
    private View dialogView;
    private MultiAccountAdapter adapter;
    private OnAccountSelectedListener listener;
    private MultiAccountUserProtocol accountProtocol;
    /**
     * Sizes converted from dp to pixels at construction; showAccounts uses them to size the window
     * and the list.
     */
    private int headerHeight = DisplayUtils.dip2px(getActivity(), 60f);
    private int itemHeight = DisplayUtils.dip2px(getActivity(), 70f);
    private int dialogWidth = DisplayUtils.dip2px(getActivity(), 275f);

    /**
     * Reuses the given dialog when it is not null, so callers can keep one instance and feed it
     * new account data; otherwise a new one is made.
     */
    public static MultiAccountDialog show(Activity context, MultiAccountDialog dialog, String accountInfo,
                                          OnAccountSelectedListener listener) {
        if (dialog == null) {
            dialog = new MultiAccountDialog(context);
        }
        dialog.loadAccounts(accountInfo, listener);
        return dialog;
    }

    /**
     * Sets preferredUsername on both new and reused dialogs, so a matching account is reported
     * without showing the list.
     */
    public static MultiAccountDialog showForUsername(Activity context, MultiAccountDialog dialog, String accountInfo,
                                                     String username, OnAccountSelectedListener listener) {
        if (dialog == null) {
            dialog = new MultiAccountDialog(context, username);
        }
        dialog.preferredUsername = username;
        dialog.loadAccounts(accountInfo, listener);
        return dialog;
    }

    /**
     * Clearing the listener first means a row tap after this point reports no selection.
     */
    public static void dismiss(MultiAccountDialog dialog) {
        if (dialog != null) {
            dialog.listener = null;
            dialog.onDestroy();
        }
    }

    public MultiAccountDialog(Activity context) {
        super(context);
    }

    public MultiAccountDialog(Activity context, String preferredUsername) {
        super(context);
        this.preferredUsername = preferredUsername;
    }

    @Override
    protected View createContentView() {
        if (dialogView == null) {
            dialogView = View.inflate(getActivity(), R.layout.sv_multi_account_dialog, null);

            ImageView close = (ImageView) dialogView.findViewById(R.id.sv_multi_account_dialog_close_image);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.sv_multi_account_dialog_list);
            // A single-column vertical grid gives each account a full row.
            FixGridLayoutManager fixLayoutManager = new FixGridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
            fixLayoutManager.setDebugTag("MultiAccountDialog");
            rv.setLayoutManager(fixLayoutManager);
            adapter = new MultiAccountAdapter();
            adapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
                @Override
                public void onItemClick(View view, int data) {
                    // The reported position is mapped back to its entity. The dialog is dismissed
                    // after any tap, even when no entity or listener is found.
                    SvKgMultiAccountEntity accountEntity = (SvKgMultiAccountEntity) adapter.getItem(data);
                    if (accountEntity != null && listener != null) {
                        listener.onAccountSelected(accountEntity.getUserid());
                    }
                    dismissDialog();
                }
            });
            rv.setAdapter(adapter);
        }

        return dialogView;
    }

    public void loadAccounts(String accountInfo, final OnAccountSelectedListener listener) {
        // Empty input shows a toast and returns without touching the listener or the dialog.
        if (TextUtils.isEmpty(accountInfo)) {
            ToastUtils.showToast(getActivity(), "登录失败");
            return;
        } else {
            try {
                // Accepts either an object that wraps the list under info_list or a bare array.
                // For a bare array the JSONObject constructor throws, the exception is caught, and
                // the original string is parsed as the list below.
                JSONObject jsonObject = new JSONObject(accountInfo);
                if (!jsonObject.isNull("info_list")) {
                    accountInfo = jsonObject.optJSONArray("info_list").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final List<SvKgMultiAccountEntity> accounts = JsonUtils.fromJson(accountInfo,
                new TypeToken<List<SvKgMultiAccountEntity>>() {
                }.getType());

        // Returns before storing the listener, so an unparsable or empty list leaves the earlier
        // listener in place.
        if (accounts == null || accounts.isEmpty()) {
            ToastUtils.showToast(getActivity(), "登录失败");
            return;
        }

        this.listener = listener;

        //预设的 username 直接自动登录
        if (!TextUtils.isEmpty(preferredUsername)) {
            for (SvKgMultiAccountEntity entity : accounts) {
                if (TextUtils.equals(entity.getUsername(), preferredUsername)) {
                    if (listener != null) {
                        listener.onAccountSelected(entity.getUserid());
                        return;
                    }
                }
            }
        }
        //拉取用户信息，包括头像、昵称、等级信息
        StringBuilder kugouIds = new StringBuilder();
        // Joins the ids with commas; for example, ids 11 and 22 give "11,22".
        for (SvKgMultiAccountEntity entity : accounts) {
            if (kugouIds.length() > 0) {
                kugouIds.append(",");
            }
            kugouIds.append(entity.getUserid());
        }
        // Created once and reused by later loads.
        if (accountProtocol == null) {
            accountProtocol = new MultiAccountUserProtocol(mActivity);
        }
        accountProtocol.loadCache(kugouIds.toString(),
                new FxProtocolClient.ListHandler<SvFxMultiAccountEntity>() {
                    @Override
                    public void onSuccess(List<SvFxMultiAccountEntity> fxEntityList) {
                        // Each callback first checks that the host is still valid and drops the
                        // result otherwise.
                        if (isHostInvalid()) {
                            return;
                        }
                        if (fxEntityList != null && !fxEntityList.isEmpty()) {
                            // Each profile is attached to the first account with the same id.
                            // Profiles with no matching id are ignored, and accounts without one
                            // keep their own picture and nickname.
                            for (SvFxMultiAccountEntity entityFx : fxEntityList) {
                                for (SvKgMultiAccountEntity entityKg : accounts) {
                                    if (entityFx.getKugouId() == entityKg.getUserid()) {
                                        entityKg.setFxMultiAccountEntity(entityFx);
                                        break;
                                    }
                                }
                            }
                        }
                        showAccounts(accounts);
                    }

                    @Override
                    public void onNetworkError() {
                        if (isHostInvalid()) {
                            return;
                        }
                        // A network error or a failure still shows the list, only without profile
                        // data.
                        showAccounts(accounts);
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        if (isHostInvalid()) {
                            return;
                        }
                        showAccounts(accounts);
                    }
                });
    }

    private void showAccounts(List<SvKgMultiAccountEntity> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        // The inherited dialog is created once, centered, on the first show.
        if (dialog == null) {
            dialog = showDialogAt(0, 0, Gravity.CENTER, true, false);
        }
        if (adapter != null) {
            adapter.setData(accounts);
        }

        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = dialogWidth;
                // The height counts at most five rows. With 3 accounts it is 60 + 3×70 + 22.5 =
                // 292.5 dp, and with 8 accounts it stops at 60 + 5×70 + 22.5 = 432.5 dp, each
                // converted to pixels.
                float estimateHeight = headerHeight + Math.min(accounts.size(), 5) * itemHeight + DisplayUtils.dip2px(getActivity(), 22.5f);
                // The estimate is set as the content view's own height, and the window wraps its
                // content so that it follows that height.
                createContentView().getLayoutParams().height = (int) estimateHeight;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
                // Taps outside the dialog do not close it.
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
            StatisticsReporter.onEvent("dk_login_many_login_show");
        }
    }

    /**
     * Receives the id of the chosen account, either from a row tap or from the preferred-username
     * match.
     */
    public interface OnAccountSelectedListener {

        void onAccountSelected(long userId);
    }
}
