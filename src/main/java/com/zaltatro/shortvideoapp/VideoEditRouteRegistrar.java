package com.zaltatro.shortvideoapp;

import com.zaltatro.router.ActivityRouter;
import com.zaltatro.router.IRouteRegistrar;
import com.zaltatro.shortvideoapp.module.videoedit.ui.VideoEditActivity;

public class VideoEditRouteRegistrar implements IRouteRegistrar {


    @Override
    public void register() {
        // Callers resolve this activity by the exact string key, so renaming the key breaks every
        // lookup.
        ActivityRouter.getInstance().register("VideoEditActivity" , VideoEditActivity.class);
    }
}
