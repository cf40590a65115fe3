/*
 * One tab page of the plate chooser: a lazily loaded, paged plate list for one Part. newInstance
 * stores the Part and mode in the arguments, initData reads them back, and requestPageData picks
 * the PlateListLogic call from the Part's group id. Tapping a plate either returns it as the host
 * activity's result or, in weibo mode, forwards it to SearchPlateActivity.openPlate. Follow-state
 * events on the main thread update matching plates already in the list.
 */
package com.zaltatro.moe.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.common.adapter.ItemCallBackListener;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.community.adapter.SearchPlateAdapter;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.logic.PlateListLogic;
import com.zaltatro.moe.widget.SpaceItemDecoration;

public class SerachPlateFragment extends TDataListFragmentLazyLoading<PlateListLogic, Plate, SearchPlateAdapter> {
    private Part part;
    private int model;

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_search_plate;
    }

    @Override
    protected String getEmptyMessage() {
        return "该分类下目前没有圈子哦~";
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected BaseLogic createLogic() {
        return newLogic();
    }




    public static SerachPlateFragment newInstance(Part part, int model) {
        Bundle args = new Bundle();
        args.putSerializable("part", part);
        // The int is boxed to an Integer here, which Bundle.getInt reads back in initData.
        args.putSerializable("model", model);
        SerachPlateFragment fragment = new SerachPlateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected PlateListLogic newLogic() {
        return new PlateListLogic(tag, this);
    }


    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        part = (Part) bundle.getSerializable("part");
        // getInt gives 0, which is MODEL_FOR_LOOK, when the argument is missing.
        model = bundle.getInt("model");
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        listView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(0, 0, DimenUtils.dpToPx(getActivity(), 10.0F), 0));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }



    @Override
    protected void requestPageData() {
        // 分类数据尚未传入时稍后重试
        if (part == null) {
            // Polls every 300 ms on the main thread until initData has set part, and requests
            // nothing until then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPageData();
                }
            }, 300);
            return;
        }
        // Group ids "-2" and "-1" each have their own list call; any other id is passed to
        // searchPlates as the category to list, always for the page after pageIndex.
        if (part.getGroup_id().equals("-2")) {
            ((PlateListLogic) logic).fetchPlates(pageSize, pageIndex + 1);
        } else if (part.getGroup_id().equals("-1")) {
            ((PlateListLogic) logic).refreshPlates(pageSize, pageIndex + 1);
        } else {
            ((PlateListLogic) logic).searchPlates(part.getGroup_id(), pageSize, pageIndex + 1);
        }
    }

    protected SearchPlateAdapter createAdapter() {
        SearchPlateAdapter plateAdapter = new SearchPlateAdapter(this, dataList);
        plateAdapter.setMode(model);
        plateAdapter.setListener(new ItemCallBackListener() {
            @Override
            public void itemCallBack(TempletItemState itemState) {
                Plate plate = (Plate) itemState.getPayload();
                if (model == SearchPlateActivity.MODEL_FOR_WEIBO_POST) {//微博进来的流程,直接提交
                    // Weibo mode needs the host's weibo list, so the pick is handed to
                    // SearchPlateActivity; any other host ignores the tap.
                    if (getActivity() != null && getActivity() instanceof SearchPlateActivity) {
                        ((SearchPlateActivity) getActivity()).openPlate(plate);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("plate", plate);
                    // The host activity closes and passes the plate to its caller under the
                    // "plate" extra with RESULT_OK.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        return plateAdapter;
    }


    public void onEventMainThread(InfoDetailHolder event) {
        // Only events with position 2 are handled; others are ignored.
        if (event.position == 2) {
            boolean isExists = false;
            if (dataList == null) return;
            for (int i = 0; i < dataList.size(); i++) {
                // Plates are matched by equals, and only the first match is updated: is_attend
                // above 0 marks it followed, and 0 or less marks it not followed.
                if (dataList.get(i).equals(event.detail)) {
                    isExists = true;
                    dataList.get(i).setFollowed(event.detail.getIs_attend() > 0);
                    break;
                }
            }

            // The list is redrawn only when a plate was found and changed, so events for plates
            // not on this tab cost nothing.
            if (isExists) {
                ((SearchPlateAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
