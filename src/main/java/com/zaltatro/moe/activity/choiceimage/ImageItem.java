/*
 * Holds one picker entry (id, file path, thumbnail path, date and selection flag) and is
 * identified by its path alone.
 */
package com.zaltatro.moe.activity.choiceimage;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 443361320886954510L;


	/**
     * 图片的id
     */
    public String imageId;

    /**
     * 图片的路径
     */
    public String imagePath;

    /**
     * 图片的缩略图的路径
     */
    public String thumbnailPath;

    /**
     * 图片是否选中
     */
    public boolean isSelected = false;


    public String dateModified = "";

    public int position = 0;

    /**
     * equals and hashCode use only imagePath, so scanned and camera items for the same file are
     * equal; imagePath must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem imageItem = (ImageItem) o;

        if (!imagePath.equals(imageItem.imagePath)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return imagePath.hashCode();
    }
}
