/*
 * Holds one bucket of scanned images with its display name and image count.
 */
package com.zaltatro.moe.activity.choiceimage;

import java.util.List;

public class ImageFolder {
    public String name;//文件夹名
    public List<ImageItem> images;//图片组
    public int count = 0;//图片数量

}
