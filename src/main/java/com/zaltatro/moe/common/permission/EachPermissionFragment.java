/*
 * Receives runtime permission results and routes each one to a callback stored under its request
 * code, either as a single all-or-nothing verdict or as a Permission object per requested name.
 * The hosting activity is held in a field from attach or create until detach, because the
 * per-permission path needs it to ask whether a rationale should be shown. The fragment is
 * retained across configuration changes, so the callback tables survive activity recreation.
 */
package com.zaltatro.moe.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import java.util.Random;

public class EachPermissionFragment extends Fragment{

    /**
     * Callbacks keyed by request code; each entry is consumed by the first result that carries
     * that code.
     */
    private SparseArray<PermissionCallbacks.SinglePermissionCallback> singleCallbacks = new SparseArray<>();
    private SparseArray<PermissionCallbacks.MultiPermissionCallback> multiCallbacks = new SparseArray<>();
    private FragmentActivity activity;
    private Random random = new Random();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Refreshes the activity reference, which changes when a retained fragment is attached to
        // a recreated activity.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so both callback tables, alive when the activity is recreated.
        setRetainInstance(true);
        activity = getActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both handlers run for every result; a code present in only one table reaches only that
        // callback.
        handleSingleResult(requestCode, grantResults);
        handleMultiResult(requestCode, permissions, grantResults);
    }

    private void handleSingleResult(int requestCode, @NonNull int[] grantResults) {
        PermissionCallbacks.SinglePermissionCallback callback = singleCallbacks.get(requestCode);
        singleCallbacks.remove(requestCode);

        if (null == callback) return;

        // An empty result counts as not granted
        boolean granted = false;
        // Stops at the first denial; for example [GRANTED, DENIED] ends false, while [GRANTED,
        // GRANTED] ends true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
            granted = true;
        }
        if (granted) {
            callback.onResult(true);
        } else {
            callback.onResult(false);
        }
    }

    private void handleMultiResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        PermissionCallbacks.MultiPermissionCallback callback = multiCallbacks.get(requestCode);
        if (null == callback) return;

        multiCallbacks.remove(requestCode);

        int length = grantResults.length;
        for (int i = 0; i < length; i++) {
            int grantResult = grantResults[i];
            // Names and results are paired by index, so permissions must be at least as long as
            // grantResults.
            String name = permissions[i];
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                callback.onPermission(new Permission(name, true));
            } else {
                // Needs a live activity; a denial that may still be explained to the user is
                // reported with shouldShowRationale true.
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
                if (showRequestPermission) {
                    callback.onPermission(new Permission(name, false, true));
                } else {
                    callback.onPermission(new Permission(name, false, false));
                }
            }
        }
    }

}
