/*
 * Shares two playback URL prefixes built from the API base URL, plus the accessors each recording
 * provides.
 */
package com.zaltatro.moe.community.entity;

import com.zaltatro.moe.utils.AppConstants;

public interface RecordEntity {
    String recordPlayUrl = AppConstants.API_BASE_URL+"circle/audio_url/";
    String commRecordPlayUrl = AppConstants.API_BASE_URL+"common/audio_url/";
    long getRecordLen();
    String getPath();
    String getRecordHash();
}
