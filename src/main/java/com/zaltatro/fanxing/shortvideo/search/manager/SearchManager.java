package com.zaltatro.fanxing.shortvideo.search.manager;

import com.zaltatro.shortvideoapp.common.presenter.PresenterService;

import java.util.List;

/**
 * The search screen's model, shared through its component host.
 */
public interface SearchManager extends PresenterService {

    /** The words searched before, newest first. */
    List<String> getSearchData();
}
