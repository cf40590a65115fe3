/*
 * Hosts a single Weibo share started by SinaShareManager. shareWeibo stores the content and
 * launches this activity with share type 3. onCreate then asks the manager to send the message
 * through a WbShareHandler. The result returns in onActivityResult, where the handler routes it to
 * one of the WbShareCallback methods, each forwarding to the manager's callback if one is set. The
 * activity finishes after the result and clears the manager's share data when destroyed.
 */
package com.zaltatro.sina_module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zaltatro.framework.component.debug.KGLog;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class KGSinaWBShareActivity extends AppCompatActivity implements WbShareCallback {

    private WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the activity returns early, leaving shareHandler null and not finishing.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

        shareHandler = new WbShareHandler(this);

        // The -1 default sends a missing type to the default branch.
        int shareType = getIntent().getExtras().getInt("kg_sina_share_type", -1);

        switch (shareType) {
            case 3:
                SinaShareManager.getInstance().shareToWeibo(shareHandler);
                break;

            default:
                // An unknown type fails at once: a toast, the fail callback, then finish.
                Toast.makeText(this,"未知分享类型ShareType:"+shareType,Toast.LENGTH_SHORT).show();

                if (SinaShareManager.getInstance().getCallback()!=null) {
                    SinaShareManager.getInstance().getCallback().onWeiboShareFail();
                }
                finish();
                break;
        }
    }

    @Override
    public void onWbShareSuccess() {

        KGLog.d("KGSinaApi","onWbShareSuccess");

        if (SinaShareManager.getInstance().getCallback()!=null) {
            SinaShareManager.getInstance().getCallback().onWeiboShareSuccess();
        }
    }

    @Override
    public void onWbShareCancel() {

        KGLog.d("KGSinaApi","onWbShareCancel");

        if (SinaShareManager.getInstance().getCallback()!=null) {
            SinaShareManager.getInstance().getCallback().onWeiboShareCancel();
        }
    }

    @Override
    public void onWbShareFail() {

        KGLog.d("KGSinaApi","onWbShareFail");

        if (SinaShareManager.getInstance().getCallback()!=null) {
            SinaShareManager.getInstance().getCallback().onWeiboShareFail();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Clearing here drops the stored bitmap and text, so share data lasts only as long as one
        // share activity.
        SinaShareManager.getInstance().clearShareData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(shareHandler!=null) {
            // doResultIntent maps the returned intent onto one of the three callbacks above, and
            // finish runs whether or not a handler was created.
            shareHandler.doResultIntent(data, this);
        }

        finish();

    }


}
