package com.zaltatro.shortvideoapp.common.presenter;

/**
 * Marks a model shared by the components of one screen. A {@link PresenterHost} keeps one per
 * sub-interface of this type, see {@link ComponentHost#provideService(PresenterService)}.
 */
public interface PresenterService {
}
