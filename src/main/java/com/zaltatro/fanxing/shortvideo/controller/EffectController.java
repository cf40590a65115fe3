package com.zaltatro.fanxing.shortvideo.controller;

/**
 * The effect part of the edit page, handed out by {@link EditController#getEffectController()}.
 */
public interface EffectController {
}
