package com.zaltatro.moe.community.entity;

import android.os.Parcelable;

/**
 * An image that can be handed to another screen inside an Intent.
 */
public interface ParcelableMoeImage extends IMoeImage, Parcelable {
}
