package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback;

/**
 * Implemented by the activity that hosts preview pages; told when a page is tapped.
 */
public interface FragmentInteractionListener {
    void onClick();
}
