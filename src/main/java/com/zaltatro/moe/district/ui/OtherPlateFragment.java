/*
 * Shows a three-column grid of Plate items for one Part, loaded page by page through
 * PlateListLogic, where the part's group id picks the fetch method. Instances come from
 * newInstance or newRecycleInstance, which store the part and an optional RecycleCircleEntity
 * under fixed keys that initData reads from the bundle it is given. When the callback command is
 * 32500 on page 1, a synthetic Plate built from the recycle entity is appended. Tapping a plate
 * hands it to the hosting activity as a result and finishes that activity. onEventMainThread keeps
 * each plate's attend state in sync.
 */
package com.zaltatro.moe.district.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.ItemCallBack;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.community.adapter.PlateAdapter2;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.RecycleCircleEntity;
import com.zaltatro.moe.community.logic.PlateListLogic;
import com.zaltatro.moe.widget.SpaceItemDecoration;

public class OtherPlateFragment extends TDataListFragmentLazyLoading<PlateListLogic, Plate, RecyclerView.Adapter> {


    private Part part;

    @Override
    protected BaseLogic createLogic() {
        // createLogic and newLogic both build a fresh logic through createPlateListLogic, so
        // overriding that one method changes both.
        return createPlateListLogic();
    }

    @Override
    protected PlateListLogic newLogic() {
        return createPlateListLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPlateAdapter();
    }

    public static OtherPlateFragment newInstance(Part part) {
        Bundle args = new Bundle();
        // The key "part" matches what initData reads back.
        args.putSerializable("part", part);
        OtherPlateFragment fragment = new OtherPlateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static OtherPlateFragment newRecycleInstance(Part part, RecycleCircleEntity entity) {
        Bundle args = new Bundle();
        args.putSerializable("part", part);
        args.putSerializable("recycleCircleEntity", entity);
        OtherPlateFragment fragment = new OtherPlateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onEventMainThread(InfoDetailHolder infoDetailHolder) {
        // Matches by Plate.equals against the event's detail and copies only is_attend. The first
        // match refreshes the whole grid and stops the loop; no match leaves the list untouched.
        if (infoDetailHolder.position == 2) {
            if (dataList == null) {
                return;
            }

            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).equals(infoDetailHolder.detail)) {
                    dataList.get(i).setIs_attend(infoDetailHolder.detail.getIs_attend());
                    ((PlateAdapter2) adapter).notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    protected PlateListLogic createPlateListLogic() {
        return new PlateListLogic(tag, this);
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Reads the keys written by newInstance and newRecycleInstance. Without "part", part stays
        // null and requestPageData keeps rescheduling itself.
        part = (Part) savedInstanceState.getSerializable("part");
        // getSerializable returns null when the key is absent, as with newInstance, and a null
        // entity turns off the synthetic plate in onLogicCallback.
        recycleCircleEntity = (RecycleCircleEntity) savedInstanceState.getSerializable("recycleCircleEntity");
    }

    private RecycleCircleEntity recycleCircleEntity;

    @Override
    protected void addListeners() {
        super.addListeners();
        // The decoration gets 18dp converted to pixels in its third argument, and the other three
        // are 0.
        listView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(0, 0, DimenUtils.dpToPx(MyApplication.getContext(), 18.0F), 0));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 3);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_search_plate;
    }

    @Override
    public void onLogicCallback(UIGeter geter, int cmd) {
        super.onLogicCallback(geter, cmd);
        // The base handling runs first. The pageIndex check limits the synthetic plate to page 1,
        // so it is added once even as more pages load.
        if (cmd == 32500 && pageIndex == 1 && recycleCircleEntity != null) {
            Plate plate = new Plate();
            // Description, title and image come from the entity; id, post count and is_attend are
            // fixed values.
            plate.setDescription(recycleCircleEntity.getDescription());
            plate.setTitle(recycleCircleEntity.getName());
            plate.setIs_attend(1);
            plate.setId("-100");
            plate.setPost_cnt(-100L);
            plate.setRecycleCircleEntity(recycleCircleEntity);
            plate.setImage(recycleCircleEntity.getImg_url());
            dataList.add(plate);
            ((PlateAdapter2) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected void requestPageData() {
        // Retries on the main looper after 300 ms instead of failing, so a request issued before
        // part is set still runs once it is.
        if (part == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPageData();
                }
            }, 300L);
            return;
        }
        // Group id "-2" uses fetchPlates, "-1" uses refreshPlates, and any other id uses
        // searchPlates with that id. Each call requests page pageIndex + 1, so a pageIndex of 0
        // asks for page 1.
        if (part.getGroup_id().equals("-2"))
            ((PlateListLogic) listLoader).fetchPlates(pageSize, pageIndex + 1);
        else if (part.getGroup_id().equals("-1"))
            ((PlateListLogic) listLoader).refreshPlates(pageSize, pageIndex + 1);
        else
            ((PlateListLogic) listLoader).searchPlates(part.getGroup_id(), pageSize, pageIndex + 1);
    }

    protected PlateAdapter2 createPlateAdapter() {
        PlateAdapter2 plateAdapter2 = new PlateAdapter2(this, dataList);
        plateAdapter2.setListener(new ItemCallBack() {

            @Override
            public void itemCallBack(TempletItemState state) {
                // The payload is taken to be the tapped Plate, and it goes back under "plate" with
                // RESULT_OK.
                Plate plate = (Plate) state.getPayload();
                Intent intent = new Intent();
                intent.putExtra("plate", plate);
                // A detached fragment has no activity, so the tap is then ignored.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        return plateAdapter2;
    }

    @Override
    protected String getEmptyMessage() {
        return "该分类下目前没有圈子哦~";
    }
}
