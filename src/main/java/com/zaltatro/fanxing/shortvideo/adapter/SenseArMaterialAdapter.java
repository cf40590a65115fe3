/*
 * Shows the AR materials of one category as fixed-size square cells, marking each cell as
 * downloadable, downloading or selected. The item count and the materials come from the shared
 * ArMaterialController. The controller also holds the selected (category, position) pair, the view
 * of the selected cell and a "page view", which is the cell for category 0, position 0. Because
 * that state is shared, one adapter per category can clear the masks another adapter set. Taps
 * move the selection through the controller and then call onItemClick. Taps on the download icon
 * call onItemDownload; this class does not define either method.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.controller.ArMaterialController;
import com.zaltatro.fanxing.shortvideo.controller.ArMaterialController.ArMaterialListener;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.media.record.LocalKgMaterialManager;
import com.zaltatro.shortvideoapp.R;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialService;

public abstract class SenseArMaterialAdapter extends BaseAdapter implements ArMaterialListener
{
    private ArMaterialController controller;
    private Context context;
    /**
     * Category index shown by this adapter; category 0 reserves position 0 for the empty entry.
     */
    private int category;

    public SenseArMaterialAdapter(Context context, ArMaterialController controller, int category)
    {
        this.context = context;
        this.controller = controller;
        this.category = category;
    }

    @Override
    public int getCount()
    {
        // The count is read from the controller on every call, so the list size follows the
        // controller's page size for this category.
        return controller.getPageSize(category);
    }

    @Override
    public Object getItem(int position)
    {
        return controller.getMaterial(category, position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        SenseArViewHolder viewHolder = null;
        if (null == convertView)
        {
            // Inflating with a null parent drops the XML root's layout params, so explicit 56dp
            // square AbsListView params are set right after.
            convertView = LayoutInflater.from(context).inflate(R.layout.fx_sv_sense_ar_item_layout, null, false);
            viewHolder = new SenseArViewHolder();
            viewHolder.setDownloadIcon((ImageView) convertView.findViewById(R.id.fx_sv_sense_ar_download_icon));
            viewHolder.setThumbnail((ImageView) convertView.findViewById(R.id.fx_sv_sense_ar_thumbnail));
            viewHolder.setDownloading((ImageView) convertView.findViewById(R.id.fx_sv_sense_ar_downloading));
            viewHolder.setRootView(convertView.findViewById(R.id.fx_sv_sense_ar_mask));
            convertView.setLayoutParams(new AbsListView.LayoutParams(DisplayUtils.dip2px(context, 56.0F), DisplayUtils.dip2px(context, 56.0F)));
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (SenseArViewHolder) convertView.getTag();
        }
        // The material may be a LocalKgMaterialManager material, which is cast and loaded from its
        // asset path further down.
        final SenseArMaterial material = controller.getMaterial(category, position);
        // the first item of category 0 is the "no material" entry and needs no download
        if (0 == category && 0 == position || LocalKgMaterialManager.isLocalMaterial(material))
        {
            // The empty entry and local materials never show the download icon.
            viewHolder.getDownloadIcon().setVisibility(View.GONE);
        }
        else
        {
            // For other materials the icon stays visible until the service reports the material as
            // downloaded.
            viewHolder.getDownloadIcon().setVisibility(SenseArMaterialService.shareInstance().isMaterialDownloaded(context, material) ? View.GONE : View.VISIBLE);
        }

        // These final copies let the anonymous listeners reach this cell and its holder; the
        // listeners are replaced on every bind, so they always capture the current position.
        final View itemView = convertView;
        final SenseArViewHolder viewHolder1 = viewHolder;
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the already selected cell deselects it: the selection falls back to (0,
                // 0), the empty entry's mask is shown, this cell's mask is hidden and onItemClick
                // receives the page view with (0, 0).
                if (controller.isSelected(category, position))
                {
                    Logger.debug("ISenseArView", "cancel " + category + " " + position);
                    if(controller.getPageView() != null) {
                        controller.getPageView().findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.VISIBLE);
                    }
                    itemView.findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.GONE);
                    controller.setSelected(0, 0, controller.getPageView());
                    onItemClick(controller.getPageView(), 0, 0);
                }
                else
                {
                    // Selecting a new cell hides the mask on the previously selected view and on
                    // the empty entry, shows this cell's mask, and records this view as the
                    // controller's current view.
                    Logger.debug("ISenseArView", "select " + category + " " + position);
                    View preView = controller.getCurrentView();
                    if (null != preView && null != preView.findViewById(R.id.fx_sv_sense_ar_mask))
                    {
                        preView.findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.GONE);
                    }
                    if (null != controller.getPageView() && null != controller.getPageView().findViewById(R.id.fx_sv_sense_ar_mask))
                    {
                        controller.getPageView().findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.GONE);
                    }
                    viewHolder1.getRootView().setVisibility(View.VISIBLE);
                    controller.setSelected(category, position, itemView);
                    onItemClick(itemView, category, position);
                }
            }
        });
        viewHolder.getDownloadIcon().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Downloads start only from the icon tap; a tap elsewhere on the cell selects.
                onItemDownload(itemView, category, position);
            }
        });

        // A downloading material gets a freshly loaded spinner animation on each bind; otherwise
        // the animation is cleared, so a recycled cell does not keep spinning.
        if (SenseArMaterialService.shareInstance().isMaterialDownloading(context, material))
        {
            viewHolder.getDownloading().setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fx_sv_sense_ar_downloading_anim);
            viewHolder.getDownloading().startAnimation(animation);
        } else
        {
            viewHolder.getDownloading().clearAnimation();
            viewHolder.getDownloading().setVisibility(View.GONE);
        }
        // The first bind of the empty entry while nothing is selected makes it the default
        // selection.
        if (0 == category && 0 == position && controller.getCurrentView() == null)
        {
            controller.setSelected(0, 0, convertView);
        }
        // The mask follows the controller's selection, not the holder, because cells are recycled
        // across positions.
        viewHolder.getRootView().setVisibility(controller.isSelected(category, position) ? View.VISIBLE : View.GONE);
        if (0 == category && 0 == position)
        {
            // The empty entry passes a null image and a fixed drawable instead of a thumbnail.
            AppContext.getImageLoader().displayImage(null, viewHolder.getThumbnail(), R.drawable.dk_recording_function_img_not_100x100_3x);
        }
        else if(LocalKgMaterialManager.isLocalMaterial(material)){
            // Local materials load their thumbnail from mAssetPath and are scaled with FIT_CENTER.
            LocalKgMaterialManager.KgArMaterial sampleMaterial = (LocalKgMaterialManager.KgArMaterial)material;
            String assetPath = sampleMaterial.mAssetPath;
            viewHolder.getThumbnail().setScaleType(ImageView.ScaleType.FIT_CENTER);
            AppContext.getImageLoader().displayImage(assetPath,viewHolder.getThumbnail(),R.drawable.dk_recording_function_img_default_100x100_3x);
        }
        else
        {
            // Remote materials load from their thumbnail URL, with the same default drawable as
            // local ones.
            AppContext.getImageLoader().displayImage(material.thumbnail, viewHolder.getThumbnail(), R.drawable.dk_recording_function_img_default_100x100_3x);
        }
        if (0 == category && 0 == position && controller.getPageView() == null)
        {
            // Stored only once, so click handlers in every category's adapter can toggle the empty
            // entry's mask.
            controller.setPageView(convertView);
        }
        return convertView;
    }


    /**
     * Caches a cell's views; rootView holds the mask view found by the mask id, not the cell root.
     */
    public static class SenseArViewHolder
    {
        private View rootView;
        private ImageView thumbnail;
        private ImageView downloadIcon;
        private ImageView downloading;

        public SenseArViewHolder()
        {
        }

        public View getRootView()
        {
            return rootView;
        }

        public void setRootView(View rootView)
        {
            this.rootView = rootView;
        }

        public ImageView getThumbnail()
        {
            return thumbnail;
        }

        public void setThumbnail(ImageView thumbnail)
        {
            this.thumbnail = thumbnail;
        }

        public ImageView getDownloadIcon()
        {
            return downloadIcon;
        }

        public void setDownloadIcon(ImageView downloadIcon)
        {
            this.downloadIcon = downloadIcon;
        }

        public ImageView getDownloading()
        {
            return downloading;
        }

        public void setDownloading(ImageView downloading)
        {
            this.downloading = downloading;
        }

        /**
         * Neither spinner nor download icon shown.
         */
        public void setIdle()
        {
            downloading.clearAnimation();
            downloading.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }

        /**
         * Spinner stopped and hidden, download icon shown.
         */
        public void setReadyToDownload()
        {
            downloading.clearAnimation();
            downloading.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Spinner shown and animating, download icon hidden, matching the downloading branch in
         * getView.
         */
        public void startDownloadAnimation(Context context)
        {
            downloading.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fx_sv_sense_ar_downloading_anim);
            downloading.startAnimation(animation);
            downloadIcon.setVisibility(View.GONE);
        }
    }
}
