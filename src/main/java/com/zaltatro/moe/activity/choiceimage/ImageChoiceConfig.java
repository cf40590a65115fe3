package com.zaltatro.moe.activity.choiceimage;

import java.util.Locale;

/**
 * The picker's limits. ImageGridChoiceActivity sets max_num from its UPLOAD_IMG_SIZE extra when it
 * opens, and the grid checks every new pick against it.
 */
public class ImageChoiceConfig {

    public static int max_num = 15;

    public static String getMaxNumTip() {
        return String.format(Locale.getDefault(), "最多只能选择%d张图片", max_num);
    }
}
