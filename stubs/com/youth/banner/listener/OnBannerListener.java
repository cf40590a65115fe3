// Stand-in for the Banner carousel library (com.youth.banner, not served by Maven Central):
// OnBannerListener, told which page of a Banner was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** Called with the clicked page's index in the image list. */
    void OnBannerClick(int position);
}
