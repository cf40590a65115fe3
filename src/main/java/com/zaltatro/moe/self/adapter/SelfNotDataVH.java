/*
 * Binds the no-follow placeholder row: two three-column grids, one of recommended users and one of
 * plates, each hidden when its source list is null or empty. A debounced change button under each
 * grid replaces its contents with the entity's next batch from getNewCNList or getNewBlockList. As
 * a FollowStateListener it updates user focus flags when follows change, and updatePlateAttend
 * adjusts a plate's attend state and sort weight. Both grid adapters are created empty in
 * findViews and filled in bindItem.
 */
package com.zaltatro.moe.self.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.common.request.FollowRequest;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.self.entity.CnEntity;
import com.zaltatro.moe.self.entity.SelfNoCareEntity;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelfNotDataVH extends TempletBaseVH<SelfNoCareEntity> implements FollowRequest.FollowStateListener {
    private RecyclerView userRecyclerView;
    private BoldTextView changeUserButton;
    private RecyclerView districtRecyclerView;
    private BoldTextView changeDistrictButton;
    private MoeCareUserAdapter careUserAdapter;
    private MoeSelfCareDistrictAdapter districtAdapter;
    private View blockLayout;
    private View cnLayout;

    public SelfNotDataVH(View itemView, SourcePath source) {
        super(itemView, source);
    }

    @Override
    protected void findViews(View itemView) {
        userRecyclerView = itemView.findViewById(R.id.moe_user_recycler_view);
        changeUserButton = itemView.findViewById(R.id.moe_change_user_tv);
        districtRecyclerView =  itemView.findViewById(R.id.moe_district_recycler_view);
        changeDistrictButton =  itemView.findViewById(R.id.moe_change_district_tv);
        blockLayout = itemView.findViewById(R.id.block_moe_layout);
        cnLayout = itemView.findViewById(R.id.cn_moe_layout);

        // The guide flag is read once, when views are found, so later changes to it don't reach
        // this adapter.
        boolean guiShow = FirstTaskGuideManager.INSTANCE.isFollowGuideAllowed(0);
        careUserAdapter = new MoeCareUserAdapter(itemView.getContext(), null, sourceName, guiShow);
        userRecyclerView.setAdapter(careUserAdapter);
        userRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));

        districtAdapter = new MoeSelfCareDistrictAdapter(null,this);
        districtRecyclerView.setAdapter(districtAdapter);
        districtRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
    }

    @Override
    protected void initViews() {
        // Clicks within 1000 ms of each other are dropped, so fast taps don't skip batches.
        changeUserButton.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                ArrayList<CnEntity> newCNList = data.getNewCNList();
                // The toast depends on the first entry's focus flag, so this relies on
                // getNewCNList returning at least one user; the new batch is shown either way.
                if (newCNList.get(0).getFocused() == 1) {
                    ToastUtils.show(v.getContext(), "大佬都关注完啦，下拉刷新看看大佬们的动态吧！");
                }
                careUserAdapter.setData(newCNList);
                careUserAdapter.notifyDataSetChanged();
            }
        });

        changeDistrictButton.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                ArrayList<Plate> newBlockList = data.getNewBlockList();
                // Same pattern for plates: the first plate's attend flag decides the toast, and
                // the batch is always applied.
                if (newBlockList.get(0).getIs_attend() == 1) {
                    ToastUtils.show(v.getContext(), "圈子都关注完啦，快去圈子看看最新动态吧！");
                }
                districtAdapter.setData(newBlockList);
                districtAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void bindItem(int position) {
        // Sections are shown or hidden from the raw lists, but filled from the getNew… batches.
        if (data.getCn_list() == null || data.getCn_list().size() == 0){
            cnLayout.setVisibility(View.GONE);
        } else {
            cnLayout.setVisibility(View.VISIBLE);
            careUserAdapter.setData(data.getNewCNList());
            careUserAdapter.notifyDataSetChanged();
        }

        if (data.getBlock_list() == null || data.getBlock_list().size() == 0){
            blockLayout.setVisibility(View.GONE);
        } else {
            blockLayout.setVisibility(View.VISIBLE);
            districtAdapter.setData(data.getNewBlockList());
            districtAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the first plate equal to detail is updated. Following adds 10000 to its sort weight and
     * unfollowing subtracts it, so a weight of 5 becomes 10005 and returns to 5. Plates not found
     * cause no refresh.
     */
    public void updatePlateAttend(Plate detail) {
        List<Plate> dataList = districtAdapter.getData();
        for (Plate entity : dataList) {
            if (entity.equals(detail)) {
                entity.setIs_attend(detail.getIs_attend());
                //按关注状态调整排序权重
                if (detail.getIs_attend() == 1) {
                    entity.setTmpSortNum(entity.getTmpSortNum() + 10000);
                }else {
                    entity.setTmpSortNum(entity.getTmpSortNum() - 10000);
                }
                districtAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onFollowChanged(String userID, boolean isFollow) {
        // Follow events can arrive before any entity is bound; this returns early then.
        if (data == null || data.getCn_list() == null) {
            return;
        }
        // Every matching user entry in cn_list is updated, and null entries are skipped; the grid
        // is refreshed even when nothing matched.
        for (CnEntity entity : data.getCn_list()) {
            if (entity != null && TextUtils.equals(userID, entity.getUserId())) {
                entity.setFocused(isFollow ? 1 : 0);
            }
        }
        careUserAdapter.notifyDataSetChanged();
    }
}
