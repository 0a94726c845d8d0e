package com.telbedex.integrations.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telbedex.integrations.consumer.BTGIBMMQConsumer;
import com.telbedex.integrations.process.BTGListenerMessageIntegration;
import com.telbedex.util.PanoramaUtil;
import com.calypso.tk.bo.BOMessage;
import com.calypso.tk.core.Action;
import com.calypso.tk.service.DSConnection;
import com.calypso.tk.service.RemoteBackOffice;
import com.calypso.tk.util.ConnectException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartIBMMQConsumerTest {
    private static final StringWriter log = new StringWriter();
    private static final Properties properties = PanoramaUtil.loadProperties("ibmmq");

    @BeforeClass
    public static void captureLog() {
        Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
    }

    @Test
    public void recordsEachAcceptedMessageInCalypso() throws Exception {
        String url = "tcp://localhost:" + properties.getProperty("jms.port");
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(url);
        broker.start();
        Thread consumer = new Thread(() -> new StartIBMMQConsumer().start(new String[] { "-env", "test", "-propFileName", "ibmmq" }));
        consumer.setDaemon(true);
        consumer.start();
        for (int i = 0; i < 300 && !running("IBMMQConsumer-ibmmq"); i++) {
            Thread.sleep(100);
        }
        assertTrue(running("IBMMQConsumer-ibmmq"));

        Connection connection = new ActiveMQConnectionFactory(url).createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer producer = session.createProducer(session.createQueue(properties.getProperty("input.queue.name")));
        for (String text : new String[] { "<client id=\"1\"/>", "<client id=", "<client id=\"2\"/>" }) {
            producer.send(session.createTextMessage(text));
        }
        connection.close();

        for (int i = 0; i < 300 && recorded("ibmmq").stream().filter(m -> m.getAction() == Action.ACK).count() < 2; i++) {
            Thread.sleep(100);
        }
        List<BOMessage> recorded = recorded("ibmmq");
        assertEquals(2, recorded.size());
        for (BOMessage message : recorded) {
            assertEquals(Action.ACK, message.getAction());
            assertEquals("BTG.CLIENT.IN", message.getAttribute(BTGListenerMessageIntegration.INPUT_QUEUE_NAME));
            assertEquals("localhost", message.getAttribute(BTGListenerMessageIntegration.JMS_HOST));
            assertEquals("1414", message.getAttribute(BTGListenerMessageIntegration.JMS_PORT));
        }
        assertTrue(log.toString().contains("Ocorreu um erro no processamento da mensagem"));
    }

    @Test
    public void refusesASecondReaderOfTheSameQueue() throws Exception {
        new BTGIBMMQConsumer(properties, "test", "dup").createCalypsConnection();
        ConnectException e = assertThrows(ConnectException.class,
                () -> new BTGIBMMQConsumer(properties, "test", "dup").createCalypsConnection());
        assertTrue(e.getMessage().contains("[IBMMQConsumer-dup]"));
    }

    @Test
    public void recordsARefusedMessageAsNack() throws Exception {
        BTGIBMMQConsumer consumer = new BTGIBMMQConsumer(properties, "test", "nack");
        consumer.createCalypsConnection();
        new BTGListenerMessageIntegration().createMessage(consumer, "<client id=\"3\"/>", false);
        List<BOMessage> recorded = recorded("nack");
        assertEquals(1, recorded.size());
        assertEquals(Action.NACK, recorded.get(0).getAction());
    }

    @Test
    public void settingsWithoutAProcessFailToCreateTheConsumer() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new BTGIBMMQConsumer(new Properties(), "test", "none"));
        assertTrue(e.getMessage().contains("processIBMMQ[null]"));
    }

    private static boolean running(String appName) {
        DSConnection connection = DSConnection.getDefault();
        return connection != null && connection.isApplicationRunning(appName);
    }

    private static List<BOMessage> recorded(String eventType) throws Exception {
        RemoteBackOffice backOffice = DSConnection.getDefault().getRemoteBackOffice();
        List<BOMessage> recorded = new ArrayList<BOMessage>();
        BOMessage message;
        for (long id = 1; (message = backOffice.getMessage(id)) != null; id++) {
            if (eventType.equals(message.getEventType())) {
                recorded.add(message);
            }
        }
        return recorded;
    }
}
