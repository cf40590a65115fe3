/*
 * Binds catalog entries to rounded cards that hold an animated cover, a title and a colored
 * gradient overlay. Binding sets the item position first. bind then picks the card's corner
 * rounding from that position and the item count, and loads the cover with autoplay off. Once the
 * cover is set, it fetches a decoded 200 x 200 copy and extracts colors from it with Palette.
 * Palette runs asynchronously and its result is applied on the main thread, so each holder
 * remembers the entity it last bound and drops color results meant for an earlier one. The public
 * animationEnabled flag is only stored here.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zaltatro.fanxing.common.color.ColorUtil;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.ui.widget.GradientView;
import com.zaltatro.shortvideoapp.widget.SVRoundFrameLayout;

import javax.annotation.Nullable;

public class CatalogsAdapter extends DelegateViewAdapter {

    /**
     * Written through setAnimationEnabled by the header's updateAnimations and read by its
     * 5-second timer; it is false until updateAnimations has run with true.
     */
    public boolean animationEnabled = false;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from buildHolder, so the cast to ItemHolder holds for this adapter.
        bindViewHolder((BaseCallback.ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildHolder(parent, viewType);
    }

    public BaseCallback.ItemHolder<CatalogEntity> buildHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_beat_catalogs_item, parent, false);
        return new CatalogViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        super.bindViewHolder(holder, position);
        // bind() reads holder.itemPosition to choose corner rounding, so it must be set before bind is
        // called.
        holder.setItemPosition(position);
        CatalogEntity entity = (CatalogEntity) getItem(position);
        holder.bind(entity);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public class CatalogViewHolder extends BaseCallback.ItemHolder<CatalogEntity> {
        /**
         * Public so CatalogsHeadView can reach the controller's Animatable to start and stop the
         * cover.
         */
        public SimpleDraweeView cover;
        public TextView title;
        public com.zaltatro.shortvideoapp.module.videotemplate.preview.ui.widget.GradientView gradient;
        /**
         * Last entity passed to bind; the async image and Palette callbacks compare against it to
         * discard results for an entity this recycled holder no longer shows.
         */
        private CatalogEntity boundItem;

        /**
         * The item layout's root must be an SVRoundFrameLayout, since both the constructor and
         * bind cast itemView to it; the corner radius is 6 dp.
         */
        public CatalogViewHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view.findViewById(R.id.iv);
            title = (TextView) view.findViewById(R.id.tv);
            gradient = (com.zaltatro.shortvideoapp.module.videotemplate.preview.ui.widget.GradientView) view.findViewById(R.id.gv);
            ((SVRoundFrameLayout)view).setRoundLayoutRadius(DisplayUtils.dip2px(AppContext.getContext(), 6.0F));
        }

        /**
         * Branches are tested in order, so the first two positions win over the last-two checks:
         * with 3 items, position 1 gets mode 9 rather than a count-based mode, and only position 2
         * reaches the last-item branch.
         */
        @Override
        public void bind(final CatalogEntity catalogItem) {
            // Corner rounding depends on the item's place in the two-row grid
            if(itemPosition < 1) {
                ((SVRoundFrameLayout)itemView).setRoundMode(3);
            }else if(itemPosition == 1) {
                ((SVRoundFrameLayout)itemView).setRoundMode(9);
            }else if(itemPosition == getItemCount()-2) {
                // The second-to-last item gets mode 6 when the count is even and 0 when odd; with
                // 6 items that is position 4 (mode 6), and with 7 items position 5 (mode 0).
                if(getItemCount()%2 == 0) {
                    ((SVRoundFrameLayout)itemView).setRoundMode(6);
                }else {
                    ((SVRoundFrameLayout)itemView).setRoundMode(0);
                }
            }else if(itemPosition == getItemCount()-1) {
                // The last item gets 12 for an even count and 14 for an odd one; with 7 items,
                // position 6 sits alone in the final column and gets 14.
                if(getItemCount()%2 == 0) {
                    ((SVRoundFrameLayout)itemView).setRoundMode(12);
                }else {
                    ((SVRoundFrameLayout)itemView).setRoundMode(14);
                }
            }
            else {
                ((SVRoundFrameLayout)itemView).setRoundMode(0);
            }
            // Set before the loads start, so the callbacks created below compare against this
            // entity.
            boundItem = catalogItem;
            final String coverUrl = catalogItem.getCover();
            cover.getHierarchy().setPlaceholderImage( R.color.fx_background_color);
            // Autoplay is off so covers stay still until CatalogsHeadView starts one through the
            // Animatable; passing the old controller lets Fresco reuse it for this view.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(false).setUri(coverUrl)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            // Once the displayed image is set, a separately decoded 200 x 200
                            // bitmap of the same URL feeds the color extraction.
                            ImageLoader.prefetchDecoded(Uri.parse(coverUrl), 200, 200, new BaseBitmapDataSubscriber() {
                                @Override
                                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                                    // A null or recycled bitmap, or a holder rebound to another
                                    // entity in the meantime, leaves the gradient untouched.
                                    if (bitmap == null || bitmap.isRecycled() || boundItem != catalogItem) {
                                        return;
                                    }
                                    try {
                                        // The pipeline's bitmap is only usable inside this
                                        // callback, so an ARGB_8888 copy goes to Palette, which
                                        // reads it later on its own thread.
                                        applyPalette(bitmap.copy(Bitmap.Config.ARGB_8888, false), gradient);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A failed fetch leaves the gradient as it was.
                                @Override
                                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                                }
                            });
                        }
                    }).setOldController(cover.getController()).build();
            cover.setController(controller);
            title.setText(catalogItem.getName());
        }

        private void applyPalette(final Bitmap bitmap, final GradientView gradient) {
            // Snapshotting the bound entity here lets the main-thread step detect a rebind that
            // happened while Palette was running.
            final CatalogEntity expectedItem = boundItem;
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(final Palette palette) {
                    // Palette's result is posted to the main executor before the gradient view is
                    // touched.
                    ThreadExecutor.MAIN.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (boundItem != expectedItem) {
                                    return;
                                }
                                // The gradient is shown before the swatch check, so when no swatch
                                // exists it stays visible with whatever colors it already had.
                                gradient.setVisibility(View.VISIBLE);
                                // Swatches are tried in the order light vibrant, vibrant, dark
                                // vibrant, and the first non-null one sets the color.
                                Palette.Swatch swatch = palette.getLightVibrantSwatch();
                                if (swatch == null) {
                                    swatch = palette.getVibrantSwatch();
                                }
                                if (swatch == null) {
                                    swatch = palette.getDarkVibrantSwatch();
                                }
                                if (swatch == null) {
                                    return;
                                }
                                float[] hsls = swatch.getHsl();
                                float h = hsls[0];
                                // Hues strictly between 50 and 90 get saturation of at least 0.7
                                // and lightness of at most 0.9, so (70, 0.4, 0.95) becomes (70,
                                // 0.7, 0.9). Any other hue only gets saturation of at least 0.5,
                                // so (200, 0.3, 0.6) becomes (200, 0.5, 0.6).
                                if (50f < h && h < 90f) {
                                    if (hsls[1] < 0.7f) {
                                        hsls[1] = 0.7f;
                                    }
                                    if (hsls[2] > 0.9f) {
                                        hsls[2] = 0.9f;
                                    }
                                } else {
                                    if (hsls[1] < 0.5f) {
                                        hsls[1] = 0.5f;
                                    }
                                }
                                // Three stops at 0, 0.78 and 1 pair with three colors built from
                                // the adjusted rgb: alpha argument 0 for the first, 204 (about 80%
                                // of 255) for the second, and rgb itself at the end.
                                final float[] POSITIONS = new float[]{0f, 0.78f, 1f};
                                final int rgb = ColorUtils.HSLToColor(hsls);
                                gradient.setColors(ColorUtil.withAlpha(0, ColorUtil.opaque(rgb)), ColorUtil.withAlpha(204, ColorUtil.opaque(rgb)), rgb, POSITIONS);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }
}
