/*
 * Binds a Part item as a header (title plus an optional tag icon) above a three-column grid of
 * plates drawn by PlateAdapter2. setTitle and setPlates must be called before binding, because
 * bindItem only copies these stored values into the views. The grid adapter is built once in
 * findViews and reused; each bind replaces its data. The bound Part's group id both sets the
 * grid's filter tag and picks the name returned by getOtherName.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PlatePartVH2 extends TempletBaseVH<Part> {

    private View songListLayout;  // 歌单
    private TextView titleView;
    private ImageView moreButton;
    private RecyclerView plateList;
    private TextView morePlateText;
    private View moreLayout;  // "更多版块"布局
    private FrescoDraweeView tagIcon;

    private String title;  // 标题
    private PlateAdapter2 plateAdapter;
    private ArrayList<Plate> plates;  // 版块数据
    private boolean showPlates = true;

    public PlatePartVH2(View itemView, SourcePath SourcePath) {
        super(itemView, SourcePath);
    }

    @Override
    protected void initViews() {
    }

    public void setPlates(ArrayList<Plate> plates) {
        // A null list becomes an empty one, so bindItem's size check finds an empty list rather
        // than null after this call. A non-null list is stored by reference.
        if (plates == null) {
            this.plates = new ArrayList<>();
        } else {
            this.plates = plates;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void findViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        moreButton = (ImageView) view.findViewById(R.id.bt_more);
        plateList = (RecyclerView) view.findViewById(R.id.content);
        morePlateText = (TextView) view.findViewById(R.id.more_plate);
        moreLayout = view.findViewById(R.id.more_layout);
        songListLayout = view.findViewById(R.id.rl_songlist);
        tagIcon = (FrescoDraweeView) view.findViewById(R.id.tag_icon);
        // The "more plates" layout is hidden once, when the holder is created. Nothing in this
        // class makes it visible again.
        moreLayout.setVisibility(View.GONE);

        // Three plates per row. The adapter is created with this holder and a null second
        // argument, and one adapter instance serves every later bind.
        GridLayoutManager manager = new GridLayoutManager(
                view.getContext(), 3);
        plateList.setLayoutManager(manager);
        plateAdapter = new PlateAdapter2(this, null);
        plateList.setAdapter(plateAdapter);
    }

    @Override
    public String getOtherName() {
        // Group ids "-1" and "-2" map to fixed names. Any other id returns an empty string, and so
        // does a null id, since TextUtils.equals compares null without throwing.
        if (TextUtils.equals("-1", data.getGroup_id())) {
            return "OHTER_NAME_001";
        } else if (TextUtils.equals("-2", data.getGroup_id())) {
            return "OHTER_NAME_002";
        } else {
            return "";
        }
    }

    @Override
    protected void bindItem(int position) {
        titleView.setText(title);
        if (!TextUtils.isEmpty(data.getGroup_tag_url())) {
            tagIcon.setVisibility(View.VISIBLE);
            tagIcon.setImageUrlWithDpSize(data.getGroup_tag_url(), 24, 24);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the title stays in the same
            // place whether or not a part has a tag.
            tagIcon.setVisibility(View.INVISIBLE);
        }

        // With a non-empty plate list, the grid is filtered by this Part's group id and refilled.
        // Otherwise the adapter is cleared, so a recycled holder does not keep showing the
        // previous part's plates.
        if (plates != null && plates.size() > 0) {
            plateAdapter.setFilterTag(data.getGroup_id());
            plateAdapter.setData(plates);
            plateAdapter.notifyDataSetChanged();
        } else {
            plateAdapter.setData((List<Plate>) null);
            plateAdapter.notifyDataSetChanged();
        }
    }
}
