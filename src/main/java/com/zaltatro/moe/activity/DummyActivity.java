/*
 * Finishes at once in every case, and first launches EntryActivity when MyApplication.startedApp
 * is false, so nothing is shown when the app is already running.
 */
package com.zaltatro.moe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.splash.EntryActivity;

public class DummyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MyApplication.startedApp) {
            Intent intent = new Intent(this, EntryActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
