/*
 * Asks an image for its URL and width/height pair at a given size tier.
 */
package com.zaltatro.moe.community.entity;

public interface IMoeImage {
    int SIZE_SMALL = 0;
    int SIZE_MIDDLE = 1;
    int SIZE_LARGE = 2;

    String getUrl(int sizeType);
    int[] getDimension(int sizeType);
}
