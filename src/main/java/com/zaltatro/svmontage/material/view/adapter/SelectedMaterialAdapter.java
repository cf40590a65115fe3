/*
 * Shows the chosen segments, each an AudioSegementEntity that may carry a VideoMaterialEntity,
 * with one holder type for every row. A cell is highlighted when its stored position equals the
 * SegmentSelectionModel's current index, and its play button shows only if that segment also has a
 * material. Segments without a material get an empty cover. Clicks on the whole cell, its delete
 * button and its play button are routed to SelectedListener.
 */
package com.zaltatro.svmontage.material.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;

/**
 * 类功能简述描述：选中后的展示页
 */
public class SelectedMaterialAdapter extends DelegateViewAdapter {
    /**
     * Only getCurrentIndex is read from this model here.
     */
    private final SegmentSelectionModel selectionModel;
    private SelectedListener listener;

    public SelectedMaterialAdapter(SegmentSelectionModel selectionModel){
        this.selectionModel = selectionModel;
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
     * viewType is ignored, so every row is a SelectedViewHolder.
     */
    public BaseCallback.ItemHolder<AudioSegementEntity> createHolder(ViewGroup parent, int viewType) {
        return new SelectedViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sv_selected_material_item, parent, false));
    }



    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        // The position is stored first because bind compares it with selectionModel.getCurrentIndex().
        holder.setItemPosition(position);
        super.bindViewHolder(holder, position);
    }

    public void setListener(SelectedListener listener) {
        this.listener = listener;
    }

    private class SelectedViewHolder extends BaseCallback.ItemHolder<AudioSegementEntity> implements View.OnClickListener {
        private final TextView durationText;
        private final SVFrescoImageView coverView;
        private final View deleteButton;
        private final View maskView;
        private final View playButton;
        private final ImageView addIcon;
        private final View grayMask;
        private AudioSegementEntity segment ;

        public SelectedViewHolder(View itemView) {
            super(itemView);

            durationText =itemView.findViewById(R.id.tv_material_duration);
            coverView = itemView.findViewById(R.id.tv_material_cover);
            deleteButton = itemView.findViewById(R.id.sv_material_del);
            maskView =  itemView.findViewById(R.id.mask_view);
            addIcon =  itemView.findViewById(R.id.mask_add);
            grayMask = itemView.findViewById(R.id.gay_mask_view);
            playButton = itemView.findViewById(R.id.iv_selected_play_btn);
            // A click on the whole cell is handled as an item click in onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(AudioSegementEntity item) {
            segment = item;
            VideoMaterialEntity material = this.segment.mMaterial;
            if(material != null){
                String firstFrameImg =material.firstFrameImg;
                ImageLoader.setImageUrl(coverView,firstFrameImg,R.color.fx_sv_img_emtry ,false);
            }else{
                coverView.setImageResource(0);
            }

            // The duration comes from the segment, not from the material, through the same
            // minus-50 formatting as formatDuration below.
            durationText.setText(formatDuration(this.segment.getSegmentDuration()));

            // Only the segment at the selection model's current index is highlighted. Its play button
            // also requires a material.
            boolean selected = (itemPosition == selectionModel.getCurrentIndex());
            maskView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            addIcon.setImageResource(selected ? R.drawable.sv_material_add_light : R.drawable.sv_material_add);
            grayMask.setBackgroundResource(selected ? R.drawable.bg_shape_ffffff_radius5 :R.drawable.bg_shape_dce0e6_radius5);
            playButton.setVisibility(selected && material != null ? View.VISIBLE : View.INVISIBLE);

            // The listeners are set again on each bind, and onClick tells the targets apart by
            // comparing view identity.
            playButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            if(v == deleteButton){
                if(listener != null){
                    listener.onDeleteClicked(segment,SelectedViewHolder.this);
                }
            }else if(v == itemView){
                if(listener != null){
                    listener.onItemClicked(segment,SelectedViewHolder.this);
                }
            }else if(v == playButton){
                if(listener != null){
                    // The play callback gets the stored adapter position instead of the holder.
                    listener.onPlayClicked(segment,itemPosition);
                }
            }
        }

    }


    /**
     * Durations above 50 lose 50 before being shown in seconds to one decimal; for example, 2550
     * becomes 2500 and shows as 2.5s. Values of 50 or less are shown as they are.
     */
    public String formatDuration(long duration){
        if(duration > 50){
            duration = duration - 50 ;
        }
        return NumberUtils.formatDecimal(duration / 1000.0f , 1 )+"s";
    }


    /**
     * onPlayClicked gets the adapter position, while the other two callbacks get the holder.
     */
    public interface SelectedListener{
        void onPlayClicked(AudioSegementEntity audioSegementEntity, int position);

        void onItemClicked(AudioSegementEntity audioSegementEntity ,BaseCallback.ItemHolder viewHolder);

        void onDeleteClicked(AudioSegementEntity audioSegementEntity ,BaseCallback.ItemHolder itemHolder);
    }


}
