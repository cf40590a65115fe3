/*
 * Drives a RecyclerView for picking images, in one of two layouts chosen by maxCount from
 * setMusicConfig. With maxCount 10, an optional cover preview row comes first, then one tile per
 * image, then an add tile until maxImages is reached. With maxCount 20, an optional cover preview
 * is followed by a single tile that is either the add tile or the cover image. getItemCount,
 * getItemViewType and onBindViewHolder all shift positions by getCoverCount, so coverSet,
 * coverPath and images must stay consistent across those calls. Holder clicks go to the
 * ImageActionListener, and cover changes also update the optional status TextView.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.choiceimage.entity.MusicImgConfigEntity;
import com.zaltatro.moe.community.entity.MoeImageFile;
import com.zaltatro.moe.plan.entity.WishPhotoSettingItem;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

/**
 * 图片选择adapter
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; the two cover follow types both create a
     * CoverPreviewHolder and differ only in layout.
     */
    protected static final int TYPE_ADD_IMAGE = 0;
    protected static final int TYPE_IMAGE_FOLLOW = 1;
    protected static final int TYPE_COVER_IMAGE = 2;
    private static final int TYPE_COVER_IMAGE_FOLLOW = 3;
    private static final int TYPE_COVER_BBC_IMAGE_FOLLOW = 4;


    /**
     * Backing list, held by reference from setImages so outside edits show through; never null
     * after construction.
     */
    protected ArrayList<MoeImageFile> images = new ArrayList<>();
    protected final LayoutInflater inflater;
    private ImageSelectAdapter.ImageActionListener listener;
    private ArrayList<? extends WishPhotoSettingItem.CoverPhoto> coverPhotos;
    /**
     * True when a priced custom cover exists or setCoverSet says so; while true getCoverCount is 0
     * and the first three image tiles show the cover badge.
     */
    private boolean coverSet = false;
    private TextView statusView;//是否显示已设置标志
    /**
     * Empty means no chosen cover; a non-empty path adds one preview row unless coverSet, and
     * loads as a URL if it starts with http, else as a file URI.
     */
    private String coverPath = "";
    /**
     * Only 10 and 20 are assigned here; 20 selects the single-tile layout.
     */
    private int maxCount = 10;
    /**
     * Cap on tiles in the 10 layout; once images reach it the add tile is dropped.
     */
    private int maxImages = 15;

    public ImageSelectAdapter(Context context, ArrayList<MoeImageFile> files) {
        inflater = LayoutInflater.from(context);
        setImages(files);
    }

    /**
     * image_type 0 selects the single-tile layout (20); any other type, or a null config, selects
     * the grid (10), and a null config also clears the cover path.
     */
    public void setMusicConfig(MusicImgConfigEntity configEntity) {
        if (configEntity != null) {
            coverPath = configEntity.getChooseCoverImgPath();
            if (configEntity.getImage_type() == 0) {
                maxCount = 20;
            } else {
                maxCount = 10;
            }
        } else {
            coverPath = "";
            maxCount = 10;
        }
    }


    /**
     * Any CustomPhoto with price above 0 marks the cover set, e.g. [default, custom price 0,
     * custom price 5] gives true; null or empty gives false. The list is kept for isPricedPhoto.
     */
    public void setCoverPhotos(ArrayList<? extends WishPhotoSettingItem.CoverPhoto> coverPhotos) {
        this.coverPhotos = coverPhotos;
        //coverSet 是否设置过封面
        coverSet = false;
        if (coverPhotos != null && coverPhotos.size() > 0) {
            for (WishPhotoSettingItem.CoverPhoto coverPhoto : coverPhotos) {
                if (coverPhoto instanceof WishPhotoSettingItem.CustomPhoto) {
                    if (((WishPhotoSettingItem.CustomPhoto) coverPhoto).getPrice() > 0) {
                        coverSet = true;
                        break;
                    }
                }
            }
        }

        // Only updates a label already registered through setStatusView; registering later does
        // not refresh its text.
        if (statusView != null)
            statusView.setText(coverSet ? "已设置" : "设置");
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public boolean isCoverSet() {
        return coverSet;
    }

    public void setCoverSet(boolean coverSet) {
        this.coverSet = coverSet;
        if (statusView != null)
            statusView.setText(this.coverSet ? "已设置" : "设置");
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }

    public void setImages(ArrayList<MoeImageFile> images) {
        if (images == null) this.images = new ArrayList<>();
        else this.images = images;
    }

    public void setActionListener(ImageSelectAdapter.ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Grid layout: images plus one add tile, capped at maxImages, e.g. 3 images gives 4, 15
        // images with cap 15 gives 15; single-tile layout is always 1. A cover preview row adds
        // one, so 3 images with an unset cover path give 5.
        int size = (maxCount == 10 ? (images.size() >= maxImages ? maxImages : images.size() + 1) : 1);
        return size + getCoverCount();
    }

    /**
     * 0 没有封面
     * 默认封面只能算一个
     */
    private int getCoverCount() {
        // Once a cover is set its preview row disappears.
        if (coverSet) {
            return 0;
        }
        return TextUtils.isEmpty(coverPath) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADD_IMAGE:
                return new AddImageHolder(inflater.inflate(R.layout.item_dynamic_add_image, parent, false));
            case TYPE_IMAGE_FOLLOW:
                return new ImageHolder(inflater.inflate(R.layout.item_dynamic_image, parent, false));
            case TYPE_COVER_IMAGE:
                return new CoverHolder(inflater.inflate(R.layout.item_dynamic_lo_image, parent, false));
            case TYPE_COVER_IMAGE_FOLLOW:
                return new CoverPreviewHolder(inflater.inflate(R.layout.item_send_cover_image, parent, false));
            case TYPE_COVER_BBC_IMAGE_FOLLOW:
                return new CoverPreviewHolder(inflater.inflate(R.layout.item_send_cover_bbc_image, parent, false));
            default:
                break;
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions are shifted past the cover row so holders index images from 0; with one cover
        // row, adapter position 2 binds images[1].
        int coverCount = getCoverCount();
        // A cover preview is bound from coverPath; its shifted position is then negative, so for a
        // non-negative maxImages the branches below leave it untouched.
        if (position < coverCount) {
            if (holder instanceof ImageSelectAdapter.CoverPreviewHolder)
                ((ImageSelectAdapter.CoverPreviewHolder) holder).bind(position);
        }
        position -= coverCount;
        if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).bind(position);
        } else if (holder instanceof CoverHolder) {
            ((CoverHolder) holder).bind(position);
        } else {
            if (position == maxImages) {
                AddImageHolder h = ((AddImageHolder) holder);
                h.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Single-tile layout: cover preview rows first, then the add tile while no images exist,
        // otherwise a CoverHolder.
        if (maxCount == 20) {
            if (0 < getCoverCount() && position < getCoverCount()) {
                return TYPE_COVER_BBC_IMAGE_FOLLOW;
            }
            if (images.size() == 0) {
                return TYPE_ADD_IMAGE;
            }
            return TYPE_COVER_IMAGE;
        } else {
            // Grid layout, e.g. coverCount 1, 3 images, cap 15: position 0 is the cover preview, 1
            // to 3 are images, 4 is the add tile because 4 − 1 == 3.
            int coverCount = getCoverCount();
            if (position < coverCount) {
                return TYPE_COVER_IMAGE_FOLLOW;
            }
            if (images.size() < maxImages) {//未到达上限
                if (position - coverCount == images.size()) {//并且是末位，显示为添加图片
                    return TYPE_ADD_IMAGE;
                }
            }
            return TYPE_IMAGE_FOLLOW;
        }

    }


    /**
     * Positions passed back are indexes into images, already shifted past the cover row.
     */
    public interface ImageActionListener {
        void onAddClicked();

        void onItemDeleted(int position);

        void onItemClicked(int position);

        void onCoverDeleteClicked();
    }

    /**
     * 判断是否定价封面
     */
    private boolean isPricedPhoto(String path, int position) {
        // Matches by index only and never reads path; an index past the cover list is unpriced,
        // e.g. 2 cover photos and position 3 give false.
        if (coverPhotos == null || coverPhotos.size() == 0) {
            return false;
        }
        if (position >= coverPhotos.size()) {
            return false;
        }
        if (coverPhotos.get(position) instanceof WishPhotoSettingItem.CustomPhoto && ((WishPhotoSettingItem.CustomPhoto) coverPhotos.get(position)).getPrice() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Tapping anywhere on the tile reaches onAddClicked through the debounced listener; nothing is
     * bound per position.
     */
    class AddImageHolder extends RecyclerView.ViewHolder {

        public AddImageHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new DebouncedClickListener(500) {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onAddClicked();
                    }
                }
            });
        }


    }

    /**
     * Thumbnail for one image; both click listeners read the position stored by the latest bind,
     * so a recycled holder reports the image it now shows.
     */
    protected class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView deleteButton;
        private FrescoDraweeView imageView;
        private View priceView;
        private View coverView;
        private int position;

        public ImageHolder(final View itemView) {
            super(itemView);
            imageView = (FrescoDraweeView) itemView.findViewById(R.id.image);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            priceView = itemView.findViewById(R.id.price_tv);
            coverView = itemView.findViewById(R.id.cover_tv);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemDeleted(position);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(position);
                    }
                }
            });
        }

        void bind(int position) {
            this.position = position;
            // Local files load by file URI, others by URL sized 86 by 86 dp.
            String url = images.get(position).getRealImagUrl();
            if (images.get(position).isLoaclFile())
                imageView.setImageFileUri(url);
            else
                imageView.setImageUrlWithDpSize(url, 86, 86);

            // First match wins: with coverSet the first three images show the cover badge and
            // cannot be deleted; else a priced cover photo at the same index shows the price;
            // otherwise only delete shows. Each branch sets all three views because holders are
            // recycled.
            if (coverSet && position < 3) {
                if (deleteButton != null)
                    deleteButton.setVisibility(View.INVISIBLE);
                if (priceView != null)
                    priceView.setVisibility(View.INVISIBLE);
                if (coverView != null)
                    coverView.setVisibility(View.VISIBLE);
            } else if (isPricedPhoto(url, position)) {
                if (deleteButton != null)
                    deleteButton.setVisibility(View.INVISIBLE);
                if (coverView != null)
                    coverView.setVisibility(View.INVISIBLE);
                if (priceView != null)
                    priceView.setVisibility(View.VISIBLE);
            } else {
                if (deleteButton != null)
                    deleteButton.setVisibility(View.VISIBLE);
                if (coverView != null)
                    coverView.setVisibility(View.INVISIBLE);
                if (priceView != null)
                    priceView.setVisibility(View.INVISIBLE);

            }
        }


    }

    /**
     * Cover tile of the single-tile layout; delete calls onCoverDeleteClicked, and tapping the
     * image only shows a toast saying it can be edited after deletion.
     */
    protected class CoverHolder extends RecyclerView.ViewHolder {
        FrescoDraweeView coverImage;
        ImageView deleteButton;

        public CoverHolder(View itemView) {
            super(itemView);
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.image);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCoverDeleteClicked();
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(v.getContext(),"删除后才可编辑图片");
                }
            });
        }

        void bind(int position) {
            // With no cover path the first image serves as cover; this type is only chosen when
            // images is non-empty, so images.get(0) exists.
            if (TextUtils.isEmpty(coverPath)) {
                if (images.get(0).isLoaclFile())
                    coverImage.setImageFileUri(images.get(0).getRealImagUrl());
                else
                    coverImage.setCustomImgUrl(images.get(0).getRealImagUrl());
            } else {
                // The http prefix also matches https URLs.
                if (coverPath.startsWith("http")) {
                    coverImage.setCustomImgUrl(coverPath);
                } else {
                    coverImage.setImageFileUri(coverPath);
                }
            }
        }


    }

    /**
     * Read-only preview of coverPath with no click handling; bind ignores its index.
     */
    protected class CoverPreviewHolder extends RecyclerView.ViewHolder {
        FrescoDraweeView image;

        public CoverPreviewHolder(View itemView) {
            super(itemView);
            image = (FrescoDraweeView) itemView.findViewById(R.id.image);
        }

        void bind(int position) {
            // Any path not starting with http is treated as a local file.
            if (coverPath.startsWith("http") || coverPath.startsWith("https")) {
                image.setCustomImgUrl(coverPath);
            } else {
                image.setImageFileUri(coverPath);
            }
        }

    }


}
