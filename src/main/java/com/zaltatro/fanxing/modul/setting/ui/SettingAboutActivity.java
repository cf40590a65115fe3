/*
 * Shows the about page: the installed version name, the channel paired with the app id, four
 * document rows that each open a web page in the browser, and a button that starts an upgrade
 * check. Every row uses the activity itself as its click listener, and onClick picks the action by
 * view id.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.modul.me.message.UpdateHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

/**
 * 关于页
 *
 */
public class SettingAboutActivity extends BaseUIActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        this.setContentView(R.layout.fx_setting_about);
        // The version line is filled with the installed version name, and the channel line reads
        // as "name:id", the id being the one upgrade checks send as their channel.
        TextView versionView = (TextView) this.findView(R.id.about_version);
        TextView channelView = (TextView) this.findView(R.id.channel_id);
        versionView.setText(this.getString(R.string.fx_settings_item_about_version_2, DisplayUtils.getVersionName((Context) this)));
        channelView.setText(AppConfig.getChannel() + ":" + AppContext.getAppId());


        // These five rows are the only ones routed to onClick below. A row added to the layout
        // must be registered here and also handled there.
        findViewAndClick(R.id.fx_about_copyright_notice, this);
        findViewAndClick(R.id.fx_about_privacy_policy, this);
        findViewAndClick(R.id.fx_about_protection_guidelines, this);
        findViewAndClick(R.id.fx_about_user_agreement, this);
        findViewAndClick(R.id.about_check_upgrade_btn, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.fx_about_copyright_notice){
            ActivityHelper.openBrowser(this, "http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=1", false);
        }else if(id == R.id.fx_about_privacy_policy){
            ActivityHelper.openBrowser(this, "http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=3", false);
        }else if(id == R.id.fx_about_protection_guidelines){
            ActivityHelper.openBrowser(this, "http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=2", false);
        }else if(id == R.id.fx_about_user_agreement){
            ActivityHelper.openBrowser(this, "http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=0", false);
        }else if(id == R.id.about_check_upgrade_btn){
            // Each tap on the upgrade button hands a new check to UpdateHelper, with this activity
            // as the context.
            UpdateHelper.checkUpdateWithProgress(this, true, true);
        }
    }
}
