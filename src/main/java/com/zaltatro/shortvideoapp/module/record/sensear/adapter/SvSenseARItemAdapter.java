/*
 * Shows one page of AR materials as a grid of fixed-size cells, where the page index together with
 * each cell index is used to ask the provider for counts, materials and selection state. getView
 * binds each cell's download icon, spinner, selection mask and thumbnail, then routes taps to the
 * abstract onItemClick and onItemDownload callbacks. The provider holds the state that all pages
 * share: the selected cell's view and a preview view. The preview view is the empty cell at page
 * 0, cell 0. When a selection is cancelled, it falls back to that cell.
 */
package com.zaltatro.shortvideoapp.module.record.sensear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.media.record.LocalKgMaterialManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.sensear.ISvRecordARContract;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialService;

/**
 * Subclasses supply onItemClick and onItemDownload from the listener interface; getView calls them
 * only after it has updated the masks and the provider's selection.
 */
public abstract class SvSenseARItemAdapter extends BaseAdapter implements ISvRecordARContract.ArItemListener {
    private Context context;
    private ISvRecordARContract.ArDataSource provider;
    /**
     * Index of the page this adapter shows; every provider call passes it with a cell index, and
     * page 0 cell 0 is treated throughout as the empty 'no material' cell.
     */
    private int position;

    public SvSenseARItemAdapter(final Context context, final ISvRecordARContract.ArDataSource provider, final int position) {
        this.context = context;
        this.provider = provider;
        this.position = position;
    }

    @Override
    public int getCount() {
        return this.provider.getPageItemCount(this.position);
    }

    @Override
    public Object getItem(final int index) {
        return this.provider.getMaterial(this.position, index);
    }

    @Override
    public long getItemId(final int index) {
        // The cell index doubles as the id, so ids are unique only within one page.
        return index;
    }

    @Override
    public View getView(final int item, View convertView, final ViewGroup parent) {
        ItemHolder holder = null;
        // A new cell gets a holder for its four child views and a 56dp square size; a recycled
        // cell reuses the holder in its tag, so everything below must reset each child for the new
        // material.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fx_sv_sense_ar_item_layout, null, false);
            holder = new ItemHolder();
            holder.setDownloadIcon((ImageView) convertView.findViewById(R.id.fx_sv_sense_ar_download_icon));
            holder.setThumbnail((ImageView) convertView.findViewById(R.id.fx_sv_sense_ar_thumbnail));
            holder.setDownloading((ImageView) convertView.findViewById(R.id.fx_sv_sense_ar_downloading));
            holder.setMask(convertView.findViewById(R.id.fx_sv_sense_ar_mask));
            convertView.setLayoutParams(new AbsListView.LayoutParams(DisplayUtils.dip2px(this.context, 56.0F), DisplayUtils.dip2px(this.context, 56.0F)));
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // 更新下载、选中效果
        final View clickView = convertView;
        final ItemHolder clickHolder = holder;
        SenseArMaterial sm = this.provider.getMaterial(this.position, item);
        // The empty cell and local materials need no download, so their icon is hidden; any other
        // material shows the icon until the material service reports it downloaded.
        if ((this.position == 0 && item == 0) || LocalKgMaterialManager.isLocalMaterial(sm)) {
            holder.getDownloadIcon().setVisibility(View.GONE);
        } else {
            holder.getDownloadIcon().setVisibility(SenseArMaterialService.shareInstance().isMaterialDownloaded(this.context, sm) ? View.GONE : View.VISIBLE);
        }
        // A fresh listener is attached on every bind, so a recycled view always reports the item
        // it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected cell deselects it: the empty cell kept as the preview view
                // gets its mask back, becomes the selection, and the callback reports page 0 cell
                // 0 instead of the tapped cell.
                if (provider.isSelected(position, item)) { // 取消
                    Logger.debug("ISenseArView", "cancel " + position + " " + item);
                    if (provider.getPreviewView() != null) {
                        provider.getPreviewView().findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.VISIBLE);
                    }
                    clickView.findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.GONE);
                    // 更新
                    provider.setSelectedView(0, 0, provider.getPreviewView());
                    // 回调
                    onItemClick(provider.getPreviewView(), 0, 0);
                } else {
                    Logger.debug("ISenseArView", "select " + position + " " + item);
                    // Before this cell's mask is shown, the masks of the previous selection and of
                    // the empty cell are hidden, so neither still looks selected.
                    View selected = provider.getSelectedView();
                    if (selected != null && selected.findViewById(R.id.fx_sv_sense_ar_mask) != null) {
                        selected.findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.GONE);
                    }
                    if (provider.getPreviewView() != null && provider.getPreviewView().findViewById(R.id.fx_sv_sense_ar_mask) != null) {
                        provider.getPreviewView().findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.GONE);
                    }
                    clickHolder.getMask().setVisibility(View.VISIBLE);
                    provider.setSelectedView(position, item, clickView);
                    onItemClick(clickView, position, item);
                }
            }
        });
        // The download icon has its own listener, so tapping it reports a download instead of a
        // selection.
        holder.getDownloadIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemDownload(clickView, position, item);
            }
        });
        // While the service reports a download in progress, the spinner animation is restarted on
        // each bind; otherwise it is cleared, because a recycled view may still carry it.
        if (SenseArMaterialService.shareInstance().isMaterialDownloading(this.context, sm)) {
            holder.getDownloading().setVisibility(View.VISIBLE);
            holder.getDownloading().startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.fx_sv_sense_ar_downloading_anim));
        } else {
            holder.getDownloading().clearAnimation();
            holder.getDownloading().setVisibility(View.GONE);
        }
        // 如果是空物品
        if (this.position == 0 && item == 0) {
            if (provider.getSelectedView() == null) {
                provider.setSelectedView(0, 0, convertView);
            }
        }
        // 设置状态
        holder.getMask().setVisibility(this.provider.isSelected(this.position, item) ? View.VISIBLE : View.GONE);
        // 如果是空，则重设为存储的图片
        if (this.position == 0 && item == 0) {
            // With a null URI, the loader shows only the fixed 'none' drawable.
            AppContext.getImageLoader().displayImage(null, holder.getThumbnail(),
                    R.drawable.dk_recording_function_img_not_100x100_3x);
        } else { // 绘制图标
            if (LocalKgMaterialManager.isLocalMaterial(sm)) {
                String path = ((LocalKgMaterialManager.KgArMaterial) sm).mPath;
                String uri = ImageDownloader.Scheme.FILE.wrap(path);
                holder.getThumbnail().setScaleType(ImageView.ScaleType.FIT_CENTER);
                AppContext.getImageLoader().displayImage(uri, holder.getThumbnail(),
                        R.drawable.dk_recording_function_img_default_100x100_3x);
            } else {
                AppContext.getImageLoader().displayImage(sm.thumbnail, holder.getThumbnail(),
                        R.drawable.dk_recording_function_img_default_100x100_3x);
            }
        }
        // 存储默认预览图
        if (this.position == 0 && item == 0) {
            // Stored only once; the pager adapter clears it when page 0 is destroyed, which lets
            // the next page 0 register itself again.
            if (provider.getPreviewView() == null) {
                this.provider.setPreviewView(convertView);
            }
        }
        return convertView;
    }

    /**
     * Caches a cell's child views in the view's tag, so a rebind needs no findViewById lookups.
     */
    public static class ItemHolder {
        private View mask;
        private ImageView thumbnail;
        private ImageView downloadIcon;
        private /* 显示菊花 */ ImageView downloading;

        public View getMask() {
            return mask;
        }

        public void setMask(View mask) {
            this.mask = mask;
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        public ImageView getDownloadIcon() {
            return downloadIcon;
        }

        public void setDownloadIcon(ImageView downloadIcon) {
            this.downloadIcon = downloadIcon;
        }

        public ImageView getDownloading() {
            return downloading;
        }

        public void setDownloading(ImageView downloading) {
            this.downloading = downloading;
        }

        /** 恢复初始化 */
        public void resetState() {
            this.downloading.clearAnimation();
            this.downloading.setVisibility(View.GONE);
            this.downloadIcon.setVisibility(View.GONE);
        }

        /** 显示下载图标 */
        public void showDownloadIcon() {
            this.downloading.clearAnimation();
            this.downloading.setVisibility(View.GONE);
            this.downloadIcon.setVisibility(View.VISIBLE);
        }

        /** 显示正在下载 */
        public void showDownloading(final Context context) {
            // Loads a new animation instance on each call, as getView also does for the same
            // spinner.
            this.downloading.setVisibility(View.VISIBLE);
            this.downloading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fx_sv_sense_ar_downloading_anim));
            this.downloadIcon.setVisibility(View.GONE);
        }
    }
}
