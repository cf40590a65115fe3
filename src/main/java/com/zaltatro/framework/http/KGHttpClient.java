package com.zaltatro.framework.http;

/**
 * The framework's HTTP client; the app uses it for the listener of its uploads.
 */
public class KGHttpClient {

    /**
     * Told the percent (0 to 100) of a body that has been written out.
     */
    public interface IUploadListener {
        void onProgressChanged(int percent);
    }
}
