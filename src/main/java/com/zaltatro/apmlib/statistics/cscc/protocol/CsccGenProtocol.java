package com.zaltatro.apmlib.statistics.cscc.protocol;

/** The statistics server's "gen" request. */
public class CsccGenProtocol {

    /** Its reply. */
    public static class CsccGenEntity {
        public int status;
        public int error_code;
    }
}
