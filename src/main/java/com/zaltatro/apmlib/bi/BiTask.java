package com.zaltatro.apmlib.bi;

import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One BI record to report: the event and any further parameters.
 */
public class BiTask {
    private final BiEvent event;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public BiTask(BiEvent event) {
        this.event = event;
    }

    /** Adds the parameters; they cannot replace the event's own type, action or source. */
    public void addParams(Map<String, ?> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    /** The record as the statistics service takes it. */
    CsccEntity toEntity() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            json.put("type_id", event.getTypeId());
            json.put("action", event.getAction());
            if (event.getSource() != null) {
                json.put("source", event.getSource());
            }
        } catch (JSONException ignored) {
        }
        return new CsccEntity(event.getTypeId(), json.toString());
    }
}
