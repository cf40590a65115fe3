/*
 * Lays out a video material picker in a grid, where each row is a VideoMaterialItem whose getType
 * selects the holder: 0 a material card, 1 a catalog title, 2 a no-more footer, 3 a local item,
 * and any other type goes to DelegateViewAdapter. On a GridLayoutManager, types 0 and 3 take one
 * span each and the other types take a full row. Cell sizes come from the screen width and spacing
 * computed once in the constructor. The check state is read from the shared SegmentSelectionModel
 * on every bind, and clicks are forwarded to the MaterialListener.
 */
package com.zaltatro.svmontage.material.view.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.CheckView;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.MaterialItemHolderContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.provider.select.VideoSelectionSpec;
import com.zaltatro.svmontage.material.view.deleget.MaterialPlayerView;

import java.util.List;

/**
 * 类功能简述描述：视频素材Adapter
 */
public class MaterialAdapter extends DelegateViewAdapter{
    //间距
    private final int spacing;
    private final Context context;
    private SegmentSelectionModel selectionModel;
    private MaterialListener listener;
    private boolean enabled = true  ;


    /**
     * applyLayout multiplies itemWidth by this ratio to get the card height.
     */
    float itemRatio = 1.338983f;
    /**
     * This is one of three columns after removing four spacings.
     */
    int itemWidth = 0 ;

    private final int screenWidth;
    private int[] itemSize;

    /**
     * The screen width comes from AppContext, not from the passed context.
     */
    public MaterialAdapter(Context context , SegmentSelectionModel segmentSelectionModel,int spacing){
        this.context = context;
        this.selectionModel = segmentSelectionModel;
        this.spacing = spacing;
        this.screenWidth = DisplayUtils.getScreenWidth(AppContext.getContext());
        // For example, a screen width of 1080 and spacing of 12 give (1080 - 48) / 3 = 344 for
        // itemWidth, and itemSize becomes {344, 256}.
        this.itemWidth = (screenWidth - spacing * 4 ) / 3 ;
        itemSize = new int[]{itemWidth , (int)((float)itemWidth / itemRatio)};

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            // The lookup is installed only if the RecyclerView already has a GridLayoutManager
            // when the adapter is attached. With span count 3, three cards fill a row, and a title
            // or footer always takes its own row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type =  getItemViewType(position);
                    // only video (0) and local (3) items share a row
                    if(type != 0 &&
                            type != 3){
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every row must be a VideoMaterialItem because of this cast; the item's type doubles as
        // its view type.
        VideoMaterialItem videoMaterialItem = (VideoMaterialItem) getItem(position);
        return videoMaterialItem.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCallback.ItemHolder)holder,position);
    }

    /**
     * The type 2 holder binds nothing. Types outside 0 to 3 fall back to the base class.
     */
    public BaseCallback.ItemHolder<VideoMaterialItem> createHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_material_title_item, parent, false);
            return new TitleViewHolder(view);
        }else if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_material_item, parent, false);
            return new MaterialViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_material_no_more_item, parent, false);
            return new NoMoreViewHolder(view);
        }else if(viewType == 3){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_material_local_item, parent, false);
            return new LocalViewHolder(view);
        }else{
            return (BaseCallback.ItemHolder) super.onCreateViewHolder(parent,viewType);
        }
    }


    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        // The position is set before the base bind, so it already refers to this row while
        // binding.
        holder.setItemPosition(position);
        super.bindViewHolder(holder, position);
    }


    /**
     * Selection is read from the model on each call, so rebinding after a selection change
     * refreshes the check mark.
     */
    public void updateCheckState(VideoMaterialItem videoMaterialItem ,MaterialViewHolder holder ){
        boolean selected = selectionModel.isItemSelected(videoMaterialItem);
        holder.checkView.setChecked(selected);
    }

    /** Adds items after the current rows, as the next page of a load. */
    public void appendDataList(List<VideoMaterialItem> items) {
        // start is read before adding, so with 10 rows and 4 new items the insert is reported at
        // positions 10 to 13.
        int start = dataList.size();
        dataList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void setListener(MaterialListener listener){
        this.listener = listener;
    }

    /**
     * Matches by videoId among non-title rows and counts types 0, 2 and 3 alike. For rows [title,
     * A, B, title, C], C gives 2. TextUtils.equals treats two null ids as equal. applyLayout calls
     * this on every card bind, so each bind scans the list up to the item.
     */
    public int indexOfMaterial(VideoMaterialItem material){
        int index = -1;
        List<VideoMaterialItem> videoMaterialItems = getItems();

        for(int i  = 0 ; i < videoMaterialItems.size() ; i++){
            VideoMaterialItem videoMaterialItem = videoMaterialItems.get(i);
            // title items are not counted
            if(videoMaterialItem.getType() == 1){
                continue;
            }
            index++;
            if(TextUtils.equals(material.videoId,videoMaterialItem.videoId)){
                return index;
            }
        }
        return -1;
    }


    private class TitleViewHolder extends BaseCallback.ItemHolder<VideoMaterialItem> implements View.OnClickListener {

        private final TextView titleText;
        private final TextView moreText;
        private VideoMaterialItem item;

        public TitleViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_material_title);
            moreText = itemView.findViewById(R.id.tv_material_more);
        }

        @Override
        public void bind(VideoMaterialItem item) {
            if(item != null){
                this.item = item;
                titleText.setText(NumberUtils.safeText(this.item.catalogName));
                // INVISIBLE rather than GONE keeps the title row's layout the same whether or not
                // the more link shows.
                moreText.setVisibility(this.item.hasMore ? View.VISIBLE : View.INVISIBLE);
                moreText.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if(moreText == v){
                listener.onMoreClicked(item.catalogId);
            }
        }
    }


    /**
     * Video card with a cover, duration, check mark and a container that receives the player view
     * through MaterialItemHolderContract. Cover and retry clicks both go to onCoverClicked.
     */
    public class MaterialViewHolder extends BaseCallback.ItemHolder<VideoMaterialItem> implements View.OnClickListener, MaterialItemHolderContract {
        public final SVResizeImageView coverView;
        public final TextView durationText;
        public final FrameLayout playerContainer;
        public final View loadingView;
        public final View retryView;
        public final CheckView checkView;
        public VideoMaterialItem item;

        public final SvRoundRectRatioRelativeLayout cardLayout;

        public MaterialViewHolder(View itemView) {
            super(itemView);

            cardLayout = itemView.findViewById(R.id.rl);
            cardLayout.setRadius(4f);

            coverView = itemView.findViewById(R.id.sv_material_cover);
            durationText = itemView.findViewById(R.id.tv_material_duration);
            playerContainer = itemView.findViewById(R.id.fl_player_container);
            loadingView = itemView.findViewById(R.id.sv_small_loading);
            retryView = itemView.findViewById(R.id.sv_retry);
            checkView =itemView.findViewById(R.id.check_view);

            coverView.setOnClickListener(this);
            checkView.setOnClickListener(this);
            retryView.setOnClickListener(this);

            VideoSelectionSpec videoSelectionSpec = VideoSelectionSpec.getInstance();
            // With minSelectable 2 the check mark is GONE, so only cover and retry clicks reach
            // the listener.
            if(videoSelectionSpec.minSelectable == 2){
                checkView.setVisibility(View.GONE);
            }

        }



        @Override
        public void onClick(View v) {
            // With no listener set, all clicks are ignored.
            if(listener != null){
                if(v == coverView || v == retryView ){
                    listener.onCoverClicked(coverView,item,MaterialViewHolder.this);
                }else if(v == checkView){
                    listener.onCheckClicked(checkView,item,MaterialViewHolder.this);
                }
            }
        }

        @Override
        public void bind(VideoMaterialItem item) {
            // A null item leaves the holder showing its previous content.
            if(item != null){
                this.item = item;
                applyLayout();
                loadCover(this.item.firstFrameImg);
                durationText.setText(formatDuration(this.item.duration));
                updateCheckState(this.item, MaterialViewHolder.this);
                checkView.setEnabled(enabled);
            }
        }

        /**
         * The cell width is a third of the screen, and the height is itemWidth * itemRatio plus
         * spacing for the bottom padding. Every card gets left and bottom padding, and the third
         * column (index % 3 == 2, from indexOfMaterial) also gets right padding. With a screen of
         * 1080 and spacing of 12, the cell is 360 wide and (int)(344 * 1.338983) + 12 = 472 tall.
         */
        public void applyLayout(){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = screenWidth / 3;
            layoutParams.height  =  (int)(itemWidth  * itemRatio ) + spacing ;
            int right = 0 ;
            if(indexOfMaterial(item) % 3 == 2){
                right = spacing;
            }
            itemView.setPadding(spacing, 0,right,spacing);

        }


        /**
         * Durations above 50 lose 50 before being divided by 1000 and formatted to one decimal
         * with an s suffix; for example, 3050 becomes 3000 and shows as 3.0s. Values of 50 or less
         * are kept as they are.
         */
        public String formatDuration(long duration){
            if(duration > 50){
                duration = duration - 50 ;
            }
            return NumberUtils.formatDecimal(duration / 1000.0f , 1 )+"s";
        }

        @Override
        public void attachPlayerView(MaterialPlayerView playerView) {
            playerContainer.addView(playerView);
        }

        public void loadCover(String url){
            if(coverView != null){
                ImageLoader.setImageUrl(coverView,url, R.color.fx_sv_img_emtry ,false);
            }
        }
    }


    /**
     * Footer row (type 2); its layout is static, so bind does nothing.
     */
    private class NoMoreViewHolder extends BaseCallback.ItemHolder<VideoMaterialItem> {
        public NoMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(VideoMaterialItem item) {

        }
    }



    /**
     * Type 3 cell with only a cover and no duration or check mark. Its cover click goes to
     * onCoverClicked, as on material cards.
     */
    public class LocalViewHolder extends BaseCallback.ItemHolder<VideoMaterialItem> implements View.OnClickListener {

        private final SVResizeImageView coverView;
        private final SvRoundRectRatioRelativeLayout cardLayout;
        private VideoMaterialItem item ;

        public LocalViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.rl);
            cardLayout.setRadius(4f);
            coverView = itemView.findViewById(R.id.sv_material_cover);
            coverView.setOnClickListener(this);
        }

        @Override
        public void bind(VideoMaterialItem item) {
            this.item = item;
            applyLayout();
            ImageLoader.setImageUrl(coverView,this.item.firstFrameImg, R.color.fx_sv_img_emtry ,false);
        }


        /**
         * Same size as a material card, but the right padding is always 0 because no column index
         * is computed here.
         */
        public void applyLayout(){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = screenWidth / 3;
            layoutParams.height  =  (int)(itemWidth  * itemRatio ) + spacing ;
            itemView.setPadding(spacing,0,0,spacing);
        }

        @Override
        public void onClick(View v) {
            if(v == coverView){
                if(listener != null){
                    listener.onCoverClicked(coverView,item,LocalViewHolder.this);
                }
            }
        }
    }


    /**
     * onMoreClicked gets only the catalog id from a title row. The other two callbacks get the
     * clicked view, the bound item and the holder.
     */
    public interface MaterialListener{

        void onMoreClicked(int catalogId);

        void onCoverClicked(ImageView coverView, VideoMaterialItem item ,RecyclerView.ViewHolder viewHolder);

        void onCheckClicked(CheckView checkView, VideoMaterialItem item ,RecyclerView.ViewHolder viewHolder);
    }
}
