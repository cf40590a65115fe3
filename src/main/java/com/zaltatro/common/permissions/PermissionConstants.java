/*
 * Lists the runtime permissions the app asks for, grouped by what they unlock, so that a request
 * can pass a whole group at once.
 */
package com.zaltatro.common.permissions;

import android.Manifest;

/**
 * The runtime permissions of the app, grouped as the system groups them.
 */
public class PermissionConstants {

    /**
     * Reading and writing shared storage are asked for together.
     */
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    public static final String[] CONTACTS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };

    public static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The phone-state permission on its own, for checks that need it without also asking to place
     * calls; it is also the first entry of PHONE.
     */
    public static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    public static final String[] PHONE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
    };

    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    public static final String[] SMS = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS
    };
}
