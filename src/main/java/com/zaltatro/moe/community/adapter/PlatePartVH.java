/*
 * Renders a plates section: a header whose title and buttons depend on whether the plates are
 * followed, a four-column grid driven by PlateAdapter, and a toggle that switches the grid between
 * its first eight items and all of them. The caller sets plates, followed and guidanceVisible
 * before binding, and bindItem pushes them into the adapter in the order setData needs. When
 * followed, plates can be reordered by long-press drag through an ItemTouchHelper. Otherwise a
 * follow-all button sends the ids of unfollowed plates in one request, with a loading dialog
 * closed by the shared callback.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.common.request.ForumRequest;
import com.zaltatro.moe.community.CreatePlateActivity;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.widget.PlateTouchCallback;
import com.zaltatro.moe.community.widget.TouchGestureListener;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class PlatePartVH extends TempletBaseVH<Plate> {

    /**
     * The same list is handed to the adapter, whose setData may append an add item to it, so later
     * size checks and the follow-all loop see that item too.
     */
    private ArrayList<Plate> plates;
    private RecyclerView plateList;
    private ImageView moreButton;
    private TextView morePlateView;
    private TextView titleView;
    private TextView createCircleView;
    private View moreLayout;
    private PlateAdapter adapter;
    private ItemTouchHelper touchHelper;
    private FrescoDraweeView tagIcon;
    /**
     * While true the adapter is in limited mode, showing eight items and the expand label;
     * clicking the toggle flips it and rebinds.
     */
    private boolean expanded = true;
    private boolean followed = false;
    private TextView followAllView;
    private View followAllLayout;
    private LoadingDialog2 loadingDialog;
    private boolean guidanceVisible;

    public PlatePartVH(View itemView, SourcePath sourcePath) {
        super(itemView, sourcePath);
    }


    /**
     * Every outcome cancels the dialog opened by the follow-all click before showing a toast.
     */
    private ForumRequest.ActionCallback requestCallback = new ForumRequest.ActionCallback() {
        @Override
        public void onSuccess(String jsonStr) {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
            showFollowAllSuccess();
        }

        @Override
        public void onFailure(String errCode, String errInfo) {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
            ToastUtils.show(itemView.getContext(), errInfo);
        }

        @Override
        public void onCodeError(String errCode, String errInfo) {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
            ToastUtils.show(itemView.getContext(), errInfo);
        }
    };

    /**
     * Protected, so a subclass can replace the success toast.
     */
    protected void showFollowAllSuccess() {
        ToastUtils.show(itemView.getContext(), "一键关注成功");
    }

    public void setPlates(ArrayList<Plate> plates) {
        this.plates = plates;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setGuidanceVisible(boolean guidanceVisible) {
        this.guidanceVisible = guidanceVisible;
    }

    @Override
    protected void findViews(View view) {
        tagIcon = view.findViewById(R.id.tag_icon);
        titleView = view.findViewById(R.id.title);
        createCircleView = view.findViewById(R.id.create_circle_tv);
        moreButton = view.findViewById(R.id.bt_more);
        plateList = view.findViewById(R.id.content);
        morePlateView = view.findViewById(R.id.more_plate);
        moreLayout = view.findViewById(R.id.more_layout);
        followAllView = view.findViewById(R.id.fcous_all_tv);
        followAllLayout = view.findViewById(R.id.fcous_all_layout);
        moreButton.setVisibility(View.GONE);
        // Four columns, so the eight-item limit gives two full rows.
        plateList.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        adapter = new PlateAdapter(this, null);
        plateList.setAdapter(adapter);
        // The adapter is the drag target; its onItemMoved and onItemCleared do the reordering and
        // saving.
        touchHelper = new ItemTouchHelper(new PlateTouchCallback(adapter));
        touchHelper.attachToRecyclerView(plateList);
        createCircleView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initViews() {
        createCircleView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(v.getContext(), CreatePlateActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        morePlateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // bindItem does not use its argument, so this call simply redraws with the flipped
                // flag.
                bindItem(itemType);
            }
        });
        followAllView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Already followed plates (is_attend 1) and the add item are skipped; e.g. plates
                // 12 (followed), 15 and 20 plus an add item give "15,20" once the trailing comma
                // is removed.
                if (plates.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < plates.size(); i++) {
                        if (!plates.get(i).isAdd()) {
                            if (plates.get(i).getIs_attend() != 1) {
                                builder.append(plates.get(i).getId());
                                builder.append(",");
                            }
                        }
                    }
                    String ids = "";
                    if (builder.length()-1 >= 0) {
                        ids = builder.deleteCharAt(builder.length() - 1).toString();
                    }
                    // No request is sent and no dialog is shown when every plate is already
                    // followed.
                    if (TextUtils.isEmpty(ids)) {
                        return;
                    }
                    loadingDialog = new LoadingDialog2(itemView.getContext());
                    loadingDialog.show();
                    ForumRequest.create().sendAction(ids, sourceName, requestCallback);
                }
            }
        });
        plateList.addOnItemTouchListener(new TouchGestureListener<Plate>(plateList) {
            @Override
            public void onItemClick(TempletBaseVH<Plate> vh) {

            }

            @Override
            public void onItemLongPress(TempletBaseVH<Plate> vh) {
                // Dragging needs the followed view, a real plate rather than the add item, and
                // either the full view or a grid of at most eight cells.
                if ((!expanded || adapter.getItemCount() <= 8) && !vh.data.isAdd() && followed) {
                    touchHelper.startDrag(vh);
                }
            }
        });
    }

    @Override
    public String getOtherName() {
        // Plates shown as recommendations report a fixed name instead of the inherited one.
        if (!followed) {
            return "OHTER_NAME_001";
        } else {
            return super.getOtherName();
        }
    }

    @Override
    protected void bindItem(int position) {
        tagIcon.setImageResId(R.drawable.fcous_circles_tag_icon);
        if (followed) {
            titleView.setText("关注的圈子");
            moreLayout.setVisibility(View.VISIBLE);
            followAllLayout.setVisibility(View.GONE);
        } else {
            titleView.setText("为你推荐以下圈子");
            moreLayout.setVisibility(View.GONE);
            followAllLayout.setVisibility(View.VISIBLE);
        }
        // With no plates the adapter is left untouched and keeps its previous data.
        if (plates != null && plates.size() > 0) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                    SkinManager.getInstance().getColor(R.color.b_color_c33)
                    , PorterDuff.Mode.SRC_ATOP);
            if (expanded) {
                adapter.setDisplayMode(1);
                morePlateView.setText("展开全部");
                Drawable drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.down_more, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawable.setColorFilter(colorFilter);
                morePlateView.setCompoundDrawables(null, null, drawable, null);
            } else {
                adapter.setDisplayMode(0);
                morePlateView.setText("收起");
                Drawable drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.up_more, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawable.setColorFilter(colorFilter);
                morePlateView.setCompoundDrawables(null, null, drawable, null);
            }
            // Whenever there are plates, this overrides the followed-based visibility set above,
            // and the count includes any add item that an earlier setData appended to this list.
            if (plates.size() > 8) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
            // Edit and display mode are set before setData because setData reads both to decide on
            // the add item and on the eight-item cut.
            adapter.setEditMode(followed);
            adapter.setData(plates);
            // Set before notifyDataSetChanged, so view types requested during the refresh already
            // see the new value.
            adapter.setGuidanceVisible(guidanceVisible);
            adapter.notifyDataSetChanged();
        }
    }
}
