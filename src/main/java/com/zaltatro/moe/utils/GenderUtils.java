/*
 * Maps gender code 1 or 0 to a Chinese label; any other code gets the unknown label.
 */
package com.zaltatro.moe.utils;

public class GenderUtils {

    /**
     * 通过 gender 获取性别字符串
     */
    public static String genderText(int gender) {
        if (gender == 1) {
            return "男";
        } else if (gender == 0) {
            return "女";
        } else {
            return "未知";
        }
    }
}
