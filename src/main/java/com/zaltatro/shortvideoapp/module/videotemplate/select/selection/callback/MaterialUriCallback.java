/*
 * Callback that gets a selection as a list of Uris and a list of file paths.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback;

import android.net.Uri;

import java.util.List;

public interface MaterialUriCallback {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
