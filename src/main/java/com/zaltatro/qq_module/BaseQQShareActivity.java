/*
 * Hosts a QQ login, reauthorization or share as a short-lived activity, choosing the action from
 * its intent extras. KG_ACTION_TYPE 11101 starts login and 9011 reauthorization; any other value
 * makes the whole extras bundle the share parameters for Tencent.shareToQQ, with results going to
 * the listener held by QQShareHelper. The SDK returns through onActivityResult, which hands the
 * listed request codes to Tencent.onActivityResultData and then finishes the activity.
 */
package com.zaltatro.qq_module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.tencent.tauth.Tencent;

/**
 * 基础分享类
 */
public class BaseQQShareActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_base_share);
        // Without extras there is nothing to act on, so the activity closes at once.
        if(getIntent() == null || getIntent().getExtras() == null){
            Toast.makeText(this,"分享参数有误!",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // The default -1000 matches neither action, so a bundle without KG_ACTION_TYPE falls
            // through to sharing.
            if(getIntent().getExtras().getInt("KG_ACTION_TYPE",-1000) == 11101){//QQ登陆
                QQShareHelper.getInstance().login(this);
            }else if(getIntent().getExtras().getInt("KG_ACTION_TYPE",-1000) == 9011){//重新授权
                QQShareHelper.getInstance().reAuth(this);
            }else if(QQShareHelper.getInstance() != null && QQShareHelper.getInstance().getTencent() != null){
                QQShareHelper.getInstance().getTencent().shareToQQ(this,getIntent().getExtras(), QQShareHelper.getInstance().getListener());
            }else if(QQShareHelper.getInstance() != null){
                QQShareHelper.getInstance().useDefaultAppId(getApplication());
            }
        }

        // Tapping anywhere on the root layout closes the activity.
        findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these request codes reach the SDK; the activity finishes whatever the code.
        if (requestCode == 10103
                || requestCode == 10104
                || requestCode == 11101
                || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode,data, QQShareHelper.getInstance().getListener());
        }
        finish();
    }
}
