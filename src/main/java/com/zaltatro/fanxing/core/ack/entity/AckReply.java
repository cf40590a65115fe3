package com.zaltatro.fanxing.core.ack.entity;

/**
 * The ack server's answer: status 1 is success; ip and port are the client address the server
 * saw; ackDataJson and dynamicHostsJson are JSON arrays of service entries and dynamic hosts.
 */
public class AckReply {
    public int status;
    public int ip;
    public int port;
    public String ackDataJson;
    public String dynamicHostsJson;
}
