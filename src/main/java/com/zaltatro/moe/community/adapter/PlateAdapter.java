/*
 * Drives a grid of community plates with a trailing add cell that opens the plate search. setData
 * decides whether to append that cell and how many items to show, using displayMode and editMode,
 * so those setters must run before it. getItemViewType returns the guidance type only for position
 * 0 when guidance is on and edit mode is off. The ItemActionListener callbacks let a touch helper
 * reorder or remove entries in dataList, and when a gesture ends the list is written to a per-user
 * file cache.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ObjectStore;
import com.zaltatro.moe.common.view.CarePlateView;
import com.zaltatro.moe.community.SearchPlateActivity;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.widget.PlateTouchCallback;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlateAdapter extends TempletRecyclerViewAdapter<Plate> implements PlateTouchCallback.ItemActionListener {
    /**
     * 1 limits the display to the first eight items; 0 shows all of them.
     */
    private int displayMode = 1;
    /**
     * Pixel size of the 70dp square thumbnail requested from the image view.
     */
    private int imageSize = 0;
    /**
     * In edit mode the add cell is always appended and follow buttons are hidden; outside it the
     * add cell is appended only to lists of fewer than eight plates.
     */
    private boolean editMode = true;
    private boolean guidanceVisible;
    /**
     * Keyed by "plate" plus the user id at construction, so each user gets a separate cache.
     */
    private final ObjectStore<List<Plate>> plateCache;

    public PlateAdapter(SourcePath sourcePath, ArrayList<Plate> dataList) {
        super(sourcePath, dataList);
        imageSize = DimenUtils.dpToPx(MyApplication.getContext(), 70.0F);
        plateCache = new ObjectStore<>(MyApplication.getContext(), "plate" + MoeUserDao.getUserID());
    }

    @Override
    protected TempletBaseVH inflateViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
        // Type 1 comes only from getItemViewType below, for the guidance cell.
        if (type == 1) {
            return new GuidanceVH(inflater.inflate(R.layout.item_plate_guidance, parent, false), this);
        } else {
            return new VH(inflater.inflate(R.layout.item_plate, parent, false), this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (guidanceVisible && !editMode && position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setGuidanceVisible(boolean guidanceVisible) {
        this.guidanceVisible = guidanceVisible;
    }

    @Override
    public void setData(List<Plate> dataList) {
        // This appends to the caller's own list, and the check on its last element stops repeated
        // calls from adding a second add cell. Example: five plates outside edit mode get an add
        // cell (5 < 8), while ten plates outside edit mode get none.
        if (dataList != null && (dataList.isEmpty() || !dataList.get(dataList.size() - 1).isAdd()) &&
                (editMode || dataList.size() < 8)) {
            Plate plate = new Plate();
            plate.setAdd(true);
            dataList.add(plate);
        }
       if (displayMode == 0) {
            super.setData(dataList);
        } else {
            // In limited mode only the first eight survive; e.g. ten plates in edit mode become
            // eleven with the add cell, and the cell at index 10 is cut off.
            if (dataList.size() > 8) {
                ArrayList<Plate> tempPlateList = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    tempPlateList.add(dataList.get(i));
                }
                super.setData(tempPlateList);
            } else {
                super.setData(dataList);
            }
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The last slot is held fixed, so nothing can be dragged onto or out of the position where
        // setData puts the add cell.
        if (fromPosition == dataList.size() - 1 || toPosition == dataList.size() - 1) {
            return;
        }
        // Adjacent swaps shift the items in between by one; moving 1 to 4 swaps (1,2), (2,3),
        // (3,4), so the moved item lands at 4 and the old items 2 to 4 move up to 1 to 3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(dataList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(dataList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        // Enlarges the picked-up cell while it is dragged; onItemCleared restores the normal
        // scale.
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        // Saving happens once per gesture, after the final order is in dataList, and the saved
        // list includes the add cell if one is present.
        plateCache.saveToFile(dataList);
    }

    public class VH extends TempletBaseVH<Plate> {
        private FrescoDraweeView photoView;
        private ImageView addView;
        private TextView nameView;
        protected CarePlateView carePlateView;

        public VH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            photoView = view.findViewById(R.id.photo);
            addView = view.findViewById(R.id.add);
            nameView = view.findViewById(R.id.name);
            carePlateView = view.findViewById(R.id.care_tv);
            carePlateView.setSendEventBus(false);
        }

        @Override
        public String getSourcePath() {
            return super.getSourcePath();
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add cell opens the search screen; any other plate opens its list, which
                    // needs the id to parse as an int.
                    if (data.isAdd()) {
                        Intent intent = new Intent(itemView.getContext(), SearchPlateActivity.class);
                        itemView.getContext().startActivity(intent);
                    } else {
                        AppNavigator.openCircleInfoList(itemView.getContext(),
                                data.getTitle(),
                                Integer.parseInt(data.getId()),
                                data.getImage(),
                                VH.this);
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            if (data.isAdd()) {
                addView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                // GONE frees the button's space in edit mode, while INVISIBLE keeps it so the add
                // cell lines up with plate cells that show a follow button.
                if (editMode) {
                    carePlateView.setVisibility(View.GONE);
                } else {
                    carePlateView.setVisibility(View.INVISIBLE);
                }
                // The add cell has no plate to follow, so the button is bound with null.
                carePlateView.bind(null, this);
            } else {
                addView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageUrlWithPixelSize(data.getImage(), imageSize, imageSize);
                if (editMode) {
                    carePlateView.setVisibility(View.GONE);
                } else {
                    carePlateView.setVisibility(View.VISIBLE);
                }
                carePlateView.bind(data, this);
            }
            nameView.setText(data.getTitle());
        }
    }

    public class GuidanceVH extends PlateAdapter.VH {
        private LottieAnimationView lottieView;

        public GuidanceVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            super.findViews(view);
            lottieView = view.findViewById(R.id.lottie);
        }

        @Override
        protected void initViews() {
            super.initViews();
            carePlateView.setCareCallback(new CarePlateView.PlateCareCallback() {
                // Held per listener, so the award tip appears at most once for each guidance
                // holder, on its first follow.
                private boolean firstCare = true;

                @Override
                public void onCareChanged(Plate plate, boolean isAttend) {
                    if (isAttend && firstCare) {
                        firstCare = false;
                        FirstTaskGuideManager.INSTANCE.showAwardTip("follow_circle", carePlateView, 1);
                    }
                }
            });
            carePlateView.setExtraClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the follow button hides the animation, and nothing here shows it
                    // again.
                    lottieView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            super.bindItem(position);
            // The button background is removed while the animation is visible.
            if (lottieView.getVisibility() == View.VISIBLE) {
                carePlateView.setBackground(null);
            }
        }
    }
}
