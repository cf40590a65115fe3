/*
 * Drives the local image picker grid: a camera tile first, then one tile per ImageItem, with tap
 * handling for single and multiple selection. The selection lives in selectedItems and in each
 * item's isSelected flag. It is seeded from the paths ImageUtils reports, and each change redraws
 * the whole grid with notifyDataSetChanged so every numbered marker updates. A tap on a tile's
 * marker goes through SelectClickListener, which may first ask for confirmation while imgConfig
 * reports price model on. A tap on the tile itself either hands one path back to the activity or
 * opens ChoiceImageDetailsActivity.
 */
package com.zaltatro.moe.activity.choiceimage.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.choiceimage.ChoiceImageDetailsActivity;
import com.zaltatro.moe.activity.choiceimage.ImageChoiceConfig;
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity;
import com.zaltatro.moe.activity.choiceimage.ImageItem;
import com.zaltatro.moe.activity.choiceimage.entity.MusicImgConfigEntity;
import com.zaltatro.moe.base.GlideImageLoader;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.FileUtils;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.common.dialog.MessageDialogBuilder;
import com.zaltatro.moe.common.dialog.MoeDialog;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Grid of local images with a camera tile at adapter position 0. Image i sits at adapter position
 * i + 1, so every lookup into items subtracts 1. selectCount is local selections plus the online
 * image count from prefs, and it is checked against ImageChoiceConfig.max_num.
 */
public class ImageGridAdapter extends RecyclerView.Adapter {

    final String TAG = "ImageGridAdapter";

    private ImageGridChoiceActivity activity;
    private List<ImageItem> items;
    /**
     * Public so the activity can read the choice. Its order is the selection order, which the
     * numbered markers and the first-three check both use.
     */
    public ArrayList<ImageItem> selectedItems = new ArrayList<ImageItem>();
    /**
     * The running total checked against ImageChoiceConfig.max_num. It includes the count stored in
     * prefs under EDIT_POST_ONLIE_IMAGE_COUNT, so it can be larger than selectedItems.size().
     */
    private int selectCount = 0;
    /**
     * When false, one image is chosen at a time and tiles show no numbers.
     */
    private boolean multiSelect = true;

    private MusicImgConfigEntity imgConfig;


    private View.OnClickListener pickListener;
    private View.OnClickListener cameraClickListener;

    /**
     * Type 0 is returned only for adapter position 0; every other position is an image tile.
     */
    private final int viewTypeCamera = 0;
    private final int viewTypeImage = 1;

    public ImageGridAdapter(ImageGridChoiceActivity activity, List<ImageItem> items, boolean multiSelect) {
        this.multiSelect = multiSelect;
        this.activity = activity;
        this.items = items;
        // Runs before any binding, so tiles whose paths were saved appear selected on the first
        // draw.
        restoreSelected();

    }

    public void setImgConfig(MusicImgConfigEntity imgConfig) {
        this.imgConfig = imgConfig;
    }

    public void setPickListener(View.OnClickListener listener) {
        pickListener = listener;
    }

    public void setCameraClickListener(View.OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    /**
     * Adds each item whose path is among ImageUtils.getImagePaths without clearing first. The
     * contains check stops an item from being added twice when this runs again, as it does from
     * setItems. Example: two saved paths match and prefs hold 3, so selectCount becomes 5.
     */
    public void restoreSelected() {
        ArrayList<String> paths = ImageUtils.getImagePaths();
        if (paths != null && paths.size() > 0) {
            for (int i = 0; i < paths.size(); i++) {
                for (int j = 0; j < items.size(); j++) {
                    if (paths.get(i).equals(items.get(j).imagePath)) {
                        if (!selectedItems.contains(items.get(j))) {
                            selectedItems.add(items.get(j));
                            items.get(j).isSelected = true;
                        }
                    }
                }
            }
        }
        selectCount = selectedItems.size() + getOnlineImageCount();
    }

    /**
     * Unlike restoreSelected, this rebuilds selectedItems from scratch, in grid order rather than
     * saved-path order. If no paths are saved, the old selection is kept. The inner loop resets
     * isSelected before each comparison and breaks on a match, so an item ends up true only if
     * some saved path equals its own.
     */
    public void refreshSelected() {
        ArrayList<String> paths = ImageUtils.getImagePaths();
        if (paths != null && paths.size() > 0) {
            selectedItems.clear();
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < paths.size(); j++) {
                    ImageItem imageItem = items.get(i);
                    imageItem.isSelected = false;
                    if (TextUtils.equals(paths.get(j), imageItem.imagePath)) {
                        imageItem.isSelected = true;
                        selectedItems.add(imageItem);
                        break;
                    }
                }
            }
        }
        selectCount = selectedItems.size() + getOnlineImageCount();
    }

    private int getOnlineImageCount() {
        return SharedPrefsUtil.getSharedInt(activity, "EDIT_POST_ONLIE_IMAGE_COUNT", 0);
    }

    public void clearSelected(){
        if(selectedItems!=null){
            selectedItems.clear();
        }
    }

    /**
     * Appends without checking max_num or duplicates and without setting the item's isSelected
     * flag.
     */
    public void addSelected(ImageItem imageItem) {
        if(selectedItems != null){
            selectedItems.add(imageItem);
            selectCount++;
        }
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setItems(List<ImageItem> items) {
        // A null or empty list leaves the current items in place. Either way, saved selections are
        // applied again and the grid is redrawn.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
        restoreSelected();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return viewTypeCamera;
        } else {
            return viewTypeImage;
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the camera tile. A null list gives an empty grid with no camera tile.
        if (items != null) {
            return items.size() + 1;
        } else {
            return 0;
        }
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        // Both tile kinds inflate item_image_grid. The camera holder swaps in its own icon and
        // hides the selection views in its constructor.
        if (viewType == viewTypeCamera) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, false);
            return new CameraHolder(contentView);
        } else {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, false);
            return new ImageHolder(contentView);
        }
    }

    public void bindHolder(ItemHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Asks before changing a selection while price mode is on. When the dialog reports index 0,
     * price mode is turned off on imgConfig and the selection is then applied. Any other index
     * only dismisses the dialog.
     */
    private void showPriceWarning(final ImageHolder holder) {
        //点击了封面图
        Function2<MoeDialog, Integer, Unit> action = new Function2<MoeDialog, Integer, Unit>() {
            @Override
            public Unit invoke(MoeDialog moeDialog, Integer i) {
                moeDialog.dismiss();
                if (i.intValue() == 0) {
                    //修改封面图，付费设置失效
                    imgConfig.setImgSetPriceModel(false);
                    selectItem(holder);
                }
                return null;
            }
        };
        ((MessageDialogBuilder) new MessageDialogBuilder(activity)
                .setTitle("提示")
                .setMessage("更改封面图会导致付费设置失效哦")
                .addPositiveAction("确定", action))
                .addNegativeAction("取消", action)
                .show();
    }

    /**
     * getSelectedOrder returns 100 for an unselected item, so only items already among the first
     * three selected count. For example, the fourth selected image gives 4 and skips the dialog.
     */
    private boolean isWithinFreeLimit(final ImageHolder holder) {
        int order = getSelectedOrder(items.get(holder.getAdapterPosition() - 1));
        return order <= 3;
    }

    private void selectItem(ImageHolder holder) {
        if (multiSelect) {
            selectMultiple(holder);
        } else {
            selectSingle(holder);
        }
    }

    class ImageHolder extends ItemHolder {

        public ImageHolder(View itemView) {
            super(itemView);
            // 图片选择标记的点击事件
            selectClickView.setOnClickListener(new SelectClickListener(this));
            // 直接点击图片
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void bind(int position) {
            if (multiSelect) {
                selectedText.setVisibility(View.VISIBLE);
                textContainer.setVisibility(View.VISIBLE);
            } else {
                selectedText.setVisibility(View.VISIBLE);
                textContainer.setVisibility(View.GONE);
            }
            // The camera tile shifts everything by one, so adapter position 5 reads items index 4.
            ImageItem item = items.get(position - 1);
            // The tag remembers which imageId the view shows. Rebinding a view that already holds
            // this image, as each notifyDataSetChanged does, therefore skips a new Glide load.
            Object localId = image.getTag(R.id.moe_local_img_id);
            if (localId == null || !localId.equals(item.imageId)) {
                image.setTag(R.id.moe_local_img_id, item.imageId);
                GlideImageLoader.loadImage(item.imagePath, image);
            }

            if (multiSelect) {

                selectedText.setVisibility(View.VISIBLE);
                // 设置显示选中数字
                if (selectedItems.contains(item)) {
                    selectedText.setText(String.valueOf(getSelectedIndex(item)));
                    selectedText.setBackground(SkinManager.getInstance().getDrawable(R.drawable.moe_local_img_selected_bg));
                    textContainer.setVisibility(View.VISIBLE);
                } else {
                    selectedText.setText("");
                    selectedText.setBackground(SkinManager.getInstance().getDrawable(R.drawable.moe_local_img_un_select_bg));
                    textContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                selectedText.setVisibility(View.INVISIBLE);
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In single mode with a pick listener set, a tap returns that one path to the
                // activity at once. pickListener is only checked here, not called.
                if (multiSelect == false && pickListener != null) {
                    ArrayList<String> itemPaths = new ArrayList<String>();
                    itemPaths.add(items.get(getAdapterPosition() - 1).imagePath);
                    activity.toFinish(itemPaths);

                } else {
                    Intent intent = new Intent(activity, ChoiceImageDetailsActivity.class);

                    ArrayList<String> imgPaths = new ArrayList<String>();
                    ArrayList<String> choiceIndexs = new ArrayList<String>();

                    if (KGLog.isDebug()) {
                        KGLog.d("image", items.size() + ":" + selectedItems.size());
                    }

                    // The detail screen gets every grid path, not just the selected ones, plus the
                    // selected paths under choice_index.
                    for (int i = 0; i < items.size(); i++) {
                        imgPaths.add(items.get(i).imagePath);
                    }

                    for (int i = 0; i < selectedItems.size(); i++) {
                        choiceIndexs.add(selectedItems.get(i).imagePath);
                    }

                    // With more than 500 paths, the list is written as JSON to paths.ext and
                    // image_data is left out of the intent. With 500 or fewer, the list travels as
                    // the extra.
                    if (imgPaths.size() > 500) {
                        String url = GsonUtils.getGson().toJson(imgPaths);
                        FileUtils.writeDataFile(url, "paths.ext");
                    } else {
                        intent.putStringArrayListExtra("image_data", imgPaths);
                    }
                    intent.putStringArrayListExtra("choice_index", choiceIndexs);

                    intent.putExtra("MULTI_SELECT", multiSelect);//单选多选

                    intent.putExtra("UPLOAD_IMG_SIZE", ImageChoiceConfig.max_num);

                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION (-1) when the holder is unbound, so
                    // image_position is only added for a real image slot, as an items index.
                    if (position >= 1 && position <= items.size()) {
                        intent.putExtra("image_position", getAdapterPosition() - 1);
                    }
                    // The result returns to the activity under request code 19.
                    activity.startActivityForResult(intent, 19);
                }
            }
        };
    }

    class SelectClickListener implements View.OnClickListener {

        ImageHolder holder;

        public SelectClickListener(ImageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // With price mode on, a marker tap on an image among the first three selected opens
            // the confirmation first. The selection changes only from the dialog.
            if (imgConfig != null && imgConfig.isImgSetPriceModel()) {
                //选中顺序在前三张时需要弹出提示
                if (isWithinFreeLimit(holder)) {
                    showPriceWarning(holder);
                    return;
                }
            }
            selectItem(holder);
        }
    }

    public class CameraHolder extends ItemHolder {

        public CameraHolder(final View itemView) {
            super(itemView);
            image.setImageResource(R.drawable.release_taking_pictures);
            selectedText.setVisibility(View.GONE);
            textContainer.setVisibility(View.GONE);

            // Taps go through DebouncedClickListener to cameraClickListener, and do nothing if
            // none is set.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(view);
                    }
                }
            });
        }

        /**
         * The camera tile's content is fixed in the constructor, so binding has nothing to update.
         */
        @Override
        public void bind(int position) {

        }
    }

    private void selectSingle(ImageHolder holder) {
        if (KGLog.isDebug()) {
            KGLog.d("单选处理" + selectedItems.size());
        }

        // A second tap on the chosen tile clears the selection, so single mode toggles; a tap on
        // another tile replaces the choice.
        if (selectedItems.size() > 0) {
            if (holder.getAdapterPosition() == selectedItems.get(0).position) {
                int selectedPos = selectedItems.get(0).position;
                selectedItems.clear();
                notifyDataSetChanged();
                return;
            }
            selectedItems.clear();
        }

        ImageItem item = items.get(holder.getAdapterPosition() - 1);

        // Stores the adapter position rather than the items index, so the next tap compares
        // directly with getAdapterPosition.
        item.position = holder.getAdapterPosition();
        item.isSelected = true;
        selectedItems.add(item);
        notifyDataSetChanged();
    }

    private void selectMultiple(ImageHolder holder) {

        // Returns early for NO_POSITION or the camera slot (both give an index below zero) and for
        // a position past the end of a list that has since shrunk.
        if (holder.getAdapterPosition() - 1 < 0) {
            return;
        }

        if (holder.getAdapterPosition() - 1 >= items.size()) {
            return;
        }

        ImageItem item = items.get(holder.getAdapterPosition() - 1);


        // Below max_num a tap toggles the item. At or above it, a selected item can still be
        // deselected, but a new pick only shows the limit toast. For example, with max_num 9, 6
        // local and 3 online already selected, a tenth pick is refused.
        if (selectCount < ImageChoiceConfig.max_num) {
            item.isSelected = !item.isSelected;
            if (item.isSelected) {
                selectCount++;
                selectedItems.add(item);
            } else {
                selectCount--;
                selectedItems.remove(item);
            }
            notifyDataSetChanged();
        } else {
            if (item.isSelected) {
                item.isSelected = false;
                selectCount--;
                selectedItems.remove(item);
                notifyDataSetChanged();
            } else {
                AppUtils.showToast(activity, ImageChoiceConfig.getMaxNumTip());
            }

        }

        if (KGLog.isDebug()) {
            KGLog.d("多选处理" + selectedItems.size() + "  selectTotal :" + selectCount);
        }
    }

    /**
     * Matches by path and returns a 1-based place. It returns 1 when the list is empty or has no
     * match.
     */
    private int getSelectedIndex(ImageItem item) {
        if (selectedItems == null || selectedItems.size() == 0) {
            return 1;
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            if (TextUtils.equals(selectedItems.get(i).imagePath, item.imagePath)) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Same search as getSelectedIndex, but it returns 100 for an image that is not selected, which
     * puts it outside the first-three check.
     */
    private int getSelectedOrder(ImageItem item) {
        if (selectedItems == null || selectedItems.size() == 0) {
            return 100;
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            if (TextUtils.equals(selectedItems.get(i).imagePath, item.imagePath)) {
                return i + 1;
            }
        }
        return 100;
    }

    /**
     * Base for both tile kinds. All four views are looked up in item_image_grid, which both view
     * types inflate.
     */
    public abstract class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View selectClickView;
        public TextView selectedText;
        public View textContainer;

        public abstract void bind(int position);

        public ItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            selectClickView = itemView.findViewById(R.id.select_click_view);
            selectedText = (TextView) itemView.findViewById(R.id.isselected);
            textContainer = itemView.findViewById(R.id.item_image_grid_text);
        }
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, which only builds ItemHolder subclasses, so the
        // cast holds.
        bindHolder((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }

}
