/*
 * Empty implementation of EffectController: the constructor ignores its activity, and the class
 * keeps no state.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.controller.EffectController;

/**
 * The edit page's effect controller.
 */
public class EffectControllerImpl implements EffectController {

    public EffectControllerImpl(Activity activity) {
    }
}
