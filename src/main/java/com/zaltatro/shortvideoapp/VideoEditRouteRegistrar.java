/*
 * Registers the video edit screen with the activity router and its services with the service
 * router, so other modules reach them by string key alone.
 */
package com.zaltatro.shortvideoapp;

import com.zaltatro.router.ActivityRouter;
import com.zaltatro.router.IRouteRegistrar;
import com.zaltatro.router.ServiceRouter;
import com.zaltatro.shortvideoapp.module.videoedit.route.EditCoreModule;
import com.zaltatro.shortvideoapp.module.videoedit.route.VideoEditSettings;
import com.zaltatro.shortvideoapp.module.videoedit.ui.VideoEditActivity;

public class VideoEditRouteRegistrar implements IRouteRegistrar {


    @Override
    public void register() {
        ActivityRouter.getInstance().register("VideoEditActivity" , VideoEditActivity.class);
        // The edit screen's services, read by VideoRouter.
        ServiceRouter.getInstance().register("EditModule", EditCoreModule.getInstance());
        // The same EditCoreModule instance answers both "EditModule" and "RecordModule", so the
        // two keys share one object and its state.
        ServiceRouter.getInstance().register("RecordModule", EditCoreModule.getInstance());
        ServiceRouter.getInstance().register("VideoEditSettings", VideoEditSettings.getInstance());
        ServiceRouter.getInstance().register("StatService", VideoEditSettings.getInstance());
    }
}
