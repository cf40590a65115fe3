package com.zaltatro.fanxing.core.ack.address;

/**
 * One address that the ack data gives for a service URL.
 */
public class ServerAddress {

    public static class Info {
        public final String url;

        public Info(String url) {
            this.url = url;
        }
    }

    private final Info info;

    public ServerAddress(String url) {
        this.info = new Info(url);
    }

    public Info getInfo() {
        return info;
    }
}
