/*
 * Loads lists of community plates (new, hot or by keyword search) and parses each response array
 * into Plate objects.
 */
package com.zaltatro.moe.community.logic;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Plate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlateListLogic extends JsonListLoader<Plate> {

    public PlateListLogic(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void fetchPlates(Object... args) {
        // args must hold at least two Integer values, read as the two int arguments; fewer values
        // or other types throw at the index or the cast.
        CircleApi.getInstance().listNewBlocks(this,(int)args[0], (int)args[1],325100,tag);
    }
    public void refreshPlates(Object... args){
        CircleApi.getInstance().listHotBlocks(this,(int)args[0], (int)args[1],325100,tag);
    }

    public void searchPlates(String keyword,int page,int pageSize) {
        CircleApi.getInstance().searchBlocks(this,"",keyword,page,pageSize,325100,tag);
    }

    @Override
    protected ArrayList<Plate> parseItemsFromJson(String source, UIGeter status) throws JSONException {
        return parseArrayList(new JSONArray(source), Plate.class);
    }
}
