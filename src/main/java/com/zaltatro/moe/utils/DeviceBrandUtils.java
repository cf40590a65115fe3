/*
 * Identifies the device maker by matching lowercase keywords against Build.BRAND and
 * Build.MANUFACTURER; each public check passes its own keywords to matchesBrand.
 */
package com.zaltatro.moe.utils;

import android.os.Build;

/**
 * 设备品牌判断工具类
 */
public class DeviceBrandUtils {

    /**
     * 是否是乐视设备
     */
    public static boolean isLetvDevice() {
        return matchesBrand("leeco", "letv");
    }

    /**
     * 是否是三星设备
     */
    public static boolean isSamsungDevice() {
        return matchesBrand("samsung");
    }

    /**
     * 是否是 VIVO 设备
     */
    public static boolean isVivoDevice() {
        return matchesBrand("vivo", "bbk");
    }

    /**
     * 检查设备品牌是否包含指定的品牌关键字
     * @param brands 品牌关键字列表
     * @return 如果品牌或制造商包含任一关键字返回 true
     */
    private static boolean matchesBrand(String... brands) {
        // Matching is by substring and only the device values are lowercased, so keywords must be
        // lowercase; any keyword found in either field returns true.
        for (String brand : brands) {
            String deviceBrand = Build.BRAND.toLowerCase();
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            if (deviceBrand.contains(brand) || manufacturer.contains(brand)) {
                return true;
            }
        }
        return false;
    }
}
