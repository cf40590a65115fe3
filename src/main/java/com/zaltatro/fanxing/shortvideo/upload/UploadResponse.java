package com.zaltatro.fanxing.shortvideo.upload;

/**
 * The JSON reply of the upload service: {"error_code": 0, "data": {...}}. An init reply carries
 * the upload id and the host of the chunks; an image or a completed upload carries the file's
 * name on the server (xbssfilename).
 */
public class UploadResponse {
    private int error_code;
    private Data data;

    public int getError_code() {
        return error_code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String upload_id;
        private String external_host;
        private String xbssfilename;

        public String getUpload_id() {
            return upload_id;
        }

        public String getExternal_host() {
            return external_host;
        }

        public String getXbssfilename() {
            return xbssfilename;
        }
    }
}
