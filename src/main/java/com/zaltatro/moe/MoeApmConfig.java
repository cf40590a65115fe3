package com.zaltatro.moe;

import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.moe.base.MultiProcessApplication;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.AppConstants;

/**
 * The app's settings for the monitoring library; MyApplication hands it to ApmConfig.init at
 * start, which also gives the library the context that the install report reads.
 */
public class MoeApmConfig extends ApmConfig {

    @Override
    public String getUserId() {
        return MoeUserDao.getUserID();
    }

    @Override
    public String getUserToken() {
        return MoeUserDao.getUserSession();
    }

    @Override
    public String getBaseUrl() {
        return AppConstants.API_BASE_URL;
    }

    @Override
    public String getDeviceId() {
        return DeviceInfo.getImei(getAppContext());
    }

    @Override
    public String getAppKey() {
        return MultiProcessApplication.appKey;
    }

    /** The code holds no secret for the library. */
    @Override
    public String getAppSecret() {
        return "";
    }

    @Override
    public String getAppId() {
        return MultiProcessApplication.proId;
    }

    @Override
    public int getAppType() {
        return 0;
    }
}
