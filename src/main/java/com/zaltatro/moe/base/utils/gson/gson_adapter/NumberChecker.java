/*
 * Tests whether a string parses as an int, a float or a double. A null or empty string gives
 * false, and each failed parse prints its stack trace before returning false.
 */
package com.zaltatro.moe.base.utils.gson.gson_adapter;

import android.text.TextUtils;

public class NumberChecker {
    public static boolean isInt(String s1) {
        if (TextUtils.isEmpty(s1)) {
            return false;
        }
        try {
            Integer.parseInt(s1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Example: "1e3" passes isFloat and isDouble but fails isInt, while "12" passes all three.
     */
    public static boolean isFloat(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            Float.parseFloat(s);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isDouble(String s1) {
        if (TextUtils.isEmpty(s1)) {
            return false;
        }
        try {
            Double.parseDouble(s1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
