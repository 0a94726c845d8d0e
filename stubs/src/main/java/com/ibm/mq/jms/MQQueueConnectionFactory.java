package com.ibm.mq.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Stand-in for IBM MQ's MQQueueConnectionFactory (no IBM MQ queue manager can be had here):
 * connects through ActiveMQ's JMS client to tcp://host:port, where stubs.QueueManager listens.
 */
public class MQQueueConnectionFactory {
    private String hostName;
    private int port;
    private String queueManager;
    private String channel;
    private final Map<String, Integer> intProperties = new HashMap<String, Integer>();

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPort(int port) throws JMSException {
        this.port = port;
    }

    public void setQueueManager(String queueManager) throws JMSException {
        this.queueManager = queueManager;
    }

    public void setChannel(String channel) throws JMSException {
        this.channel = channel;
    }

    public void setIntProperty(String name, int value) throws JMSException {
        intProperties.put(name, value);
    }

    public MQQueueConnection createQueueConnection(String userName, String password) throws JMSException {
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://" + hostName + ":" + port);
        return new MQQueueConnection(factory.createQueueConnection(userName, password));
    }

    @Override
    public String toString() {
        return "MQQueueConnectionFactory [hostName=" + hostName + ", port=" + port + ", queueManager=" + queueManager
                + ", channel=" + channel + ", properties=" + intProperties + "]";
    }
}
