/*
 * Connects the host's events to a SearchHintPanel and fetches search hints for it. The constructor
 * builds the panel with the host's SelectedUserManager. onEvent forwards select-mode toggles and
 * the adding or removing of a user carried under extra_key_object. onSearch queries
 * SearchTipProtocol and, while the host is still valid, passes the HintInfo strings with the
 * keyword to the panel's updateCatalog.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.search.protocol.SearchTipProtocol;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserAction;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContract;
import com.zaltatro.shortvideoapp.module.atuser.selection.SelectedUserManager;
import com.zaltatro.shortvideoapp.module.atuser.panel.SearchHintPanel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHintDelegate extends BasePresenter implements AtUserContract.SearchListener {

    /**
     * The panel built in the constructor; every event and search result below ends up here.
     */
    private AtUserContract.AtUserView presenter;

    public SearchHintDelegate(ComponentHost host) {
        super(host);

        presenter = new SearchHintPanel(this.host.getContext(), this, this.host.getService(SelectedUserManager.class));
    }

    @Override
    public void attachView(View view) {
        presenter.initView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent backIntent) {
    }

    @Override
    public void onEvent(int action, Bundle backFront) {
        // Any action other than these four is ignored.
        if (action == AtUserAction.ACTION_SELECT_ON) {
            presenter.setSelectMode(true);
        } else if (action == AtUserAction.ACTION_SELECT_OFF) {
            presenter.setSelectMode(false);
        } else if (action == AtUserAction.ACTION_REMOVE) {
            // ADD and REMOVE need a bundle holding a user under extra_key_object; a missing bundle
            // or user drops the event silently.
            if (backFront == null) {
                return;
            }
            SVMineFansFollowListEntity.SVMineFansFollowEntity user = backFront.getParcelable("extra_key_object");
            if (user == null) {
                return;
            }
            presenter.removeUser(user);
        } else if (action == AtUserAction.ACTION_ADD) {
            if (backFront == null) {
                return;
            }
            SVMineFansFollowListEntity.SVMineFansFollowEntity user = backFront.getParcelable("extra_key_object");
            if (user == null) {
                return;
            }
            presenter.addUser(user);
        }
    }

    @Override
    public void onSearch(final String keyword) {
        new SearchTipProtocol(host.getContext()).searchTip(keyword, 10, new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply can arrive after the host is gone, so it is dropped instead of
                // updating the panel.
                if (SearchHintDelegate.this.isHostInvalid()) {
                    return;
                }

                // Expected shape is data[0].RecordDatas[i].HintInfo; only the first element of
                // data is read, and a missing or empty array at either level leaves the panel
                // unchanged.
                JSONArray dataArray = result.optJSONArray("data");
                if (dataArray == null || dataArray.length() == 0) {
                    return;
                }
                JSONObject obj = dataArray.optJSONObject(0);
                JSONArray recordArray = obj.optJSONArray("RecordDatas");
                if (recordArray == null || recordArray.length() == 0) {
                    return;
                }
                List<String> result1 = new ArrayList<String>();
                // getString throws on an entry without HintInfo, ending the loop there, but hints
                // collected before it are still used. Example: hints a, b, then an entry without
                // one gives [a, b].
                try {
                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject item = recordArray.getJSONObject(i);
                        String hintInfo = item.getString("HintInfo");
                        result1.add(hintInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty list is not passed on, so the panel keeps its previous hints.
                if (result1.size() != 0) {
                    presenter.updateCatalog(keyword, result1);
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errCode, String err) {

            }
        });
    }

}
