/*
 * Holds one public static switch that starts off and that any class can read or change.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

public class TopicFlags {

    public static boolean enabled = false;

}
