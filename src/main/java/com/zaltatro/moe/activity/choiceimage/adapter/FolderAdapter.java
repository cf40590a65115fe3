/*
 * Fills an AdapterView with one row per ImageFolder, showing the folder's name, its count field
 * and a rounded thumbnail of its first image. getCount, getItem and getView all read the list
 * given to the constructor, so later changes to that list appear only once the owner asks the view
 * to refresh. Each row keeps its child views in a FolderHolder stored as the view's tag, so
 * recycled rows skip the lookups.
 */
package com.zaltatro.moe.activity.choiceimage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.choiceimage.ImageFolder;
import com.zaltatro.moe.base.GlideImageLoader;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();

    private Context context;
    private List<ImageFolder> folders;

    public FolderAdapter(Context context, List<ImageFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {

        // A null or empty list gives zero rows, so the AdapterView shows nothing and never asks
        // getView for a position.
        if (folders != null && folders.size() > 0) {
            return folders.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        FolderHolder holder;
        // The first use of a row inflates item_image_show and caches its three child views in a
        // holder. Recycled rows read that holder back from the tag.
        if (convertView == null) {
            holder = new FolderHolder();
            convertView = View.inflate(context, R.layout.item_image_show, null);
            holder.image = (ImageView) convertView.findViewById(R.id.photo_img_iv);
            holder.name = (TextView) convertView.findViewById(R.id.photo_name_tv);
            holder.count = (TextView) convertView.findViewById(R.id.photo_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (FolderHolder) convertView.getTag();
        }
        ImageFolder folder = folders.get(position);
        holder.name.setText(folder.name);
        // The thumbnail comes from the folder's first image path. An empty or null image list
        // passes an empty path, with the same radius 2.
        if (folder.images != null && folder.images.size() > 0) {
            GlideImageLoader.loadRoundedImageWithRadius(context, folder.images.get(0).imagePath, 2, holder.image);
        } else {
            GlideImageLoader.loadRoundedImageWithRadius(context, "", 2, holder.image);
        }
        holder.count.setText(String.valueOf(folder.count));
        return convertView;
    }

    class FolderHolder {
        private ImageView image;
        private TextView name;
        private TextView count;
    }

}
