package com.ibm.msg.client.wmq;

/**
 * Stand-in for IBM MQ's WMQConstants (no IBM MQ queue manager can be had here): the connection
 * mode property and its client value.
 */
public interface WMQConstants {
    String WMQ_CONNECTION_MODE = "connectionMode";
    int WMQ_CM_CLIENT = 1;
}
