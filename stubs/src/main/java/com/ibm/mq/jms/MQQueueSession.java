package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.QueueSession;

/**
 * Stand-in for IBM MQ's MQQueueSession (no IBM MQ queue manager can be had here): wraps an
 * ActiveMQ queue session.
 */
public class MQQueueSession {
    private final QueueSession session;

    MQQueueSession(QueueSession session) {
        this.session = session;
    }

    public MQQueue createQueue(String queueName) throws JMSException {
        return new MQQueue(session.createQueue(queueName));
    }

    public MQQueueReceiver createReceiver(MQQueue queue) throws JMSException {
        return new MQQueueReceiver(session.createReceiver(queue.getQueue()));
    }

    public void close() throws JMSException {
        session.close();
    }

    @Override
    public String toString() {
        return "MQQueueSession [" + session + "]";
    }
}
