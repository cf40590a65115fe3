// Stand-in for the Banner carousel library (com.youth.banner, not served by Maven Central):
// ImageLoaderInterface, which makes the view of a Banner page and shows one image in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    /** Shows the image at path (a url, or whatever the banner's image list holds) in view. */
    void displayImage(Context context, Object path, T view, int position);

    T createImageView(Context context);
}
