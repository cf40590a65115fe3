/*
 * Static helpers that put a type id, an action code and an optional source into a BiEvent, wrap it
 * in a BiTask with an optional parameter map and hand the task to the BiReporter singleton. In
 * debug builds each call first logs its arguments.
 */
package com.zaltatro.moe.common.report;

import com.zaltatro.apmlib.bi.BiEvent;
import com.zaltatro.apmlib.bi.BiReporter;
import com.zaltatro.apmlib.bi.BiTask;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.utils.gson.GsonUtils;

import java.util.Map;

public class BiDataReportUtil {


    /**
     * 普通事件上报
     */
    public static void reportEvent(String type_id,String code) {
        if (KGLog.isDebug()) {
            KGLog.d("BiDataReportUtil", "type_id :" + type_id + "  action :" + code);
        }
        BiReporter.getInstance().report(new BiTask(new BiEvent(type_id,code)));
    }

    /**
     * 带Source的事件上报
     */
    public static void reportEventWithSource(String type_id,String code,String source){
        if (KGLog.isDebug()) {
            KGLog.d("BiDataReportUtil", "type_id :" + type_id + "  action :" + code+"  source:"+source);
        }
        BiReporter.getInstance().report(new BiTask(new BiEvent(type_id,code,source)));
    }


    /**
     * 事件上报 - Map
     */
    public static void reportEventWithParams(String type_id,String action, Map<String, ?> params){
        if (KGLog.isDebug()) {
            KGLog.d("BiDataReportUtil", "type_id :" + type_id + "  action :" + action+" otherParams :"+GsonUtils.getGson().toJson(params));
        }
        BiTask transaction = new BiTask(new BiEvent(type_id, action));
        // The params are attached before the task is reported, so they travel with this one event.
        transaction.addParams(params);
        BiReporter.getInstance().report(transaction);
    }

    /**
     * 带Source的事件上报
     */
    public static void reportEventWithSourceAndParams(String type_id,String code,String source,Map<String, Object> params){
        if (KGLog.isDebug()) {
            // The map is turned into JSON by Gson only for this debug log; release builds skip
            // that work.
            KGLog.d("BiDataReportUtil", "type_id :" + type_id + "  action :" + code+"  source:"+source+" otherParams :"+GsonUtils.getGson().toJson(params));
        }
        BiTask transaction = new BiTask(new BiEvent(type_id, code,source));
        transaction.addParams(params);
        BiReporter.getInstance().report(transaction);
    }
}
