package com.zaltatro.apmlib.bi;

/**
 * A user event for the BI statistics: its type, its action and, where given, its source.
 */
public class BiEvent {
    private final String typeId;
    private final String action;
    private final String source;

    public BiEvent(String typeId, String action) {
        this(typeId, action, null);
    }

    public BiEvent(String typeId, String action, String source) {
        this.typeId = typeId;
        this.action = action;
        this.source = source;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getAction() {
        return action;
    }

    public String getSource() {
        return source;
    }
}
