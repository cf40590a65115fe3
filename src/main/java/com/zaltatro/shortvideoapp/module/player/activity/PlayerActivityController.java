package com.zaltatro.shortvideoapp.module.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity-participation panel of the player. open() loads the current question of the
 * activity behind the playing video's pendant and shows the face that fits the user's state:
 * <ul>
 * <li>not answered and no answer published: the question, to pick and commit an option;</li>
 * <li>answered and the answer not yet published, or not answered while the answer is out: the
 * read-only answer face with its status stamp;</li>
 * <li>answered and the answer published: the hit face for a right pick, else the fail face.</li>
 * </ul>
 */
public class PlayerActivityController extends BaseActivityDialog {
    private final ComponentHost host;
    private SVActQuestion question;
    private ActivityViewBase face;

    public PlayerActivityController(Activity activity, ComponentHost host) {
        super(activity);
        this.host = host;
    }

    /**
     * Loads the question and shows it. With no network, only a toast is shown.
     */
    @Override
    public void open() {
        if (!living) {
            ToastUtils.showToast(mActivity,
                    mActivity.getResources().getString(R.string.fx_network_error_off));
            return;
        }
        String pendantId = "";
        PlayerController playerController = host.getService(PlayerController.class);
        if (playerController != null) {
            SVPendantResult pendant = playerController.getPendant(playerController.getCurrentIndex());
            if (pendant != null && pendant.pendantId != null) {
                pendantId = pendant.pendantId;
            }
        }
        new QuestionProtocol(mActivity).request(pendantId,
                new FxProtocolClient.TypedObjectHandler<SVActQuestion>() {
                    @Override
                    public void onSuccess(SVActQuestion result) {
                        if (isHostInvalid()) {
                            return;
                        }
                        if (result == null) {
                            onFail(200001, "数据异常");
                            return;
                        }
                        question = result;
                        face = createFace(result);
                        show();
                    }

                    @Override
                    public void onFail(Integer errorCode, String msg) {
                        if (isHostInvalid()) {
                            return;
                        }
                        ToastUtils.showToast(mActivity, TextUtils.isEmpty(msg) ? "操作失败" : msg);
                    }

                    @Override
                    public void onNetworkError() {
                        onFail(-1, "当前没有网络,请检查网络设置");
                    }
                });
    }

    private ActivityViewBase createFace(SVActQuestion question) {
        boolean answered = !TextUtils.isEmpty(question.userOption);
        boolean published = !TextUtils.isEmpty(question.answer);
        if (!answered && !published) {
            return new ActivityQuestionView(mActivity, host, this);
        } else if (answered && published) {
            if (TextUtils.equals(question.userOption, question.answer)) {
                return new ActivityHitView(mActivity, this);
            }
            return new ActivityFailView(mActivity, this);
        }
        return new ActivityAnswerCompleteView(mActivity, this);
    }

    @Override
    protected View createContentView() {
        View view = face.getQuestionView();
        face.showQuestion(question);
        return view;
    }

    /**
     * A closed question face needs a new pick before it commits again.
     */
    @Override
    protected void onDialogDismiss(DialogInterface dialog) {
        if (face != null) {
            face.hideQuestion();
        }
    }

    @Override
    public void show() {
        // Nothing to show before a question is loaded.
        if (face != null) {
            super.show();
        }
    }

    /**
     * Fetches the current question of an activity; the reply is an SVActQuestion.
     */
    private static class QuestionProtocol extends FxProtocolClient {
        QuestionProtocol(Context context) {
            super(context);
            // A full URL is passed below, so the base prefix is turned off.
            setPrependBase(false);
        }

        void request(String pendantId, ResponseHandler handler) {
            JSONObject json = new JSONObject();
            try {
                json.put("pendantId", pendantId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.requestAsync("http://api.example/mfx-shortvideo/activity/question", json, handler);
        }
    }
}
