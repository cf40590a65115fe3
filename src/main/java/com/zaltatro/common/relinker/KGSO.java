package com.zaltatro.common.relinker;

/**
 * The native libraries the app loads, by their names without the "lib" prefix and ".so" suffix.
 */
public enum KGSO {
    LIB_KGKEY("kgkey");

    private final String name;

    KGSO(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
