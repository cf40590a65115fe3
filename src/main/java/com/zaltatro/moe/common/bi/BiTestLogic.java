package com.zaltatro.moe.common.bi;

import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.moe.common.report.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Logic of the BI test screen: sends test events through the BI reporter.
 */
public class BiTestLogic extends BaseLogic {

    private static BiTestLogic instance;

    public static synchronized BiTestLogic getInstance() {
        if (instance == null) {
            instance = new BiTestLogic();
        }
        return instance;
    }

    /**
     * Reports a "dynamic_pss" test event that carries the request id uuid.
     */
    public void requestDynamicPss(String uuid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        BiDataReportUtil.reportEventWithParams("bi_test", "dynamic_pss", params);
    }
}
