/*
 * Shows each path in imagePaths as a screen-wide AttacherView, one per RecyclerView item. A bound
 * item's address is the optional baseUrl followed by its path. A tap on any image calls the single
 * OnImageClickListener if one is set. setBaseUrl and setListener can be called at any time, but a
 * new baseUrl only reaches items bound after the call, while the click listener is read at tap
 * time.
 */
package com.zaltatro.moe.activity.choiceimage.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.widget.AttacherView;

import java.util.ArrayList;

public class ImageDetailsAdapter extends RecyclerView.Adapter {

    protected ArrayList<String> imagePaths;
    /**
     * Read once when the adapter is created, from the application context, and used by every
     * holder to set its image width.
     */
    private int screenWidth = ScreenUtils.getScreenWidth(MyApplication.getContext());
    private String baseUrl;

    public interface OnImageClickListener {
        void onImageClick();
    }

    private OnImageClickListener listener;

    public ImageDetailsAdapter(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(View.inflate(parent.getContext(), R.layout.item_image_details, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailHolder) {
            ((DetailHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public void setBaseUrl(String baseUrl) {
        // Null or empty values are ignored, so once a base URL is set this method cannot clear it.
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
    }

    private class DetailHolder extends RecyclerView.ViewHolder {

        private AttacherView imageView;

        public DetailHolder(View itemView) {
            super(itemView);
            this.imageView = (AttacherView) itemView.findViewById(R.id.image);
            // Each holder fixes its image to the screen width and the parent's height, whatever
            // the inflated layout declares.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = screenWidth;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(params);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick();
                    }
                }
            });
        }

        public void bind(int position) {
            String imageUrl = "";
            // With no base URL the path is used as is. With base a/ and path b.jpg, the address
            // becomes a/b.jpg.
            if (!TextUtils.isEmpty(baseUrl)) {
                imageUrl += baseUrl;
            }
            imageUrl += imagePaths.get(position);
            imageView.setImageUrl(imageUrl);
        }
    }
}
