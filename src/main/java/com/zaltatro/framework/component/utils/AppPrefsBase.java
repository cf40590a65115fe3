package com.zaltatro.framework.component.utils;

import com.zaltatro.moe.base.utils.SharedPrefsUtil;

/**
 * The framework's name for the app's shared preferences helper: the same single values in the
 * same default preferences.
 */
public class AppPrefsBase extends SharedPrefsUtil {
}
