package com.zaltatro.moe.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.zaltatro.moe.base.utils.ActivityLauncher;

/**
 * Headless fragment that starts activities for a result and hands each result to the callback
 * given with its request.
 */
public class RouterFragment extends Fragment {

    private final SparseArray<ActivityLauncher.ActivityResultCallback> callbacks = new SparseArray<>();
    private int nextRequestCode = 1;

    public static RouterFragment newInstance() {
        return new RouterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void startActivityForResult(Intent intent, ActivityLauncher.ActivityResultCallback callback) {
        int requestCode = nextRequestCode;
        // Request codes of support fragments must fit in the lower 16 bits.
        nextRequestCode = nextRequestCode % 0xFFFF + 1;
        callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityLauncher.ActivityResultCallback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
