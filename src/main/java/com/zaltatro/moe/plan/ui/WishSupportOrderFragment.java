/*
 * Reads the plan id, reward, user and share entity that newArguments packs, fills the header in
 * bindViews, and turns a tap on the pay button into an order request through a presenter built on
 * that first tap. The presenter answers through one of two showRewardSuccess overloads, an
 * OrderDetail for WeChat or an order string for Alipay, and each hands it to its payment SDK
 * wrapper. A success, or a pending Alipay result, leads to onPaid, which opens the pay result page
 * and closes this screen.
 */
package com.zaltatro.moe.plan.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.BaseCompatFragment;
import com.zaltatro.moe.base.ToastPresenter;
import com.zaltatro.moe.common.LoadingDialogController;
import com.zaltatro.moe.order.entity.OrderDetail;
import com.zaltatro.moe.order.entity.PaymentMethod;
import com.zaltatro.moe.pay.alipay.AlipayPayer;
import com.zaltatro.moe.pay.alipay.PayResult;
import com.zaltatro.moe.pay.wxpay.WxPayCallback;
import com.zaltatro.moe.pay.wxpay.WxPayer;
import com.zaltatro.moe.plan.entity.RewardEntity;
import com.zaltatro.moe.plan.entity.WishShareEntity;
import com.zaltatro.moe.plan.logic.WishRewardContract;
import com.zaltatro.moe.plan.logic.WishRewardPresenterImpl;
import com.zaltatro.moe.user.MoeUserEntity;

/**
 * Order page of a wish support: shows the chosen reward of the wish's owner, lets the user pick
 * Alipay or WeChat Pay, creates the order through WishRewardPresenterImpl, pays it with the
 * chosen SDK and then opens the pay result page.
 */
public class WishSupportOrderFragment extends BaseCompatFragment implements WishRewardContract.WishRewardView {

    /**
     * Keys shared by newArguments and initData; a change must be made on both sides.
     */
    private static final String KEY_PLAN_ID = "planId";
    private static final String KEY_REWARD = "reward";
    private static final String KEY_USER = "user";
    private static final String KEY_SHARE = "share";

    private String planId;
    private RewardEntity reward;
    private MoeUserEntity user;
    private WishShareEntity share;
    private WishRewardContract.WishRewardPresenter presenter;
    private RadioButton alipayButton;

    public static Bundle newArguments(String planId, RewardEntity reward, MoeUserEntity user, WishShareEntity share) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PLAN_ID, planId);
        bundle.putParcelable(KEY_REWARD, reward);
        bundle.putParcelable(KEY_USER, user);
        bundle.putParcelable(KEY_SHARE, share);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wish_support_order;
    }

    @Override
    protected void initData(Bundle bundle) {
        // Without arguments every field stays null: the header keeps the layout's text and pay
        // returns at once.
        if (bundle != null) {
            planId = bundle.getString(KEY_PLAN_ID);
            reward = bundle.getParcelable(KEY_REWARD);
            user = bundle.getParcelable(KEY_USER);
            share = bundle.getParcelable(KEY_SHARE);
        }
    }

    @Override
    protected void bindViews(View view) {
        // Kept for pay, where an unchecked Alipay button means WeChat Pay.
        alipayButton = (RadioButton) view.findViewById(R.id.rb_alipay);
        if (user != null) {
            ((TextView) view.findViewById(R.id.tv_support_user)).setText("支持 " + user.getNickname() + " 的愿望");
        }
        // The money shows with two decimals, e.g. 12.5 as ¥12.50.
        if (reward != null) {
            ((TextView) view.findViewById(R.id.tv_reward_title)).setText(reward.getTitle());
            ((TextView) view.findViewById(R.id.tv_reward_desc)).setText(reward.getDesc());
            ((TextView) view.findViewById(R.id.tv_reward_money)).setText(String.format("¥%.2f", reward.getMoney()));
        }
    }

    @Override
    protected void addListeners() {
        getView().findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        // No order can be made without a reward and a plan id, so the tap is ignored without a
        // message.
        if (reward == null || planId == null) {
            return;
        }
        // Built once on the first tap and reused for later taps; onPaid reads its share entity,
        // and is reached only after this presenter created an order.
        if (presenter == null) {
            Context context = getContext();
            presenter = new WishRewardPresenterImpl(planId, share, this,
                    new LoadingDialogController(context, 0, false), new ToastPresenter(context));
        }
        // A null return id is sent as an empty string.
        String rewardId = reward.getReturnId() != null ? reward.getReturnId() : "";
        // A checked Alipay button sends sendRewardCoin; otherwise the order goes out for WeChat
        // through sendRewardGift.
        if (alipayButton.isChecked()) {
            presenter.sendRewardCoin(rewardId, reward.getMoney());
        } else {
            presenter.sendRewardGift(rewardId, reward.getMoney());
        }
    }

    /** WeChat order created: pay it with WeChat. */
    @Override
    public void showRewardSuccess(final String orderId, OrderDetail detail) {
        // A detached fragment has no context for WxPayer, so the payment does not start.
        if (getContext() == null) {
            return;
        }
        new WxPayer(getContext()).pay(detail, new WxPayCallback() {
            @Override
            public void onSuccess() {
                onPaid(orderId, PaymentMethod.WECHAT);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                toast("支付失败");
            }
        });
    }

    /** Alipay order created: pay it with Alipay. */
    @Override
    public void showRewardSuccess(final String orderId, String orderInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // AsyncTask.SERIAL_EXECUTOR runs the tasks it is given one at a time, in order.
        new AlipayPayer(activity, AsyncTask.SERIAL_EXECUTOR).pay(orderInfo, new AlipayPayer.PayCallback() {
            @Override
            public void onPaySuccess(PayResult result) {
                onPaid(orderId, PaymentMethod.ALIPAY);
            }

            @Override
            public void onPayFailure(PayResult result) {
                toast("支付失败");
            }

            /** The outcome is not known yet: the result page asks the server for it. */
            @Override
            public void onPayPending(PayResult result) {
                onPaid(orderId, PaymentMethod.ALIPAY);
            }
        });
    }

    @Override
    public void showRewardFailure(String rewardId, String message) {
        toast(message);
    }

    private void onPaid(String orderId, int payType) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // payType is a PaymentMethod constant, WECHAT or ALIPAY, telling the result page how the
        // order was paid.
        AppNavigator.openWishPayResult(activity, orderId, payType, presenter.getShareEntity());
        // Finishing the host activity means going back from the result page does not return to
        // this paid order.
        activity.finish();
    }

    /**
     * Payment callbacks may come after the fragment is detached, when getContext gives null; the
     * toast is then skipped.
     */
    private void toast(String message) {
        if (getContext() != null) {
            ToastUtils.show(getContext(), message);
        }
    }
}
