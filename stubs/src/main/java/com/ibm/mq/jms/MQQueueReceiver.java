package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueReceiver;

/**
 * Stand-in for IBM MQ's MQQueueReceiver (no IBM MQ queue manager can be had here): wraps an
 * ActiveMQ queue receiver.
 */
public class MQQueueReceiver {
    private final QueueReceiver receiver;

    MQQueueReceiver(QueueReceiver receiver) {
        this.receiver = receiver;
    }

    public Message receive() throws JMSException {
        return receiver.receive();
    }

    public void close() throws JMSException {
        receiver.close();
    }

    @Override
    public String toString() {
        return "MQQueueReceiver [" + receiver + "]";
    }
}
