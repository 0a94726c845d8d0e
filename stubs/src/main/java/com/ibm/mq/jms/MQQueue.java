package com.ibm.mq.jms;

import javax.jms.Queue;

/**
 * Stand-in for IBM MQ's MQQueue (no IBM MQ queue manager can be had here): wraps an ActiveMQ queue.
 */
public class MQQueue {
    private final Queue queue;

    MQQueue(Queue queue) {
        this.queue = queue;
    }

    Queue getQueue() {
        return queue;
    }

    @Override
    public String toString() {
        return "MQQueue [" + queue + "]";
    }
}
