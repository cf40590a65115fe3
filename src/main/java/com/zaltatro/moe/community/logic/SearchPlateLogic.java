/*
 * Loads the block groups and searches plates through CircleApi, acting as its own ResponseCallback
 * and mapping each response and error to a numbered result by request code. loadPlates uses code 1
 * and loadPlatesPage code 2; both onSuccess and onError6 ignore any other code.
 */
package com.zaltatro.moe.community.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.entity.Plate;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchPlateLogic extends BaseLogic implements ResponseCallback {

    public SearchPlateLogic(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadPlates() {
        CircleApi.getInstance().listBlockGroups(this, 1, tag);
    }

    public void loadPlatesPage(String keyword, int page, int rows) {
        CircleApi.getInstance().searchBlocks(this, keyword, "", page, rows, 2, tag);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(JSONObject json, int requestCode) {
        final UIGeter uiGeter = ResponseParser.getInstance().parse(json);
        switch (requestCode) {
            case 1:
                if (uiGeter.isSuccess()) {
                    // The two entries added below carry only an id and a name, with no plate list,
                    // and unlike in PartListLogic nothing removes them.
                    ArrayList<Part> parts = JsonListLoader.parseObjectList(json, Part.class);
                    //add 最新圈子
                    final Part partLast = new Part();
                    partLast.setGroup_id("-2");
                    partLast.setGroup_name("最新");
                    parts.add(0, partLast);

                    //add 热门板块
                    final Part partHot = new Part();
                    partHot.setGroup_id("-1");
                    partHot.setGroup_name("热圈");
                    // Both go in at index 0, so the list starts with hot (-1) and then latest
                    // (-2); it therefore holds at least two parts, and a successful response
                    // always notifies 1.
                    parts.add(0, partHot);

                    if (parts.size() > 0) {
                        uiGeter.setReturnObject(parts);
                        notifyResult(uiGeter, 1);
                    }
                } else {
                    // A failed group response notifies 2 without parsing any items.
                    notifyResult(uiGeter, 2);
                }
                break;
            case 2:
                if (uiGeter.isSuccess()) {
                    ArrayList<Plate> plates = JsonListLoader.parseObjectList(json, Plate.class);
                    // A successful search with no plates notifies 4, a failed one 5.
                    if (plates.size() > 0) {
                        uiGeter.setReturnObject(plates);
                        notifyResult(uiGeter, 3);
                    } else {
                        notifyResult(uiGeter, 4);
                    }
                } else {
                    notifyResult(uiGeter, 5);
                }
                break;
        }
    }

    @Override
    public void onError6(VolleyError error, int requestCode) {
        // Both request codes split only on server errors versus everything else: code 1 uses 8 and
        // 9, code 2 uses 6 and 7.
        switch (requestCode) {
            case 1:
                switch (error.getType()) {
                    case SERVER: {
                        notifyResult(buildErrorGeter(error), 8);
                        break;
                    }
                    default: {
                        notifyResult(buildErrorGeter(error), 9);
                        break;
                    }
                }
                break;
            case 2:
                switch (error.getType()) {
                    case SERVER: {
                        notifyResult(buildErrorGeter(error), 6);
                        break;
                    }
                    default: {
                        notifyResult(buildErrorGeter(error), 7);
                        break;
                    }
                }
                break;
        }
    }
}
