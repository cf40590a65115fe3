package com.zaltatro.fanxing.core.protocol;

/**
 * The name under which the start config gives the address of a protocol.
 */
public class FxConfigKey {

    private final String key;

    public FxConfigKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
