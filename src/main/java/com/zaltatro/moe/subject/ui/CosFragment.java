/*
 * Shows the plates for one Part in a three-column grid, with load-more turned off. newInstance
 * stores the Part in the argument Bundle, initData reads it back into part, and requestPageData
 * picks one of three PlateListLogic calls from the Part's group id. The fragment also handles
 * InfoDetailHolder events. It copies the is_attend value onto a matching plate in dataList and
 * then redraws.
 */
package com.zaltatro.moe.subject.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.logic.PlateListLogic;
import com.zaltatro.moe.subject.adapter.CosAdapter;

public class CosFragment extends TDataListFragmentLazyLoading<JsonListLoader, Plate, RecyclerView.Adapter> {
    /**
     * Null until initData reads the arguments; requestPageData keeps polling while it is null.
     */
    private Part part;

    /**
     * createLogic and newLogic each build a new PlateListLogic, so they return distinct
     * instances.
     */
    @Override
    protected BaseLogic createLogic() {
        return createPartLogic();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPartLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createCosAdapter();
    }

    /**
     * The Part is stored as a Serializable under the key "part", the same key initData reads, so
     * the two must change together.
     */
    public static CosFragment newInstance(Part part) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("part", part);
        CosFragment fragment = new CosFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Built with the fragment's tag and this fragment. requestPageData casts logic to
     * PlateListLogic, so an override returning another type would make those casts throw
     * ClassCastException.
     */
    protected PlateListLogic createPartLogic() {
        return new PlateListLogic(tag, this);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // getSerializable returns null when there is no "part" entry, which happens if the
        // fragment was built without newInstance; part then stays null.
        part = (Part) bundle.getSerializable("part");
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_search_plate;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Three plates per row.
        return new GridLayoutManager(getActivity(), 3);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void requestPageData() {
        // Every 300 ms retry posts a new callback on the main looper, with no cap, until part is
        // set. Past this check getGroup_id() must not be null, since equals is called on it.
        // Requests ask for page pageIndex + 1, size first.
        if (part == null) {
            // arguments not read yet, retry shortly
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPageData();
                }
            }, 300);
        } else if (part.getGroup_id().equals("-2")) {
            ((PlateListLogic) logic).fetchPlates(pageSize, pageIndex + 1);
        } else if (part.getGroup_id().equals("-1")) {
            ((PlateListLogic) logic).refreshPlates(pageSize, pageIndex + 1);
        } else {
            ((PlateListLogic) logic).searchPlates(part.getGroup_id(), pageSize, pageIndex + 1);
        }
    }

    @Override
    protected String getEmptyMessage() {
        return "该分类下目前没有圈子哦~";
    }

    protected CosAdapter createCosAdapter() {
        // Hands the adapter this fragment and the same dataList reference that onEventMainThread
        // updates.
        return new CosAdapter(this, dataList);
    }

    /**
     * Acts only on holders whose position is 2; position 1, for example, returns at once.
     * Otherwise it finds the first plate that equals holder.detail by Plate.equals, copies its
     * is_attend value, redraws the whole adapter and stops. Any later equal plates are left
     * unchanged.
     */
    public void onEventMainThread(InfoDetailHolder holder) {
        if (holder.position != 2) {
            return;
        }
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).equals(holder.detail)) {
                    dataList.get(i).setIs_attend(holder.detail.getIs_attend());
                    ((CosAdapter) adapter).notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
