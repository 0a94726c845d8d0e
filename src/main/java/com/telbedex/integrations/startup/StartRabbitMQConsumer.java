/*
 * Command-line entry point that attaches a BTGRabbitMQConsumer to a RabbitMQ queue. The
 * constructor loads the properties file named by -propFileName. consume reads host, user_name,
 * password and queue from it, builds a ConnectionFactory, opens a connection and a channel, and
 * registers the consumer on the queue. Each step is a protected method, so a subclass can replace
 * one step without changing the sequence.
 */
package com.telbedex.integrations.startup;

import com.telbedex.integrations.consumer.BTGRabbitMQConsumer;
import com.telbedex.util.PanoramaUtil;
import com.calypso.apps.startup.AppStarter;
import com.calypso.tk.core.Log;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

public class StartRabbitMQConsumer {

    public static final String QUEUE = "queue";
    public static final String PASSWORD = "password";
    public static final String USER_NAME = "user_name";
    public static final String HOST = "host";
    /**
     * Loaded once in the constructor and shared with the consumer that getConsumer creates.
     */
    private Properties properties = null;
    private String propertiesName = null;

    public static void main(String[] args) {
        AppStarter.startLog(args, "RabbitMQConsumer");
        String propertiesName = AppStarter.getOption(args, "-propFileName");
        StartRabbitMQConsumer consumer = new StartRabbitMQConsumer(propertiesName);
        consumer.consume();
    }

    public StartRabbitMQConsumer(String propertiesName) {
        this.propertiesName = propertiesName;
        this.properties = PanoramaUtil.loadProperties(propertiesName);
    }

    /**
     * Returns once the consumer is registered; any exception along the way is logged and not
     * rethrown, so the caller gets no failure signal beyond the log.
     */
    public void consume() {

        Log.info(Log.CALYPSOX, ">   >  > >>Iniciando processo RabbitMQ . . . ");
        try {

            Log.debug(Log.CALYPSOX, ">   >  > >>Criando conex\u00c3\u00a3o!");
            String host = getProperty(HOST);
            String userName = getProperty(USER_NAME);
            String password = getProperty(PASSWORD);
            String queue = getProperty(QUEUE);
            // The password is logged only as "****", or as null when it is unset.
            Log.info(Log.CALYPSOX, String.format(">   >  > >>host[%s],userName[%s],password[%s],queue[%s]", host, userName, password == null ? null : "****", queue));
            ConnectionFactory connectionFactory = getConnectionFactory(host, userName, password);
            Connection connection = newConnection(connectionFactory);
            Log.info(Log.CALYPSOX, String.format(">   >  > >>Connection:[%s]", connection));
            Channel channel = createChannel(connection);
            Log.info(Log.CALYPSOX, String.format(">   >  > >>channel:[%s]", channel));
            basicConsume(queue, channel);

        } catch (Exception e) {
            Log.error(Log.CALYPSOX, "Ocorreu um erro ao iniciar o RabbitMQ", e);
        }
    }

    protected String basicConsume(String queue, Channel channel) throws IOException {
        // autoAck is false, so the broker keeps each delivery unacknowledged until the consumer
        // acknowledges it; the returned string is the consumer tag.
        return channel.basicConsume(queue, false, "BTGRabbitMQConsumer", getConsumer(channel));
    }


    /**
     * Returns null when the key is absent from the loaded file.
     */
    protected String getProperty(String key) {
        return this.properties.getProperty(key);
    }

    protected BTGRabbitMQConsumer getConsumer(Channel channel) {
        return new BTGRabbitMQConsumer(channel, properties);
    }

    protected Channel createChannel(Connection connection) throws IOException {
        return connection.createChannel();
    }

    protected Connection newConnection(ConnectionFactory connectionFactory)
            throws IOException, TimeoutException {
        return connectionFactory.newConnection();
    }

    /**
     * Port and virtual host are not set, so the client library's defaults apply.
     */
    protected ConnectionFactory getConnectionFactory(String host, String userName, String password) {
        ConnectionFactory connectionFactory = new ConnectionFactory();
        connectionFactory.setHost(host);
        connectionFactory.setUsername(userName);
        connectionFactory.setPassword(password);
        return connectionFactory;
    }

}
