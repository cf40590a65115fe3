package com.zaltatro.apmlib.statistics.cscc.protocol;

/** The statistics server's "post" request, which uploads records. */
public class CsccPostProtocol {

    /** Its reply. */
    public static class CsccPostEntity {
        public int status;
        public int error_code;
    }
}
