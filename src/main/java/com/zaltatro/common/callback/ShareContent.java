package com.zaltatro.common.callback;

/**
 * What a share dialog sends to the share targets: texts, the link, the picture, and the types
 * that tell the targets and the app's own share page apart.
 */
public interface ShareContent {

    int getShareType();

    int getInShareType();

    String getShareWebpageUrl();

    String getShareBitmapUrl();

    String getShareTitle();

    String getShareContent();

    String getShareCopyContent();

    /** The second line under the title; the content that has none gives the title's empty line. */
    default String getShareSubtitleTitle() {
        return "";
    }
}
