package com.zaltatro.video.route.module.shortvideo;

/**
 * The edit module: the edit screen asks it to load and ready its editing engine on opening.
 */
public interface IEditModule {

    void preload();

    void prepare();
}
