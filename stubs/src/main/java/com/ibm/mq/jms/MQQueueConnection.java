package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

/**
 * Stand-in for IBM MQ's MQQueueConnection (no IBM MQ queue manager can be had here): wraps an
 * ActiveMQ queue connection.
 */
public class MQQueueConnection {
    private final QueueConnection connection;

    MQQueueConnection(QueueConnection connection) {
        this.connection = connection;
    }

    public MQQueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException {
        return new MQQueueSession(connection.createQueueSession(transacted, acknowledgeMode));
    }

    public void start() throws JMSException {
        connection.start();
    }

    public void close() throws JMSException {
        connection.close();
    }

    @Override
    public String toString() {
        return "MQQueueConnection [" + connection + "]";
    }
}
