package com.telbedex.integrations.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telbedex.integrations.consumer.BTGRabbitMQConsumer;
import com.telbedex.integrations.factory.ProcessMQFactory;
import com.telbedex.integrations.process.BTGClientMessageProcess;
import com.telbedex.util.PanoramaUtil;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class StartRabbitMQConsumerTest {

    @Test
    public void acksAndProcessesEachMessage() throws Exception {
        StringWriter log = new StringWriter();
        Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
        Properties properties = PanoramaUtil.loadProperties("rabbitmq");
        String queue = properties.getProperty(StartRabbitMQConsumer.QUEUE);
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(properties.getProperty(StartRabbitMQConsumer.HOST));
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queueDeclare(queue, false, false, false, null);
            channel.queuePurge(queue);
            Connection[] consumerConnection = new Connection[1];
            new StartRabbitMQConsumer("rabbitmq") {
                @Override
                protected Connection newConnection(ConnectionFactory connectionFactory) throws IOException, TimeoutException {
                    return consumerConnection[0] = super.newConnection(connectionFactory);
                }
            }.consume();

            for (String body : new String[] { "<client id=\"r1\"/>", "<client id=\"r2\"/>", "<client id=" }) {
                channel.basicPublish("", queue, null, body.getBytes());
            }
            for (int i = 0; i < 300 && !log.toString().contains("Ocorreu um erro ao consumir a mensagem[<client id=]"); i++) {
                Thread.sleep(100);
            }
            assertTrue(log.toString().contains("Ocorreu um erro ao consumir a mensagem[<client id=]"));
            assertTrue(log.toString().contains("<client id=\"r1\"/>"));
            assertTrue(log.toString().contains("<client id=\"r2\"/>"));

            // the one the process failed is left unacknowledged, and returns to the queue when the consumer's connection closes
            consumerConnection[0].close();
            assertEquals(1, channel.queueDeclarePassive(queue).getMessageCount());
            assertEquals("<client id=", new String(channel.basicGet(queue, true).getBody()));
        }
    }

    @Test
    public void aMisspelledProcessFailsToCreateTheConsumer() {
        Properties properties = new Properties();
        properties.setProperty("processRabbitMQ", "BTGClientMesageProcess");
        RuntimeException e = assertThrows(RuntimeException.class, () -> new BTGRabbitMQConsumer(null, properties));
        assertTrue(e.getMessage().contains("processIBMMQ[BTGClientMesageProcess]"));
        assertTrue(ProcessMQFactory.getProcessIBMMQ("BTGClientMessageProcess") instanceof BTGClientMessageProcess);
    }

    @Test
    public void loadsPropertiesByNameWithOrWithoutExtension() {
        assertEquals("guest", PanoramaUtil.loadProperties("rabbitmq").getProperty(StartRabbitMQConsumer.USER_NAME));
        assertEquals(PanoramaUtil.loadProperties("rabbitmq"), PanoramaUtil.loadProperties("rabbitmq.properties"));
        assertTrue(PanoramaUtil.loadProperties("unknown").isEmpty());
    }
}
